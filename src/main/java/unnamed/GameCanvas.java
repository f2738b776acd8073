/*
 * Runs a full-screen canvas on one thread through a sound prompt, a logo splash, a tip-and-loading
 * screen and the active scene, with a frame roughly every 67 ms. The static screenState picks what
 * run() updates and what paint() draws. State 5 asks about sound, 0 cycles the logos, 1 queues a
 * tip, 2 loads or swaps scenes behind a progress bar, and 3 hands control to currentScreen.
 * showTip() stores the target scene in pendingState and enters state 2. beginLoad() and endLoad()
 * gate the swap so the bar reaches 100 before state 3. The first load opens the record stores,
 * parses the set table and builds the scenes.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStore;

/**
 * Serves as both the drawing surface and the Runnable whose loop startThread() launches.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * The in-game scene. It stays null until the first load in run() creates it, and
     * switchScreen(2) installs it.
     */
    public Game gameState;
    /**
     * Created during the first load as well; switchScreen(1) installs it.
     */
    private TitleScreen titleScreen;

    /**
     * Fills the property, item and magic tables once, during the first load.
     */
    private DataTable dataTable = new DataTable();
    public final MusicPlayer audioPlayer = new MusicPlayer();

    /**
     * Set by beginLoad() and cleared by endLoad() only after paint has set loadFinished; while it
     * is true, paint draws the progress overlay.
     */
    private boolean loading = false;
    /**
     * Set by endLoad(). It lets paint push the bar past 96 to 100.
     */
    private boolean finishRequested = false;
    private boolean loadFinished = false;
    /**
     * Ranges from 0 to 100. paint adds 2 per call, so it never exceeds 98 before clamping and the
     * byte cannot overflow.
     */
    private byte loadPercent = 0;

    private Image splashImage = null;
    /**
     * Counts run() frames for the current logo; at 20 frames the next logo is shown.
     */
    private byte frameTicks = 0;
    private byte logoIndex = 0;
    /**
     * Holds up to three logos. A null entry ends the splash at that index.
     */
    private Image[] logoImages = new Image[3];
    private InputStream logoStream = null;
    private Image loadingFrame = null;
    private Image loadingFill = null;

    /**
     * The scene that gets onCreate, update and paint while screenState is 3.
     */
    private static Scene currentScreen;
    /**
     * The scene for switchScreen to install: 1 for the title screen, 2 for the game.
     */
    private static int pendingState;
    private static int screenState = 0;
    /**
     * One row per CRLF-separated line of the set file, with room for up to 20 space-separated
     * fields per row.
     */
    public static String[][] taozhuangData = null;
    /**
     * Guards the one-time setup in state 2 so that it runs on the first load only.
     */
    private boolean recordsReady = false;

    private Thread gameThread = null;

    /**
     * Pool of loading tips; showTip picks one at random for each loading screen.
     */
    private static String[] tips = {
            "韩随身就有一套初始装备，记得给韩装备哦。",
            "当某人头上出现橙色问号的时候，与之对话可以接到任务。",
            "福音可以开启及升级自身技能，精灵草可以开启及升级精灵树。",
            "10个孔雀石可以换1棵精灵草，10个暗耀石可以换1个福音。",
            "注意孔雀石及暗耀石的等级，不同等级的石头需要找不同的兑换者。",
            "坐骑可以无视地形，想去哪里去哪里，畅通无阻。",
            "使用精灵草升级精灵树可以大幅提升主角实力，让主角轻松秒杀任何怪物。",
            "在精炼系统中使用该武器对应颜色的炼化石，可以炼化升级武器。炼化有失败的可能性，失败后武器破损消失。",
            "武器精炼系统可以使武器升级。装备分为白，绿，蓝，橙四个等级，等级越高能力越强。",
            "使用锻造石锻造精炼武器可以百分百获得成功。",
            "橙色装备都是极品中的极品，极其珍贵。",
            "白色装备精炼成绿色装备风险小，但是属性提升小。越向上升级属性越会得到较大幅度的提升，相对精炼的风险也会增大。",
            "敌人掉落的武器虽然也能精炼升级，但和水晶中的神器完全不是一个档次。",
            "升级技能之后，不要忘记绑定快捷键哦。",
            "有一些地图是不可以存档的，所以要小心谨慎。",
            "支线任务可以影响游戏的最终结局。",
            "宽容的心是美好归宿的前提条件。",
            "善用自身技能可以达到事半功倍的效果。",
            "技能对敌人都有附加伤害。",
            "暗耀石只会在某些场景固定的怪物身上掉落。",
            "装备能大幅提升韩的防御力。装备强力装备后再也不用担心会被敌人突然打死了。",
            "只有名字和颜色全部相同，才会有一套完整装备的属性加成。",
            "购买短代后请及时保存，以免造成不必要的损失",
            "技能并非越多越好，学会选择适合自己的技能，也是取胜之道。",
            "敌人并非都是擅长近身攻击，有的敌人也会使用魔法。",
            "杀死敌人除了可以获得经验值外，还可获得金钱和其他奖励。",
            "对付Boss总是需要策略的，硬碰硬一定不是什么明智之举。",
    };

    /**
     * Wrapped lines of the current tip, drawn by paintTip. It stays null until showTip runs.
     */
    private static String[] tipLines = null;

    /**
     * Loads the font, the loading-bar images and the logos, then starts at the sound prompt. The
     * thread is not started here.
     */
    public GameCanvas() {
        // 实现以全屏作为显示窗口
        this.setFullScreenMode(true);

        // 加载字库
        try {
            // The font flag is static, so the font file is read once even if another canvas is
            // built.
            if (!FontData.loaded)
                FontData.load("/engine/systemdata/Font12.dat");
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }

        // 加载载入条和logo图片
        if (loadingFrame == null) {
            // Both images are loaded in one try, so if the first fails the second is not loaded
            // either.
            try {
                loadingFrame = Image.createImage("/engine/systemimg/loading1.png");
                loadingFill = Image.createImage("/engine/systemimg/loading2.png");
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        screenState = 5;
        for (int i = 0; i < logoImages.length; i++) {
            // Looks for the resources logo_0.png to logo_2.png in order.
            logoStream = getClass().getResourceAsStream(new StringBuffer().append("/engine/systemimg/logo_")
                    .append(i).append(".png").toString());
            try {
                // Only a stream that reports more than four available bytes is decoded. Any other
                // slot stays null and cuts the logo sequence short there.
                if (logoStream != null && logoStream.available() > 4) {
                    logoImages[i] = Image.createImage(logoStream);
                }
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            // The stream is closed on every pass, whether or not an image was created from it.
            try {
                if (logoStream != null) {
                    logoStream.close();
                }
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            // Clears the field so it holds no stream once the constructor finishes.
            logoStream = null;
        }
    }

    /**
     * Forwards the raw key code; run() calls InputState.advanceFrame() once per frame before
     * reading input.
     */
    protected final void keyPressed(int keyCode) {
        InputState.pressKey(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        InputState.releaseKey(keyCode);
    }

    protected final void pointerPressed(int x, int y) {
        InputState.setPointer(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        // On release, the pointer state is cleared and the hero's action is reset for its current
        // move mode.
        InputState.clearPointer(x, y);
        if (SpriteLayer.hero != null) {
            // The flag is 1 only when moveMode is 1 and facing is 1; in every other case it is 0.
            int actionFlag = SpriteLayer.hero.moveMode == 1 && SpriteLayer.hero.facing == 1 ? 1 : 0;
            SpriteLayer.hero.setAction(SpriteLayer.hero.moveMode, (byte) actionFlag);
        }
    }

    /**
     * The loading overlay is drawn before the state switch, so in state 2 the tip is painted over
     * the bar.
     */
    public final void paint(Graphics graphics) {
        // In state 2 the screen transition is drawn first, under everything else.
        if (screenState == 2)
            ScreenTransition.render(graphics);
        // The bar sits 50 pixels above the bottom edge.
        int barY = GameUtil.screenHeight - 50;
        if (loading) {
            // One percent of width in whole pixels. For example, a width of 240 gives 2, so a full
            // bar is 200 pixels wide, starting at x = 20.
            int unit = GameUtil.screenWidth / 100;
            if (!loadFinished) {
                // Progress moves per paint, not per time. It holds at 96 until endLoad() sets
                // finishRequested, and the next paint then goes to 98, which is clamped to 100 and
                // sets loadFinished.
                loadPercent += 2;
                if (loadPercent >= 96 && !finishRequested) {
                    loadPercent = 96;
                } else if (finishRequested && loadPercent >= 96) {
                    loadPercent = 100;
                    loadFinished = true;
                }
            }

            graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
            graphics.fillRect((GameUtil.screenWidth - 100 * unit) / 2, barY, loadPercent * unit, 16);
            graphics.drawImage(loadingFrame, GameUtil.screenWidth >> 1, GameUtil.screenHeight - 50, 3);
            // Crops the fill image to loadPercent of its width. For example, a 200-pixel fill at
            // 50% shows 100 pixels, centred by anchor 3.
            graphics.drawRegion(loadingFill, 0, 0, loadingFill.getWidth() * loadPercent / 100, loadingFill.getHeight(), 0, GameUtil.screenWidth >> 1,
                    GameUtil.screenHeight - 42, 3);
            int textY = barY - 22;
            // The label is drawn four times, offset by one pixel in each direction, in the first
            // style, then once at the centre in the second style, which gives it an outline.
            GameUtil.setTextStyle(65535, 0);
            GameUtil.drawText(graphics, new StringBuffer().append("载入中：").append(loadPercent).append("%").toString(),
                    GameUtil.screenWidth / 2, textY - 1, 17);
            GameUtil.drawText(graphics, new StringBuffer().append("载入中：").append(loadPercent).append("%").toString(),
                    GameUtil.screenWidth / 2 + 1, textY, 17);
            GameUtil.drawText(graphics, new StringBuffer().append("载入中：").append(loadPercent).append("%").toString(),
                    GameUtil.screenWidth / 2, textY + 1, 17);
            GameUtil.drawText(graphics, new StringBuffer().append("载入中：").append(loadPercent).append("%").toString(),
                    GameUtil.screenWidth / 2 - 1, textY, 17);
            GameUtil.setTextStyle(16773515, -1);
            GameUtil.drawText(graphics, new StringBuffer().append("载入中：").append(loadPercent).append("%").toString(),
                    GameUtil.screenWidth / 2, textY, 17);
        }
        switch (screenState) {
            case 0: /* '\0' */
                graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                if (logoImages[logoIndex] != null)
                    graphics.drawImage(logoImages[logoIndex], GameUtil.screenWidth >> 1, GameUtil.screenHeight >> 1, 3);
                break;

            case 1: /* '\001' */
                graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                break;

            case 2: /* '\002' */
                // The tip appears only once the transition timer has reached 1 and a load is in
                // progress.
                if (ScreenTransition.timer != 1 || !loading)
                    break;
                paintTip(graphics, GameUtil.screenWidth >> 1, 30);
                break;

            case 3: /* '\003' */
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                graphics.setFont(GameUtil.defaultFont);
                currentScreen.paint(graphics);
                break;

            // The sound prompt puts its two answers in the lower-left and lower-right corners,
            // matching the two soft keys read in run().
            case 5: /* '\005' */
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                GameUtil.setTextStyle(16776960, -1);
                GameUtil.drawText(graphics, "是否开启声音？", GameUtil.screenWidth >> 1, (GameUtil.screenHeight >> 1) - 20, 17);
                GameUtil.drawText(graphics, "是", 0, GameUtil.screenHeight - 12 - 2, 0);
                GameUtil.drawText(graphics, "否", GameUtil.screenWidth - 12, GameUtil.screenHeight - 12 - 2, 0);
                break;
        }
    }

    /**
     * Returns true only when no load is running and resets the progress. The caller's swap code
     * therefore runs once per load, even though run() calls this every frame.
     */
    private boolean beginLoad() {
        if (loading)
            return false;
        loadPercent = 0;
        loading = true;
        finishRequested = false;
        loadFinished = false;
        return true;
    }

    /**
     * Records the finish request, but returns true only after paint has raised the bar to 100.
     * Until then run() keeps calling it on later frames.
     */
    private boolean endLoad() {
        finishRequested = true;
        if (!loadFinished)
            return false;
        loading = false;
        return true;
    }

    /**
     * Any state other than 1 or 2 leaves currentScreen unchanged.
     */
    private void switchScreen(int state) {
        switch (state) {
            case 1:
                currentScreen = titleScreen;
                break;

            case 2:
                currentScreen = gameState;
                break;
        }
    }

    /**
     * The state is narrowed to a byte before it is stored. The tip is wrapped to the screen width
     * minus 24 pixels.
     */
    public static void showTip(int state) {
        pendingState = (byte) state;
        screenState = 2;
        int index = GameUtil.randomRange(0, tips.length - 1);
        tipLines = GameUtil.wrapText(tips[index], GameUtil.screenWidth - 24, 0);
    }

    /**
     * Releases the audio player and drops held input when the canvas is hidden, so no key stays
     * pressed on return.
     */
    public final void hideNotify() {
        try {
            audioPlayer.release();
        } catch (MediaException e) {
            e.printStackTrace();
        }
        InputState.clearState();
    }

    /**
     * On return during play, the game moves to its state 7 with menu index 4. This happens only
     * when no event is running, the message window is hidden, the game is not in state 30 and the
     * last product choice was not 11.
     */
    public final void showNotify() {
        if (screenState == 3 && !EventEngine.hasActiveEvents() && !EventEngine.INSTANCE.messageWindow.enabled
                && Game.getState() != 30
                && ProductDialogs.getLastChoice() != 11) {
            Game.setState((byte) 7);
            gameState.selectedIndex = 4;
            Game.menuAnimation.setAction(6, 0);
        }
        // Resumes the last track with its loop count unless sound is muted.
        if (!audioPlayer.muted)
            audioPlayer.play(audioPlayer.currentTrack, audioPlayer.loopCount);
        InputState.clearState();
    }

    /**
     * Creates the thread only once. Later calls do nothing while gameThread is set.
     */
    public final void startThread() {
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    public final void run() {
        try {
            // The loop runs only while gameThread refers to the thread executing it.
            while (gameThread == Thread.currentThread()) {
                long elapsed = 0L;
                long frameStart = System.currentTimeMillis();
                // Input is advanced once per frame, before any state logic reads it.
                InputState.advanceFrame();
                switch (screenState) {
                    case 3: /* '\003' */
                        // onCreate is called on every frame in which no event is running and the
                        // message window is hidden, not only once.
                        if (!EventEngine.hasActiveEvents() && !EventEngine.INSTANCE.messageWindow.enabled)
                            currentScreen.onCreate();
                        currentScreen.update(elapsed);
                        break;

                    case 0: /* '\0' */
                        // Each logo stays for 20 frames, about 1.3 s. After the last one, or at
                        // the first missing one, all images are dropped and state 1 follows.
                        if (++frameTicks >= 20) {
                            logoIndex++;
                            frameTicks = 0;
                            if (logoIndex >= logoImages.length || logoImages[logoIndex] == null) {
                                for (int i = 0; i < logoImages.length; i++)
                                    logoImages[i] = null;
                                screenState = 1;
                            }
                        }
                        break;

                    case 1: /* '\001' */
                        // Queues the title screen as the next scene and enters the tip-and-loading
                        // state.
                        showTip(1);
                        break;

                    case 2: /* '\002' */
                        // Going to the game from any scene other than the title uses a transition.
                        // Timer 0 starts the fade, then timer 1 waits for it to end before
                        // loading.
                        if (pendingState == 2 && currentScreen != titleScreen) {
                            switch (ScreenTransition.timer) {
                                case 0: /* '\0' */
                                    ScreenTransition.start(0, true);
                                    ScreenTransition.timer = 1;
                                    break;
                                case 1: /* '\001' */
                                    if (!ScreenTransition.isActive()) {
                                        if (beginLoad()) {
                                            if (currentScreen != null)
                                                currentScreen.onHide();
                                            switchScreen(pendingState);
                                        }
                                        // Until the bar reaches 100 this returns false, so later
                                        // frames come back here. beginLoad() then returns false,
                                        // so the swap is not repeated.
                                        if (endLoad()) {
                                            currentScreen.onShow();
                                            ScreenTransition.start(ScreenTransition.toVariant(ScreenTransition.type), false);
                                            screenState = 3;
                                        }
                                    }
                                    break;
                            }
                            break;
                        }
                        // This is the path for other moves, including the first load from the
                        // splash, which does the one-time setup.
                        if (beginLoad()) {
                            if (!recordsReady) {
                                recordsReady = true;
                                try {
                                    RecordStore store;
                                    // If the store has fewer than 3 records, three empty records
                                    // are appended, whatever the current count is.
                                    if ((store = RecordStore.openRecordStore("record", true)).getNumRecords() < 3) {
                                        store.addRecord(null, 0, 0);
                                        store.addRecord(null, 0, 0);
                                        store.addRecord(null, 0, 0);
                                    }
                                    store.closeRecordStore();
                                    RecordStore mapStore;
                                    // If the store has fewer than 100 records, 100 empty records
                                    // are appended.
                                    if ((mapStore = RecordStore.openRecordStore("maprecord", true)).getNumRecords() < 100) {
                                        for (int i = 1; i <= 100; i++)
                                            mapStore.addRecord(null, 0, 0);

                                    }
                                    mapStore.closeRecordStore();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String taozhuangPath = "/engine/systemdata/taozhuang.bin";
                                try {
                                    InputStream resourceAsStream;
                                    if ((resourceAsStream = getClass().getResourceAsStream(taozhuangPath)) == null)
                                        System.out.println(new StringBuffer().append(taozhuangPath).append("文件缺失")
                                                .toString());
                                    // The file is read with one read into a 2048-byte buffer. Both
                                    // passes stop at the first zero byte.
                                    byte bytes[] = new byte[2048];
                                    try {
                                        resourceAsStream.read(bytes);
                                        resourceAsStream.close();
                                        StringBuffer buffer = new StringBuffer();
                                        // The first pass counts CRLF pairs to size the rows. For
                                        // example, text with two CRLFs gives three rows.
                                        int lines = 1;
                                        int col = 0;
                                        for (int j = 0; j < bytes.length && bytes[j] != 0; j++)
                                            if (bytes[j] == 13 && bytes[j + 1] == 10) {
                                                lines++;
                                                j++;
                                            }

                                        taozhuangData = new String[lines][20];
                                        int row = 0;
                                        for (int k = 0; k < bytes.length; k++)
                                            // 跳过UTF-8 BOM
                                            if (bytes[k] == -17 && bytes[k + 1] == -69 && bytes[k + 2] == -65)
                                                k += 2;
                                            else if (bytes[k] == 0)
                                                break;
                                            else if (bytes[k] == 13 && bytes[k + 1] == 10) {
                                                row++;
                                                col = 0;
                                                k++;
                                            } else if (bytes[k] == 32) {
                                                taozhuangData[row][col] = buffer.toString();
                                                buffer.delete(0, buffer.length());
                                                col++;
                                            } else {
                                                // Bytes are appended one at a time, each cast to a
                                                // char.
                                                buffer.append((char) bytes[k]);
                                            }

                                    } catch (Exception e) {
                                        System.err.println(new StringBuffer().append("readUTF Error:").append(e.toString())
                                                .toString());
                                    } finally {
                                        resourceAsStream.close();
                                    }
                                } catch (Exception e) {
                                    System.err.println(new StringBuffer().append("help:").append(e.toString()).toString());
                                }
                                // The event data loads and this canvas is registered as scene
                                // controller before the scenes and data tables are built.
                                EventEngine.loadCommonEvents();
                                EventEngine.loadTasks();
                                EventEngine.sceneController = this;
                                gameState = new Game();
                                titleScreen = new TitleScreen();
                                dataTable.loadProperties("/engine/systemdata/property.bin");
                                dataTable.loadItems("/engine/systemdata/item.bin");
                                dataTable.loadAttributes("/engine/systemdata/magic.bin");
                                GameUtil.loadDates();
                            }
                            // The old scene is hidden before the new one is installed.
                            if (currentScreen != null)
                                currentScreen.onHide();
                            switchScreen(pendingState);
                        }
                        // Once the bar reaches 100, the new scene is shown and play begins in
                        // state 3.
                        if (endLoad()) {
                            currentScreen.onShow();
                            screenState = 3;
                        }
                        break;

                    case 5: /* '\005' */
                        // KEY_SOFT_LEFT or the first button turns music on. KEY_SOFT_RIGHT or the second
                        // button turns it off. Either choice moves the state to the logos.
                        if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT) || InputState.consumePointerInRect(ButtonLayout.exitRects[0])) {
                            audioPlayer.muted = false;
                            screenState = 0;
                            break;
                        }
                        if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.exitRects[1])) {
                            audioPlayer.muted = true;
                            screenState = 0;
                        }
                        break;
                }
                // serviceRepaints() makes paint finish within this frame, so the bar advances once
                // per loop pass.
                repaint();
                serviceRepaints();
                // Frames target 67 ms, about 15 per second. For example, 20 ms of work leads to a
                // 47 ms sleep, while work over 67 ms gets no sleep.
                long frameTime = System.currentTimeMillis() - frameStart;
                if (67L > frameTime)
                    Thread.sleep(67L - frameTime);
            }
        } catch (Exception e) {
            // Any exception in the loop ends it, and the thread with it.
            e.printStackTrace();
        }
    }

    /**
     * Draws the heading at y 30 and the wrapped lines from y 50, 12 pixels apart, centred on
     * centerX.
     */
    private static void paintTip(Graphics graphics, int centerX, int y) {
        GameUtil.setTextStyle(16761805, -1);
        GameUtil.drawText(graphics, "游戏小提示", centerX, 30, 17);
        GameUtil.setTextStyle(6144973, -1);
        for (int i = 0; i < tipLines.length; i++)
            GameUtil.drawText(graphics, tipLines[i], centerX, 50 + i * 12, 17);

    }
}
