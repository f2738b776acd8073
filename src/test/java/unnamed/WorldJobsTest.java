package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Map 1 as New Game shows it: walking, the portal to map 2 and back, and the quest giver's talk. */
public class WorldJobsTest {
    private GameHost host;

    @Before
    public void start() throws Exception {
        host = new GameHost();
        host.newGame();
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void walkThroughThePortalToMapTwoAndBack() throws Exception {
        assertEquals(160, hero(host, "pivotX"));
        walk(host, -1, () -> map().equals("2"));                // up from the spawn into the portal at tile (9,2)
        host.until(() -> hero(host, "pivotX") == 64 && hero(host, "pivotY") == 64);    // map 2's spawn, tile (4,4)
        assertEquals("[MapPlayer, ItemLayer, SpriteLayer]", Arrays.toString(Arrays.stream((Object[]) GameHost.get(resources(),
                "layers")).map(l -> l.getClass().getSimpleName()).toArray()));
        assertEquals(30, ((Number) GameHost.call(host.type("unnamed.MapPlayer"), "getMapWidth")).intValue());
        assertEquals(10, ((Vector<?>) GameHost.get(host.type("unnamed.SpriteLayer"), "sprites")).size());
        host.press(-3);
        host.frames(15);
        host.release(-3);
        assertEquals(24, hero(host, "pivotX"));                 // the wall in column 0 stopped the hero
        walk(host, -1, () -> map().equals("1"));                // the portal at map 2's tile (1,1)
        host.until(() -> hero(host, "pivotX") == 160 && hero(host, "pivotY") == 240);
    }

    @Test
    public void talkToTheQuestGiver() throws Exception {
        Object giver = talk(host);
        host.until(() -> (Byte) GameHost.get(window(host), "windowType") == 9);  // yes / no
        confirm(host);
        host.until(() -> questState(host) == 2);
        int[] vars = (int[]) GameHost.get(host.type("unnamed.EventEngine"), "systemIntValues");
        assertEquals(1, vars[10]);
        assertEquals(4, vars[0]);
        host.until(() -> GameHost.get(giver, "nameTag") == null);
        confirm(host);
        host.until(() -> !(Boolean) GameHost.call(host.type("unnamed.EventEngine"), "hasActiveEvents"));
        assertFalse((Boolean) GameHost.get(window(host), "enabled"));
    }

    /** Walks from the spawn to the quest giver, talks, sees its message with the avatar and closes it. */
    static Object talk(GameHost host) throws Exception {
        Object giver = GameHost.call(host.type("unnamed.SpriteLayer"), "findSprite", 1);
        assertEquals(1, questState(host));
        assertNotNull(GameHost.get(giver, "nameTag"));          // the question mark over the giver
        walk(host, -3, () -> hero(host, "pivotX") <= 108);
        walk(host, -1, () -> hero(host, "pivotY") <= 156);
        host.key(-5);
        host.until(() -> (Byte) GameHost.get(window(host), "windowType") == 3
                && (host.screen().getRGB(24, 233) & 0xFFFFFF) == 0xF0C83C);      // the avatar beside the window
        confirm(host);
        return giver;
    }

    /** Waits until the open window has drawn all its text, then presses fire. */
    static void confirm(GameHost host) throws Exception {
        host.until(() -> (Boolean) GameHost.get(window(host), "enabled")
                && (Integer) GameHost.get(window(host), "drawnChars") >= (Integer) GameHost.get(window(host), "totalChars"));
        host.key(-5);
    }

    static void walk(GameHost host, int key, Callable<Boolean> there) throws Exception {
        host.press(key);
        try {
            host.until(there);
        } finally {
            host.release(key);
        }
    }

    static int hero(GameHost host, String field) throws Exception {
        return (Integer) GameHost.get(GameHost.get(GameHost.get(host.type("unnamed.SpriteLayer"), "hero"), "sprite"), field);
    }

    static Object window(GameHost host) throws Exception {
        return GameHost.get(GameHost.get(host.type("unnamed.EventEngine"), "INSTANCE"), "messageSender");
    }

    static int questState(GameHost host) throws Exception {
        return (Integer) GameHost.get(((Vector<?>) GameHost.get(host.type("unnamed.Task"), "zeroList")).get(0), "state");
    }

    private Object resources() throws Exception {
        return GameHost.get(host.type("unnamed.Resources"), "instance");
    }

    private String map() throws Exception {
        return (String) GameHost.get(resources(), "mapName");
    }
}
