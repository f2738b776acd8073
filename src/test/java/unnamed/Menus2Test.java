package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Vector;
import org.junit.Test;

/** The menu screens that Game draws (shop, quests, system menu, sound, help, world map), opened, used once and closed. */
public class Menus2Test extends HostTest {
    private Object game(String field) throws Exception {
        // The menu fields live on the canvas's gameState object, not on the canvas itself.
        return GameHost.get(GameHost.get(host.canvas(), "gameState"), field);
    }

    /** Yellow (text) pixels in the quest detail box. */
    private int detailText() throws Exception {
        // Three frames let the detail box redraw after the last key before the screen is read.
        host.frames(3);
        BufferedImage s = host.screen();
        int n = 0;
        // Counts pure yellow pixels in x 20..219, y 220..244. The count only compares amounts of
        // text; it does not check what the text says.
        for (int x = 20; x < 220; x++)
            for (int y = 220; y < 245; y++)
                n += (s.getRGB(x, y) & 0xFFFFFF) == 0xFFFF00 ? 1 : 0;
        return n;
    }

    /** The shopkeeper's event (1024/1025) opens the shop (state 14): an empty cell is no buy, item 1 is bought for
     * all 100 money, and a second buy with no money left is refused. */
    @Test
    public void shopBuysAnItemAndRefusesWithTooLittleMoney() throws Exception {
        walk(RIGHT, () -> hero("pivotX") >= 232);
        walk(UP, () -> hero("pivotY") <= 152);
        keys(FIRE);
        assertEquals("欢迎光临本店！", message());
        host.until(() -> state() == 14);
        // Five steps right land on an empty cell. Fire there buys nothing, so eventShopState stays
        // 0.
        keys(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
        assertEquals(0, ((Number) game("eventShopState")).intValue());
        // Five steps back to cell 0 (item 1), then two fires to buy it.
        keys(LEFT, LEFT, LEFT, LEFT, LEFT, FIRE, FIRE);
        assertEquals("购买成功！", message());
        // The buy spends all 100 money, leaving property 11 at 0.
        assertEquals(0, prop(11));
        assertEquals(1, count(1));
        assertTrue(((Vector<?>) GameHost.get(hero(), "effectIds")).contains(1));
        // A second buy with no money is refused, so the item count stays 1.
        keys(FIRE, FIRE);
        assertEquals("金钱不足。", message());
        assertEquals(1, count(1));
        keys(SOFT2, SOFT2);
        assertEquals(0, state());
    }

    /** Quests (state 4, reached through the tabs 1 and 9): the main quest shows its text once taken from the giver;
     * the side list, with no quest taken, shows its placeholder. */
    @Test
    public void questLogShowsTheTakenQuest() throws Exception {
        keys(SOFT2, LEFT, LEFT);
        assertEquals(4, state());
        keys(FIRE, FIRE);
        // The pixel count for the text before the quest is taken; it is compared once the quest is
        // taken.
        int offered = detailText();
        keys(SOFT2, DOWN, FIRE);
        assertEquals(2, ((Number) game("scrollState")).intValue());
        assertTrue(detailText() > 0);
        keys(SOFT2, SOFT2, SOFT2);
        assertEquals(0, state());
        walk(LEFT, () -> hero("pivotX") <= 108);
        walk(UP, () -> hero("pivotY") <= 156);
        keys(FIRE);
        // message() keeps closing boxes until no event runs, so the offer, the yes and the thanks
        // all pass here.
        message();                                      // the offer, yes, and the thanks
        keys(SOFT2, LEFT, LEFT, FIRE, FIRE);
        assertEquals(2, GameHost.get(((Vector<?>) GameHost.get(host.type("unnamed.Task"), "mainQuests")).get(0), "state"));
        assertTrue(detailText() > offered);
        keys(SOFT2, SOFT2, SOFT2);
        assertEquals(0, state());
    }

    /** System menu (state 7): the closed purchase entry is refused; sound (6) is turned off and on; help (19). */
    @Test
    public void systemMenuSoundAndHelp() throws Exception {
        keys(SOFT1);
        assertEquals(7, state());
        keys(FIRE);
        assertEquals("商城尚未开启。", message());
        keys(UP, UP, UP, FIRE);
        assertEquals(6, state());
        // The audio player hangs off Scene's canvas field.
        Object player = GameHost.get(GameHost.get(host.type("unnamed.Scene"), "canvas"), "audioPlayer");
        keys(SOFT2);
        assertEquals(7, state());
        // Soft right on the sound screen (6) returns to 7 with sound off; fire then soft left
        // turns it back on.
        assertTrue((Boolean) GameHost.get(player, "muted"));
        keys(FIRE, SOFT1);
        assertEquals(false, GameHost.get(player, "muted"));
        keys(DOWN, FIRE);
        assertEquals(19, state());
        assertNotNull(game("helpScreen"));
        keys(SOFT1);
        assertEquals(7, state());
        keys(SOFT2);
        assertEquals(0, state());
    }

    /** World map (state 18, key #): the visited map 1 is marked, the view scrolls and soft right closes it. */
    @Test
    public void worldMapScrollsAndCloses() throws Exception {
        keys(POUND);
        assertEquals(18, state());
        Object view = game("battleView");
        // Index 1 of MapView.flags is map 1's visited mark.
        assertEquals(1, ((byte[]) GameHost.get(host.type("unnamed.MapView"), "flags"))[1]);
        host.press(RIGHT);
        // Holding right scrolls the view past 20; closing the map puts offsetX back at 20.
        host.until(() -> (Integer) GameHost.get(view, "offsetX") > 20);
        host.release(RIGHT);
        keys(SOFT2);
        assertEquals(0, state());
        assertEquals(20, GameHost.get(view, "offsetX"));
    }

    /** A choice window (as event command 514 opens it) with a single option: fire stores its one-digit value. */
    @Test
    public void singleOptionChoiceStoresItsValue() throws Exception {
        Object box = window();
        // resultIndex 10 chooses which systemIntValues cell the choice writes to.
        GameHost.set(box, "resultIndex", 10);
        // The last two arguments are the one option's label and its value string "7", which fire
        // stores as the number 7.
        GameHost.call(box, "setContent", "", (byte) 9, (byte) -1, (byte) 0, 0, (byte) 0, "\u597d", "7");
        GameHost.set(box, "enabled", true);
        keys(FIRE);
        assertEquals(false, GameHost.get(box, "enabled"));
        assertEquals(7, ((int[]) GameHost.get(host.type("unnamed.EventEngine"), "systemIntValues"))[10]);
    }
}
