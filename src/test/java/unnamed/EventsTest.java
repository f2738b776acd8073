package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The event scripts' branches that the world jobs do not take. */
public class EventsTest {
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

    /** "No" stores 0, the condition on it is false and jumps past the quest to the other message. */
    @Test
    public void decliningTheQuestJumpsPastIt() throws Exception {
        Object giver = WorldJobsTest.talk(host);
        host.until(() -> (Byte) GameHost.get(WorldJobsTest.window(host), "windowType") == 9);
        host.key(-2);
        WorldJobsTest.confirm(host);
        host.until(() -> (Byte) GameHost.get(WorldJobsTest.window(host), "windowType") == 3);
        assertEquals("准备好了再来找我吧。", new String((char[]) GameHost.get(WorldJobsTest.window(host), "chars")).trim());
        int[] vars = (int[]) GameHost.get(host.type("unnamed.EventEngine"), "systemIntValues");
        assertEquals(0, vars[10]);
        assertEquals(0, vars[0]);
        assertEquals(1, WorldJobsTest.questState(host));
        assertNotNull(GameHost.get(giver, "nameTag"));
    }
}
