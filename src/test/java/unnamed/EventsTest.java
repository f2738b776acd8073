package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

/** The event scripts' branches that the world jobs do not take. */
public class EventsTest extends HostTest {
    /** "No" stores 0, the condition on it is false and jumps past the quest to the other message. */
    @Test
    public void decliningTheQuestJumpsPastIt() throws Exception {
        Object giver = talk();
        host.until(() -> (Byte) GameHost.get(window(), "windowType") == 9);
        // Down moves the choice to "no" before it is confirmed.
        host.key(-2);
        confirm();
        host.until(() -> (Byte) GameHost.get(window(), "windowType") == 3);
        assertEquals("准备好了再来找我吧。", new String((char[]) GameHost.get(window(), "chars")).trim());
        int[] vars = (int[]) GameHost.get(host.type("unnamed.EventEngine"), "systemIntValues");
        // Var 10 holds the answer, 0 for "no".
        assertEquals(0, vars[10]);
        assertEquals(0, vars[0]);
        // The quest stays in state 1, so its giver keeps the question mark.
        assertEquals(1, questState());
        assertNotNull(GameHost.get(giver, "nameTag"));
    }

    /** A move list with a parameter after it still moves its sprite (1000, 1001); a path or a state for a sprite
     * that is not on the map is skipped (5002, 1031). */
    @Test
    public void scriptsMoveSpritesAndSkipMissingOnes() throws Exception {
        Object giver = GameHost.call(host.type("unnamed.SpriteLayer"), "findSprite", 1);
        int x = (Integer) GameHost.get(GameHost.get(giver, "sprite"), "pivotX");
        // The move list goes with the short parameter before it; 1001 then runs the moves of
        // sprite 1.
        run(new Object[] {1000, "short:1", new short[] {3, 0, 3, 0}, "int:0"}, new Object[] {1001, "int:1"});
        // Two steps of 2 px each.
        assertEquals(x + 4, GameHost.get(GameHost.get(giver, "sprite"), "pivotX"));     // two steps right
        // Sprite 99 is not on the map; run returns only if these commands are skipped and the
        // event ends.
        run(new Object[] {5002, "int:99", "int:5", "int:6"}, new Object[] {1031, "int:99", "int:3"});
    }

    /** Code 14 stops the common events; 1021 forgets a skill from the middle of a full list and its shortcut. */
    @Test
    public void commonEventsClearAndSkillsAreForgotten() throws Exception {
        int[] vars = (int[]) GameHost.get(host.type("unnamed.EventEngine"), "systemIntValues");
        Object counter = event(new Object[] {7, "byte:50", "byte:1", "int:1"});           // adds 1 to var 50 each tick
        ((Vector<Object>) GameHost.get(host.type("unnamed.EventEngine"), "commonEvents")).addElement(counter);
        // Above 2, so the counter is known to be running before code 14.
        host.until(() -> vars[50] > 2);
        run(new Object[] {14});
        int count = vars[50];
        host.frames(5);
        // No change over five frames: the common event no longer runs.
        assertEquals(count, vars[50]);
        short[] skills = (short[]) GameHost.get(hero(), "cooldowns");
        // Ids 10 to 29 fill the list, with 21 at index 11; forgetting it shifts the later ids down
        // and leaves -1 at the end.
        for (int i = 0; i < skills.length; i++)
            skills[i] = (short) (10 + i);
        short[] shortcuts = (short[]) GameHost.get(hero(), "skillIds");
        // A shortcut to the forgotten skill, which must be cleared with it.
        shortcuts[0] = 21;
        run(new Object[] {1021, "int:" + GameHost.get(hero(), "spawnId"), "int:21"});
        assertEquals("[10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 22, 23, 24, 25, 26, 27, 28, 29, -1]",
                Arrays.toString(skills));
        assertEquals(-1, shortcuts[0]);
    }

    /** Runs the commands as an active event, as code 1026 starts one, and waits until it has ended. */
    private void run(Object[]... commands) throws Exception {
        Object event = event(commands);
        Vector<?> active = (Vector<?>) GameHost.get(host.type("unnamed.EventEngine"), "activeEvents");
        ((Vector<Object>) active).addElement(event);
        host.until(() -> !active.contains(event));
    }

    /** An event loaded from the commands, each {code, "type:value", ...}; a short[] after a parameter is its move
     * list (op, argument, ...). */
    private Object event(Object[]... commands) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Event layout: a short 0, then the command count; each command is a short code, a short 0
        // and a byte parameter count.
        out.writeShort(0);
        out.writeShort(commands.length);
        for (Object[] c : commands) {
            out.writeShort((Integer) c[0]);
            out.writeShort(0);
            // Only the strings are counted: a move list belongs to the parameter before it.
            out.writeByte((int) Arrays.stream(c).filter(String.class::isInstance).count());
            for (int k = 1; k < c.length; k++) {
                if (c[k] instanceof short[])
                    continue;
                String[] p = ((String) c[k]).split(":", 2);
                out.writeUTF(p[0]);
                // Each parameter is its type and value as UTF, an empty UTF, then byte 0, or byte
                // 2 followed by a move list.
                out.writeUTF(p[1]);
                out.writeUTF("");
                short[] moves = k + 1 < c.length && c[k + 1] instanceof short[] ? (short[]) c[k + 1] : null;
                out.writeByte(moves == null ? 0 : 2);
                if (moves != null) {
                    // Counted in pairs: {3, 0, 3, 0} gives 2.
                    out.writeShort(moves.length / 2);
                    for (short m : moves)
                        out.writeShort(m);
                }
            }
        }
        // Made through the MIDlet's class loader, so it is the class the running game uses.
        Object event = host.type("unnamed.Event").getDeclaredConstructor().newInstance();
        GameHost.call(event, "loadFrames", new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        return event;
    }
}
