package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

/** Map 1 as New Game shows it: walking, the portal to map 2 and back, and the quest giver's talk. */
public class WorldJobsTest extends HostTest {
    @Test
    public void walkThroughThePortalToMapTwoAndBack() throws Exception {
        assertEquals(160, hero("pivotX"));
        // -1 is UP: the hero walks from the spawn into the portal.
        walk(-1, () -> map().equals("2"));                      // up from the spawn into the portal at tile (9,2)
        host.until(() -> hero("pivotX") == 64 && hero("pivotY") == 64);    // map 2's spawn, tile (4,4)
        assertEquals("[MapPlayer, ItemLayer, SpriteLayer]", Arrays.toString(Arrays.stream((Object[]) GameHost.get(resources(),
                "layers")).map(l -> l.getClass().getSimpleName()).toArray()));
        assertEquals(30, ((Number) GameHost.call(host.type("unnamed.MapPlayer"), "getMapWidth")).intValue());
        assertEquals(10, ((Vector<?>) GameHost.get(host.type("unnamed.SpriteLayer"), "sprites")).size());
        // -3 is LEFT, held for 15 frames toward the wall.
        host.press(-3);
        host.frames(15);
        host.release(-3);
        assertEquals(24, hero("pivotX"));                       // the wall in column 0 stopped the hero
        walk(-1, () -> map().equals("1"));                      // the portal at map 2's tile (1,1)
        // The hero is back on map 1 at (160, 240), its spawn.
        host.until(() -> hero("pivotX") == 160 && hero("pivotY") == 240);
    }

    @Test
    public void talkToTheQuestGiver() throws Exception {
        Object giver = talk();
        host.until(() -> (Byte) GameHost.get(window(), "windowType") == 9);  // yes / no
        confirm();
        host.until(() -> questState() == 2);
        int[] vars = (int[]) GameHost.get(host.type("unnamed.EventEngine"), "systemIntValues");
        // Taking the quest sets system value 10 to 1 and value 0 to 4.
        assertEquals(1, vars[10]);
        assertEquals(4, vars[0]);
        // The question mark over the giver is cleared once the quest is taken.
        host.until(() -> GameHost.get(giver, "nameTag") == null);
        confirm();
        host.until(() -> !(Boolean) GameHost.call(host.type("unnamed.EventEngine"), "hasActiveEvents"));
        assertFalse((Boolean) GameHost.get(window(), "enabled"));
    }

    private Object resources() throws Exception {
        return GameHost.get(host.type("unnamed.Resources"), "instance");
    }

    private String map() throws Exception {
        return (String) GameHost.get(resources(), "mapName");
    }
}
