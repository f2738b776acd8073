package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws each in-game screen from the value of getState(). The sub-mode fields choose what a screen
 * overlays, and offsetX/offsetY move the whole layout.
 */
public final class Game implements Scene {
    private short[] skillIds;
    private short[] abilityIds;
    public static byte state = 0;
    private Vector itemList = new Vector<>();
    /**
     * 40 item ids each, with -1 marking an empty entry.
     */
    public static short[] bagItems = new short[40];
    public static short[] shopItems = new short[40];
    public static Animation background = null;
    private static Animation dialogBackground = null;
    private Dialog dialog = null;
    private Hero hero;
    private Image digitImage;
    private Image digitRaisedImage;
    private Image digitLoweredImage;
    private Image smallDigitImage;
    private Image tabImage;
    private Image cursorImage;
    private Image lockImage;
    private Image frameImage;
    private Image menuCursorImage;
    private Image questCursorImage;
    private Image tabCursorImage;
    private Image optionCursorImage;
    private Image hpBarImage;
    private Image mpBarImage;
    private Image expBarImage;
    private Image slotIconImage;
    private Image menuFrameImage;
    private Image menuSelectImage;
    private Image arrowImage;
    private Image itemIconImage;
    private Image statusIconImage;
    private byte bagMode = 0;
    private byte shopMode = 0;
    private byte storageMode = 0;
    private byte skillMode = 0;
    private byte abilityMode = 0;
    private byte questMode = 0;
    private byte forgeMode = 0;
    public byte cursor = 0;
    private byte selection = 0;
    private byte page = 0;
    private byte row = 0;
    public static int hudMode = 1;
    public static int viewMode = 1;
    public static int suitIndex = 0;
    private boolean cursorVisible = false;
    public static boolean busy = false;
    private int tickCount = 0;
    public static int offsetX;
    public static int offsetY;
    /**
     * This one field is shared by every scrolling text box in paint.
     */
    private int scrollY = 0;
    /**
     * Holds the item ids in the three forge slots, with -1 for an empty slot.
     */
    private int[] forgeSlots = null;
    private Animation heroAnimation;
    public static boolean enabled = true;
    public static Animation effectAnimation;
    private Animation quickItemAnimation;
    private Animation secondQuickItemAnimation;
    private MapView mapView = new MapView();
    private static Image menuButtonAlertImage = null;
    private static Image menuButtonImage = null;
    private static Image menuButtonActiveImage = null;

    // Draws the screen for the current UI state
    public final void paint(Graphics graphics) {
        // The title bar is drawn first, and each screen paints over it.
        TitleBar.instance.paint(graphics);
        Object selectedObject = null;
        Object targetObject = null;
        String text = null;
        // There is one case per screen. Most of them paint the shared background centred on the
        // screen and add offsetX/offsetY to every layout point.
        switch (getState()) {
            case 0:
                // When hudMode is not 1, this state shows only the title bar and message box.
                if (hudMode == 1) {
                    background.paint(graphics, GameUi.screenWidth / 2, GameUi.screenHeight / 2);
                    int level = hero.getStat(12, false);
                    short[] hpBarPos = layout(1);
                    // The bar width is worked out through a whole percent, so it moves in 1%
                    // steps. For example, HP 37 of 120 on a 60-pixel bar gives 37*100/120 = 30,
                    // then 30*60/100 = 18 pixels. getStat(0, false) must not be 0, or the division
                    // throws ArithmeticException.
                    int hpWidth = hero.getStat(0, true) * 100 / hero.getStat(0, false) * hpBarImage.getWidth() / 100;
                    // The clip is cut to the filled width, so the full bar image is drawn but only
                    // its left part shows.
                    graphics.setClip(hpBarPos[0] + offsetX, hpBarPos[1] + offsetY, hpWidth, hpBarImage.getHeight());
                    graphics.drawImage(hpBarImage, hpBarPos[0] + offsetX, hpBarPos[1] + offsetY, 20);
                    short[] mpBarPos = layout(2);
                    int mpWidth = hero.getStat(1, true) * 100 / hero.getStat(1, false) * mpBarImage.getWidth() / 100;
                    graphics.setClip(mpBarPos[0] + offsetX, mpBarPos[1] + offsetY, mpWidth, mpBarImage.getHeight());
                    graphics.drawImage(mpBarImage, mpBarPos[0] + offsetX, mpBarPos[1] + offsetY, 20);
                    short[] expBarPos = layout(5);
                    // The level read above indexes GameUi.levelExp, so the level must be a valid
                    // index into that table and that entry must not be 0.
                    int expWidth = hero.getStat(10, false) * 100 / GameUi.levelExp[level] * this.expBarImage.getWidth() / 100;
                    graphics.setClip(expBarPos[0] + offsetX, expBarPos[1] + offsetY, expWidth, this.expBarImage.getHeight());
                    graphics.drawImage(this.expBarImage, expBarPos[0] + offsetX, expBarPos[1] + offsetY, 20);
                    short[] hpTextPos = layout(3);
                    GameUi.drawFraction(graphics, smallDigitImage, hero.getStat(0, true), hero.getStat(0, false), offsetX + hpTextPos[0], offsetY + hpTextPos[1],
                            smallDigitImage.getWidth() / 11, smallDigitImage.getHeight());
                    short[] mpTextPos = layout(4);
                    GameUi.drawFraction(graphics, smallDigitImage, hero.getStat(1, true), hero.getStat(1, false), offsetX + mpTextPos[0], offsetY + mpTextPos[1],
                            smallDigitImage.getWidth() / 11, smallDigitImage.getHeight());
                    short[] levelPos = layout(0);
                    GameUi.drawNumber(graphics, smallDigitImage, hero.getStat(12, false), offsetX + levelPos[0], offsetY + levelPos[1], smallDigitImage.getWidth() / 11,
                            smallDigitImage.getHeight(), 20);
                    short[] pos = layout(6);
                    GameUi.drawFraction(graphics, smallDigitImage, hero.getStat(10, false), GameUi.levelExp[hero.getStat(12, false)], offsetX + pos[0], offsetY + pos[1],
                            smallDigitImage.getWidth() / 11, smallDigitImage.getHeight());
                    // A slot of -1 is empty and gets no icon. Slot k uses layout point k + 7.
                    for (int slot = 0; slot < Stage.player.quickSlots.length; slot++) {
                        if (Stage.player.quickSlots[slot] != -1) {
                            pos = layout(slot + 7);
                            byte frame = ItemData.getIconFrame(Stage.player.quickSlots[slot]);
                            graphics.setClip(offsetX + pos[0] - slotIconImage.getHeight() / 2, offsetY + pos[1] - slotIconImage.getHeight() / 2,
                                    slotIconImage.getHeight(), slotIconImage.getHeight());
                            // The icon strip holds square frames as wide as the image is tall. The
                            // clip keeps one cell, and the strip is shifted left by frame cells so
                            // only that frame lands inside it. For example, with 24-pixel icons,
                            // frame 3 draws the strip 72 pixels left of the cell.
                            graphics.drawImage(slotIconImage, offsetX + pos[0] - slotIconImage.getHeight() / 2 - frame * slotIconImage.getHeight(),
                                    offsetY + pos[1] - slotIconImage.getHeight() / 2, 20);
                        }
                        drawSlotFrame(graphics, offsetX + pos[0] - slotIconImage.getHeight() / 2, offsetY + pos[1] - slotIconImage.getHeight() / 2, slot);
                    }
                    drawHudExtras(graphics);
                    GameUi.drawColoredText(graphics, TitleBar.instance.title, GameUi.screenWidth / 2, 0, 17, 16777215, 16777215);
                    // Items 153 and 154 get their own animated icons with a count, and each is
                    // shown only while the hero holds one.
                    if (Hero.countItem(153) > 0) {
                        short[] itemPos = layout(13);
                        quickItemAnimation.update();
                        quickItemAnimation.paint(graphics, offsetX + itemPos[0], offsetY + itemPos[1]);
                        int count = ItemData.getCount(153);
                        GameUi.drawNumber(graphics, smallDigitImage, count, offsetX + itemPos[0] + itemIconImage.getHeight() / 2 + 5,
                                offsetY + itemPos[1] + itemIconImage.getHeight() / 2, smallDigitImage.getWidth() / 11, smallDigitImage.getHeight(), 40);
                    }
                    if (Hero.countItem(154) > 0) {
                        short[] itemPos = layout(14);
                        secondQuickItemAnimation.update();
                        secondQuickItemAnimation.paint(graphics, offsetX + itemPos[0], offsetY + itemPos[1]);
                        int count = ItemData.getCount(154);
                        GameUi.drawNumber(graphics, smallDigitImage, count, offsetX + itemPos[0] + itemIconImage.getHeight() / 2 + 5,
                                offsetY + itemPos[1] + itemIconImage.getHeight() / 2, smallDigitImage.getWidth() / 11, smallDigitImage.getHeight(), 40);
                    }
                    short[] statusPos = layout(15);
                    int shown = 0;
                    short statusX = statusPos[0];
                    short statusY = statusPos[1];
                    // Only entries whose element 0 is not -1 are drawn, and they are packed with
                    // no gaps for inactive effects. Element 3 selects the icon frame.
                    for (int effect = 0; effect < hero.statusEffects.length; effect++) {
                        if (hero.statusEffects[effect][0] != -1) {
                            byte frame = ItemData.getIconFrame(hero.statusEffects[effect][3]);
                            int rowHeight = statusIconImage.getHeight() / 11;
                            graphics.setClip(statusX, statusY + shown * rowHeight, statusIconImage.getWidth(), rowHeight);
                            // The status strip is stacked vertically in 11 rows. Shifting up by
                            // frame rows picks the icon, and adding shown rows stacks visible
                            // effects downward. For example, with 16-pixel rows, frame 2 and shown
                            // 1 put the strip at statusY-16, so its third row falls in the clip at
                            // statusY+16.
                            graphics.drawImage(statusIconImage, statusX, statusY - frame * rowHeight + shown * rowHeight, 20);
                            shown++;
                        }
                    }
                    Image button = menuButtonImage;
                    // The alert button shows when flag 2 is set or story flag 0 is from 4 to 11.
                    // Inside that case, an active player switches to the third image.
                    if (EventView.flags[2] == 1 || GameEngine.storyFlags[0] >= 4 && GameEngine.storyFlags[0] < 12) {
                        button = menuButtonAlertImage;
                        if (Stage.player.active) {
                            button = menuButtonActiveImage;
                        }
                    }
                    // The y uses the alert image's height for all three buttons, so they must be
                    // the same height.
                    graphics.drawImage(button, 189, GameUi.screenHeight - menuButtonAlertImage.getHeight() - 3, 0);
                }
                break;
            case 1:
                {
                    background.paint(graphics, GameUi.screenWidth / 2, GameUi.screenHeight / 2);
                    graphics.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
                    short[] pos = layout(18);
                    heroAnimation.paint(graphics, offsetX + pos[0], offsetY + pos[1]);
                    pos = layout(0);
                    // The tab strip holds 7 tabs side by side. The clip keeps one, and this screen
                    // shows the first with no shift.
                    graphics.setClip(offsetX + pos[0], offsetY + pos[1], tabImage.getWidth() / 7, tabImage.getHeight());
                    graphics.drawImage(tabImage, offsetX + pos[0], offsetY + pos[1], 20);
                    graphics.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
                    pos = layout(1);
                    GameUi.drawNumber(graphics, digitImage, hero.getStat(2, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(2);
                    GameUi.drawNumber(graphics, digitImage, hero.getStat(3, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(3);
                    GameUi.drawNumber(graphics, digitImage, hero.getStat(4, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(4);
                    GameUi.drawNumber(graphics, digitImage, hero.getStat(5, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(5);
                    GameUi.drawNumber(graphics, digitImage, hero.getStat(6, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(6);
                    GameUi.drawNumber(graphics, digitImage, hero.getStat(7, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(7);
                    GameUi.drawNumber(graphics, digitImage, hero.getStat(9, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(8);
                    GameUi.drawNumber(graphics, digitImage, hero.getStat(8, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(9);
                    GameUi.drawNumber(graphics, digitImage, hero.getStat(12, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(10);
                    GameUi.drawFraction(graphics, digitImage, hero.getStat(0, true), hero.getStat(0, false), offsetX + pos[0], offsetY + pos[1],
                            digitImage.getWidth() / 11, digitImage.getHeight());
                    pos = layout(11);
                    GameUi.drawFraction(graphics, digitImage, hero.getStat(1, true), hero.getStat(1, false), offsetX + pos[0], offsetY + pos[1],
                            digitImage.getWidth() / 11, digitImage.getHeight());
                    pos = layout(12);
                    GameUi.drawFraction(graphics, digitImage, hero.getStat(10, false), GameUi.levelExp[hero.getStat(12, false)], offsetX + pos[0], offsetY + pos[1],
                            digitImage.getWidth() / 11, digitImage.getHeight());
                    pos = layout(13);
                    GameUi.drawNumber(graphics, digitImage, hero.getStat(11, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    // The cursor marks one of the equipment points, layout 14 + cursor.
                    if (cursorVisible) {
                        pos = layout(14 + cursor);
                        graphics.drawImage(cursorImage, offsetX + pos[0], offsetY + pos[1], 3);
                    }
                    for (int i = 0; i < 3; i++) {
                        if (hero.equipment[i] != -1) {
                            pos = layout(i + 14);
                            // Info field 0 of an item is its icon frame in itemIconImage.
                            short frame = ItemData.getItemInfo(hero.equipment[i], 1)[0];
                            graphics.setClip(offsetX + pos[0] - itemIconImage.getHeight() / 2, offsetY + pos[1] - itemIconImage.getHeight() / 2,
                                    itemIconImage.getHeight(), itemIconImage.getHeight());
                            graphics.drawImage(itemIconImage, offsetX + pos[0] - itemIconImage.getHeight() / 2 - frame * itemIconImage.getHeight(),
                                    offsetY + pos[1] - itemIconImage.getHeight() / 2, 20);
                        }
                    }
                    // Slot 3 always shows icon frame 30 whatever its item is.
                    if (hero.equipment[3] != -1) {
                        pos = layout(17);
                        graphics.setClip(offsetX + pos[0] - itemIconImage.getHeight() / 2, offsetY + pos[1] - itemIconImage.getHeight() / 2,
                                itemIconImage.getHeight(), itemIconImage.getHeight());
                        graphics.drawImage(itemIconImage, offsetX + pos[0] - itemIconImage.getHeight() / 2 - 30 * itemIconImage.getHeight(),
                                offsetY + pos[1] - itemIconImage.getHeight() / 2, 20);
                    }
                    break;
                }
            case 2:
                {
                    background.paint(graphics, GameUi.screenWidth / 2, GameUi.screenHeight / 2);
                    short[] pos = layout(12);
                    heroAnimation.paint(graphics, offsetX + pos[0], offsetY + pos[1]);
                    pos = layout(0);
                    graphics.setClip(offsetX + pos[0], offsetY + pos[1], tabImage.getWidth() / 7, tabImage.getHeight());
                    graphics.drawImage(tabImage, offsetX + pos[0], offsetY + pos[1], 20);
                    graphics.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
                    pos = layout(1);
                    GameUi.drawNumber(graphics, digitImage, hero.getStat(2, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(2);
                    GameUi.drawNumber(graphics, digitImage, hero.getStat(3, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(3);
                    GameUi.drawNumber(graphics, digitImage, hero.getStat(4, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(4);
                    GameUi.drawNumber(graphics, digitImage, hero.getStat(5, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(11);
                    GameUi.drawNumber(graphics, digitImage, hero.getStat(11, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    // Here the equipment points start at layout 5, and the cursor is drawn before
                    // the icons, so the icons cover it.
                    pos = layout(5 + cursor);
                    graphics.drawImage(cursorImage, offsetX + pos[0], offsetY + pos[1], 3);
                    for (int i = 0; i < 3; i++) {
                        if (hero.equipment[i] != -1) {
                            pos = layout(i + 5);
                            short frame = ItemData.getItemInfo(hero.equipment[i], 1)[0];
                            graphics.setClip(offsetX + pos[0] - itemIconImage.getHeight() / 2, offsetY + pos[1] - itemIconImage.getHeight() / 2,
                                    itemIconImage.getHeight(), itemIconImage.getHeight());
                            graphics.drawImage(itemIconImage, offsetX + pos[0] - itemIconImage.getHeight() / 2 - frame * itemIconImage.getHeight(),
                                    offsetY + pos[1] - itemIconImage.getHeight() / 2, 20);
                        }
                    }
                    if (hero.equipment[3] != -1) {
                        pos = layout(8);
                        graphics.setClip(offsetX + pos[0] - itemIconImage.getHeight() / 2, offsetY + pos[1] - itemIconImage.getHeight() / 2,
                                itemIconImage.getHeight(), itemIconImage.getHeight());
                        graphics.drawImage(itemIconImage, offsetX + pos[0] - itemIconImage.getHeight() / 2 - 30 * itemIconImage.getHeight(),
                                offsetY + pos[1] - itemIconImage.getHeight() / 2, 20);
                    }
                    short firstX = layout(9)[0];
                    short secondX;
                    // The cell pitch is the horizontal distance between the first two grid points,
                    // and the same pitch is used for rows. For example, points at x 20 and x 48
                    // give 28-pixel cells.
                    int cell = (secondX = layout(10)[0]) - firstX;
                    short[] gridPos = layout(9);
                    for (int n = 0; n < 14; n++) {
                        // The view shows 14 cells, 7 across and 2 down, and page moves one row of
                        // 7. On page 1, cell n = 8 shows item 15 in column 1, row 1. Cells past
                        // the end of itemList stay empty.
                        if (n + page * 7 < itemList.size()) {
                            short frame = ItemData.getItemInfo((Integer) itemList.elementAt(n + page * 7), 1)[0];
                            int count = ItemData.getCount((Integer) itemList.elementAt(n + page * 7));
                            graphics.setClip(offsetX + gridPos[0] + n % 7 * cell - itemIconImage.getHeight() / 2,
                                    offsetY + gridPos[1] + n / 7 * cell - itemIconImage.getHeight() / 2, itemIconImage.getHeight(), itemIconImage.getHeight());
                            graphics.drawImage(itemIconImage, offsetX + gridPos[0] + n % 7 * cell - itemIconImage.getHeight() / 2 - frame * itemIconImage.getHeight(),
                                    offsetY + gridPos[1] + n / 7 * cell - itemIconImage.getHeight() / 2, 20);
                            GameUi.drawNumber(graphics, smallDigitImage, count, offsetX + gridPos[0] + n % 7 * cell + itemIconImage.getHeight() / 2,
                                    offsetY + gridPos[1] + n / 7 * cell + itemIconImage.getHeight() / 2, smallDigitImage.getWidth() / 11, smallDigitImage.getHeight(),
                                    40);
                        }
                    }
                    graphics.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
                    // The cursor is centred on the cell: column selection % 7 and row selection /
                    // 7, measured from the first grid point.
                    graphics.drawImage(cursorImage, offsetX + gridPos[0] + selection % 7 * cell, offsetY + gridPos[1] + selection / 7 * cell, 3);
                    short[] rect = background.getRect(0);
                    int textX = offsetX + rect[0];
                    int textY = offsetY + rect[1];
                    short textWidth = rect[2];
                    short textHeight = rect[3];
                    // A character takes a 12-pixel cell. A rect narrower than 12 pixels makes
                    // perLine 0, and the modulo below then throws ArithmeticException.
                    int perLine = textWidth / 12;
                    String name = null;
                    // text stays null when the selection points past the list, and then no
                    // description box is drawn.
                    if (selection + page * 7 < itemList.size()) {
                        text = ItemData.getDescription(((Integer) itemList.elementAt(selection + page * 7)).intValue());
                        name = ItemData.getName(((Integer) itemList.elementAt(selection + page * 7)).intValue());
                    }
                    if (text != null) {
                        int lines;
                        // The line count is the length divided by perLine, rounded up: 50
                        // characters at 10 per line give 5 lines. Scrolling only runs when there
                        // are more lines than fit at 20 pixels each; otherwise scrollY stays at 0.
                        if ((lines = text.length() % perLine == 0 ? text.length() / perLine : text.length() / perLine + 1) > textHeight / 20) {
                            // Painting moves scrollY on, so the scroll speed follows the repaint
                            // rate. The post-increment tests the old value. With 5 lines in a
                            // 60-pixel box the limit is 5*20-60+20 = 60: scrollY climbs to 61, and
                            // on the next paint it jumps to -20, so the text starts again 20
                            // pixels lower.
                            if (scrollY++ > lines * 20 - textHeight + 20) {
                                scrollY = -20;
                            }
                        } else {
                            scrollY = 0;
                        }
                        short quality = ItemData.getItemInfo((Integer) itemList.elementAt(selection + page * 7), 1)[16];
                        graphics.setClip(textX, textY, textWidth, textHeight);
                        GameUi.setTextColor(qualityColor(quality), -1);
                        // The name is drawn bottom-left anchored at the top of the box, so it sits
                        // just above the scrolling description.
                        GameUi.drawText(graphics, new StringBuffer().append(name).append("\uff1a").toString(), textX, textY - scrollY, 36);
                        for (int ch = 0; ch < text.length(); ch++) {
                            GameUi.drawChar(graphics, text.charAt(ch), textX + ch % perLine * 12, textY + ch / perLine * 12 - scrollY, 20);
                        }
                        GameUi.setTextColor(0, 0);
                    }
                    break;
                }
            case 3:
                {
                    background.paint(graphics, GameUi.screenWidth / 2, GameUi.screenHeight / 2);
                    short[] pos = layout(0);
                    graphics.setClip(offsetX + pos[0], offsetY + pos[1], tabImage.getWidth() / 7, tabImage.getHeight());
                    graphics.drawImage(tabImage, offsetX + pos[0], offsetY + pos[1], 20);
                    graphics.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
                    int attack = hero.getStat(2, false);
                    int defense = hero.getStat(3, false);
                    int magicAttack = hero.getStat(4, false);
                    int magicDefense = hero.getStat(5, false);
                    int accuracy = hero.getStat(6, false);
                    int dodge = hero.getStat(7, false);
                    int critDodge = hero.getStat(8, false);
                    int critical = hero.getStat(9, false);
                    // Item info fields 3 to 10 line up with stats 2 to 9. selection + page*7 must
                    // index an element of itemList, or Vector.elementAt throws
                    // ArrayIndexOutOfBoundsException.
                    short attackBonus = ItemData.getItemInfo((Integer) itemList.elementAt(selection + page * 7), 1)[3];
                    short defenseBonus = ItemData.getItemInfo((Integer) itemList.elementAt(selection + page * 7), 1)[4];
                    short magicAttackBonus = ItemData.getItemInfo((Integer) itemList.elementAt(selection + page * 7), 1)[5];
                    short magicDefenseBonus = ItemData.getItemInfo((Integer) itemList.elementAt(selection + page * 7), 1)[6];
                    short accuracyBonus = ItemData.getItemInfo((Integer) itemList.elementAt(selection + page * 7), 1)[7];
                    short dodgeBonus = ItemData.getItemInfo((Integer) itemList.elementAt(selection + page * 7), 1)[8];
                    short critDodgeBonus = ItemData.getItemInfo((Integer) itemList.elementAt(selection + page * 7), 1)[9];
                    short criticalBonus = ItemData.getItemInfo((Integer) itemList.elementAt(selection + page * 7), 1)[10];
                    int newAttack = hero.baseStats[2][0] + ItemData.getItemInfo((Integer) itemList.elementAt(selection + page * 7), 1)[3];
                    int newDefense = hero.baseStats[3][0] + ItemData.getItemInfo((Integer) itemList.elementAt(selection + page * 7), 1)[4];
                    int newMagicAttack = hero.baseStats[4][0] + ItemData.getItemInfo((Integer) itemList.elementAt(selection + page * 7), 1)[5];
                    int newMagicDefense = hero.baseStats[5][0] + ItemData.getItemInfo((Integer) itemList.elementAt(selection + page * 7), 1)[6];
                    int newAccuracy = hero.baseStats[6][0] + ItemData.getItemInfo((Integer) itemList.elementAt(selection + page * 7), 1)[7];
                    int newDodge = hero.baseStats[7][0] + ItemData.getItemInfo((Integer) itemList.elementAt(selection + page * 7), 1)[8];
                    int newCritDodge = hero.baseStats[8][0] + ItemData.getItemInfo((Integer) itemList.elementAt(selection + page * 7), 1)[9];
                    int newCritical = hero.baseStats[9][0] + ItemData.getItemInfo((Integer) itemList.elementAt(selection + page * 7), 1)[10];
                    pos = layout(1);
                    // The digit style compares the stat with the selected item equipped over the
                    // base value. If the result is above the current stat it is raised. If the
                    // item adds nothing, the current value is shown plain. Otherwise it is
                    // lowered. For example, attack 50 on base 40 with bonus 15 gives 55, raised;
                    // bonus 5 gives 45, lowered.
                    GameUi.drawNumber(graphics, newAttack > attack ? digitRaisedImage : attackBonus == 0 ? digitImage : digitLoweredImage, attackBonus == 0 ? attack : newAttack,
                            offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11, digitImage.getHeight(), 20);
                    pos = layout(2);
                    GameUi.drawNumber(graphics, newDefense > defense ? digitRaisedImage : defenseBonus == 0 ? digitImage : digitLoweredImage, defenseBonus == 0 ? defense : newDefense,
                            offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11, digitImage.getHeight(), 20);
                    pos = layout(3);
                    GameUi.drawNumber(graphics, newMagicAttack > magicAttack ? digitRaisedImage : magicAttackBonus == 0 ? digitImage : digitLoweredImage,
                            magicAttackBonus == 0 ? magicAttack : newMagicAttack, offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(4);
                    GameUi.drawNumber(graphics, newMagicDefense > magicDefense ? digitRaisedImage : magicDefenseBonus == 0 ? digitImage : digitLoweredImage,
                            magicDefenseBonus == 0 ? magicDefense : newMagicDefense, offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(5);
                    GameUi.drawNumber(graphics, newAccuracy > accuracy ? digitRaisedImage : accuracyBonus == 0 ? digitImage : digitLoweredImage,
                            accuracyBonus == 0 ? accuracy : newAccuracy, offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(6);
                    GameUi.drawNumber(graphics, newDodge > dodge ? digitRaisedImage : dodgeBonus == 0 ? digitImage : digitLoweredImage, dodgeBonus == 0 ? dodge : newDodge,
                            offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11, digitImage.getHeight(), 20);
                    pos = layout(7);
                    // Layout 7 shows stat 9 and layout 8 shows stat 8, the same placement as the
                    // overview screen, so the two screens stay aligned.
                    GameUi.drawNumber(graphics, newCritical > critical ? digitRaisedImage : criticalBonus == 0 ? digitImage : digitLoweredImage,
                            criticalBonus == 0 ? critical : newCritical, offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(8);
                    GameUi.drawNumber(graphics, newCritDodge > critDodge ? digitRaisedImage : critDodgeBonus == 0 ? digitImage : digitLoweredImage,
                            critDodgeBonus == 0 ? critDodge : newCritDodge, offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    break;
                }
            case 4:
                {
                    background.paint(graphics, GameUi.screenWidth / 2, GameUi.screenHeight / 2);
                    short[] pos = layout(0);
                    graphics.setClip(offsetX + pos[0], offsetY + pos[1], tabImage.getWidth() / 7, tabImage.getHeight());
                    // Shifting by 5 tab widths selects the sixth tab.
                    graphics.drawImage(tabImage, offsetX + pos[0] - tabImage.getWidth() / 7 * 5, offsetY + pos[1], 20);
                    graphics.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
                    if (questMode == 0 || questMode == 1 || questMode == 2) {
                        // Up to 5 quests are listed, starting at index page; cursor 0 reads
                        // mainQuests and 1 reads sideQuests. page plus the row must stay within
                        // the chosen Vector.
                        for (int i = 0; i < Quest.count(cursor) && i < 5; i++) {
                            Quest quest = null;
                            if (cursor == 0) {
                                quest = (Quest) Quest.mainQuests.elementAt(i + page);
                            }
                            if (cursor == 1) {
                                quest = (Quest) Quest.sideQuests.elementAt(i + page);
                            }
                            if (quest == null) {
                                System.out.println("Stage_Scene.paint(\u7ed8\u5236\u4efb\u52a1\u754c\u9762    \u83b7\u53d6\u5230\u7684\u4efb\u52a1\u4e3a\u7a7a11)");
                            } else {
                                short[] linePos = layout(i + 3);
                                Object entry = null;
                                String title;
                                // A quest with status 0 shows a placeholder in place of its title.
                                if (quest.status == 0) {
                                    title = "\uff1f\uff1f\uff1f\uff1f";
                                } else {
                                    title = quest.title;
                                }
                                GameUi.setTextColor(16711680, 16776960);
                                GameUi.drawText(graphics, title, offsetX + linePos[0], offsetY + linePos[1], 20);
                                GameUi.setTextColor(0, 0);
                            }
                        }
                        // The arrow image holds two halves. The layout(10) point shows the right
                        // half, drawn half a width left of the clip; the layout(9) point shows the
                        // left half. The first page shows only the layout(10) arrow, the last only
                        // the layout(9) arrow, and middle pages show both.
                        if (page == 0) {
                            short[] arrowPos = layout(10);
                            graphics.setClip(offsetX + arrowPos[0], offsetY + arrowPos[1], arrowImage.getWidth() / 2, arrowImage.getHeight());
                            graphics.drawImage(arrowImage, offsetX + arrowPos[0] - arrowImage.getWidth() / 2, offsetY + arrowPos[1], 20);
                        } else if (page + 5 >= Quest.count(cursor)) {
                            short[] arrowPos = layout(9);
                            graphics.setClip(offsetX + arrowPos[0], offsetY + arrowPos[1], arrowImage.getWidth() / 2, arrowImage.getHeight());
                            graphics.drawImage(arrowImage, offsetX + arrowPos[0], offsetY + arrowPos[1], 20);
                        } else {
                            short[] upArrowPos = layout(9);
                            graphics.setClip(offsetX + upArrowPos[0], offsetY + upArrowPos[1], arrowImage.getWidth() / 2, arrowImage.getHeight());
                            graphics.drawImage(arrowImage, offsetX + upArrowPos[0], offsetY + upArrowPos[1], 20);
                            short[] downArrowPos = layout(10);
                            graphics.setClip(offsetX + downArrowPos[0], offsetY + downArrowPos[1], arrowImage.getWidth() / 2, arrowImage.getHeight());
                            graphics.drawImage(arrowImage, offsetX + downArrowPos[0] - arrowImage.getWidth() / 2, offsetY + downArrowPos[1], 20);
                        }
                        graphics.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
                        // Modes 1 and 2 mark the chosen list tab, and only mode 2 marks the chosen
                        // quest line and opens its detail.
                        if (questMode == 1 || questMode == 2) {
                            short[] tabPos = layout(cursor + 1);
                            graphics.drawImage(tabCursorImage, offsetX + tabPos[0], offsetY + tabPos[1], 20);
                        }
                        if (questMode == 2) {
                            short[] linePos = layout(selection + 3);
                            graphics.drawImage(questCursorImage, offsetX + linePos[0], offsetY + linePos[1], 20);
                        }
                    }
                    if (questMode == 2) {
                        Quest quest = null;
                        if (cursor == 0) {
                            quest = (Quest) Quest.mainQuests.elementAt(selection + page);
                        }
                        if (cursor == 1) {
                            quest = (Quest) Quest.sideQuests.elementAt(selection + page);
                        }
                        if (quest == null) {
                            System.out.println("Stage_Scene.paint(\u7ed8\u5236\u4efb\u52a1\u754c\u9762    \u83b7\u53d6\u5230\u7684\u4efb\u52a1\u4e3a\u7a7a)");
                            // This return also skips the money figure and the message box that
                            // would be painted at the end of the method.
                            return;
                        }
                        short[] rect = background.getRect(2);
                        int textX = offsetX + rect[0];
                        int textY = offsetY + rect[1];
                        short textWidth = rect[2];
                        short textHeight = rect[3];
                        int perLine = textWidth / 12;
                        // Only statuses 0 to 4 set a text. Any other value leaves text null and no
                        // detail box is drawn.
                        if (quest.status == 0) {
                            text = "\u672a\u63a5\u53d7\u4efb\u52a1";
                        } else if (quest.status == 1) {
                            text = "\u53ef\u63a5\u4efb\u52a1";
                        } else if (quest.status == 2) {
                            text = quest.description;
                        } else if (quest.status == 3) {
                            text = quest.description;
                        } else if (quest.status == 4) {
                            text = "\u5b8c\u6210\uff01\uff01\uff01";
                        }
                        if (text != null) {
                            int lines;
                            if ((lines = text.length() % perLine == 0 ? text.length() / perLine : text.length() / perLine + 1) > textHeight / 20) {
                                if (scrollY++ > lines * 20 - textHeight + 20) {
                                    scrollY = -20;
                                }
                            } else {
                                scrollY = 0;
                            }
                            graphics.setColor(16777215);
                            graphics.setClip(textX, textY, textWidth, textHeight);
                            GameUi.setTextColor(16776960, -1);
                            for (int ch = 0; ch < text.length(); ch++) {
                                GameUi.drawChar(graphics, text.charAt(ch), textX + ch % perLine * 12, textY + ch / perLine * 12 - scrollY, 20);
                            }
                            GameUi.setTextColor(0, 0);
                        }
                    }
                    short[] moneyPos = layout(8);
                    GameUi.drawNumber(graphics, digitImage, hero.getStat(11, false), offsetX + moneyPos[0], offsetY + moneyPos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    break;
                }
            case 5:
                {
                    // Forge modes 2, 3 and 4 show the item picker. Modes 0 and 1 fall through to
                    // the forge screen below, and any other mode draws nothing for this state.
                    if (forgeMode != 0 && forgeMode != 1) {
                        if (forgeMode != 2 && forgeMode != 3 && forgeMode != 4) {
                            break;
                        }
                        background.paint(graphics, GameUi.screenWidth / 2, GameUi.screenHeight / 2);
                        short[] pos = layout(0);
                        graphics.setClip(offsetX + pos[0], offsetY + pos[1], tabImage.getWidth() / 7, tabImage.getHeight());
                        // Shifting by one tab width selects the second tab.
                        graphics.drawImage(tabImage, offsetX + pos[0] - tabImage.getWidth() / 7, offsetY + pos[1], 20);
                        graphics.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
                        short firstX = layout(5)[0];
                        short secondX;
                        int cell = (secondX = layout(6)[0]) - firstX;
                        short[] gridPos = layout(5);
                        // The picker is 5 columns by 4 rows, 20 cells, and row scrolls the list by
                        // 5 items. For example, row 2 and n = 6 show item 16 in column 1, second
                        // row.
                        for (int n = 0; n < 20 && n + row * 5 < itemList.size(); n++) {
                            short frame = ItemData.getItemInfo((Integer) itemList.elementAt(n + row * 5), 1)[0];
                            graphics.setClip(offsetX + gridPos[0] + n % 5 * cell - itemIconImage.getHeight() / 2,
                                    offsetY + gridPos[1] + n / 5 * cell - itemIconImage.getHeight() / 2, itemIconImage.getHeight(), itemIconImage.getHeight());
                            graphics.drawImage(itemIconImage, offsetX + gridPos[0] + n % 5 * cell - itemIconImage.getHeight() / 2 - frame * itemIconImage.getHeight(),
                                    offsetY + gridPos[1] + n / 5 * cell - itemIconImage.getHeight() / 2, 20);
                            int count = ItemData.getCount((Integer) itemList.elementAt(n + row * 5));
                            GameUi.drawNumber(graphics, smallDigitImage, count, offsetX + gridPos[0] + n % 5 * cell + itemIconImage.getHeight() / 2,
                                    offsetY + gridPos[1] + n / 5 * cell + itemIconImage.getHeight() / 2, smallDigitImage.getWidth() / 11, smallDigitImage.getHeight(),
                                    40);
                        }
                        graphics.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
                        graphics.drawImage(cursorImage, offsetX + gridPos[0] + selection % 5 * cell, offsetY + gridPos[1] + selection / 5 * cell, 3);
                        // Mode 3 highlights the layout(1) point, and the other picker modes
                        // highlight layout(4).
                        short[] framePos = layout(forgeMode == 3 ? 1 : 4);
                        graphics.drawImage(frameImage, framePos[0] + offsetX, framePos[1] + offsetY, 20);
                        short[] rect = background.getRect(1);
                        int textX = offsetX + rect[0];
                        int textY = offsetY + rect[1];
                        short textWidth = rect[2];
                        short textHeight = rect[3];
                        int perLine = textWidth / 12;
                        String name = null;
                        if (selection + row * 5 < itemList.size()) {
                            text = ItemData.getDescription(((Integer) itemList.elementAt(selection + row * 5)).intValue());
                            name = ItemData.getName(((Integer) itemList.elementAt(selection + row * 5)).intValue());
                        }
                        if (text != null) {
                            int lines;
                            if ((lines = text.length() % perLine == 0 ? text.length() / perLine : text.length() / perLine + 1) > textHeight / 20) {
                                if (scrollY++ > lines * 20 - textHeight + 20) {
                                    scrollY = -20;
                                }
                            } else {
                                scrollY = 0;
                            }
                            short quality;
                            GameUi.setTextColor(qualityColor(quality = ItemData.getItemInfo(((Integer) itemList.elementAt(selection + row * 5)).intValue(), 1)[16]), -1);
                            graphics.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
                            GameUi.drawText(graphics, new StringBuffer().append(name).append("\uff1a").toString(), textX, textY, 36);
                            graphics.setClip(textX, textY, textWidth, textHeight);
                            for (int ch = 0; ch < text.length(); ch++) {
                                // The description is pushed 15 pixels down so it clears the name
                                // drawn at the top of the box.
                                GameUi.drawChar(graphics, text.charAt(ch), textX + ch % perLine * 12, textY + ch / perLine * 12 - scrollY + 15, 20);
                            }
                            GameUi.setTextColor(16777215, 16777215);
                        }
                        short[] moneyPos = layout(7);
                        GameUi.drawNumber(graphics, digitImage, hero.getStat(11, false), offsetX + moneyPos[0], offsetY + moneyPos[1], digitImage.getWidth() / 11,
                                digitImage.getHeight(), 20);
                        break;
                    }
                    background.paint(graphics, GameUi.screenWidth / 2, GameUi.screenHeight / 2);
                    short[] pos = layout(0);
                    graphics.setClip(offsetX + pos[0], offsetY + pos[1], tabImage.getWidth() / 7, tabImage.getHeight());
                    // Shifting by 4 tab widths selects the fifth tab of the seven-tab strip.
                    graphics.drawImage(tabImage, offsetX + pos[0] - (tabImage.getWidth() / 7 << 2), offsetY + pos[1], 20);
                    graphics.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
                    short[] pricePos = layout(6);
                    // The price shown here is fixed at 300 and does not depend on the slots.
                    GameUi.drawNumber(graphics, digitImage, 300, offsetX + pricePos[0], offsetY + pricePos[1], digitImage.getWidth() / 11, digitImage.getHeight(), 20);
                    short[] moneyPos = layout(7);
                    GameUi.drawNumber(graphics, digitImage, hero.getStat(11, false), offsetX + moneyPos[0], offsetY + moneyPos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    if (forgeMode == 1) {
                        short[] cursorPos = layout(cursor + 1);
                        // Cursor positions above 2 are marked with the frame image, and 0 to 2
                        // with the cursor image.
                        if (cursor > 2) {
                            graphics.drawImage(frameImage, offsetX + cursorPos[0], offsetY + cursorPos[1], 3);
                        } else {
                            graphics.drawImage(cursorImage, offsetX + cursorPos[0], offsetY + cursorPos[1], 3);
                        }
                        // Slot 1 sits at layout(3), slot 0 at layout(2) and slot 2 at layout(1).
                        // forgeSlots must be non-null in mode 1, and -1 marks an empty slot.
                        short[] secondSlotPos = layout(3);
                        if (forgeSlots[1] != -1) {
                            short frame = ItemData.getItemInfo(forgeSlots[1], 1)[0];
                            graphics.setClip(offsetX + secondSlotPos[0] - itemIconImage.getHeight() / 2, offsetY + secondSlotPos[1] - itemIconImage.getHeight() / 2,
                                    itemIconImage.getHeight(), itemIconImage.getHeight());
                            graphics.drawImage(itemIconImage, offsetX + secondSlotPos[0] - itemIconImage.getHeight() / 2 - frame * itemIconImage.getHeight(),
                                    offsetY + secondSlotPos[1] - itemIconImage.getHeight() / 2, 20);
                        }
                        short[] firstSlotPos = layout(2);
                        if (forgeSlots[0] != -1) {
                            short frame = ItemData.getItemInfo(forgeSlots[0], 1)[0];
                            graphics.setClip(offsetX + firstSlotPos[0] - itemIconImage.getHeight() / 2, offsetY + firstSlotPos[1] - itemIconImage.getHeight() / 2,
                                    itemIconImage.getHeight(), itemIconImage.getHeight());
                            graphics.drawImage(itemIconImage, offsetX + firstSlotPos[0] - itemIconImage.getHeight() / 2 - frame * itemIconImage.getHeight(),
                                    offsetY + firstSlotPos[1] - itemIconImage.getHeight() / 2, 20);
                        }
                        short[] thirdSlotPos = layout(1);
                        if (forgeSlots[2] != -1) {
                            short frame = ItemData.getItemInfo(forgeSlots[2], 1)[0];
                            graphics.setClip(offsetX + thirdSlotPos[0] - itemIconImage.getHeight() / 2, offsetY + thirdSlotPos[1] - itemIconImage.getHeight() / 2,
                                    itemIconImage.getHeight(), itemIconImage.getHeight());
                            graphics.drawImage(itemIconImage, offsetX + thirdSlotPos[0] - itemIconImage.getHeight() / 2 - frame * itemIconImage.getHeight(),
                                    offsetY + thirdSlotPos[1] - itemIconImage.getHeight() / 2, 20);
                        }
                        // Help text is shown only for cursor 0 to 2, in a fixed panel at (40,160)
                        // sized 155x70.
                        if (cursor < 3) {
                            GameUi.drawPanel(graphics, Resources.panelImage.getWidth(), Resources.panelImage.getHeight(), 40, 160, 155, 70);
                            int startX = 0;
                            int startY = 0;
                            int column = 0;
                            int line = 0;
                            int count = 0;
                            if (cursor == 0) {
                                text = "\u653e\u5165\u953b\u9020\u77f3\uff0c\u953b\u9020\u6b66\u5668\u6210\u529f\u7387\u8fbe\u5230\u767e\u5206\u4e4b\u767e\u3002\u5426\u5219\uff0c\u953b\u9020\u6b66\u5668\u4f1a\u6709\u5931\u8d25\u7684\u53ef\u80fd\u3002\u6ce8\uff0c\u4e0d\u653e\u5165\u953b\u9020\u77f3\u4e5f\u53ef\u953b\u9020\u3002";
                            } else if (cursor == 1) {
                                text = "\u53ea\u80fd\u953b\u9020\u6b66\u5668\u3002\u953b\u9020\u6b66\u5668\u6210\u529f\u540e\uff0c\u80fd\u529b\u4f1a\u5927\u5927\u63d0\u5347\u3002\u5931\u8d25\u5219\u6b66\u5668\u7834\u635f\u6d88\u5931\u3002";
                            } else if (cursor == 2) {
                                text = "\u4e0d\u540c\u989c\u8272\u7684\u88c5\u5907\u53ea\u80fd\u5bf9\u5e94\u4e0d\u540c\u989c\u8272\u7684\u70bc\u5316\u77f3\u3002";
                            }
                            if (text != null) {
                                int lines;
                                // The box is 12 characters by 12 pixels, 144 pixels inside the
                                // 145-pixel clip, with 3 rows visible. Longer text scrolls up to
                                // lines*20-40 before wrapping round to -20.
                                if ((lines = text.length() % 12 == 0 ? text.length() / 12 : text.length() / 12 + 1) > 3) {
                                    if (scrollY++ > lines * 20 - 60 + 20) {
                                        scrollY = -20;
                                    }
                                } else {
                                    scrollY = 0;
                                }
                                graphics.setColor(16777215);
                                graphics.setClip(45, 165, 145, 60);
                                GameUi.setTextColor(16776960, -1);
                                for (int ch = 0; ch < text.length(); ch++) {
                                    GameUi.drawChar(graphics, text.charAt(ch), 45 + ch % 12 * 12, 165 + ch / 12 * 12 - scrollY, 20);
                                }
                                GameUi.setTextColor(0, 0);
                            }
                        }
                    }
                    break;
                }
            case 6:
                background.paint(graphics, GameUi.screenWidth / 2, GameUi.screenHeight / 2);
                break;
            case 7:
                {
                    background.paint(graphics, GameUi.screenWidth / 2, GameUi.screenHeight / 2);
                    short[] pos = layout(0 + cursor);
                    graphics.drawImage(optionCursorImage, pos[0] + offsetX, pos[1] + offsetY, 20);
                    break;
                }
            case 8:
                {
                    background.paint(graphics, GameUi.screenWidth / 2, GameUi.screenHeight / 2);
                    graphics.setColor(16777215);
                    short[] pos = layout(0);
                    GameUi.setTextColor(16776960, -1);
                    // Labels are centred on their layout points and lifted 6 pixels.
                    GameUi.drawText(graphics, GameUi.menuLabels[0], offsetX + pos[0], offsetY + pos[1] - 6, 17);
                    pos = layout(1);
                    GameUi.drawText(graphics, GameUi.menuLabels[1], offsetX + pos[0], offsetY + pos[1] - 6, 17);
                    pos = layout(2);
                    GameUi.drawText(graphics, GameUi.menuLabels[2], offsetX + pos[0], offsetY + pos[1] - 6, 17);
                    GameUi.setTextColor(0, 0);
                    pos = layout(cursor);
                    // The menu cursor keeps offsetX alone as its x and takes only the y of the
                    // layout point, so it always sits in the same column.
                    graphics.drawImage(this.menuCursorImage, offsetX, offsetY + pos[1], 3);
                    break;
                }
            case 9:
                {
                    background.paint(graphics, GameUi.screenWidth / 2, GameUi.screenHeight / 2);
                    short[] pos = layout(0);
                    graphics.setClip(offsetX + pos[0], offsetY + pos[1], tabImage.getWidth() / 7, tabImage.getHeight());
                    // Shifting by 6 tab widths selects the last tab.
                    graphics.drawImage(tabImage, offsetX + pos[0] - tabImage.getWidth() / 7 * 6, offsetY + pos[1], 20);
                    graphics.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
                    short firstX = layout(1)[0];
                    short secondX;
                    int cell = (secondX = layout(2)[0]) - firstX;
                    short[] gridPos = layout(1);
                    // The bag has 40 fixed slots, 7 per row, and -1 marks an empty slot. There is
                    // no paging, so cursor indexes bagItems directly.
                    for (int n = 0; n < bagItems.length; n++) {
                        if (bagItems[n] != -1) {
                            short frame = ItemData.getItemInfo(bagItems[n], 1)[0];
                            graphics.setClip(offsetX + gridPos[0] + n % 7 * cell - itemIconImage.getHeight() / 2,
                                    offsetY + gridPos[1] + n / 7 * cell - itemIconImage.getHeight() / 2, itemIconImage.getHeight(), itemIconImage.getHeight());
                            graphics.drawImage(itemIconImage, offsetX + gridPos[0] + n % 7 * cell - itemIconImage.getHeight() / 2 - frame * itemIconImage.getHeight(),
                                    offsetY + gridPos[1] + n / 7 * cell - itemIconImage.getHeight() / 2, 20);
                        }
                    }
                    // The cursor and description show only in bag modes 1 and 2.
                    if (bagMode == 1 || bagMode == 2) {
                        graphics.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
                        graphics.drawImage(cursorImage, offsetX + gridPos[0] + cursor % 7 * cell, offsetY + gridPos[1] + cursor / 7 * cell, 3);
                        short[] rect = background.getRect(3);
                        int textX = offsetX + rect[0];
                        int textY = offsetY + rect[1];
                        short textWidth = rect[2];
                        short textHeight = rect[3];
                        int perLine = textWidth / 12;
                        String description;
                        if ((description = ItemData.getDescription(bagItems[cursor])) != null) {
                            String name = ItemData.getName(bagItems[cursor]);
                            // Item info field 17 is a required level; the label and number are
                            // drawn only when it is above 0.
                            short requiredLevel = ItemData.getItemInfo(bagItems[cursor], 1)[17];
                            int lines;
                            if ((lines = description.length() % perLine == 0 ? description.length() / perLine : description.length() / perLine + 1) > textHeight / 20) {
                                if (scrollY++ > lines * 20 - textHeight + 20) {
                                    scrollY = -20;
                                }
                            } else {
                                scrollY = 0;
                            }
                            short quality;
                            GameUi.setTextColor(qualityColor(quality = ItemData.getItemInfo(bagItems[cursor], 1)[16]), -1);
                            graphics.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
                            GameUi.drawText(graphics, new StringBuffer().append(name).append(":").toString(), textX, textY, 36);
                            if (requiredLevel > 0) {
                                // These x offsets count the name at 12 pixels per character and
                                // place the number 5 cells after the name.
                                GameUi.drawText(graphics, "(\u6240\u9700\u7b49\u7ea7:", textX + name.length() * 12, textY, 36);
                                GameUi.setTextColor(16711680, -1);
                                GameUi.drawText(graphics, String.valueOf(requiredLevel), textX + (name.length() + 5) * 12, textY, 36);
                                GameUi.setTextColor(qualityColor(quality), -1);
                                // The closing bracket moves right by one font width for a level up
                                // to 9 and by two for 10 or more.
                                GameUi.drawText(graphics, ")", textX + (name.length() + 5) * 12 + (requiredLevel > 9 ? 2 : 1) * GameUi.fontWidth - 3, textY, 36);
                            }
                            graphics.setClip(textX, textY, textWidth, textHeight);
                            // The text is wrapped to the screen width less 96 pixels and drawn 14
                            // pixels per line, starting 15 pixels below the name.
                            String[] lineTexts = GameUi.wrapText(description, GameUi.screenWidth - 96, 0);
                            for (int n = 0; n < lineTexts.length; n++) {
                                GameUi.drawText(graphics, lineTexts[n], textX, textY + n * 14 - scrollY + 15, 20);
                            }
                            GameUi.setTextColor(16777215, 16777215);
                        }
                    }
                    // Mode 2 overlays an option menu built from item info field 11 on the bag
                    // screen, with selection as its highlighted entry.
                    if (bagMode == 2) {
                        GameUi.drawOptionMenu(graphics, ItemData.getItemInfo(bagItems[cursor], 1)[11], 11, new int[]{12, 5}, selection, menuFrameImage, menuSelectImage, digitRaisedImage);
                    }
                    short[] moneyPos = layout(3);
                    GameUi.drawNumber(graphics, digitImage, hero.getStat(11, false), offsetX + moneyPos[0], offsetY + moneyPos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    break;
                }
            case 10:
                {
                    background.paint(graphics, GameUi.screenWidth / 2, GameUi.screenHeight / 2);
                    short[] pos = layout(0);
                    graphics.setClip(offsetX + pos[0], offsetY + pos[1], tabImage.getWidth() / 7, tabImage.getHeight());
                    graphics.drawImage(tabImage, offsetX + pos[0] - tabImage.getWidth() / 7, offsetY + pos[1], 20);
                    graphics.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
                    short firstX = layout(5)[0];
                    short secondX;
                    int cell = (secondX = layout(6)[0]) - firstX;
                    short[] gridPos = layout(5);
                    // The storage grid is 5 across and 4 down, starting row*5 items into the list.
                    for (int n = 0; n < 20 && n + row * 5 < itemList.size(); n++) {
                        short frame = ItemData.getItemInfo((Integer) itemList.elementAt(n + row * 5), 1)[0];
                        graphics.setClip(offsetX + gridPos[0] + n % 5 * cell - itemIconImage.getHeight() / 2,
                                offsetY + gridPos[1] + n / 5 * cell - itemIconImage.getHeight() / 2, itemIconImage.getHeight(), itemIconImage.getHeight());
                        graphics.drawImage(itemIconImage, offsetX + gridPos[0] + n % 5 * cell - itemIconImage.getHeight() / 2 - frame * itemIconImage.getHeight(),
                                offsetY + gridPos[1] + n / 5 * cell - itemIconImage.getHeight() / 2, 20);
                        int count = ItemData.getCount((Integer) itemList.elementAt(n + row * 5));
                        GameUi.drawNumber(graphics, smallDigitImage, count, offsetX + gridPos[0] + n % 5 * cell + itemIconImage.getHeight() / 2,
                                offsetY + gridPos[1] + n / 5 * cell + itemIconImage.getHeight() / 2, smallDigitImage.getWidth() / 11, smallDigitImage.getHeight(), 40);
                    }
                    graphics.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
                    if (cursorVisible) {
                        short[] framePos = layout(1 + cursor);
                        graphics.drawImage(frameImage, framePos[0] + offsetX, framePos[1] + offsetY, 20);
                    }
                    // Row 0 shows only the layout(9) arrow, row 7 or more only the layout(8)
                    // arrow, and rows between show both.
                    if (row == 0) {
                        short[] arrowPos = layout(9);
                        graphics.setClip(offsetX + arrowPos[0], offsetY + arrowPos[1], arrowImage.getWidth() / 2, arrowImage.getHeight());
                        graphics.drawImage(arrowImage, offsetX + arrowPos[0] - arrowImage.getWidth() / 2, offsetY + arrowPos[1], 20);
                    } else if (row >= 7) {
                        short[] arrowPos = layout(8);
                        graphics.setClip(offsetX + arrowPos[0], offsetY + arrowPos[1], arrowImage.getWidth() / 2, arrowImage.getHeight());
                        graphics.drawImage(arrowImage, offsetX + arrowPos[0], offsetY + arrowPos[1], 20);
                    } else {
                        short[] upArrowPos = layout(8);
                        graphics.setClip(offsetX + upArrowPos[0], offsetY + upArrowPos[1], arrowImage.getWidth() / 2, arrowImage.getHeight());
                        graphics.drawImage(arrowImage, offsetX + upArrowPos[0], offsetY + upArrowPos[1], 20);
                        short[] downArrowPos = layout(9);
                        graphics.setClip(offsetX + downArrowPos[0], offsetY + downArrowPos[1], arrowImage.getWidth() / 2, arrowImage.getHeight());
                        graphics.drawImage(arrowImage, offsetX + downArrowPos[0] - arrowImage.getWidth() / 2, offsetY + downArrowPos[1], 20);
                    }
                    short[] moneyPos = layout(7);
                    GameUi.drawNumber(graphics, digitImage, hero.getStat(11, false), offsetX + moneyPos[0], offsetY + moneyPos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    break;
                }
            case 11:
                {
                    background.paint(graphics, GameUi.screenWidth / 2, GameUi.screenHeight / 2);
                    short[] pos = layout(0);
                    graphics.setClip(offsetX + pos[0], offsetY + pos[1], tabImage.getWidth() / 7, tabImage.getHeight());
                    graphics.drawImage(tabImage, offsetX + pos[0] - tabImage.getWidth() / 7, offsetY + pos[1], 20);
                    short firstX = layout(5)[0];
                    short secondX;
                    int cell = (secondX = layout(6)[0]) - firstX;
                    short[] gridPos = layout(5);
                    // Loop counter, later reused for the required level
                    int n;
                    for (n = 0; n < 20 && n + row * 5 < itemList.size(); n++) {
                        short frame = ItemData.getItemInfo((Integer) itemList.elementAt(n + row * 5), 1)[0];
                        graphics.setClip(offsetX + gridPos[0] + n % 5 * cell - itemIconImage.getHeight() / 2,
                                offsetY + gridPos[1] + n / 5 * cell - itemIconImage.getHeight() / 2, itemIconImage.getHeight(), itemIconImage.getHeight());
                        graphics.drawImage(itemIconImage, offsetX + gridPos[0] + n % 5 * cell - itemIconImage.getHeight() / 2 - frame * itemIconImage.getHeight(),
                                offsetY + gridPos[1] + n / 5 * cell - itemIconImage.getHeight() / 2, 20);
                        int count = ItemData.getCount((Integer) itemList.elementAt(n + row * 5));
                        GameUi.drawNumber(graphics, smallDigitImage, count, offsetX + gridPos[0] + n % 5 * cell + itemIconImage.getHeight() / 2,
                                offsetY + gridPos[1] + n / 5 * cell + itemIconImage.getHeight() / 2, smallDigitImage.getWidth() / 11, smallDigitImage.getHeight(), 40);
                    }
                    graphics.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
                    graphics.drawImage(cursorImage, offsetX + gridPos[0] + selection % 5 * cell, offsetY + gridPos[1] + selection / 5 * cell, 3);
                    short[] framePos = layout(1 + cursor);
                    graphics.drawImage(frameImage, framePos[0] + offsetX, framePos[1] + offsetY, 20);
                    short[] rect = background.getRect(1);
                    int textX = offsetX + rect[0];
                    int textY = offsetY + rect[1];
                    short textWidth = rect[2];
                    short textHeight = rect[3];
                    int perLine = textWidth / 12;
                    String name = null;
                    if (selection + row * 5 < itemList.size()) {
                        text = ItemData.getDescription(((Integer) itemList.elementAt(selection + row * 5)).intValue());
                        name = ItemData.getName(((Integer) itemList.elementAt(selection + row * 5)).intValue());
                        // n is only read inside the text != null block, and text is set only here,
                        // so the loop-end value is never mistaken for a level.
                        n = ItemData.getItemInfo((Integer) itemList.elementAt(selection + row * 5), 1)[17];
                    }
                    if (text != null) {
                        int lines;
                        if ((lines = text.length() % perLine == 0 ? text.length() / perLine : text.length() / perLine + 1) > textHeight / 20) {
                            if (scrollY++ > lines * 20 - textHeight + 20) {
                                scrollY = -20;
                            }
                        } else {
                            scrollY = 0;
                        }
                        short quality;
                        GameUi.setTextColor(qualityColor(quality = ItemData.getItemInfo(((Integer) itemList.elementAt(selection + row * 5)).intValue(), 1)[16]), -1);
                        graphics.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
                        GameUi.drawText(graphics, name, textX, textY, 36);
                        if (n > 0) {
                            GameUi.drawText(graphics, "(\u6240\u9700\u7b49\u7ea7:", textX + name.length() * 12, textY, 36);
                            GameUi.setTextColor(16711680, -1);
                            GameUi.drawText(graphics, String.valueOf(n), textX + (name.length() + 5) * 12, textY, 36);
                            GameUi.setTextColor(qualityColor(quality), -1);
                            GameUi.drawText(graphics, ")", textX + (name.length() + 5) * 12 + (n > 9 ? 2 : 1) * GameUi.fontWidth - 3, textY, 36);
                        }
                        graphics.setClip(textX, textY, textWidth, textHeight);
                        String[] lineTexts = GameUi.wrapText(text, GameUi.screenWidth - 96, 0);
                        for (int line = 0; line < lineTexts.length; line++) {
                            GameUi.drawText(graphics, lineTexts[line], textX, textY + line * 14 - scrollY + 15, 20);
                        }
                        GameUi.setTextColor(16777215, 16777215);
                    }
                    if (storageMode == 1) {
                        // The storage option menu uses page as its highlighted entry, not
                        // selection.
                        GameUi.drawOptionMenu(graphics, -1, -1, new int[]{4, 5}, page, menuFrameImage, menuSelectImage, digitRaisedImage);
                    }
                    if (row == 0) {
                        short[] arrowPos = layout(9);
                        graphics.setClip(offsetX + arrowPos[0], offsetY + arrowPos[1], arrowImage.getWidth() / 2, arrowImage.getHeight());
                        graphics.drawImage(arrowImage, offsetX + arrowPos[0] - arrowImage.getWidth() / 2, offsetY + arrowPos[1], 20);
                    } else if (row >= 7) {
                        short[] arrowPos = layout(8);
                        graphics.setClip(offsetX + arrowPos[0], offsetY + arrowPos[1], arrowImage.getWidth() / 2, arrowImage.getHeight());
                        graphics.drawImage(arrowImage, offsetX + arrowPos[0], offsetY + arrowPos[1], 20);
                    } else {
                        short[] upArrowPos = layout(8);
                        graphics.setClip(offsetX + upArrowPos[0], offsetY + upArrowPos[1], arrowImage.getWidth() / 2, arrowImage.getHeight());
                        graphics.drawImage(arrowImage, offsetX + upArrowPos[0], offsetY + upArrowPos[1], 20);
                        short[] downArrowPos = layout(9);
                        graphics.setClip(offsetX + downArrowPos[0], offsetY + downArrowPos[1], arrowImage.getWidth() / 2, arrowImage.getHeight());
                        graphics.drawImage(arrowImage, offsetX + downArrowPos[0] - arrowImage.getWidth() / 2, offsetY + downArrowPos[1], 20);
                    }
                    short[] moneyPos = layout(7);
                    GameUi.drawNumber(graphics, digitImage, hero.getStat(11, false), offsetX + moneyPos[0], offsetY + moneyPos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    break;
                }
            case 12:
                background.paint(graphics, GameUi.screenWidth / 2, GameUi.screenHeight / 2);
                if (skillMode == 0 || skillMode == 1 || skillMode == 2 || skillMode == 3) {
                    short[] pos = layout(0);
                    graphics.setClip(offsetX + pos[0], offsetY + pos[1], tabImage.getWidth() / 7, tabImage.getHeight());
                    // Shifting by 2 tab widths selects the third tab.
                    graphics.drawImage(tabImage, offsetX + pos[0] - (tabImage.getWidth() / 7 << 1), offsetY + pos[1], 20);
                    graphics.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
                    // Skill fractions sit at layout(i+1) and skill icons at layout(i+12). An entry
                    // with no skill info gets neither a fraction nor a lock.
                    for (int i = 0; i < skillIds.length; i++) {
                        short[] levelPos = layout(i + 1);
                        short[] info;
                        if ((info = ItemData.getSkillInfo(skillIds[i])) != null) {
                            GameUi.drawFraction(graphics, smallDigitImage, info[8], info[9], offsetX + levelPos[0], offsetY + levelPos[1], smallDigitImage.getWidth() / 11,
                                    smallDigitImage.getHeight());
                        }
                    }
                    graphics.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
                    for (int i = 0; i < skillIds.length; i++) {
                        short[] iconPos = layout(i + 12);
                        short[] info;
                        // A lock is drawn over a skill whose info field 8 is 0, the same field
                        // shown as the numerator of its fraction.
                        if ((info = ItemData.getSkillInfo(skillIds[i])) != null && info[8] == 0) {
                            graphics.drawImage(lockImage, offsetX + iconPos[0], offsetY + iconPos[1], 3);
                        }
                    }
                }
                if (skillMode == 1) {
                    // selection is a layout index, not a skill index: skill icons start at layout
                    // 12, so the skill is selection - 12.
                    short[] pos = layout(selection);
                    graphics.drawImage(cursorImage, offsetX + pos[0], offsetY + pos[1], 3);
                    // Above index 16 the panels move to the upper part of the screen, at y 60 and
                    // 80; otherwise they sit at 140 and 160.
                    if (selection > 16) {
                        GameUi.drawPanel(graphics, Resources.panelImage.getWidth(), Resources.panelImage.getHeight(), 40, 60, 70, 20);
                        GameUi.drawPanel(graphics, Resources.panelImage.getWidth(), Resources.panelImage.getHeight(), 40, 80, 155, 70);
                    } else {
                        GameUi.drawPanel(graphics, Resources.panelImage.getWidth(), Resources.panelImage.getHeight(), 40, 140, 70, 20);
                        GameUi.drawPanel(graphics, Resources.panelImage.getWidth(), Resources.panelImage.getHeight(), 40, 160, 155, 70);
                    }
                    int startX = 0;
                    int textTop = selection > 16 ? 85 : 165;
                    int column = 0;
                    int line = 0;
                    int count = 0;
                    String skillName = ItemData.getSkillName(skillIds[selection - 12]);
                    GameUi.setTextColor(16776960, -1);
                    GameUi.drawText(graphics, skillName, 45, textTop - 22, 20);
                    String description;
                    if ((description = ItemData.getSkillDescription(skillIds[selection - 12])) != null) {
                        int lines;
                        if ((lines = description.length() % 12 == 0 ? description.length() / 12 : description.length() / 12 + 1) > 3) {
                            if (scrollY++ > lines * 20 - 60 + 20) {
                                scrollY = -20;
                            }
                        } else {
                            scrollY = 0;
                        }
                        graphics.setColor(16777215);
                        graphics.setClip(45, textTop, 145, 60);
                        GameUi.setTextColor(16776960, -1);
                        for (int ch = 0; ch < description.length(); ch++) {
                            GameUi.drawChar(graphics, description.charAt(ch), 45 + ch % 12 * 12, textTop + ch / 12 * 12 - scrollY, 20);
                        }
                        GameUi.setTextColor(0, 0);
                    }
                }
                if (skillMode == 2) {
                    // The skill option menu highlights page, and the menu for mode 3 below
                    // highlights row.
                    GameUi.drawOptionMenu(graphics, ItemData.getSkillInfo(skillIds[selection - 12])[10], 10, new int[]{13, 14, 21, 5}, page, menuFrameImage, menuSelectImage, digitRaisedImage);
                }
                if (skillMode == 3) {
                    GameUi.drawOptionMenu(graphics, -1, -1, new int[]{15, 16, 17, 18, 19}, row, menuFrameImage, menuSelectImage, digitRaisedImage);
                }
                if (skillMode == 4) {
                    short[] rect = background.getRect(6);
                    int textX = offsetX + rect[0];
                    int textY = offsetY + rect[1];
                    short textWidth = rect[2];
                    short textHeight = rect[3];
                    int perLine = textWidth / 12;
                    String description;
                    if ((description = ItemData.getSkillDescription(skillIds[selection - 12])) != null) {
                        int lines;
                        if ((lines = description.length() % perLine == 0 ? description.length() / perLine : description.length() / perLine + 1) > textHeight / 20) {
                            if (scrollY++ > lines * 20 - textHeight + 20) {
                                scrollY = -20;
                            }
                        } else {
                            scrollY = 0;
                        }
                        graphics.setColor(16777215);
                        graphics.setClip(textX, textY, textWidth, textHeight);
                        GameUi.setTextColor(16776960, -1);
                        for (int ch = 0; ch < description.length(); ch++) {
                            GameUi.drawChar(graphics, description.charAt(ch), textX + ch % perLine * 12, textY + ch / perLine * 12 - scrollY, 20);
                        }
                        GameUi.setTextColor(0, 0);
                    }
                }
                // Mode 4 shows only the full description, so the money figure is left out.
                if (skillMode != 4) {
                    short[] moneyPos = layout(23);
                    GameUi.drawNumber(graphics, digitImage, hero.getStat(11, false), offsetX + moneyPos[0], offsetY + moneyPos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                }
                break;
            case 13:
                background.paint(graphics, GameUi.screenWidth / 2, GameUi.screenHeight / 2);
                if (abilityMode == 0 || abilityMode == 1 || abilityMode == 2) {
                    short[] pos = layout(0);
                    graphics.setClip(offsetX + pos[0], offsetY + pos[1], tabImage.getWidth() / 7, tabImage.getHeight());
                    // Shifting by 3 tab widths selects the fourth tab.
                    graphics.drawImage(tabImage, offsetX + pos[0] - tabImage.getWidth() / 7 * 3, offsetY + pos[1], 20);
                    graphics.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
                    for (int i = 0; i < abilityIds.length; i++) {
                        short[] levelPos = layout(i + 8);
                        short[] info;
                        if ((info = ItemData.getAbilityInfo(abilityIds[i])) != null) {
                            GameUi.drawFraction(graphics, smallDigitImage, info[10], info[11], offsetX + levelPos[0], offsetY + levelPos[1], smallDigitImage.getWidth() / 11,
                                    smallDigitImage.getHeight());
                        }
                    }
                    graphics.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
                    for (int i = 0; i < abilityIds.length; i++) {
                        // Ability icons start at layout 1, so the ability index is selection - 1,
                        // and fractions sit at layout(i+8).
                        short[] iconPos = layout(i + 1);
                        short[] info;
                        if ((info = ItemData.getAbilityInfo(abilityIds[i])) != null && info[10] == 0) {
                            graphics.drawImage(lockImage, offsetX + iconPos[0], offsetY + iconPos[1], 3);
                        }
                    }
                    short[] moneyPos = layout(15);
                    GameUi.drawNumber(graphics, digitImage, hero.getStat(11, false), offsetX + moneyPos[0], offsetY + moneyPos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                }
                if (abilityMode == 1) {
                    short[] pos = layout(selection);
                    graphics.drawImage(cursorImage, offsetX + pos[0], offsetY + pos[1], 3);
                    // Above index 4 the panel moves up to y 80; otherwise it sits at 160.
                    if (selection > 4) {
                        GameUi.drawPanel(graphics, Resources.panelImage.getWidth(), Resources.panelImage.getHeight(), 42, 80, 155, 70);
                    } else {
                        GameUi.drawPanel(graphics, Resources.panelImage.getWidth(), Resources.panelImage.getHeight(), 42, 160, 155, 70);
                    }
                    int startX = 0;
                    int textTop = selection > 4 ? 85 : 165;
                    int column = 0;
                    int line = 0;
                    int count = 0;
                    String description;
                    if ((description = ItemData.getAbilityDescription(abilityIds[selection - 1])) != null) {
                        int lines;
                        if ((lines = description.length() % 12 == 0 ? description.length() / 12 : description.length() / 12 + 1) > 3) {
                            if (scrollY++ > lines * 20 - 60 + 20) {
                                scrollY = -20;
                            }
                        } else {
                            scrollY = 0;
                        }
                        graphics.setColor(16777215);
                        graphics.setClip(45, textTop, 145, 60);
                        // The first three characters are drawn in their own colour
                        GameUi.setTextColor(65314, -1);
                        // The description must have at least 3 characters, or charAt throws
                        // StringIndexOutOfBoundsException.
                        for (int ch = 0; ch < 3; ch++) {
                            GameUi.drawChar(graphics, description.charAt(ch), 45 + ch % 12 * 12, textTop + 5 + ch / 12 * 12 - scrollY, 20);
                        }
                        GameUi.setTextColor(16776960, -1);
                        for (int ch = 3; ch < description.length(); ch++) {
                            GameUi.drawChar(graphics, description.charAt(ch), 45 + ch % 12 * 12, textTop + 5 + ch / 12 * 12 - scrollY, 20);
                        }
                        GameUi.setTextColor(0, 0);
                    }
                }
                if (abilityMode == 2) {
                    GameUi.drawOptionMenu(graphics, ItemData.getAbilityInfo(abilityIds[selection - 1])[12], 22, new int[]{13, 21, 5}, page, menuFrameImage, menuSelectImage, digitRaisedImage);
                }
                if (abilityMode == 3) {
                    short[] rect = background.getRect(6);
                    int textX = offsetX + rect[0];
                    int textY = offsetY + rect[1];
                    short textWidth = rect[2];
                    short textHeight = rect[3];
                    int perLine = textWidth / 12;
                    String description;
                    if ((description = ItemData.getAbilityDescription(abilityIds[selection - 1])) != null) {
                        int lines;
                        if ((lines = description.length() % perLine == 0 ? description.length() / perLine : description.length() / perLine + 1) > textHeight / 20) {
                            if (scrollY++ > lines * 20 - textHeight + 20) {
                                scrollY = -20;
                            }
                        } else {
                            scrollY = 0;
                        }
                        graphics.setColor(16777215);
                        graphics.setClip(textX, textY, textWidth, textHeight);
                        GameUi.setTextColor(16776960, -1);
                        for (int ch = 0; ch < description.length(); ch++) {
                            GameUi.drawChar(graphics, description.charAt(ch), textX + ch % perLine * 12, textY + ch / perLine * 12 - scrollY, 20);
                        }
                        GameUi.setTextColor(0, 0);
                    }
                }
                break;
            case 14:
                {
                    background.paint(graphics, GameUi.screenWidth / 2, GameUi.screenHeight / 2);
                    short firstX = layout(0)[0];
                    short secondX;
                    int cell = (secondX = layout(1)[0]) - firstX;
                    short[] gridPos = layout(0);
                    // The shop list ends at the first -1 or after 40 entries, laid out 7 per row.
                    // cursor indexes shopItems directly.
                    for (int n = 0; n < shopItems.length && shopItems[n] != -1; n++) {
                        short frame = ItemData.getItemInfo(shopItems[n], 1)[0];
                        graphics.setClip(offsetX + gridPos[0] + n % 7 * cell - itemIconImage.getHeight() / 2,
                                offsetY + gridPos[1] + n / 7 * cell - itemIconImage.getHeight() / 2, itemIconImage.getHeight(), itemIconImage.getHeight());
                        graphics.drawImage(itemIconImage, offsetX + gridPos[0] + n % 7 * cell - itemIconImage.getHeight() / 2 - frame * itemIconImage.getHeight(),
                                offsetY + gridPos[1] + n / 7 * cell - itemIconImage.getHeight() / 2, 20);
                    }
                    graphics.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
                    graphics.drawImage(cursorImage, offsetX + gridPos[0] + cursor % 7 * cell, offsetY + gridPos[1] + cursor / 7 * cell, 3);
                    short[] rect = background.getRect(4);
                    int textX = offsetX + rect[0];
                    int textY = offsetY + rect[1];
                    short textWidth = rect[2];
                    short textHeight = rect[3];
                    int perLine = textWidth / 12;
                    String description;
                    if ((description = ItemData.getDescription(shopItems[cursor])) != null) {
                        int lines;
                        if ((lines = description.length() % perLine == 0 ? description.length() / perLine : description.length() / perLine + 1) > textHeight / 20) {
                            if (scrollY++ > lines * 20 - textHeight + 20) {
                                scrollY = -20;
                            }
                        } else {
                            scrollY = 0;
                        }
                        graphics.setColor(16777215);
                        graphics.setClip(textX, textY, textWidth, textHeight);
                        GameUi.setTextColor(16776960, -1);
                        for (int ch = 0; ch < description.length(); ch++) {
                            GameUi.drawChar(graphics, description.charAt(ch), textX + ch % perLine * 12, textY + ch / perLine * 12 - scrollY, 20);
                        }
                        GameUi.setTextColor(0, 0);
                    }
                    if (shopMode == 1) {
                        GameUi.drawOptionMenu(graphics, ItemData.getItemInfo(shopItems[cursor], 1)[11], 11, new int[]{12, 5}, selection, menuFrameImage, menuSelectImage, digitRaisedImage);
                    }
                    short[] moneyPos = layout(2);
                    GameUi.drawNumber(graphics, digitImage, hero.getStat(11, false), offsetX + moneyPos[0], offsetY + moneyPos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    break;
                }
            case 15:
                {
                    background.paint(graphics, GameUi.screenWidth / 2, GameUi.screenHeight / 2);
                    short[] rect = background.getRect(5);
                    int textX = offsetX + rect[0];
                    int textY = offsetY + rect[1];
                    graphics.setClip(textX, textY, rect[2], rect[3]);
                    graphics.setColor(16777215);
                    // Each entry is parsed as an item id, so a non-numeric entry throws
                    // NumberFormatException. Names are placed 12 pixels apart.
                    for (int n = 0; n < TextTable.rows[suitIndex].length && TextTable.rows[0][n] != null; n++) {
                        int itemId;
                        String name = ItemData.getName(itemId = Integer.parseInt(TextTable.rows[0][n]));
                        GameUi.setTextColor(16776960, -1);
                        GameUi.drawText(graphics, name, textX, textY + n * 12, 20);
                        GameUi.setTextColor(0, 0);
                    }
                    break;
                }
            case 16:
                {
                    background.paint(graphics, GameUi.screenWidth / 2, GameUi.screenHeight / 2);
                    short[] rect = background.getRect(7);
                    int textX = offsetX + rect[0];
                    int textY = offsetY + rect[1];
                    int column = 0;
                    int line = 0;
                    // The suit row comes from info field 19 of the item in equipment slot 0. The
                    // row's entries 0 to 9 are appended to the ten labels, 15 pixels apart.
                    short suit = ItemData.getItemInfo(hero.equipment[0], 1)[19];
                    GameUi.setTextColor(16776960, -1);
                    GameUi.drawText(graphics, new StringBuffer().append("\u751f\u547d").append(TextTable.rows[suit][0]).toString(), textX, textY,
                            0);
                    GameUi.drawText(graphics, new StringBuffer().append("\u9b54\u6cd5").append(TextTable.rows[suit][1]).toString(), textX,
                            textY + 15, 0);
                    GameUi.drawText(graphics, new StringBuffer().append("\u653b\u51fb").append(TextTable.rows[suit][2]).toString(), textX,
                            textY + 30, 0);
                    GameUi.drawText(graphics, new StringBuffer().append("\u9632\u5fa1").append(TextTable.rows[suit][3]).toString(), textX,
                            textY + 45, 0);
                    GameUi.drawText(graphics, new StringBuffer().append("\u9b54\u653b").append(TextTable.rows[suit][4]).toString(), textX,
                            textY + 60, 0);
                    GameUi.drawText(graphics, new StringBuffer().append("\u9b54\u9632").append(TextTable.rows[suit][5]).toString(), textX,
                            textY + 75, 0);
                    GameUi.drawText(graphics, new StringBuffer().append("\u547d\u4e2d").append(TextTable.rows[suit][6]).toString(), textX,
                            textY + 90, 0);
                    GameUi.drawText(graphics, new StringBuffer().append("\u8eb2\u95ea").append(TextTable.rows[suit][7]).toString(), textX,
                            textY + 105, 0);
                    GameUi.drawText(graphics, new StringBuffer().append("\u66b4\u95ea").append(TextTable.rows[suit][8]).toString(), textX,
                            textY + 120, 0);
                    GameUi.drawText(graphics, new StringBuffer().append("\u66b4\u51fb").append(TextTable.rows[suit][9]).toString(), textX,
                            textY + 135, 0);
                    break;
                }
            case 17:
                {
                    background.paint(graphics, GameUi.screenWidth / 2, GameUi.screenHeight / 2);
                    short[] rect = background.getRect(8);
                    int centerX = GameUi.screenWidth >> 1;
                    int textY = offsetY + rect[1];
                    int column = 0;
                    int line = 0;
                    // The bonuses for the current level are listed centred on the screen, 15
                    // pixels apart. getLevelBonus must return at least 10 entries.
                    int level = hero.getStat(12, false);
                    GameUi.setTextColor(16776960, -1);
                    GameUi.drawText(graphics, new StringBuffer().append("\u751f\u547d + ").append(ItemData.getLevelBonus(level)[0]).toString(), centerX, textY,
                            17);
                    GameUi.drawText(graphics, new StringBuffer().append("\u9b54\u6cd5 + ").append(ItemData.getLevelBonus(level)[1]).toString(), centerX,
                            textY + 15, 17);
                    GameUi.drawText(graphics, new StringBuffer().append("\u653b\u51fb + ").append(ItemData.getLevelBonus(level)[2]).toString(), centerX,
                            textY + 30, 17);
                    GameUi.drawText(graphics, new StringBuffer().append("\u9632\u5fa1 + ").append(ItemData.getLevelBonus(level)[3]).toString(), centerX,
                            textY + 45, 17);
                    GameUi.drawText(graphics, new StringBuffer().append("\u9b54\u653b + ").append(ItemData.getLevelBonus(level)[4]).toString(), centerX,
                            textY + 60, 17);
                    GameUi.drawText(graphics, new StringBuffer().append("\u9b54\u9632 + ").append(ItemData.getLevelBonus(level)[5]).toString(), centerX,
                            textY + 75, 17);
                    GameUi.drawText(graphics, new StringBuffer().append("\u547d\u4e2d + ").append(ItemData.getLevelBonus(level)[6]).toString(), centerX,
                            textY + 90, 17);
                    GameUi.drawText(graphics, new StringBuffer().append("\u8eb2\u95ea + ").append(ItemData.getLevelBonus(level)[7]).toString(), centerX,
                            textY + 105, 17);
                    GameUi.drawText(graphics, new StringBuffer().append("\u66b4\u95ea + ").append(ItemData.getLevelBonus(level)[8]).toString(), centerX,
                            textY + 120, 17);
                    GameUi.drawText(graphics, new StringBuffer().append("\u66b4\u51fb + ").append(ItemData.getLevelBonus(level)[9]).toString(), centerX,
                            textY + 135, 17);
                    // tickCount only counts paints of this screen.
                    tickCount++;
                    break;
                }
            case 18:
                mapView.paint(graphics);
                break;
            case 19:
                // Until a dialog is set, this state draws nothing but the title bar and message
                // box.
                if (this.dialog != null) {
                    dialogBackground.paint(graphics, GameUi.screenWidth / 2, GameUi.screenHeight / 2);
                    this.dialog.paint(graphics);
                }
                break;
            case 20:
                // A full-width band 60 pixels high is centred vertically, and its text sits 5
                // pixels in from its top-left corner.
                GameUi.drawPanel(graphics, Resources.panelImage.getWidth(), Resources.panelImage.getHeight(), 0, GameUi.screenHeight / 2 - 30, GameUi.screenWidth, 60);
                GameUi.drawColoredText(graphics, "\u6e38\u620f\u7ed3\u675f\uff0c\u4efb\u610f\u952e\u9000\u51fa\u3002", 5,
                        GameUi.screenHeight / 2 - 30 + 5, 20, 16777215, 16777215);
                break;
            case 21:
                {
                    background.paint(graphics, GameUi.screenWidth / 2, GameUi.screenHeight / 2);
                    short[] pos = layout(0 + cursor);
                    graphics.drawImage(optionCursorImage, pos[0] + offsetX, pos[1] + offsetY, 20);
                    break;
                }
            case 30:
                EventView.paint(graphics);
                break;
            default:
                break;
        }
        // The message box is painted last so it lies over every screen's content.
        GameEngine.instance.messageBox.paint(graphics);
    }
}
