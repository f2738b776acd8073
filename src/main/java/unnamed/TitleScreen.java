/*
 * Runs the title screen as a scene with three states: the main menu (0), a three-slot load menu
 * (1) and a music on/off prompt (2), plus an optional help overlay that takes over input and
 * drawing while it is set. onShow loads the cover animation, the menu label strip and the cursor,
 * and starts track 0 looping; onHide drops them, so onShow must come before the other calls.
 * onCreate reads keys and pointer taps and changes the state, the menu cursor, the slot selection
 * or the overlay. update advances the animation and closes a dismissed overlay, and paint draws
 * the frame for the current state.
 */
package unnamed;

import com.hf.base.GameMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class TitleScreen implements Scene {
    /**
     * Cover animation; its action is switched per screen (0 menu, 1 load, 2 music prompt, 3 help),
     * and its tagged points position the load slots.
     */
    private SpriteAnimation animation;
    /**
     * Screen state: 0 main menu, 1 load slots, 2 music prompt; set by onShow and onCreate.
     */
    private byte state;
    private byte menuIndex = (byte) 0;
    /**
     * Highlighted load slot, kept in 0..2 by wrap-around and used both as the loadSlot argument
     * and as the point tag for the cursor.
     */
    private byte selection = (byte) 0;
    /**
     * Vertical strip of six menu labels, of which paint shows one at a time through a clip.
     */
    private Image fontImage;
    private Image cursorImage;
    /**
     * Help overlay; while it is non-null it receives all input in onCreate and is drawn over the
     * animation.
     */
    private HelpScreen subScreen = null;

    public final void onShow() {
        animation = SpriteAnimation.create("fengmian.ani", (byte) 1);
        animation.setAction(0, 0);
        try {
            fontImage = Image.createImage("/engine/systemimg/ziti.png");
            cursorImage = Image.createImage("/engine/systemimg/ui/18.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Storing the track and loop count lets the music prompt restart the same music later
        // through play(currentTrack, loopCount).
        canvas.audioPlayer.currentTrack = 0;
        canvas.audioPlayer.loopCount = -1;
        // Reset on every show, so the screen opens on the main menu with the first entry and the
        // first slot selected.
        state = (byte) 0;
        menuIndex = (byte) 0;
        selection = (byte) 0;
        canvas.audioPlayer.play(0, -1);
    }

    public final void onHide() {
        // Drops the references so the animation and images can be reclaimed; onShow builds them
        // again.
        animation = null;
        fontImage = null;
        cursorImage = null;
    }

    /**
     * Handles input: the help overlay, when present, takes it all; otherwise the branch for the
     * current state runs.
     */
    public final void onCreate() {
        if (subScreen != null) {
            HelpScreen helpPanel = subScreen;
            TextPager textPanel = helpPanel.textPanel;
            // The right soft key or a tap on rect 3 only flags the overlay; update clears it on
            // its next call and restores action 0.
            if (InputState.isKeyHeld(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.menuRects[3])) {
                helpPanel.dismissed = true;
            } else if (InputState.isKeyHeld(InputState.KEY_UP | InputState.KEY_NUM2)) {
                textPanel.scroll(true);
            } else if (InputState.isKeyHeld(InputState.KEY_DOWN | InputState.KEY_NUM8)) {
                textPanel.scroll(false);
            }
        } else {
            switch (state) {
                case 0://标题界面
                    // Fire, 5 or a tap on rect 0 confirms the current entry; otherwise the left
                    // and right keys or taps on rects 1 and 2 move the cursor.
                    if (InputState.isKeyPressed(InputState.KEY_FIRE | InputState.KEY_NUM5)
                            || InputState.consumePointerInRect(ButtonLayout.menuRects[0])) {
                        // menuIndex is the main menu cursor, kept in 0..5 by the wrap-around
                        // below; each value picks one entry.
                        switch (menuIndex) {
                            case 0:
                                //新游戏
                                String rcname[] = RecordStore.listRecordStores();
                                // A new game deletes "maprecord" and recreates it with 100 empty
                                // records, so every map slot starts blank. If the store does not
                                // exist (or no store at all, a null list), nothing is created here.
                                for (int k = 0; rcname != null && k < rcname.length; k++) {
                                    System.out.println("rcname[k]===" + rcname[k]);
                                    if (rcname[k] != null && rcname[k].equals("maprecord")) {
                                        try {

                                            RecordStore.deleteRecordStore("maprecord");
                                            // The store was just deleted and is reopened with
                                            // create set, so it is empty, the count check passes,
                                            // and the loop adds record IDs 1 to 100.
                                            RecordStore mapStore = RecordStore.openRecordStore("maprecord", true);
                                            if (mapStore.getNumRecords() <= 100) {
                                                for (int j = 1; j <= 100; j++) {
                                                    mapStore.addRecord(null, 0, 0);
                                                }
                                            }
                                            mapStore.closeRecordStore();

                                        } catch (RecordStoreNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (RecordStoreException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // Runs after the loop whether or not the store was rebuilt or an
                                // exception was printed: it shows tip 2 and releases the title
                                // music.
                                GameCanvas.showTip(2);
                                try {
                                    canvas.audioPlayer.release();
                                } catch (MediaException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 1://读取
                                // Switches to the load action, whose tagged points place the three
                                // slots drawn in paint.
                                animation.setAction(1, 0);
                                state = (byte) 1;
                                break;

                            case 2:
                                // Entries 2 and 3 both switch to action 3 and open a help overlay;
                                // they differ only in the flag passed to HelpScreen.
                                animation.setAction(3, 0);
                                subScreen = new HelpScreen(true);
                                break;

                            case 3:
                                animation.setAction(3, 0);
                                subScreen = new HelpScreen(false);
                                break;

                            case 4:
                                animation.setAction(2, 0);
                                state = (byte) 2;
                                break;

                            case 5:
                                // Exits the application through the midlet, calling destroyApp and
                                // then notifyDestroyed.
                                GameMidlet.instance.destroyApp(true);
                                GameMidlet.instance.notifyDestroyed();
                                break;
                        }
                    } else if (InputState.isKeyPressed(InputState.KEY_NUM4 | InputState.KEY_LEFT) || InputState.consumePointerInRect(ButtonLayout.menuRects[1])) {
                        // Wrap-around: left from entry 0 goes to 5, and right from entry 5 goes to
                        // 0.
                        menuIndex--;
                        if (menuIndex < 0) {
                            menuIndex = 5;
                        }
                    } else if (InputState.isKeyPressed(InputState.KEY_NUM6 | InputState.KEY_RIGHT) || InputState.consumePointerInRect(ButtonLayout.menuRects[2])) {
                        menuIndex++;
                        if (menuIndex > 5) {
                            menuIndex = 0;
                        }
                    }
                    break;
                case 1://读取界面
                    // A tap is tested against rect selection + 6, the rect of the highlighted
                    // slot, so tapping the slot that is already selected loads it. A tap on
                    // another slot fails this test and is caught by the rect 6 to 8 checks below,
                    // which only select it. Example: with selection 1, a tap on rect 6 skips
                    // loading and sets selection to 0.
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5)
                            || InputState.consumePointerInRect(ButtonLayout.menuRects[selection + 6])
                            || InputState.consumePointerInRect(ButtonLayout.menuRects[4])) {
                        // If loading fails, the screen stays in the load menu; if it succeeds,
                        // nothing else is changed here.
                        if (!canvas.gameState.loadSlot(selection)) {
                            System.out.println("读取失败");
                            return;
                        }
                    } else if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.menuRects[5])) {
                        // The right soft key or rect 5 backs out to the main menu and its
                        // animation action.
                        state = (byte) 0;
                        animation.setAction(0, 0);
                        return;
                    } else if (InputState.isKeyPressed(InputState.KEY_NUM2 | InputState.KEY_UP)) {
                        // Up and down wrap over the three slots; for example, up from slot 0
                        // selects slot 2.
                        --selection;
                        if (selection < 0) {
                            selection = 2;
                        }
                    } else if (InputState.isKeyPressed(InputState.KEY_NUM8 | InputState.KEY_DOWN)) {
                        ++selection;
                        if (selection > 2) {
                            selection = 0;
                        }
                    } else if (InputState.consumePointerInRect(ButtonLayout.menuRects[6])) {
                        selection = 0;
                    } else if (InputState.consumePointerInRect(ButtonLayout.menuRects[7])) {
                        selection = 1;
                    } else if (InputState.consumePointerInRect(ButtonLayout.menuRects[8])) {
                        selection = 2;
                    }
                    break;
                case 2:
                    // The left soft key, fire, 5 or rect 4 turns music on; the right soft key or
                    // rect 5 turns it off. Either choice returns to the main menu.
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) ||
                            InputState.consumePointerInRect(ButtonLayout.menuRects[4])) {
                        // The muted flag here means music was turned off by the other choice;
                        // confirming clears it and restarts the stored track.
                        if (canvas.audioPlayer.muted) {
                            try {
                                canvas.audioPlayer.muted = false;
                                canvas.audioPlayer.play(canvas.audioPlayer.currentTrack,
                                        canvas.audioPlayer.loopCount);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        state = (byte) 0;
                        animation.setAction(0, 0);
                        return;
                    } else if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.menuRects[5])) {
                        // The flag is set before the release so that a later confirm sees it and
                        // restarts playback.
                        canvas.audioPlayer.muted = true;
                        try {
                            canvas.audioPlayer.release();
                        } catch (MediaException e) {
                            e.printStackTrace();
                        }
                        state = (byte) 0;
                        animation.setAction(0, 0);
                        return;
                    }
                    break;
            }
        }
    }

    /**
     * Advances the animation one frame per call in states 0 and 1; in state 2 it holds its current
     * frame.
     */
    public final void update(long deltaTime) {
        switch (state) {
            case 0:
                animation.advanceFrame();
                break;
            case 1:
                animation.advanceFrame();
                break;
        }
        // return to the title animation once the sub screen has been closed
        if (subScreen != null && subScreen.dismissed) {
            subScreen = null;
            animation.setAction(0, 0);
        }
    }

    public final void paint(Graphics g) {
        // The clip is reset to the full screen first because the menu branch leaves a narrow label
        // clip from the previous frame; the screen is then cleared to black.
        g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        // While the overlay is open, the animation is drawn centred with the help screen on top,
        // and the drawing for the current state is skipped.
        if (subScreen != null) {
            animation.paint(g, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
            subScreen.paint(g);
            return;
        }
        short[] point = null;
        switch (state) {
            case 0:
                animation.paint(g, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                // The font strip holds six labels stacked vertically. The clip shows one label 25
                // pixels above the bottom, and the image is moved up by menuIndex label heights.
                // Example: a height of 120 gives a 20-pixel label, so entry 3 is drawn 60 pixels
                // higher.
                g.setClip(GameUtil.screenWidth / 2 - fontImage.getWidth() / 2, GameUtil.screenHeight - 25,
                        fontImage.getWidth(), fontImage.getHeight() / 6);
                // Anchor 17 is HCENTER|TOP, so the strip is centred horizontally and its top moves
                // up as menuIndex grows.
                g.drawImage(fontImage, GameUtil.screenWidth / 2,
                        GameUtil.screenHeight - 25 - menuIndex * fontImage.getHeight() / 6, 17);
                break;
            case 1:
                animation.paint(g, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                // The slot dates are drawn at the animation points tagged 0, 1 and 2, shifted by
                // the game offset and raised 6 pixels, with anchor HCENTER|TOP.
                GameUtil.setTextStyle(16776960, -1);
                point = findPoint(0);
                GameUtil.drawText(g, GameUtil.savedDates[0], Game.offsetX + point[0], Game.offsetY + point[1] - 6, 17);
                point = findPoint(1);
                GameUtil.drawText(g, GameUtil.savedDates[1], Game.offsetX + point[0], Game.offsetY + point[1] - 6, 17);
                point = findPoint(2);
                GameUtil.drawText(g, GameUtil.savedDates[2], Game.offsetX + point[0], Game.offsetY + point[1] - 6, 17);
                point = findPoint(selection);
                // Anchor 3 is HCENTER|VCENTER, which centres the cursor on the selected slot's
                // point.
                g.drawImage(cursorImage, Game.offsetX + point[0], Game.offsetY + point[1], 3);
                GameUtil.setTextStyle(0, 0);
                g.setColor(16777215);
                break;
            case 2:
                animation.paint(g, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                break;
        }
    }

    // point of the animation whose tag (index 3) equals the given value
    private short[] findPoint(int tag) {
        // Scans the animation's points in order and returns the first match. If no point has the
        // tag it returns null, and paint indexes the result directly, so the load action must
        // provide points tagged 0, 1 and 2.
        for (int i = 0; i < animation.getPointCount(); i++) {
            if (animation.getPoint(i)[3] == tag) {
                return animation.getPoint(i);
            }
        }
        return null;
    }
}
