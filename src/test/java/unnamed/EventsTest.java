package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** The event scripts' branches that the world jobs do not take. */
public class EventsTest extends HostTest {
    /** "No" stores 0, the condition on it is false and jumps past the quest to the other message. */
    @Test
    public void decliningTheQuestJumpsPastIt() throws Exception {
        Object giver = talk();
        host.until(() -> (Byte) GameHost.get(window(), "windowType") == 9);
        host.key(-2);
        confirm();
        host.until(() -> (Byte) GameHost.get(window(), "windowType") == 3);
        assertEquals("准备好了再来找我吧。", new String((char[]) GameHost.get(window(), "chars")).trim());
        int[] vars = (int[]) GameHost.get(host.type("unnamed.EventEngine"), "systemIntValues");
        assertEquals(0, vars[10]);
        assertEquals(0, vars[0]);
        assertEquals(1, questState());
        assertNotNull(GameHost.get(giver, "nameTag"));
    }
}
