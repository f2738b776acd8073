package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** The game started as the host starts it: from the title, New Game reaches the first map with the hero. */
public class NewGameTest extends HostTest {
    public NewGameTest() {
        // False skips New Game in setup, so the test plays it itself from the title.
        super(false);
    }

    @Test
    public void newGameReachesTheFirstMapWithTheHero() throws Exception {
        host.newGame();
        assertEquals("1", GameHost.get(GameHost.get(host.type("unnamed.Resources"), "instance"), "mapName"));
        assertNotNull(GameHost.get(GameHost.get(host.type("unnamed.SpriteLayer"), "hero"), "sprite"));
        // State 0 is the map with no menu open.
        assertEquals(0, ((Number) GameHost.call(host.type("unnamed.Game"), "getState")).intValue());
    }
}
