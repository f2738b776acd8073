/*
 * Runs the purchase dialog as a small state machine and stores which purchases have been granted.
 * render is called each frame: it paints the wrapped text in currentLines, reads the soft keys and
 * changes state through setMenuState, which rewraps the text for the new state. Each even state
 * from 0 to 12 introduces an item, and the odd state after it asks for confirmation. Confirming
 * records that odd state in lastMenuState, hands it to MessageSender and waits in state 14 until
 * getPort reports 1 (failure page 16) or 2 (success page 15). grantReward applies the item for a
 * confirmation id and saves rewardFlags to a record store, which loadRewardFlags reads back.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

// 计费
public final class PurchaseMenu {
    public static boolean enabled = true;

    /**
     * Current dialog state, from 0 to 16: even values up to 12 introduce an item, the odd value
     * after each is its confirmation page, 14 waits for the send result, 15 is success and 16 is
     * failure. Change it only through setMenuState so currentLines stays in step.
     */
    private static byte menuState = 0;
    /**
     * State the dialog was in before the latest transition made by render. After a confirm it
     * holds the odd confirmation id. State 15 uses it to pick the success text and the exit, and
     * state 16 uses it to return to the intro page one below it.
     */
    private static byte lastMenuState = 0;
    /**
     * Game state used when leaving the dialog; it is only read in this class, never assigned, so
     * whoever opens the menu sets it.
     */
    public static byte mainState = 0;
    
    /**
     * Indexed by menuState: entries 0–13 pair each item introduction with its confirmation text,
     * 14 is shown while sending and 16 on failure. Entry 15 is empty because the success page is
     * built from the rewardText fields instead.
     */
    private static String[] promptTexts = {
        "双倍经验：刷怪升级太烦人？上锁宝箱拿不到？购买【双倍经验】，可享受双倍升级速度，独步江湖指日可待！现在购买，赠送3000金币，同时附赠宝箱开锁技能，高档装备、物品尽收囊中！",
        "尊敬的客户，您即将购买：【双倍经验】\n游戏名称：诸神战纪\n计费内容：双倍经验，双倍的升级速度。附送开锁技能，再送3000金币。\n费用为【两元】",
        "连升三级：小怪太缠人？Boss打不过？购买本项即可解除烦恼，无需刷怪，就可直接连升三级！现在购买，还将附赠金钱1000哟。",
        "尊敬的客户，您即将购买：【连升3级】\n游戏名称：诸神战纪\n计费内容：主角连升3级，再获1000金币。\n费用为【两元】",
        "凌空飞行：使用特技凌空飞行，可无视地形，日行千里，俯瞰天下，有如神助。现在购买，还将获赠稀有物品精灵草5株，及金钱3000。是否购买？",
        "尊敬的客户，您即将购买：【罗盘坐骑】\n游戏名称：诸神战纪\n计费内容：获得凌空飞行的罗盘坐骑，附送5株精灵草，3000个金币。\n费用为【两元】",
        "福音礼包：每一个举世无双的英雄，都有几个独步天下的绝技。若您还在为升级技能而烦恼，现在大可不必担心。本店特供福音×10+精灵草×10特级礼包，让您弹指之间傲视群雄！",
        "尊敬的客户，您即将购买：【福音礼包】\n游戏名称：诸神战纪\n计费内容：10个福音，10株精灵草。\n费用为【两元】",
        "凤槃套装：东方有神鸟，羽万色流光。雄为凤雌为凰，浴火可重生。取凤之血凰之骨精炼，出火宛若涅槃，霞光万道，鸣动九霄。得装备一套，绝世罕有，使用者天下无敌。",
        "尊敬的客户，您即将购买：【凤槃套装】\n游戏名称：诸神战纪\n计费内容：传说中的凤槃套装，极品中的极品。\n费用为【两元】",
        "就这样被打败了怎能甘心！输给这样的敌人怎能甘心！一切重新再来耗时又费力。点击确定，原地复活只需花费两元，同时还能获得1000个金币哦。",
        "尊敬的客户，您即将购买：【原地复活】\n游戏名称：诸神战纪\n计费内容：主角原地复活，同时赠送1000金币。\n费用为【两元】",
        "您是否购买激活游戏？",
        "尊敬的客户，您即将购买：【激活游戏】\n游戏名称：诸神战纪\n计费内容：激活游戏。\n费用为【四元】",
        "发送中...",
        "",
        "对不起，购买失败。请尝试重新购买或联系客服。"};
    /**
     * Success messages, one per confirmation id; the number in each field name is the
     * lastMenuState value that selects it in setMenuState.
     */
    private static String rewardText1 = "您已成功购买\n道具名：双倍经验X1";
    private static String rewardText3 = "您已成功购买\n道具名：连升三级X1";
    private static String rewardText5 = "您已成功购买\n道具名：凌空飞行X1";
    private static String rewardText7 = "您已成功购买\n道具名：福音礼包X1";
    private static String rewardText11 = "您已成功购买\n道具名：原地复活X1";
    private static String rewardText9 = "您已成功购买\n道具名：凤槃套装X1";
    private static String rewardText13 = "您已成功购买\n道具名：游戏激活X1";
    /**
     * One byte per persisted flag, saved as a whole into record 1 of storeName. grantReward sets
     * slots 0, 2 and 5. loadRewardFlags may replace the array with whatever length was stored.
     */
    public static byte[] rewardFlags = new byte[]{0, 0, 0, 0, 0, 0};
    /**
     * Record store name shared by saveRewardFlags and loadRewardFlags.
     */
    private static String storeName = "zzzjDDBuy";
    /**
     * Wrapped lines of the current page, rebuilt by every setMenuState call and drawn each frame
     * by render.
     */
    private static String[] currentLines = null;
    /**
     * Reset to 0 on every state change; render moves it with the up and down keys and derives
     * inputLocked from it.
     */
    private static int holdCounter = 0;
    /**
     * Recomputed every frame. While true, the confirm label is hidden and the left soft key is
     * ignored in every state.
     */
    private static boolean inputLocked = false;
    /**
     * Counts rendered frames and wraps back to 0 once it passes 65535.
     */
    private static int frameCounter;

    /**
     * Switches to targetState, clears holdCounter and rewraps the page text. States 0–14 and 16
     * wrap promptTexts at the same index to screenWidth - 72 with GameUtil.wrapText. State 15
     * instead wraps the success text for lastMenuState with the local wrapText at screenWidth -
     * 40, so lastMenuState must already hold the confirmation id. On a 240-pixel screen that gives
     * 168 pixels for prompts and 200 for success text.
     */
    private static void setMenuState(byte targetState) {
        menuState = targetState;
        holdCounter = 0;
        switch (menuState) {
            case 0:
                currentLines = null;
                currentLines = GameUtil.wrapText(promptTexts[0], GameUtil.screenWidth - 72, 0);
                break;
            case 1:
                currentLines = null;
                currentLines = GameUtil.wrapText(promptTexts[1], GameUtil.screenWidth - 72, 0);
                break;
            case 2:
                currentLines = null;
                currentLines = GameUtil.wrapText(promptTexts[2], GameUtil.screenWidth - 72, 0);
                break;
            case 3:
                currentLines = null;
                currentLines = GameUtil.wrapText(promptTexts[3], GameUtil.screenWidth - 72, 0);
                break;
            case 4:
                currentLines = null;
                currentLines = GameUtil.wrapText(promptTexts[4], GameUtil.screenWidth - 72, 0);
                break;
            case 5:
                currentLines = null;
                currentLines = GameUtil.wrapText(promptTexts[5], GameUtil.screenWidth - 72, 0);
                break;
            case 6:
                currentLines = null;
                currentLines = GameUtil.wrapText(promptTexts[6], GameUtil.screenWidth - 72, 0);
                break;
            case 7:
                currentLines = null;
                currentLines = GameUtil.wrapText(promptTexts[7], GameUtil.screenWidth - 72, 0);
                break;
            case 8:
                currentLines = null;
                currentLines = GameUtil.wrapText(promptTexts[8], GameUtil.screenWidth - 72, 0);
                break;
            case 9:
                currentLines = null;
                currentLines = GameUtil.wrapText(promptTexts[9], GameUtil.screenWidth - 72, 0);
                break;
            case 10:
                currentLines = null;
                currentLines = GameUtil.wrapText(promptTexts[10], GameUtil.screenWidth - 72, 0);
                break;
            case 11:
                currentLines = null;
                currentLines = GameUtil.wrapText(promptTexts[11], GameUtil.screenWidth - 72, 0);
                break;
            case 12:
                currentLines = null;
                currentLines = GameUtil.wrapText(promptTexts[12], GameUtil.screenWidth - 72, 0);
                break;
            case 13:
                currentLines = null;
                currentLines = GameUtil.wrapText(promptTexts[13], GameUtil.screenWidth - 72, 0);
                break;
            case 14:
                currentLines = null;
                currentLines = GameUtil.wrapText(promptTexts[14], GameUtil.screenWidth - 72, 0);
                break;
            case 15:
                currentLines = null;
                // The success message is chosen by the confirmation page that started the
                // purchase; a lastMenuState not listed here leaves currentLines null.
                switch (lastMenuState) {
                    case 1:
                        currentLines = wrapText(rewardText1, GameUtil.screenWidth - 40);
                        break;
                    case 3:
                        currentLines = wrapText(rewardText3, GameUtil.screenWidth - 40);
                        break;
                    case 5:
                        currentLines = wrapText(rewardText5, GameUtil.screenWidth - 40);
                        break;
                    case 7:
                        currentLines = wrapText(rewardText7, GameUtil.screenWidth - 40);
                        break;
                    case 9:
                        currentLines = wrapText(rewardText9, GameUtil.screenWidth - 40);
                        break;
                    case 11:
                        currentLines = wrapText(rewardText11, GameUtil.screenWidth - 40);
                        break;
                    case 13:
                        currentLines = wrapText(rewardText13, GameUtil.screenWidth - 40);
                        break;
                }
                break;
            case 16:
                currentLines = null;
                currentLines = GameUtil.wrapText(promptTexts[16], GameUtil.screenWidth - 72, 0);
                break;
        }
    }

    /**
     * Draws the soft-key labels on the bottom 12-pixel row. The confirm label sits at the left
     * edge unless input is locked, and the back label sits at screenWidth - 24 when withBack is
     * set.
     */
    private static void drawButtons(Graphics graphics, boolean withBack) {
        if (!inputLocked) {
            GameUtil.drawText(graphics, "确定", 0, GameUtil.screenHeight - 12, 0);
        }
        if (withBack) {
            GameUtil.drawText(graphics, "返回", GameUtil.screenWidth - 24, GameUtil.screenHeight - 12, 0);
        }
    }

    // Draws the purchase dialog and handles its keys
    public static void render(Graphics g) {
        // Clears the whole screen to black first so no text from the previous state remains.
        g.setColor(0);
        g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        GameUtil.setTextStyle(6144973, -1);
        // Lines stack 12 pixels apart starting at y = 63, at x = 120 with anchor 17; the third
        // line (i = 2) lands at 63 + 24 = 87.
        for (int i = 0; i < currentLines.length; i++) {
            GameUtil.drawText(g, currentLines[i], 120, 60 + i * 12 + 3, 17);
        }
        frameCounter += 1;
        if (frameCounter > 65535) {
            frameCounter = 0;
        }
        // Up or 2 lowers holdCounter and Down or 8 raises it; each step is clamped so the value
        // cannot pass 0 in that direction.
        if (InputState.isKeyPressed(InputState.KEY_UP) || InputState.isKeyPressed(InputState.KEY_NUM2)) {
            holdCounter -= 1;
            if (holdCounter < 0) {
                holdCounter = 0;
            }
        } else if (InputState.isKeyPressed(InputState.KEY_DOWN) || InputState.isKeyPressed(InputState.KEY_NUM8)) {
            holdCounter += 1;
            if (holdCounter > 0) {
                holdCounter = 0;
            }
        }
        // A negative holdCounter locks input; zero or a positive value unlocks it.
        if ((holdCounter > 0 || holdCounter < 0)) {
            if (holdCounter <= 0 || holdCounter < 0 ) {
                inputLocked = true;
            } else {
                inputLocked = false;
            }
        } else {
            inputLocked = false;
        }
        // Every page except success shows the back label, because success reacts only to the left
        // soft key. State 14 draws no labels while it waits.
        switch (menuState) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 16:
                drawButtons(g, true);
                break;
            case 15:
                drawButtons(g, false);
                break;
        }

        // Keys are handled after drawing, so the new page appears on the next frame.
        switch (menuState) {
            case 0:
                // Intro pages: an unlocked left soft key records this state and opens the
                // confirmation page at state + 1. The right soft key leaves to mainState and
                // clears input so the game does not see the same press.
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT) && !inputLocked) {
                    lastMenuState = menuState;
                    setMenuState((byte) 1);
                    break;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT)) {
                    Game.setState(mainState);
                    System.out.println("curMainState==" + mainState);
                    InputState.clearState();
                }
                break;
            case 1:
                // Confirmation pages: input is cleared first so the press cannot repeat. The id
                // goes into lastMenuState before sendMessage and before state 14, because the
                // success text and the return page are later derived from it. The right soft key
                // returns to the intro at state - 1.
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT) && !inputLocked) {
                    InputState.clearState();
                    lastMenuState = menuState;
                    MessageSender.sendMessage(lastMenuState);
                    MessageSender.connect();
                    setMenuState((byte) 14);
                    break;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT)) {
                    lastMenuState = menuState;
                    setMenuState((byte) 0);
                }
                break;
            case 2:
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT) && !inputLocked) {
                    lastMenuState = menuState;
                    setMenuState((byte) 3);
                    break;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT)) {
                    Game.setState(mainState);
                    InputState.clearState();
                }
                break;
            case 3:
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT) && !inputLocked) {
                    InputState.clearState();
                    lastMenuState = menuState;
                    MessageSender.sendMessage(lastMenuState);
                    MessageSender.connect();
                    setMenuState((byte) 14);
                    break;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT)) {
                    lastMenuState = menuState;
                    setMenuState((byte) 2);
                }
                break;
            case 4:
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT) && !inputLocked) {
                    lastMenuState = menuState;
                    setMenuState((byte) 5);
                    break;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT)) {
                    Game.setState(mainState);
                    InputState.clearState();
                }
                break;
            case 5:
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT) && !inputLocked) {
                    InputState.clearState();
                    lastMenuState = menuState;
                    MessageSender.sendMessage(lastMenuState);
                    MessageSender.connect();
                    setMenuState((byte) 14);
                    break;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT)) {
                    lastMenuState = menuState;
                    setMenuState((byte) 4);
                }
                break;
            case 6:
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT) && !inputLocked) {
                    lastMenuState = menuState;
                    setMenuState((byte) 7);
                    break;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT)) {
                    Game.setState(mainState);
                    InputState.clearState();
                }
                break;
            case 7:
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT) && !inputLocked) {
                    InputState.clearState();
                    lastMenuState = menuState;
                    MessageSender.sendMessage(lastMenuState);
                    MessageSender.connect();
                    setMenuState((byte) 14);
                    break;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT)) {
                    lastMenuState = menuState;
                    setMenuState((byte) 6);
                }
                break;
            case 8:
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT) && !inputLocked) {
                    lastMenuState = menuState;
                    setMenuState((byte) 9);
                    break;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT)) {
                    Game.setState(mainState);
                    InputState.clearState();
                }
                break;
            case 9:
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT) && !inputLocked) {
                    InputState.clearState();
                    lastMenuState = menuState;
                    MessageSender.sendMessage(lastMenuState);
                    MessageSender.connect();
                    setMenuState((byte) 14);
                    break;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT)) {
                    lastMenuState = menuState;
                    setMenuState((byte) 8);
                }
                break;
            case 10:
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT) && !inputLocked) {
                    lastMenuState = menuState;
                    setMenuState((byte) 11);
                    break;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT)) {
                    // Declining the state-10 offer goes to game state 20 instead of mainState.
                    Game.setState((byte) 20);
                    InputState.clearState();
                }
                break;
            case 11:
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT) && !inputLocked) {
                    InputState.clearState();
                    lastMenuState = menuState;
                    MessageSender.sendMessage(lastMenuState);
                    MessageSender.connect();
                    setMenuState((byte) 14);
                    break;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT)) {
                    lastMenuState = menuState;
                    setMenuState((byte) 10);
                }
                break;
            case 12:
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT) && !inputLocked) {
                    lastMenuState = menuState;
                    setMenuState((byte) 13);
                    break;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT)) {
                    Game.setState(mainState);
                    InputState.clearState();
                }
                break;
            case 13:
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT) && !inputLocked) {
                    InputState.clearState();
                    lastMenuState = menuState;
                    MessageSender.sendMessage(lastMenuState);
                    MessageSender.connect();
                    setMenuState((byte) 14);
                    break;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT)) {
                    lastMenuState = menuState;
                    setMenuState((byte) 12);
                }
                break;
            // Polls MessageSender.getPort: 1 switches to the failure page, 2 to the success page,
            // and any other value keeps waiting. Input is cleared every frame, so presses made
            // while sending are dropped.
            case 14:
                InputState.clearState();
                if (MessageSender.getPort() == 1) {
                    setMenuState((byte) 16);
                    break;
                }
                if (MessageSender.getPort() == 2) {
                    setMenuState((byte) 15);
                }
                break;
            case 15:
                // Only the left soft key leaves the success page. After the state-11 purchase the
                // game goes to state 0 instead of mainState, the same state grantReward's case 11
                // sets.
                switch (lastMenuState) {
                    case 1:
                    case 3:
                    case 5:
                    case 7:
                    case 9:
                    case 11:
                    case 13:
                        if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT) && !inputLocked) {
                            InputState.clearState();
                            if (lastMenuState == 11) {
                                Game.setState((byte) 0);
                                break;
                            }
                            Game.setState(mainState);
                        }
                        break;
                }
                break;
            case 16:
                // Failure page: the left soft key calls connect again and leaves to mainState. The
                // right soft key reopens the intro page one below the failed confirmation id; for
                // example, a failure after state 5 returns to state 4.
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT) && !inputLocked) {
                    InputState.clearState();
                    MessageSender.connect();
                    Game.setState(mainState);
                    break;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT)) {
                    InputState.clearState();
                    switch (lastMenuState) {
                        case 1:
                            setMenuState((byte) 0);
                            break;
                        case 3:
                            setMenuState((byte) 2);
                            break;
                        case 5:
                            setMenuState((byte) 4);
                            break;
                        case 7:
                            setMenuState((byte) 6);
                            break;
                        case 9:
                            setMenuState((byte) 8);
                            break;
                        case 11:
                            setMenuState((byte) 10);
                            break;
                        case 13:
                            setMenuState((byte) 12);
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Applies the purchase named by a confirmation-page id (odd values 1–13) to SpriteLayer.hero
     * and game globals, then saves rewardFlags. Only ids 1, 5 and 13 set a flag (slots 0, 2 and
     * 5); the others grant one-off effects, and any other id does nothing and saves nothing.
     */
    public static void grantReward(short id) {
        switch (id) {
            case 1:
                rewardFlags[0] = 1;
                // Slot 0 is mirrored into EventEngine.systemIntValues[11]; loadRewardFlags
                // restores the same mirror when it reads the flags back.
                EventEngine.systemIntValues[11] = 1;
                SpriteLayer.hero.setProp(false, true, 11, 3000);
                saveRewardFlags();
                break;
            case 3:
                // levelUp is called three separate times so each level is applied in turn.
                for (int i = 0; i < 3; i++) {
                    SpriteLayer.hero.levelUp();
                }
                SpriteLayer.hero.setProp(false, true, 11, 1000);
                saveRewardFlags();
                break;
            case 5:
                rewardFlags[2] = 1;
                SpriteLayer.hero.setEffect(154, 5, true);
                SpriteLayer.hero.setProp(false, true, 11, 3000);
                saveRewardFlags();
                break;
            case 7:
                SpriteLayer.hero.setEffect(153, 10, true);
                SpriteLayer.hero.setEffect(154, 10, true);
                saveRewardFlags();
                break;
            case 9:
                SpriteLayer.hero.setEffect(122, 1, true);
                SpriteLayer.hero.setEffect(134, 1, true);
                SpriteLayer.hero.setEffect(146, 1, true);
                saveRewardFlags();
                break;
            case 11:
                SpriteLayer.hero.setProp(false, true, 11, 1000);
                // Writes the hero's own getProp(0, false) value back through setProp with the
                // other flag pair, then moves the game to state 0 before saving.
                SpriteLayer.hero.setProp(true, false, 0, SpriteLayer.hero.getProp(0, false));
                Game.setState((byte) 0);
                saveRewardFlags();
                break;
            case 13:
                rewardFlags[5] = 1;
                saveRewardFlags();
                break;
        }
    }

    /**
     * Writes the whole rewardFlags array. Any exception is swallowed, so a failed save gives no
     * sign and the flags then exist only in memory.
     */
    private static void saveRewardFlags() {
        try {
            accessRecordStore(false, rewardFlags, storeName);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the stored flag array and, if one is present, replaces rewardFlags with it and
     * reapplies the slot-0 mirror. A store with no record returns null and leaves the defaults;
     * exceptions are swallowed.
     */
    public static final void loadRewardFlags() {
        try {
            byte[] flags;
            if ((flags = accessRecordStore(true, null, storeName)) == null) {
                return;
            }
            rewardFlags = flags;
            if (rewardFlags[0] == 1) {
                EventEngine.systemIntValues[11] = 1;
            }

        } catch (Exception e) {
        }
    }

    // Splits text into lines; ASCII chars are 6 wide, all others 12
    private static String[] wrapText(String text, int maxWidth) {
        // Measures from lineStart and stops at a newline, or when the next character would push
        // lineWidth past maxWidth. A stop on a newline or space consumes that character; a stop on
        // any other character leaves it to start the next line. With maxWidth 24 and "abcdef",
        // four 6-pixel letters fill 24, so the lines are "abcd" and "ef".
        int lineWidth = 0;
        int lineStart = 0;
        int pos = 0;
        int len = text.length();
        Vector vector = new Vector();
        while (pos < len) {
            char ch = 0;
            int charWidth = 0;
            // lineWidth grows only after a character is accepted, because a break skips the for
            // update.
            for (; pos < len; lineWidth += charWidth) {
                ch = text.charAt(pos);
                if (ch == '\n') {
                    break;
                }
                if (ch < '\u0080') {
                    charWidth = 6;
                } else {
                    charWidth = 12;
                }
                if (lineWidth + charWidth > maxWidth) {
                    break;
                }
                pos++;
            }
            boolean isWrapChar = false;
            // At the end of the text isWrapChar stays false, so the pos++ below just ends the
            // outer loop.
            if (pos < len) {
                ch = text.charAt(pos);
                switch (ch) {
                    case '\n':
                    case ' ':
                        break;
                    default:
                        isWrapChar = true;
                        break;
                }
            }
            // A stop before any character, such as two newlines in a row, yields an empty line.
            vector.addElement(pos > lineStart ? (Object) text.substring(lineStart, pos) : (Object) "");
            pos++;
            lineStart = pos;
            // Undoes the skip so the character that did not fit begins the next line.
            if (isWrapChar) {
                lineStart--;
                pos--;
            }
            lineWidth = 0;
        }
        String[] lines = new String[vector.size()];
        for (int j = 0; j < vector.size(); j++) {
            lines[j] = vector.elementAt(j).toString();
        }
        return lines;
    }

    /**
     * Reads record 1 of the named store when read is true; when it is false, replaces the store
     * with a single record holding data. Any RecordStore exception is swallowed and the result
     * gathered so far is returned.
     */
    private static byte[] accessRecordStore(boolean read, byte[] data, String name) {
        byte[] arrayOfByte = null;
        RecordStore recordStore;

        // A write with no data does nothing and returns null.
        if (data == null) {
            if (!read) {
                return arrayOfByte;
            }
        }

        if (!read) {
            try {
                // Deleting first means the reopened store is empty, so the write goes through
                // addRecord. A store that does not exist throws here, and that is ignored.
                RecordStore.deleteRecordStore(name);
            } catch (Exception e) {
            }
        }
        try {
            // Opened with create set, so a read also creates an empty store if none exists, and
            // the empty store then yields null.
            recordStore = RecordStore.openRecordStore(name, true);
            if (recordStore.getNumRecords() == 0) {
                if (!read) {
                    recordStore.addRecord(data, 0, data.length);
                }
            } else if (read) {
                // Only record 1 is ever read or written.
                arrayOfByte = recordStore.getRecord(1);
            } else {
                recordStore.setRecord(1, data, 0, data.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
        return arrayOfByte;
    }
}
