/*
 * Runs scripted events. Each Event holds a list of frames and an index into them, and each frame
 * is a numeric command code with typed arguments. Trigger methods and script commands put events
 * into activeEvents. Each call to update first serves the message window and any pending wait,
 * then steps commonEvents and activeEvents through runEvents. runEvents calls executeCommand on an
 * event's current frame, and the result code decides whether the event goes on, yields, ends the
 * whole pass or is removed. All events share static state: the 200 script variables, the wait
 * flags and the two event lists.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/**
 * 脚本事件引擎 - 负责脚本事件的模块调度与执行
 */
public final class EventEngine {

    // 引擎单例
    public static final EventEngine INSTANCE = new EventEngine();

    // 所有事件和激活中的事件
    public static Vector allEvents = new Vector();
    /**
     * Events stepped each tick after commonEvents. registerEvent keeps eventIds unique in this
     * list, but codes 8 and 1026 add events here without that check.
     */
    public static Vector activeEvents = new Vector();
    // 脚本运行器 (公共事件)
    private static Vector commonEvents = new Vector();
    // 脚本变量 (200个int，按byte下标访问)
    public static int[] systemIntValues = new int[200];
    // 文字信息发送器
    public Assets messageWindow = new Assets();
    // 等待移动结束的精灵
    private static int waitMoveSpriteId = 25961;
    /**
     * Set by code 1001. update blocks until the sprite stored in waitMoveSpriteId finishes its
     * move.
     */
    public static boolean waitingMove = false;
    // 等待寻路结束的精灵Id
    private static int waitSearchSpriteId = 25961;
    /**
     * Set by code 5003. update holds while the sprite in waitSearchSpriteId still has its pathing
     * flag set.
     */
    public static boolean waitingSearch = false;
    // 等待精灵状态播放完毕的精灵Id
    private static int waitPlaySpriteId = 25961;
    /**
     * Set by code 1027. update holds until that sprite's animation reports isFinished.
     */
    private static boolean waitingPlay = false;
    // 等待时间
    private static int waitTicks = 0;

    /**
     * Supplies showTip and audioPlayer. It must be set before a script runs code 700, 1032, 3001
     * or 3002, or those calls throw NullPointerException.
     */
    public static GameCanvas sceneController;

    // 上一条指令执行后消息发送器是否仍在运行
    private boolean lastBusy = true;

    /**
     * Puts an event into activeEvents if the condition in its current frame holds. The check calls
     * evaluateCondition with continueOnFalse false, so frameIndex never jumps here. Any code other
     * than 200 to 206 falls to the default and counts as false, which resets the event and returns
     * false. An event with no frames is refused. Returns true whether the event was added or was
     * already active under the same eventId. Only a new entry gets finished and enabled set, and
     * the trigger methods then skip it.
     */
    private boolean registerEvent(Event event) {
        if (event.getFrameCount() <= 0) {
            return false;
        }
        if (event.getCurrentFrame() != null && evaluateCondition(event, event.getCurrentFrame(), false) != 1) {
            event.reset();
            System.out.println("EventManager.checkXyEvent(对某个事件进行初始设置  清处了)");
            return false;
        }
        boolean isNew = true;
        int size = activeEvents.size();
        for (int i = 0; i < size; i++) {
            if (((Event) activeEvents.elementAt(i)).eventId == event.eventId) {
                isNew = false;
            }
        }
        if (isNew) {
            activeEvents.addElement(event);
            event.finished = true;
            event.enabled = true;
            System.out.println(new StringBuffer().append("EventManager.checkXyEvent(对某个事件进行初始设置)   设置事件成功   事件id为：").append(event.eventId).toString());
        }
        return true;
    }

    /**
     * Layer 2 events are ignored here, so a list holding only layer 2 events counts as having none
     * active.
     */
    public static boolean hasActiveEvents() {
        if (activeEvents.size() > 0) {
            for (int i = 0; i < activeEvents.size(); i++) {
                if (((Event) activeEvents.elementAt(i)).getLayer() != 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Evaluates a condition frame for codes 200 to 206 and returns 1 for true or 0 for false. With
     * continueOnFalse set, a false result adds the frame's last argument, read as a short, to
     * frameIndex and still returns 1, so runEvents advances once more after the jump. Example: at
     * frameIndex 4 with a last argument of 3, a false test sets frameIndex to 7 and the advance
     * lands on 8, while a true test lands on 5.
     */
    private int evaluateCondition(Event event, ArgList parameters, boolean continueOnFalse) {
        boolean result;
        switch (parameters.code) {
            case 200: {
                // The slot and the operator are bytes, so only variables 0 to 127 can be tested,
                // and a negative byte throws ArrayIndexOutOfBoundsException. Operators 0 to 5 are
                // ==, >, <, !=, >= and <=. Example: slot 3 holding 7 with operator 4 and value 5
                // tests 7 >= 5, which is true. Any other operator gives false.
                byte slot = parameters.getByte(0);
                int compareValue = parameters.getInt(2);
                switch (parameters.getByte(1)) {
                    case 0: {
                        result = systemIntValues[slot] == compareValue;
                        break;
                    }
                    case 1: {
                        result = systemIntValues[slot] > compareValue;
                        break;
                    }
                    case 2: {
                        result = systemIntValues[slot] < compareValue;
                        break;
                    }
                    case 3: {
                        result = systemIntValues[slot] != compareValue;
                        break;
                    }
                    case 4: {
                        result = systemIntValues[slot] >= compareValue;
                        break;
                    }
                    case 5: {
                        result = systemIntValues[slot] <= compareValue;
                        break;
                    }
                    default: {
                        result = false;
                        break;
                    }
                }
                break;
            }
            case 201: {
                result = parameters.getBoolean(0);
                break;
            }
            case 202: {
                // Byte 0 picks the key. Values 0 to 18 map to a single InputState mask. Value 19
                // and any value past 24 are false. Values 20 to 24 pass two masks ORed together to
                // InputState.isKeyPressed.
                switch (parameters.getByte(0)) {
                    case 0: {
                        result = InputState.isKeyPressed(InputState.KEY_SOFT_LEFT);
                        break;
                    }
                    case 1: {
                        result = InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT);
                        break;
                    }
                    case 2: {
                        result = InputState.isKeyPressed(InputState.KEY_FIRE);
                        break;
                    }
                    case 3: {
                        result = InputState.isKeyPressed(InputState.KEY_LEFT);
                        break;
                    }
                    case 4: {
                        result = InputState.isKeyPressed(InputState.KEY_RIGHT);
                        break;
                    }
                    case 5: {
                        result = InputState.isKeyPressed(InputState.KEY_UP);
                        break;
                    }
                    case 6: {
                        result = InputState.isKeyPressed(InputState.KEY_DOWN);
                        break;
                    }
                    case 7: {
                        result = InputState.isKeyPressed(InputState.KEY_NUM1);
                        break;
                    }
                    case 8: {
                        result = InputState.isKeyPressed(InputState.KEY_NUM2);
                        break;
                    }
                    case 9: {
                        result = InputState.isKeyPressed(InputState.KEY_NUM3);
                        break;
                    }
                    case 10: {
                        result = InputState.isKeyPressed(InputState.KEY_NUM4);
                        break;
                    }
                    case 11: {
                        result = InputState.isKeyPressed(InputState.KEY_NUM5);
                        break;
                    }
                    case 12: {
                        result = InputState.isKeyPressed(InputState.KEY_NUM6);
                        break;
                    }
                    case 13: {
                        result = InputState.isKeyPressed(InputState.KEY_NUM7);
                        break;
                    }
                    case 14: {
                        result = InputState.isKeyPressed(InputState.KEY_NUM8);
                        break;
                    }
                    case 15: {
                        result = InputState.isKeyPressed(InputState.KEY_NUM9);
                        break;
                    }
                    case 16: {
                        result = InputState.isKeyPressed(InputState.KEY_NUM0);
                        break;
                    }
                    case 17: {
                        result = InputState.isKeyPressed(InputState.KEY_STAR);
                        break;
                    }
                    case 18: {
                        result = InputState.isKeyPressed(InputState.KEY_POUND);
                        break;
                    }
                    case 19: {
                        result = false;
                        break;
                    }
                    case 20: {
                        result = InputState.isKeyPressed(InputState.KEY_NUM4 | InputState.KEY_LEFT);
                        break;
                    }
                    case 21: {
                        result = InputState.isKeyPressed(InputState.KEY_NUM6 | InputState.KEY_RIGHT);
                        break;
                    }
                    case 22: {
                        result = InputState.isKeyPressed(InputState.KEY_NUM2 | InputState.KEY_UP);
                        break;
                    }
                    case 23: {
                        result = InputState.isKeyPressed(InputState.KEY_NUM8 | InputState.KEY_UP);
                        break;
                    }
                    case 24: {
                        result = InputState.isKeyPressed(InputState.KEY_NUM5 | InputState.KEY_FIRE);
                        break;
                    }
                    default: {
                        result = false;
                        break;
                    }
                }
                break;
            }
            // Code 203 always passes, so an event whose current frame is 203 is registered
            // whenever its trigger fires.
            case 203: {
                result = true;
                break;
            }
            case 204: {
                // Tests a property of the sprite whose spawnId is int 0. Byte 1 selects the
                // property, a non-zero byte 2 sets getProp's boolean flag, byte 3 is the operator
                // with the same meanings as in code 200, and int 4 is the value. A missing sprite
                // makes the test false.
                Actor actor = SpriteLayer.findSprite(parameters.getInt(0));
                if (actor != null) {
                    switch (parameters.getByte(3)) {
                        case 0: {
                            result = actor.getProp(parameters.getByte(1), parameters.getByte(2) != 0) == parameters.getInt(4);
                            break;
                        }
                        case 1: {
                            result = actor.getProp(parameters.getByte(1), parameters.getByte(2) != 0) > parameters.getInt(4);
                            break;
                        }
                        case 2: {
                            result = actor.getProp(parameters.getByte(1), parameters.getByte(2) != 0) < parameters.getInt(4);
                            break;
                        }
                        case 3: {
                            result = actor.getProp(parameters.getByte(1), parameters.getByte(2) != 0) != parameters.getInt(4);
                            break;
                        }
                        case 4: {
                            result = actor.getProp(parameters.getByte(1), parameters.getByte(2) != 0) >= parameters.getInt(4);
                            break;
                        }
                        case 5: {
                            result = actor.getProp(parameters.getByte(1), parameters.getByte(2) != 0) <= parameters.getInt(4);
                            break;
                        }
                        default:
                            result = false;
                            break;
                    }
                } else {
                    result = false;
                }
                break;
            }
            case 205: {
                // Code 205 tests another event. Byte 1 selects its state, mode or level, and byte
                // 2 is the value that field must equal. The arguments are read from the event's
                // current frame. An id that is not found is logged and gives false.
                Event targetEvent = Event.getEventById(event.getCurrentFrame().getInt(0));
                if (targetEvent != null) {
                    switch (event.getCurrentFrame().getByte(1)) {
                        case 0: {
                            result = (event.getCurrentFrame().getByte(2) == targetEvent.state);
                            break;
                        }
                        case 1: {
                            result = (event.getCurrentFrame().getByte(2) == targetEvent.mode);
                            break;
                        }
                        case 2: {
                            result = (event.getCurrentFrame().getByte(2) == targetEvent.level);
                            break;
                        }
                        default:
                            result = false;
                            break;
                    }
                } else {
                    System.out.println(new StringBuffer().append("判断某个事件独立开关时  没找的id为   【").append(event.getCurrentFrame().getInt(0)).append(" 】的事件").toString());
                    result = false;
                }
                break;
            }
            case 206: {
                // Code 206 runs the same test on the running event's own state, mode or level,
                // with the selector in byte 0 and the value in byte 1. Codes 10 and 11 write these
                // fields.
                switch (event.getCurrentFrame().getByte(0)) {
                    case 0: {
                        result = (event.getCurrentFrame().getByte(1) == event.state);
                        break;
                    }
                    case 1: {
                        result = (event.getCurrentFrame().getByte(1) == event.mode);
                        break;
                    }
                    case 2: {
                        result = (event.getCurrentFrame().getByte(1) == event.level);
                        break;
                    }
                    default:
                        result = false;
                        break;
                }
                break;
            }
            default:
                result = false;
                break;
        }
        // The offset is a signed short added to the index of the condition frame itself, so a
        // negative value jumps backward.
        if (continueOnFalse && !result) {
            event.frameIndex += (parameters.getShort(parameters.values.length - 1));
            return 1;
        }
        return result ? 1 : 0;
    }

    /**
     * Runs one tick of the engine. The blockers are checked in a fixed order, and each returns
     * before anything after it runs: an open message window, the waitTicks countdown, the camera
     * pause, then the move, play and search waits. Only when none of them blocks are commonEvents
     * and then activeEvents stepped. commonEvents run on every unblocked tick, even when no event
     * is active.
     */
    public final void update() {
        Task.refreshIcons();
        // 优先处理消息发送
        if (messageWindow.enabled) {
            // While the message window is open, all script progress and all waits stop. The
            // window's own input handling clears enabled, and that lets the next tick through.
            messageWindow.handleInput();
            return;
        }
        // Code 0 stores the count, so n ticks are skipped after the tick that ran it. Example:
        // with 3, the next three calls only lower it to 2, 1 and 0, and the fourth call runs
        // events. Zero or a negative count skips nothing.
        if (waitTicks > 0) {
            waitTicks--;
            return;
        }
        // The engine stays paused from code 705 until Resources.update finds the camera settled
        // and sets scrollActive. Clearing ready here lets the following ticks run again.
        if (Resources.instance.ready) {
            if (!Resources.scrollActive) {
                return;
            }
            Resources.instance.ready = false;
        }
        // Each wait polls its sprite once per tick. If the sprite cannot be found, the miss is
        // logged and the wait is dropped rather than held. The stored id is then overwritten and
        // the flag cleared.
        if (waitingMove) {
            Actor actor = SpriteLayer.findSprite(waitMoveSpriteId);
            if (actor != null) {
                if (actor.getState().player.waiting) {
                    return;
                }
            } else {
                System.out.println(new StringBuffer().append("EventManager.update(执行等待精灵移动 路线完毕 指令时  没有获取到精灵id为：)").append(waitMoveSpriteId).toString());
            }
            waitMoveSpriteId = -25961;
            waitingMove = false;
        }
        // Set by code 1027. It holds until the sprite's animation reports isFinished.
        if (waitingPlay) {
            Actor actor = SpriteLayer.findSprite(waitPlaySpriteId);
            if (actor != null) {
                if (!actor.sprite.isFinished()) {
                    return;
                }
            } else {
                System.out.println(new StringBuffer().append("EventManager.update(执行等待精灵状态播放完毕  指令时  没有获取到精灵id为：)").append(waitPlaySpriteId).toString());
            }
            waitPlaySpriteId = -25961;
            waitingPlay = false;
        }
        // Set by code 5003. It holds while the sprite's pathing flag is set, and code 5002 sets
        // that flag when it starts a path.
        if (waitingSearch) {
            Actor actor = SpriteLayer.findSprite(waitSearchSpriteId);
            if (actor != null) {
                if (actor.pathing) {
                    return;
                }
            } else {
                System.out.println(new StringBuffer().append("EventManager.update(执行等待精灵寻路完毕  指令时  没有获取到精灵id为：)").append(waitSearchSpriteId).toString());
            }
            waitSearchSpriteId = -25961;
            waitingSearch = false;
        }
        // commonEvents run before the active list, so a variable set or an event registered by a
        // common event affects active events in the same tick.
        runEvents(commonEvents);
        int size = activeEvents.size();
        // With no active events, layer 2 events are offered through triggerWaitEvents. If there
        // are still none, the shared actor's logic runs, but only when Game.getState() is 0, and
        // the tick ends.
        if (size < 1) {
            triggerWaitEvents();
            size = activeEvents.size();
            if (size < 1) {
                if (Actor.sharedInstance != null && Game.getState() == 0) {
                    Actor.sharedInstance.updateLogic();
                }
                return;
            }
        }
        // While events run, the shared actor is updated only if three things hold: some active
        // event is layer 2, the message window was closed after the last command executed, and no
        // active event outside layer 2 has finished set. registerEvent sets finished on every
        // event it adds, so a registered layer 0, 1 or 3 event stops this update.
        boolean updateActor = false;
        int i = 0;
        while (i < size) {
            Event event = (Event) activeEvents.elementAt(i);
            if (event.getLayer() == 2 && !lastBusy) {
                updateActor = true;
                break;
            }
            i++;
        }
        i = 0;
        while (i < size) {
            Event event = (Event) activeEvents.elementAt(i);
            if (event.getLayer() != 2 && event.finished) {
                updateActor = false;
                break;
            }
            i++;
        }
        if (updateActor && Actor.sharedInstance != null && Game.getState() == 0) {
            Actor.sharedInstance.updateLogic();
        }
        runEvents(activeEvents);
    }

    /**
     * Steps each event in the vector in order. Frames keep executing in the same tick while
     * commands return 1 or 0 and frames remain. Result 2 leaves the event where it is. Result 3
     * advances one frame and moves on to the next event. Result 4 advances one frame and ends the
     * whole pass, so later events wait a tick. Result 5 removes the event. Advancing past the last
     * frame also removes the event, except that a layer 2 event rewinds to frame 0 and stays.
     */
    private void runEvents(Vector events) {
        boolean stopTick;
        for (int i = 0; i < events.size(); i++) {
            Event event = (Event) events.elementAt(i);
            int removeWaiter = 0;
            // A waiting event is waiting for the event whose id is held in awaitedId. It stays
            // blocked while that event's awaited flag is set, and removeEvent clears the flag when
            // the awaited event ends.
            if (event.waiting) {
                Event awaitedEvent = Event.getEventById(event.awaitedId);
                if (awaitedEvent != null) {
                    if (awaitedEvent.awaited) {
                        continue;
                    }
                    // If the awaited id no longer resolves, waiting stays set but the event still
                    // runs below, because nothing else skips it.
                    event.waiting = false;
                }
                // removeWaiter marks a waiter that had already run past its last frame when the awaited
                // event finished. Such a waiter is removed below instead of being left in the
                // list.
                Event awaitedAgain = Event.getEventById(event.awaitedId);
                if (event.frameIndex >= event.getFrameCount() && awaitedAgain != null && !awaitedAgain.awaited) {
                    removeWaiter = 1;
                }

            }
            while (true) {
                int commandResult;
                if (event.frameIndex < event.getFrameCount()) {
                    commandResult = executeCommand(event);
                    // Records whether the command just run left the message window open. update
                    // reads this on the next tick.
                    lastBusy = messageWindow.enabled;
                    switch (commandResult) {
                        case 1:
                            commandResult = advanceEventIndex(event);
                            if (commandResult != -1) {
                                break;
                            }
                            continue;
                        // Result 2 comes only from the map change, code 700. resetEvents has
                        // already rewound every event by then, so frameIndex is not advanced.
                        case 2:
                            commandResult = 10;
                            break;
                        case 3:
                            // Result 3 yields. The frame is advanced, and while more frames remain
                            // the event waits for the next tick with 10. At the end of the frames,
                            // the 10 or 11 from advanceEventIndex is kept.
                            commandResult = advanceEventIndex(event);
                            if (commandResult == -1) {
                                commandResult = 10;
                                break;
                            }
                            break;
                        case 4:
                            // Result 4 comes from code 9. The frame after the wait command is
                            // where the event resumes once the awaited event ends.
                            event.frameIndex++;
                            commandResult = 4;
                            break;
                        case 5:
                            commandResult = 11;
                            break;
                        default:
                            // An unknown command (result 0) is stepped over like result 1.
                            System.out.println("EventManager.setIfEventOrd(event.ordIndex=====)" + event.frameIndex);
                            commandResult = advanceEventIndex(event);
                            if (commandResult != -1) {
                                break;
                            }
                            continue;
                    }
                } else {
                    // An event already past its last frame does nothing and stays in the list
                    // unless removeWaiter is set.
                    commandResult = 10;
                }
                if (commandResult == 4) {
                    stopTick = true;
                    break;
                }
                if (commandResult == 11 || removeWaiter == 1) {
                    removeEvent(event);
                    // The event after it has moved into slot i, and runs next.
                    if (!events.contains(event)) {
                        i--;
                    }
                }
                stopTick = false;
                break;
            }
            if (stopTick) {
                return;
            }
        }
    }

    /**
     * Takes an event out of activeEvents and rearms it. For layer 1 it clears finished, so
     * triggerTouchRelease can fire the event again. For layer 0 it clears enabled, so triggerTouch
     * clears finished once the touching sprite moves off. Layers 2 and 3 keep finished set.
     * frameIndex goes back to 0 for every layer. For an event not in activeEvents, only these
     * fields are reset.
     */
    private static void removeEvent(Event event) {
        event.frameIndex = 0;
        if (event.getLayer() == 1) {
            event.finished = false;
        } else if (event.getLayer() == 0) {
            event.enabled = false;
        }
        // Clearing awaited releases any event that used code 9 to wait on this one.
        event.awaited = false;
        activeEvents.removeElement(event);
        System.out.println(new StringBuffer().append("EventManager.update(清理事件成功 id为：)").append(event.eventId).toString());
    }

    /**
     * Each common event goes through removeEvent, which resets it and drops it from activeEvents
     * if it is there too. The common list is then emptied in one step after the loop.
     */
    public final void clearCommonEvents() {
        for (int i = 0; i < commonEvents.size(); i++) {
            Event event = (Event) commonEvents.elementAt(i);
            removeEvent(event);
        }
        commonEvents.removeAllElements();
    }

    /**
     * Moves to the next frame and tells runEvents what to do. It returns -1 while frames remain. A
     * layer 2 event that has run out is rewound to frame 0 and returns 10. Any other event that
     * has run out returns 11 and is removed. Example: with 5 frames, frameIndex 3 becomes 4 and
     * returns -1, and frameIndex 4 becomes 5 and returns 10 or 11.
     */
    private static int advanceEventIndex(Event event) {
        event.frameIndex++;
        if (event.frameIndex < event.getFrameCount()) {
            return -1;
        }
        if (event.getLayer() == 2) {
            event.frameIndex = 0;
            return 10;
        }
        return 11;
    }

    /**
     * Offers layer 0 events to the given area, item events first and then sprite events. It
     * returns true at the first one that intersects and is not finished, even if registerEvent
     * refused it because its condition was false. Nothing fires while the hero is selected. An
     * event that does not intersect and is no longer enabled gets finished cleared here, so a
     * later touch can fire it again.
     */
    public final boolean triggerTouch(int colPixels, int rowPixels, int colAction, int rowAction, Actor triggeringSprite) {
        if (SpriteLayer.hero != null && SpriteLayer.hero.selected) {
            return false;
        }
        Vector items = ItemLayer.items;
        int itemCount = items.size();
        for (int i = 0; i < itemCount; i++) {
            Event item = (Event) items.elementAt(i);
            if (item.getLayer() == 0) {
                if (item.intersects(colPixels, rowPixels, colAction, rowAction, false)) {
                    if (!item.finished) {
                        registerEvent(item);
                        return true;
                    }
                } else if (!item.enabled) {
                    item.finished = false;
                }
            }
        }
        Vector sprites = SpriteLayer.sprites;
        int spriteCount = sprites.size();
        for (int i = 0; i < spriteCount; i++) {
            Actor sprite = (Actor) sprites.elementAt(i);
            // Skips the triggering sprite itself and sprites without an event. The check below
            // also skips sprites whose state is stopped. triggeringSprite must not be null once
            // this loop runs, since its spawnId is read for every sprite.
            if ((sprite.spawnId == triggeringSprite.spawnId) || sprite.event == null) {
                continue;
            }
            if (sprite.spawnId != triggeringSprite.spawnId
                    && sprite.event.getLayer() == 0
                    && !sprite.state.stopped) {
                if (sprite.event.intersects(colPixels, rowPixels, colAction, rowAction, true)) {
                    if (!sprite.event.finished) {
                        registerEvent(sprite.event);
                        return true;
                    }
                } else if (!sprite.event.enabled) {
                    sprite.event.finished = false;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same search as triggerTouch, but for layer 1 events and without the rearm branch. A
     * layer 1 event becomes eligible again only after removeEvent clears its finished flag.
     */
    public final boolean triggerTouchRelease(int colPixels, int rowPixels, int colAction, int rowAction, Actor triggeringSprite) {
        if (SpriteLayer.hero != null && SpriteLayer.hero.selected) {
            return false;
        }
        Vector items = ItemLayer.items;
        int itemCount = items.size();
        for (int i = 0; i < itemCount; i++) {
            Event item = (Event) items.elementAt(i);
            if (item.getLayer() == 1 && item.intersects(colPixels, rowPixels, colAction, rowAction, false) && !item.finished) {
                registerEvent(item);
                return true;
            }
        }
        Vector sprites = SpriteLayer.sprites;
        int spriteCount = sprites.size();
        for (int i = 0; i < spriteCount; i++) {
            Actor sprite = (Actor) sprites.elementAt(i);
            if (sprite.event != null && sprite.spawnId != triggeringSprite.spawnId
                    && sprite.event.getLayer() == 1 && !sprite.state.stopped
                    && sprite.event.intersects(colPixels, rowPixels, colAction, rowAction, true)
                    && !sprite.event.finished) {
                registerEvent(sprite.event);
                return true;
            }
        }
        return false;
    }

    /**
     * Registers every unfinished layer 2 item and sprite event instead of stopping at the first.
     * update calls it only when activeEvents is empty. Layer 2 events rewind instead of being
     * removed at their end, so once registered they stay listed until a command or resetEvents
     * removes them.
     */
    private void triggerWaitEvents() {
        Vector items = ItemLayer.items;
        int itemCount = items.size();
        for (int i = 0; i < itemCount; i++) {
            Event item = (Event) items.elementAt(i);
            if (item.getLayer() == 2 && !item.finished) {
                registerEvent(item);
            }
        }
        Vector sprites = SpriteLayer.sprites;
        int spriteCount = sprites.size();
        for (int i = 0; i < spriteCount; i++) {
            Actor sprite = (Actor) sprites.elementAt(i);
            if (sprite.event != null && sprite.event.getLayer() == 2 && !sprite.event.finished) {
                registerEvent(sprite.event);
            }
        }
    }

    /**
     * Registers every unfinished layer 3 item and sprite event. removeEvent does not clear
     * finished for layer 3, and neither does resetEvents. This method therefore does not register
     * such an event again until something else clears that flag.
     */
    public final void triggerLoopEvents() {
        Vector items = ItemLayer.items;
        int itemCount = items.size();
        for (int i = 0; i < itemCount; i++) {
            Event item = (Event) items.elementAt(i);
            if (item.getLayer() == 3 && !item.finished) {
                registerEvent(item);
            }
        }
        Vector sprites = SpriteLayer.sprites;
        int spriteCount = sprites.size();
        for (int i = 0; i < spriteCount; i++) {
            Actor sprite = (Actor) sprites.elementAt(i);
            if (sprite.event != null && sprite.event.getLayer() == 3 && !sprite.event.finished) {
                registerEvent(sprite.event);
            }
        }
    }

    /**
     * Used on a stage change. It drops every active event and any open message, and clears the
     * wait links, awaited flags and positions of all loaded events. commonEvents and the finished
     * and enabled flags are left as they are.
     */
    private void resetEvents() {
        activeEvents.removeAllElements();
        messageWindow.enabled = false;
        int eventCount = allEvents.size();
        for (int i = 0; i < eventCount; i++) {
            Event event = (Event) allEvents.elementAt(i);
            event.waiting = false;
            event.awaitedId = 0;
            event.awaited = false;
            event.frameIndex = 0;
        }
    }

    /**
     * Runs the current frame's command and returns a result code for runEvents. 1 goes on to the
     * next frame in the same tick, 2 follows a map change, 3 advances and yields until the next
     * tick, 4 advances and ends the pass, 5 removes the event, and 0 marks an unknown code. Codes
     * 200 to 299 go to evaluateCondition, which always returns 1 here because continueOnFalse is
     * true.
     */
    private int executeCommand(Event event) {
        // A null current frame ends the event through result 5.
        if (event.getCurrentFrame() == null) {
            return 5;
        }
        if (event.getCurrentFrame().code >= 200 && event.getCurrentFrame().code <= 299) {
            return evaluateCondition(event, event.getCurrentFrame(), true);
        }
        switch (event.getCurrentFrame().code) {
            case 0:
                // Starts the countdown that update consumes. Returning 3 makes the event yield, so
                // the count starts on the next tick.
                waitTicks = event.getCurrentFrame().getInt(0);
                return 3;
            case 7:
                // Operators 0 to 5 set, add, subtract, multiply, divide and take the remainder.
                // Other values change nothing. Example: slot 5 holding 10 with operator 5 and
                // operand 3 becomes 1. A divide or remainder with operand 0 throws
                // ArithmeticException, and results wrap on int overflow. The byte index reaches
                // only variables 0 to 127.
                byte index = event.getCurrentFrame().getByte(0);
                byte opType = event.getCurrentFrame().getByte(1);
                int operand = event.getCurrentFrame().getInt(2);
                switch (opType) {
                    case 0: {
                        systemIntValues[index] = operand;
                        break;
                    }
                    case 1: {
                        systemIntValues[index] = systemIntValues[index] + operand;
                        break;
                    }
                    case 2: {
                        systemIntValues[index] = systemIntValues[index] - operand;
                        break;
                    }
                    case 3: {
                        systemIntValues[index] = systemIntValues[index] * operand;
                        break;
                    }
                    case 4: {
                        systemIntValues[index] = systemIntValues[index] / operand;
                        break;
                    }
                    case 5: {
                        systemIntValues[index] = systemIntValues[index] % operand;
                        break;
                    }
                }
                return 1;
            case 8:
                // Places the called event at index 0 of activeEvents, ahead of the others. It
                // skips the condition check and the duplicate check that registerEvent makes.
                Event calledEvent = Event.getEventById(event.getCurrentFrame().getInt(0));
                if (calledEvent != null) {
                    activeEvents.insertElementAt(calledEvent, 0);
                } else {
                    System.out.println(new StringBuffer().append("EventManager.runEventOrd(调用某个事件指令时    没有找到 id为：)[").append(event.getCurrentFrame().getInt(0)).append("]的事件").toString());
                }
                return 1;
            case 9:
                Event awaitedEvent = Event.getEventById(event.getCurrentFrame().getInt(0));
                if (awaitedEvent != null) {
                    // The waiter is linked to the target through awaitedId and awaited and then stops
                    // the vector through code 4. If the id is not found, the command is stepped
                    // over and nothing waits.
                    event.waiting = true;
                    event.awaitedId = awaitedEvent.eventId;
                    awaitedEvent.awaited = true;
                } else {
                    System.out.println(new StringBuffer().append("EventManager.runEventOrd(等待某个事件结束指令时    没有找到 id为：)[").append(event.getCurrentFrame().getInt(0)).append("]的事件").toString());
                }
                return 4;
            case 10:
                // Writes the state, mode or level of another event, chosen by byte 1, with the
                // value in byte 2. Codes 205 and 206 read these fields. A selector other than 0 to
                // 2 writes nothing.
                Event targetEvent = Event.getEventById(event.getCurrentFrame().getInt(0));
                if (targetEvent != null) {
                    switch (event.getCurrentFrame().getByte(1)) {
                        case 0: {
                            targetEvent.state = event.getCurrentFrame().getByte(2);
                            break;
                        }
                        case 1: {
                            targetEvent.mode = event.getCurrentFrame().getByte(2);
                            break;
                        }
                        case 2: {
                            targetEvent.level = event.getCurrentFrame().getByte(2);
                            break;
                        }
                    }
                } else {
                    System.out.println(new StringBuffer().append("设置某个事件独立开关时  没找的id为   【").append(event.getCurrentFrame().getInt(0)).append(" 】的事件").toString());
                }
                return 1;
            case 11:
                // Code 11 writes the running event's own field, with the selector in byte 0 and
                // the value in byte 1.
                switch (event.getCurrentFrame().getByte(0)) {
                    case 0: {
                        event.state = event.getCurrentFrame().getByte(1);
                        break;
                    }
                    case 1: {
                        event.mode = event.getCurrentFrame().getByte(1);
                        break;
                    }
                    case 2: {
                        event.level = event.getCurrentFrame().getByte(1);
                        break;
                    }
                }
                return 1;
            case 12:
                // addElement does not check for duplicates, so an event added twice is stepped
                // twice per tick by runEvents.
                Event addedEvent = Event.getEventById(event.getCurrentFrame().getInt(0));
                if (addedEvent != null) {
                    commonEvents.addElement(addedEvent);
                } else {
                    System.out.println(new StringBuffer().append("EventManager.runEventOrd(添加某个事件到公共运行器中 时 没有找到 id为：[").append(event.getCurrentFrame().getInt(0)).append("]的事件").toString());
                }
                return 1;
            case 13:
                // Drops only the first matching entry and leaves the event's frameIndex and flags
                // as they are, unlike clearCommonEvents.
                Event removedEvent = Event.getEventById(event.getCurrentFrame().getInt(0));
                if (removedEvent != null) {
                    commonEvents.removeElement(removedEvent);
                } else {
                    System.out.println(new StringBuffer().append("EventManager.runEventOrd(删除公共运行器中某个事件 时 没有找到 id为：[").append(event.getCurrentFrame().getInt(0)).append("]的事件").toString());
                }
                return 1;
            case 14:
                clearCommonEvents();
                return 1;
            case 500:
                // Every message command sets enabled and returns 3. update then does nothing but
                // drive the message box until it clears enabled.
                messageWindow.setContent(event.getCurrentFrame().getString(0), (byte) 0, (byte) -1, (byte) 0, 0, (byte) 0, null, null);
                messageWindow.setMode(event.getCurrentFrame().getByte(1));
                messageWindow.enabled = true;
                return 3;
            case 501:
                // Codes 501 to 506 and 514 differ in the second setContent argument and in which
                // frame arguments fill the rest. Codes 503 and 514 pass an empty string as the
                // text.
                messageWindow.setContent(event.getCurrentFrame().getString(0), (byte) 3, event.getCurrentFrame().getByte(1), event.getCurrentFrame().getByte(2), 0, (byte) 0, null, null);
                messageWindow.enabled = true;
                return 3;
            case 502:
                messageWindow.setContent(event.getCurrentFrame().getString(0), (byte) 4, (byte) -1, (byte) 0, event.getCurrentFrame().getInt(1), (byte) 0, null, null);
                messageWindow.enabled = true;
                return 3;
            case 503:
                messageWindow.setContent("", (byte) 5, (byte) -1, (byte) 0, event.getCurrentFrame().getInt(0), event.getCurrentFrame().getByte(1), null, null);
                messageWindow.enabled = true;
                return 3;
            case 504:
                messageWindow.setContent(event.getCurrentFrame().getString(0), (byte) 2, (byte) -1, (byte) 0, 0, (byte) 0, null, null);
                messageWindow.enabled = true;
                return 3;
            case 505:
                // A byte 0 of 0 shows the window and any other value hides it. No message opens,
                // so the script carries on in the same tick.
                if (event.getCurrentFrame().getByte(0) == 0) {
                    messageWindow.visible = true;
                } else {
                    messageWindow.visible = false;
                }
                return 1;
            case 506:
                // The bounds are set before the content, so the text is laid out in the new box.
                messageWindow.setBounds(event.getCurrentFrame().getInt(1), event.getCurrentFrame().getInt(2), event.getCurrentFrame().getInt(3), event.getCurrentFrame().getInt(4));
                messageWindow.setContent(event.getCurrentFrame().getString(0), (byte) 6, (byte) -1, (byte) 0, 0, (byte) 0, null, null);
                messageWindow.enabled = true;
                return 3;
            case 507:
                messageWindow.setStyle(event.getCurrentFrame().getByte(0), event.getCurrentFrame().getByte(1));
                return 1;
            case 508:
                String imagePath = event.getCurrentFrame().getString(0);
                String slotConfig = event.getCurrentFrame().getString(1);
                Assets.loadIconImage(imagePath, slotConfig);
                return 1;
            case 509:
                // The number image is loaded only the first time. If loading fails, the stack
                // trace is printed, numberImage stays null and the display is still switched on.
                // Byte 0 selects the variable to show, and shorts 1 and 2 give its position.
                if (numberImage == null) {
                    try {
                        numberImage = Image.createImage("/engine/systemimg/numXXX.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                showNumber = true;
                numberIndex = event.getCurrentFrame().getByte(0);
                numberX = event.getCurrentFrame().getShort(1);
                numberY = event.getCurrentFrame().getShort(2);
                return 1;
            case 510:
                showNumber = false;
                return 1;
            // Codes 511 and 512 do nothing and let the script continue.
            case 511:
                return 1;
            case 512:
                return 1;
            case 513:
                if (event.getCurrentFrame().getByte(0) == 1) {
                    Assets.fullClear = true;
                } else {
                    Assets.fullClear = false;
                }
                return 1;
            case 514:
                // Byte 0 is stored in resultIndex before the choice opens. The two strings become
                // the last two setContent arguments.
                messageWindow.resultIndex = event.getCurrentFrame().getByte(0);
                messageWindow.setContent("", (byte) 9, (byte) -1, (byte) 0, 0, (byte) 0, event.getCurrentFrame().getString(1), event.getCurrentFrame().getString(2));
                messageWindow.enabled = true;
                return 3;
            case 700:
                // The purchase branch needs PurchaseMenu.enabled, a current map name that parses
                // to 61 and variable 0 equal to 16. The parse runs only when the menu flag is set,
                // and a non-numeric name then throws NumberFormatException. If reward flag 5 is
                // still 0, the purchase dialog opens, the map change is skipped, and 1 lets the
                // script continue.
                if (PurchaseMenu.enabled && (Integer.parseInt(Resources.lastMapName) == 61 && systemIntValues[0] == 16)) {
                    if (PurchaseMenu.rewardFlags[5] == 0) {
                        PurchaseMenu.mainState = Game.getState();
                        ProductDialogs.showPurchaseDialog(6, 1, 6, 6, (byte) 13);
                        return 1;
                    }
                    Resources.lastMapName = event.getCurrentFrame().getString(0);
                    // Argument 2 gives x and argument 1 gives y, and both are shifted left by 4,
                    // so 3 becomes 48. Both branches store the target, show tip 2 and reset every
                    // event.
                    Resources.spawnX = event.getCurrentFrame().getInt(2) << 4;
                    Resources.spawnY = event.getCurrentFrame().getInt(1) << 4;
                    Resources.spawnFlag = event.getCurrentFrame().getByte(3);
                    sceneController.showTip(2);
                    resetEvents();
                } else {
                    Resources.lastMapName = event.getCurrentFrame().getString(0);
                    Resources.spawnX = event.getCurrentFrame().getInt(2) << 4;
                    Resources.spawnY = event.getCurrentFrame().getInt(1) << 4;
                    Resources.spawnFlag = event.getCurrentFrame().getByte(3);
                    sceneController.showTip(2);
                    resetEvents();
                }
                return 2;
            case 701:
                byte transitionType = event.getCurrentFrame().getByte(0);
                // The transition starts with false as its second argument, and the script does not
                // wait for it.
                ScreenTransition.start(transitionType, false);
                return 1;
            case 702:
                // Codes 702 to 704 and 706 pass their arguments straight to Resources.instance and
                // continue in the same tick. Of the camera codes, only 705 waits.
                int viewX = event.getCurrentFrame().getInt(0);
                int viewY = event.getCurrentFrame().getInt(1);
                Resources.instance.setViewPosition(viewX, viewY);
                return 1;
            case 703:
                int followSpawnId = event.getCurrentFrame().getInt(0);
                Resources.instance.focusSpriteById(followSpawnId);
                return 1;
            case 704:
                int viewSpawnId = event.getCurrentFrame().getInt(0);
                Resources.instance.moveViewToSprite(viewSpawnId);
                return 1;
            case 705:
                // Pauses the engine through update until the camera stops scrolling
                // (Resources.update sets scrollActive).
                Resources.instance.ready = true;
                Resources.scrollActive = false;
                return 3;
            case 706:
                Resources.instance.focusMainRole();
                return 1;
            case 707:
                // A byte 0 of 0 enables the line for code 707 but disables it for code 708, and a
                // byte 0 of 1 does the reverse.
                boolean flagEnabled = event.getCurrentFrame().getByte(0) != 1;
                int flagX1 = event.getCurrentFrame().getInt(1);
                int flagY1 = event.getCurrentFrame().getInt(2);
                int flagX2 = event.getCurrentFrame().getInt(3);
                int flagY2 = event.getCurrentFrame().getInt(4);
                byte flagType = event.getCurrentFrame().getByte(5);
                MapPlayer.setFlagLine(flagEnabled, flagX1, flagY1, flagX2, flagY2, flagType);
                return 1;
            case 708:
                boolean signEnabled = event.getCurrentFrame().getByte(0) != 0;
                int signX1 = event.getCurrentFrame().getInt(1);
                int signY1 = event.getCurrentFrame().getInt(2);
                int signX2 = event.getCurrentFrame().getInt(3);
                int signY2 = event.getCurrentFrame().getInt(4);
                byte signType = event.getCurrentFrame().getByte(5);
                MapPlayer.setSignLine(signEnabled, signX1, signY1, signX2, signY2, signType);
                // After the sign line changes, the map layer found by type 1 is reset.
                MapPlayer signLayer = (MapPlayer) Resources.instance.getLayerByType((byte) 1);
                signLayer.reset();
                return 1;
            case 709:
                // Any non-zero byte becomes 1. Code 709 continues in the same tick, while codes
                // 710 and 711 return 3 and yield.
                Game.menuFlag = (event.getCurrentFrame().getByte(0) == 0) ? 0 : 1;
                return 1;
            case 710:
                Game.battleMode = (event.getCurrentFrame().getByte(0) == 0) ? 0 : 1;
                return 3;
            case 711:
                Game.pauseValue = event.getCurrentFrame().getByte(0);
                return 3;
            case 712:
                // The layer lookup only gates the call. setTileFlag is static and does not receive
                // the layer, and nothing changes when no type 1 layer is loaded.
                MapPlayer tileLayer = (MapPlayer) Resources.instance.getLayerByType((byte) 1);
                if (tileLayer != null) {
                    int tileCol = event.getCurrentFrame().getInt(0);
                    int tileRow = event.getCurrentFrame().getInt(1);
                    byte tileFlag = event.getCurrentFrame().getByte(2);
                    MapPlayer.setTileFlag(tileCol, tileRow, tileFlag);
                }
                return 1;
            case 713:
                // Byte 0 is a layer id. The cell is written only if that layer exists and has
                // layerType 1. A layer of another type is logged, and a missing layer is skipped
                // silently.
                MapPlayer cellLayer = (MapPlayer) Resources.instance.getLayerById(event.getCurrentFrame().getByte(0));
                if (cellLayer != null) {
                    if (cellLayer.layerType == 1) {
                        int cellCol = event.getCurrentFrame().getInt(1);
                        int cellRow = event.getCurrentFrame().getInt(2);
                        byte cellValue = event.getCurrentFrame().getByte(3);
                        MapPlayer.setTile(cellCol, cellRow, cellValue);
                    } else {
                        System.out.println("EventManager.runEventOrd(！！！！！！！！！！你输入的   id   不是 格子层)");
                    }
                }
                return 1;
            case 1000:
                // The sprite id is read as a short here, while code 1001 reads an int. The frame's
                // own ScriptPlayer object in argument 1 is assigned to the sprite's state and
                // flagged waiting and running. Code 1001 then blocks until its waiting flag
                // clears. A missing sprite is skipped silently.
                short spriteId = event.getCurrentFrame().getShort(0);
                Actor moveActor = SpriteLayer.findSprite(spriteId);
                if (moveActor != null) {
                    AnimationState moveState = moveActor.getState();
                    moveState.player = (ScriptPlayer) event.getCurrentFrame().values[1];
                    moveState.player.waiting = true;
                    moveState.player.running = true;
                }
                return 1;
            case 1001:
                waitingMove = true;
                waitMoveSpriteId = event.getCurrentFrame().getInt(0);
                return 3;
            case 1002:
                // Codes 1002 to 1013 forward their spawn id and arguments to SpriteLayer and
                // continue in the same tick.
                int selectSpawnId = event.getCurrentFrame().getInt(0);
                SpriteLayer.selectSprite(selectSpawnId);
                return 1;
            case 1004:
                int addSpawnId = event.getCurrentFrame().getInt(0);
                String addSpritePath = event.getCurrentFrame().getString(1);
                int addX = event.getCurrentFrame().getInt(2);
                int addY = event.getCurrentFrame().getInt(3);
                SpriteLayer.addSprite(addSpawnId, addSpritePath, addX, addY);
                return 1;
            case 1005:
                int delSpawnId = event.getCurrentFrame().getInt(0);
                SpriteLayer.removeSprite(delSpawnId);
                return 1;
            case 1006:
                int hideSpawnId = event.getCurrentFrame().getInt(0);
                SpriteLayer.hideSprite(hideSpawnId);
                return 1;
            case 1007:
                int showSpawnId = event.getCurrentFrame().getInt(0);
                SpriteLayer.showSprite(showSpawnId);
                return 1;
            case 1008:
                int stateSpawnId = event.getCurrentFrame().getInt(0);
                byte spriteState = event.getCurrentFrame().getByte(1);
                SpriteLayer.setSpriteState(stateSpawnId, spriteState);
                return 1;
            case 1009:
                int actionSpawnId = event.getCurrentFrame().getInt(0);
                byte actionId = event.getCurrentFrame().getByte(1);
                SpriteLayer.setSpriteAction(actionSpawnId, actionId);
                return 1;
            case 1010:
                int dirSpawnId = event.getCurrentFrame().getInt(0);
                byte direction = event.getCurrentFrame().getByte(1);
                SpriteLayer.setSpriteDirection(dirSpawnId, direction);
                return 1;
            case 1011:
                int posSpawnId = event.getCurrentFrame().getInt(0);
                int posX = event.getCurrentFrame().getInt(1);
                int posY = event.getCurrentFrame().getInt(2);
                SpriteLayer.setSpritePosition(posSpawnId, posX, posY);
                return 1;
            case 1012:
                int flipSpawnId = event.getCurrentFrame().getInt(0);
                boolean flipH = event.getCurrentFrame().getBoolean(1);
                SpriteLayer.setSpriteFlip(flipSpawnId, flipH);
                return 1;
            case 1013:
                int animSpawnId = event.getCurrentFrame().getInt(0);
                String animPath = event.getCurrentFrame().getString(1);
                SpriteLayer.setSpriteAnimation(animSpawnId, animPath);
                return 1;
            case 1014:
                int removeEventId = event.getCurrentFrame().getInt(0);
                ItemLayer.removeById(removeEventId);
                return 1;
            case 1015:
                // 1015
                int nextSpawnId = event.getCurrentFrame().getInt(0);
                SpriteLayer.nextSpriteAction(nextSpawnId);
                return 1;
            case 1016:
                // 1016
                int prevSpawnId = event.getCurrentFrame().getInt(0);
                SpriteLayer.prevSpriteAction(prevSpawnId);
                return 1;
            // isMax and isDelta are true only for the value 1, so any other value, such as 2,
            // counts as false. A missing sprite is skipped without a log, and the command yields
            // with 3.
            case 1017:
                int propSpawnId = event.getCurrentFrame().getInt(0);
                boolean isMax = event.getCurrentFrame().getInt(1) == 1;
                boolean isDelta = event.getCurrentFrame().getInt(2) == 1;
                int propType = event.getCurrentFrame().getInt(3);
                int propValue = event.getCurrentFrame().getInt(4);
                Actor propActor = null;
                for (int i = 0; i < SpriteLayer.sprites.size(); i++) {
                    if (((Actor) SpriteLayer.sprites.elementAt(i)).spawnId == propSpawnId) {
                        propActor = (Actor) SpriteLayer.sprites.elementAt(i);
                        break;
                    }
                }
                if (propActor != null) {
                    propActor.setProp(isMax, isDelta, propType, propValue);
                }
                return 3;
            case 1018:
                int equipSpawnId = event.getCurrentFrame().getInt(0);
                int equipItemId = event.getCurrentFrame().getInt(1);
                Actor equipActor = null;
                for (int i = 0; i < SpriteLayer.sprites.size(); i++) {
                    if (((Actor) SpriteLayer.sprites.elementAt(i)).spawnId == equipSpawnId) {
                        equipActor = (Actor) SpriteLayer.sprites.elementAt(i);
                        break;
                    }
                }
                if (equipActor != null) {
                    equipActor.equipItem(equipItemId);
                } else {
                    System.out.println(new StringBuffer().append("EVENT_给精灵装备物品:").append(equipSpawnId).append("号精灵未找到！").toString());
                }
                return 1;
            case 1019:
                int getSpawnId = event.getCurrentFrame().getInt(0);
                int getPropType = event.getCurrentFrame().getInt(1);
                int getIndex = event.getCurrentFrame().getInt(2);
                Actor getActor = null;
                for (int i = 0; i < SpriteLayer.sprites.size(); i++) {
                    if (((Actor) SpriteLayer.sprites.elementAt(i)).spawnId == getSpawnId) {
                        getActor = (Actor) SpriteLayer.sprites.elementAt(i);
                        break;
                    }
                }
                if (getActor != null) {
                    // Property types 0 and 1 are read with getProp's flag true, and every other
                    // type with it false. The target slot is an int, so unlike codes 7 and 200 it
                    // can reach all 200 variables. A slot outside 0 to 199 throws
                    // ArrayIndexOutOfBoundsException.
                    if (getPropType == 0 || getPropType == 1) {
                        systemIntValues[getIndex] = getActor.getProp(getPropType, true);
                    } else {
                        systemIntValues[getIndex] = getActor.getProp(getPropType, false);
                    }
                    System.out.println(new StringBuffer().append("systemIntValues[").append(getIndex).append("]").append("=").append(systemIntValues[getIndex]).toString());
                } else {
                    System.out.println(new StringBuffer().append("EVENT_得到精灵属性:").append(getSpawnId).append("号精灵未找到！").toString());
                }
                return 1;
            case 1020:
                int scrollSpawnId = event.getCurrentFrame().getInt(0);
                int learnScrollId = event.getCurrentFrame().getInt(1);
                Actor scrollActor = null;
                for (int i = 0; i < SpriteLayer.sprites.size(); i++) {
                    if (((Actor) SpriteLayer.sprites.elementAt(i)).spawnId == scrollSpawnId) {
                        scrollActor = (Actor) SpriteLayer.sprites.elementAt(i);
                        break;
                    }
                }
                if (scrollActor != null) {
                    // Every empty entry (-1) is set to the scroll id, not just the first. The
                    // value is cast to short, so ids outside the short range wrap.
                    for (int i = 0; i < scrollActor.cooldowns.length; i++) {
                        if (scrollActor.cooldowns[i] == -1) {
                            scrollActor.cooldowns[i] = (short) learnScrollId;
                        }
                    }
                } else {
                    System.out.println(new StringBuffer().append("EVENT_设置精灵魔法:").append(scrollSpawnId).append("号精灵未找到！").toString());
                }
                return 3;
            case 1021:
                int forgetSpawnId = event.getCurrentFrame().getInt(0);
                int forgetScrollId = event.getCurrentFrame().getInt(1);
                Actor forgetActor = null;
                for (int i = 0; i < SpriteLayer.sprites.size(); i++) {
                    if (((Actor) SpriteLayer.sprites.elementAt(i)).spawnId == forgetSpawnId) {
                        forgetActor = (Actor) SpriteLayer.sprites.elementAt(i);
                        break;
                    }
                }
                if (forgetActor != null) {
                    // An id of -1 empties every entry. Otherwise entries after a match shift down
                    // one place to close the gap, and the last entry is emptied.
                    if (forgetScrollId == -1) {
                        for (int i = 0; i < forgetActor.cooldowns.length; i++) {
                            forgetActor.cooldowns[i] = -1;
                        }
                    } else {
                        // Example: cooldowns 4, 7, 9, -1 with 7 forgotten. Index 1 matches and
                        // takes 9 from index 2, index 2 takes -1 from index 3, and the last index
                        // is set to -1, giving 4, 9, -1, -1.
                        boolean removed = false;
                        for (int i = 0; i < forgetActor.cooldowns.length; i++) {
                            if (forgetActor.cooldowns[i] == forgetScrollId) {
                                removed = true;
                                forgetActor.cooldowns[i] = -1;
                            }
                            if (removed && i < forgetActor.cooldowns.length - 1) {
                                forgetActor.cooldowns[i] = forgetActor.cooldowns[i + 1];
                            } else if (removed) {
                                forgetActor.cooldowns[i] = -1;
                            }
                            // The hero's shortcut slot that holds the skill is emptied.
                            if (i < SpriteLayer.hero.skillIds.length && SpriteLayer.hero.skillIds[i] == forgetScrollId) {
                                SpriteLayer.hero.skillIds[i] = -1;
                            }
                        }
                    }
                } else {
                    System.out.println(new StringBuffer().append("EVENT_遗忘精灵魔法:").append(forgetSpawnId).append("号精灵未找到！").toString());
                }
                return 3;
            case 1022:
                // 1022
                int setSlotIndex = event.getCurrentFrame().getInt(0);
                int setSlotValue = event.getCurrentFrame().getInt(1);

                if (SpriteLayer.hero != null) {
                    // The value is cast to byte, so numbers outside -128 to 127 wrap; 200 becomes
                    // -56. An index outside skillIds throws ArrayIndexOutOfBoundsException.
                    SpriteLayer.hero.skillIds[setSlotIndex] = (byte) setSlotValue;
                }

                return 3;
            case 1023:
                // 1023
                int effectId = event.getCurrentFrame().getInt(0);
                int effectLevel = event.getCurrentFrame().getInt(1);

                if (SpriteLayer.hero != null) {
                    SpriteLayer.hero.setEffect(effectId, effectLevel, true);
                }
                return 3;
            case 1024:
                // 1024
                // Clears Game.menuShopGoods to -1 and fills it from a comma-separated list in string
                // argument 0 (character 44 is the comma). Each part must parse as a short, and
                // there must be no more parts than the array length, or an exception is thrown.
                int menuGoodsResetIndex = 0;
                while (menuGoodsResetIndex < Game.menuShopGoods.length) {
                    Game.menuShopGoods[menuGoodsResetIndex] = -1;
                    ++menuGoodsResetIndex;
                }
                String menuGoodsText = event.getCurrentFrame().getString(0);

                String[] menuGoodsParts = GameUtil.splitByComma(menuGoodsText, 44);
                int menuGoodsPartIndex = 0;
                while (menuGoodsPartIndex < menuGoodsParts.length) {
                    Game.menuShopGoods[menuGoodsPartIndex] = Short.parseShort(menuGoodsParts[menuGoodsPartIndex]);
                    ++menuGoodsPartIndex;
                }
                return 3;
            case 1025:
                // 1025
                int eventGoodsResetIndex = 0;
                // Uses the same clearing and comma parsing as code 1024, but fills
                // Game.eventShopGoods. The game state is then set to 14, and the script continues
                // in the same tick with 1.
                while (eventGoodsResetIndex < Game.eventShopGoods.length) {
                    Game.eventShopGoods[eventGoodsResetIndex] = -1;
                    ++eventGoodsResetIndex;
                }
                String eventGoodsText = event.getCurrentFrame().getString(0);

                String[] eventGoodsParts = GameUtil.splitByComma(eventGoodsText, 44);
                int eventGoodsPartIndex = 0;
                while (eventGoodsPartIndex < eventGoodsParts.length) {
                    Game.eventShopGoods[eventGoodsPartIndex] = Short.parseShort(eventGoodsParts[eventGoodsPartIndex]);
                    ++eventGoodsPartIndex;
                }
                Game.setState((byte) 14);
                return 1;
            case 1026:
                int startEventId = event.getCurrentFrame().getInt(0);
                Event startEvent = Event.getEventById(startEventId);
                if (startEvent != null) {
                    // Appends to the end of activeEvents with no condition check and no duplicate
                    // check, so an event that is already active can appear twice.
                    activeEvents.addElement(startEvent);
                } else {
                    System.out.println(new StringBuffer().append("EventManager.runEventOrd(EVENT_添加某个事件到运行中   时       没有找到 id为：[").append(event.getCurrentFrame().getInt(0)).append("]的事件").toString());
                }
                return 1;
            case 1027:
                // 1027
                waitingPlay = true;
                waitPlaySpriteId = event.getCurrentFrame().getInt(0);
                return 3;
            case 1028:
                // 1028
                int loopSpawnId = event.getCurrentFrame().getInt(0);
                short loopOffset = event.getCurrentFrame().getShort(1);
                Actor loopActor = SpriteLayer.findSprite(loopSpawnId);

                if (loopActor != null) {
                    loopActor.sprite.setLoopStart(loopOffset);
                } else {
                    System.out.println(new StringBuffer().append("EventManager.runEventOrd(设置某个精灵帧开始循环偏移量   时  没有找到  精灵 id为：[").append(event.getCurrentFrame().getInt(0)).append("]的精灵").toString());
                }
                return 1;
            case 1029:
                int itemId = event.getCurrentFrame().getInt(0);

                int targetSlot = event.getCurrentFrame().getInt(1);
                Actor lookupHero = null;
                int searchIndex = 0;
                // The search for the sprite with spawnId -100 only gates the update. The count
                // comes from DataTable by item id and goes into the variable named by argument 1,
                // which must be 0 to 199.
                while (searchIndex < SpriteLayer.sprites.size()) {
                    if (((Actor) SpriteLayer.sprites.elementAt(searchIndex)).spawnId == -100) {
                        lookupHero = (Actor) SpriteLayer.sprites.elementAt(searchIndex);
                        break;
                    }
                    ++searchIndex;
                }
                if (lookupHero != null) {
                    systemIntValues[targetSlot] = DataTable.getItemCount(itemId);
                }
                return 3;
            case 1030:
                // 1030
                int allowSave = event.getCurrentFrame().getByte(0);
                if (allowSave == 1) {
                    Game.saveAllowed = true;
                } else {
                    Game.saveAllowed = false;
                }
                return 3;
            case 1031:
                // 1031
                int intervalSpawnId = event.getCurrentFrame().getInt(0);
                int interval = event.getCurrentFrame().getInt(1);
                Actor stateActor = null;
                for (int i = 0; i < SpriteLayer.sprites.size(); i++) {
                    if (((Actor) SpriteLayer.sprites.elementAt(i)).spawnId == intervalSpawnId) {
                        stateActor = (Actor) SpriteLayer.sprites.elementAt(i);
                        break;
                    }
                }
                if (stateActor != null) {
                    stateActor.state.interval = interval;
                }
                return 3;
            case 1032:
                // 1032
                sceneController.showTip(1);
                INSTANCE.clearCommonEvents();
                showNumber = false;
                Game.resetRequested = true;
                return 3;
            case 1034:
                // 1034
                boolean canHeroMove = event.getCurrentFrame().getInt(0) == 1;
                int heroIndex = 0;
                Actor hero = null;
                while (heroIndex < SpriteLayer.sprites.size()) {
                    if (((Actor) SpriteLayer.sprites.elementAt(heroIndex)).spawnId == -100) {
                        hero = (Actor) SpriteLayer.sprites.elementAt(heroIndex);
                        break;
                    }
                    ++heroIndex;
                }
                if (hero != null) {
                    // Argument 0 equal to 1 makes the sprite active. A value of 0 makes it
                    // inactive and also clears selected. Any other value makes it inactive but
                    // keeps selected as it was; for example, 2 gives active false with selected
                    // unchanged.
                    hero.active = canHeroMove;
                    hero.selected = (event.getCurrentFrame().getInt(0) != 0) && hero.selected;
                }
                return 3;
            case 2000:
                // Result 3 then advances frameIndex from 0 to 1, so frame 0 is not run again and
                // execution resumes at frame 1 on the next tick.
                event.frameIndex = 0;
                return 3;
            case 2001:
                // Result 5 makes runEvents remove the running event at once.
                return 5;
            case 2002:
                Event endedEvent = Event.getEventById(event.getCurrentFrame().getInt(0));
                if (endedEvent != null) {
                    // The named event is removed here, and result 5 then removes the running event
                    // too, so naming another event ends both.
                    removeEvent(endedEvent);
                } else {
                    System.out.println(new StringBuffer().append("EventManager.runEventOrd(根据id跳出整个事件指令时    没有找到 id为：)[").append(event.getCurrentFrame().getInt(0)).append("]的事件").toString());
                }
                return 5;
            case 2003:
                // The target is lowered by one because the result 1 advance adds it back. Example:
                // a target of 6 stores 5 and frame 6 runs next. A target of 0 or 1 stores 0 and
                // lands on frame 1, so frame 0 cannot be reached this way.
                int jumpIndex = event.getCurrentFrame().getShort(0) - 1;
                if (jumpIndex <= 0) {
                    jumpIndex = 0;
                }
                event.frameIndex = jumpIndex;
                return 1;
            case 2004:
                int jumpEventId = event.getCurrentFrame().getInt(0);
                Event jumpEvent = Event.getEventById(jumpEventId);
                if (jumpEvent != null) {
                    short jumpFrameIndex = event.getCurrentFrame().getShort(1);
                    // Unlike code 2003, the index is stored without subtracting one, because this
                    // command does not advance the other event. A negative value is clamped to 0.
                    if (jumpFrameIndex <= 0) {
                        jumpFrameIndex = 0;
                    }
                    jumpEvent.frameIndex = jumpFrameIndex;
                } else {
                    System.out.println(new StringBuffer().append("运行     某个事件指令跳转      时       没有找到id 为：").append(jumpEventId).append("的事件").toString());
                }
                return 1;
            // 音效
            case 3001:
                byte sfxId = event.getCurrentFrame().getByte(0);
                byte sfxLoops = event.getCurrentFrame().getByte(1);
                // Byte 0 picks the sound and byte 1 gives the loop count passed to the audio
                // player.
                sceneController.audioPlayer.play(sfxId, sfxLoops);
                return 1;
            case 3002:
                // A MediaException from release is only printed, and the script continues.
                try {
                    sceneController.audioPlayer.release();
                } catch (MediaException e) {
                    e.printStackTrace();
                }

                return 1;
            case 4001:
                int action = event.getCurrentFrame().getInt(0);
                int particleMode = event.getCurrentFrame().getInt(1);
                int particleCount = event.getCurrentFrame().getInt(2);
                // Action 0 replaces any current particle effect with a new one built from the mode
                // and count. Any other action removes it.
                if (action == 0) {
                    Effect.instance = new Effect(particleMode, particleCount);
                    Effect.particlesOn = true;
                } else {
                    Effect.instance = null;
                    Effect.particlesOn = false;
                }
                return 1;
            case 4002:
                // Codes 4002 to 4005 start a screen effect with the given frame count or direction
                // and continue without waiting for it.
                int flashFrames = event.getCurrentFrame().getInt(0);
                Effect.startFlash(flashFrames);
                return 1;
            case 4003:
                short shakeFrames = event.getCurrentFrame().getShort(0);
                Effect.startShake(shakeFrames);
                return 1;
            case 4004:
                int wipeDirection = event.getCurrentFrame().getInt(0);
                Effect.startWipe(wipeDirection);
                return 1;
            case 4005:
                int ghostFrames = event.getCurrentFrame().getInt(0);
                Effect.startGhost(ghostFrames);
                return 1;
            case 5000:
                Task.setState(event.getCurrentFrame().getInt(0), event.getCurrentFrame().getInt(1), event.getCurrentFrame().getInt(2));
                return 1;
            case 5002:
                int aimSpriteId = event.getCurrentFrame().getInt(0);
                int aimRow = event.getCurrentFrame().getInt(1);
                int aimCol = event.getCurrentFrame().getInt(2);
                Actor aimActor = SpriteLayer.findSprite(aimSpriteId);
                // A sprite that is already pathing ignores the command. The start tile is the
                // sprite's pivot divided by the tile size; for example, pivotX 100 with a tile
                // width of 16 gives column 6. Argument 1 is the goal row and argument 2 the goal
                // column. The path from findPath is stored with pathIndex 0 and pathing set, and
                // code 5003 waits on that flag.
                if (aimActor != null && !aimActor.pathing) {
                    aimActor.targetTileY = aimRow;
                    aimActor.targetTileX = aimCol;
                    PathFinder finderTrack = aimActor.pathFinder;
                    int curCol = aimActor.sprite.pivotX / MapPlayer.getTileWidth();
                    int curRow = aimActor.sprite.pivotY / MapPlayer.getTileHeight();
                    finderTrack.startX = curCol;
                    finderTrack.startY = curRow;
                    finderTrack.goalX = aimCol;
                    finderTrack.goalY = aimRow;
                    System.out.println(new StringBuffer().append("curCol===").append(finderTrack.startX).toString());
                    System.out.println(new StringBuffer().append("curRow===").append(finderTrack.startY).toString());
                    System.out.println(new StringBuffer().append("aimCol===").append(finderTrack.goalX).toString());
                    System.out.println(new StringBuffer().append("aimRow===").append(finderTrack.goalY).toString());
                    aimActor.path = finderTrack.findPath();
                    System.out.println(new StringBuffer().append("moveTrack.length===============").append(aimActor.path.length).toString());
                    aimActor.pathIndex = 0;
                    aimActor.pathing = true;
                }
                return 1;
            case 5003:
                waitingSearch = true;
                waitSearchSpriteId = event.getCurrentFrame().getInt(0);
                return 3;
            default:
                // Unknown codes are logged and return 0, which runEvents steps past like result 1.
                System.out.println(new StringBuffer().append("EventManager.processEventParameter(没有执行到事件id为：)[").append(event.eventId).append("]的      指令id为：[").append(event.getCurrentFrame().code).append("]").toString());
                return 0;
        }
    }

    /**
     * Reads a short count, then for each event a short id, a byte layer and its frames, and adds
     * each event to allEvents. Nothing is added to commonEvents here; code 12 fills that list. A
     * missing resource is only logged. An IOException partway through leaves the events already
     * read in allEvents.
     */
    public static void loadCommonEvents() {
        // new Object().getClass() is Object.class, and the leading slash makes the path absolute
        // from the resource root.
        InputStream is = new Object().getClass().getResourceAsStream("/engine/mapGameData/event.GG");
        if (is == null) {
            System.out.println("公共事件为空");
            return;
        }
        DataInputStream dis = new DataInputStream(is);
        try {
            short eventCount = dis.readShort();
            for (int i = 0; i < eventCount; i++) {
                Event event = new Event();
                event.eventId = dis.readShort();
                event.layer = dis.readByte();
                event.loadFrames(dis);
                allEvents.addElement(event);
            }
            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a short task count and lets each Task read its own record from the stream before
     * Task.add registers it. A zero or negative count loads nothing. An IOException partway
     * through keeps the tasks already added.
     */
    public static void loadTasks() {
        InputStream inputStream = new Object().getClass().getResourceAsStream("/engine/mapGameData/task.TK");
        if (inputStream == null) {
            System.out.println("加载任务为空");
            return;
        }
        DataInputStream dataInput = new DataInputStream(inputStream);
        try {
            short size = dataInput.readShort();
            for (int i = 0; i < size; i++) {
                Task task = new Task();
                task.load(dataInput);
                Task.add(task);
            }
            dataInput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the variable chosen by code 509, divided by 14, at the position code 509 stored, using
     * the number image. Nothing is drawn after code 510 or 1032 clears showNumber.
     */
    public final void drawNumber(Graphics g) {
        if (showNumber) {
            GameUtil.drawScore(g, numberX, numberY, systemIntValues[numberIndex] / 14, numberImage, 1);
        }
    }

    /**
     * Writes all 200 variables as 4-byte big-endian ints in index order, 800 bytes in all.
     * loadSystemInts reads them back in the same order, so the two methods must stay in step.
     */
    public static void saveSystemInts(DataOutputStream out) throws IOException {
        int length = systemIntValues.length;
        for (int i = 0; i < length; i++) {
            out.writeInt(systemIntValues[i]);
        }
    }

    /**
     * Reads exactly 200 ints. A shorter stream ends in an EOFException, and the variables before
     * the failure have already been overwritten.
     */
    public static void loadSystemInts(DataInputStream in) throws IOException {
        int length = systemIntValues.length;
        for (int i = 0; i < length; i++) {
            systemIntValues[i] = in.readInt();
        }
    }

    /**
     * numberIndex, numberX and numberY are set by code 509 and read by drawNumber. numberIndex
     * holds a byte argument widened to short.
     */
    private short numberIndex;
    private Image numberImage;
    private short numberX;
    private short numberY;
    public static boolean showNumber;
}
