package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** The start as the host runs it: sound prompt, logos and title; a save loaded back from the title; purchases. */
public class StartTest extends HostTest {
    public StartTest() {
        super(false);
    }

    /** The sound prompt waits for a key; then each of the three logos is shown in turn, then the title. */
    @Test
    public void titleAfterSoundPromptAndLogos() throws Exception {
        host.frames(10);
        // Screen state 5 is the sound prompt, which waits for a key.
        assertEquals(5, canvasInt("screenState"));
        host.key(SOFT1);
        Set<Integer> logos = new TreeSet<>();
        // Records the logo index while screenState is 0, and stops at the first other state once a
        // logo has been seen.
        host.until(() -> {
            if (canvasInt("screenState") == 0)
                logos.add(canvasInt("logoIndex"));
            return canvasInt("screenState") != 0 && !logos.isEmpty();
        });
        // The TreeSet sorts the indices, so this checks that every logo showed, not the order they
        // showed in.
        assertEquals("[0, 1, 2]", logos.toString());
        host.until(() -> screen("titleScreen"));
    }

    /** Slot 0, saved from the system menu after a purchase, loads back from the title's Load: the map, the hero's
     * place and the bag as saved, not as they were when the player quit (the item sold, a walk); the loaded map
     * answers each layer type with that layer. A copy of the save cut short after 8 bytes, in slot 1, fails to
     * load. */
    @Test
    public void saveLoadsBackMapPositionAndItems() throws Exception {
        host.newGame();
        walk(RIGHT, () -> hero("pivotX") >= 228);
        walk(UP, () -> hero("pivotY") <= 156);
        keys(FIRE);                                   // the shopkeeper's greeting, then the shop (state 14)
        assertEquals(14, state());
        keys(FIRE, FIRE);                             // buy an item, close the shop
        keys(SOFT2);
        assertEquals(0, state());
        // The saved position, compared after loading.
        int x = hero("pivotX"), y = hero("pivotY");
        assertEquals(1, count(1));
        // The menu cursor starts at entry 4, and DOWN wraps to entry 0 (save).
        keys(SOFT1, DOWN, FIRE);                      // system menu, cursor from entry 4 to 0: save
        assertEquals(8, state());
        keys(FIRE);                                   // slot 0
        keys(SOFT2, SOFT2);                           // back to the map
        // The item is sold and the hero moved after saving, so the load has to bring both back.
        keys(SOFT2, RIGHT);                           // the bag: sell the item, walk off
        keys(FIRE, FIRE);
        keys(FIRE);
        keys(FIRE);
        keys(SOFT2, SOFT2, SOFT2);
        assertEquals(0, count(1));
        walk(DOWN, () -> hero("pivotY") >= 200);
        keys(SOFT1, UP, FIRE);                        // system menu entry 3: to the title
        host.until(() -> screen("titleScreen"));
        RecordStore store = RecordStore.openRecordStore("record", false);
        // Record 2 (slot 1) gets only the first 8 bytes of record 1 (slot 0); record ids are the
        // slot number plus one.
        store.setRecord(2, store.getRecord(1), 0, 8);
        store.closeRecordStore();
        // The truncated save is refused with false rather than loaded.
        assertEquals(false, GameHost.call(GameHost.get(host.canvas(), "gameState"), "loadSlot", 1));
        keys(RIGHT, FIRE, FIRE);                      // Load, slot 0
        host.until(() -> screen("gameState"));
        // A few frames let the loaded map settle before it is read.
        host.frames(5);
        assertEquals("1", GameHost.get(GameHost.get(host.type("unnamed.Resources"), "instance"), "mapName"));
        assertEquals(x, hero("pivotX"));
        assertEquals(y, hero("pivotY"));
        assertEquals(1, count(1));
        Object map = GameHost.get(host.type("unnamed.Resources"), "instance");
        assertEquals("unnamed.ItemLayer", GameHost.call(map, "getLayerByType", (byte) 2).getClass().getName());
        assertEquals("unnamed.SpriteLayer", GameHost.call(map, "getLayerByType", (byte) 3).getClass().getName());
    }

    /** The purchase menu (system menu entry 4, open once the quest is taken): double experience answered unpaid
     * leaves its flag unset; answered paid (a test's own setting) sets it. */
    @Test
    public void purchaseMenuUnpaidLeavesRewardUnsetPaidSetsIt() throws Exception {
        host.newGame();
        walk(LEFT, () -> hero("pivotX") <= 108);
        walk(UP, () -> hero("pivotY") <= 156);
        keys(FIRE);                                   // the quest giver: greeting, "yes", thanks
        keys(SOFT1, FIRE);
        assertEquals(21, state());
        for (boolean paid : new boolean[] {false, true}) {
            // answerPaid decides how the Dialog answers, paid or unpaid.
            GameHost.set(host.type("unnamed.Dialog"), "answerPaid", paid);
            host.press(FIRE);                         // entry 0: double experience
            // Fire is held until the display switches from the canvas to the Dialog.
            host.until(() -> host.current() != host.canvas());
            host.release(FIRE);
            assertEquals("unnamed.Dialog", host.current().getClass().getName());
            host.press(FIRE);
            host.release(FIRE);
            assertEquals(host.canvas(), host.current());
            // rewardFlags[0] and systemIntValues[11] both follow the answer.
            assertEquals(paid ? 1 : 0, rewardFlags()[0]);
            assertEquals(paid ? 1 : 0, ((int[]) GameHost.get(host.type("unnamed.EventEngine"), "systemIntValues"))[11]);
            keys(SOFT2, SOFT1, FIRE);                 // the game reopens the system menu; back to the purchase menu
        }
    }

    /** Leaving map 61 at story stage 16 asks to activate the game: unpaid keeps the hero on the map (gate closed),
     * paid sets the reward flag and the next step through the portal leaves. Map and stage are set, as after a
     * long play. */
    @Test
    public void activationGateStaysClosedUnpaidOpensPaid() throws Exception {
        host.newGame();
        // The map and story stage are set directly, so the gate can be reached without playing
        // that far.
        GameHost.set(host.type("unnamed.Resources"), "lastMapName", "61");
        ((int[]) GameHost.get(host.type("unnamed.EventEngine"), "systemIntValues"))[0] = 16;
        for (boolean paid : new boolean[] {false, true}) {
            GameHost.set(host.type("unnamed.Dialog"), "answerPaid", paid);
            walk(UP, () -> host.current() != host.canvas());   // into the portal
            assertEquals("unnamed.Dialog", host.current().getClass().getName());
            host.press(FIRE);
            host.release(FIRE);
            assertEquals(paid ? 1 : 0, rewardFlags()[5]);
            assertEquals("61", GameHost.get(host.type("unnamed.Resources"), "lastMapName"));
            keys(SOFT2);
            // Stepping back off the portal lets the next pass walk into it again.
            walk(DOWN, () -> hero("pivotY") >= 80);
        }
        // Once paid, walking up through the portal leads to map 2.
        walk(UP, () -> "2".equals(GameHost.get(host.type("unnamed.Resources"), "lastMapName")));
    }

    private int canvasInt(String field) throws Exception {
        return ((Number) GameHost.get(host.canvas(), field)).intValue();
    }

    private boolean screen(String name) throws Exception {
        return GameHost.get(host.canvas(), "currentScreen") == GameHost.get(host.canvas(), name) && canvasInt("screenState") == 3;
    }

    private byte[] rewardFlags() throws Exception {
        return (byte[]) GameHost.get(host.type("unnamed.PurchaseMenu"), "rewardFlags");
    }

    /** Presses the keys one after another, then closes each message shown until no event runs. */
    @Override
    void keys(int... codes) throws Exception {
        for (int code : codes) {
            host.key(code);
            // This override waits three frames per key, not two, then clears every message that
            // follows.
            host.frames(3);
        }
        // The box and the event list are fetched once, and the same objects are polled each time.
        Object box = GameHost.get(GameHost.get(host.type("unnamed.EventEngine"), "INSTANCE"), "messageWindow");
        Vector<?> active = (Vector<?>) GameHost.get(host.type("unnamed.EventEngine"), "activeEvents");
        host.until(() -> {
            // Fire is pressed only while a box is open, so no stray key reaches the map.
            if ((Boolean) GameHost.get(box, "enabled"))
                host.key(FIRE);
            host.frames(3);
            return active.isEmpty() && !(Boolean) GameHost.get(box, "enabled");
        });
    }
}
