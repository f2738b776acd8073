package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import org.junit.Test;

/** The fight as SpriteLayer runs it on map 2 (one enemy of each AI kind): combo, skill, kill, loot, level-up, game over. */
public class CombatTest extends HostTest {
    /** The quest giver's skill in slot 0: key 1 casts it for its MP cost and starts the slot's cooldown. */
    @Test
    public void skillCostsMpAndStartsItsCooldown() throws Exception {
        talk();
        host.until(() -> (Byte) GameHost.get(window(), "windowType") == 9);
        confirm();                                                // yes: the skill goes into slot 0
        confirm();
        host.until(() -> ((Vector<?>) GameHost.get(host.type("unnamed.EventEngine"), "activeEvents")).isEmpty());
        short[] skill = (short[]) GameHost.call(host.type("unnamed.DataTable"), "getSkillValues", 1);
        short[] cooldowns = (short[]) GameHost.get(hero(), "skillCooldowns");
        // Slot [1] is MP, entry [2] its current value; a new game starts at 50.
        assertEquals(50, props(hero())[1][2]);
        host.key('1');
        int mp = props(hero())[1][2];
        // skill[3] is the MP cost; up to 2 MP may have come back between the cast and this read.
        assertTrue(mp + " MP", mp >= 50 - skill[3] && mp <= 50 - skill[3] + 2);   // one MP back every 5 ticks
        // skill[2] is the cooldown; it may have counted down by fewer than 10 ticks since the
        // cast.
        assertTrue(cooldowns[0] > skill[2] - 10 && cooldowns[0] <= skill[2]);
        host.key('1');                                          // still cooling down: no second cast
        // MP has not dropped, so no second cost was taken.
        assertTrue(props(hero())[1][2] >= mp);
    }

    /** Fire presses chain the combo; each hit takes the formula's damage (attack*2 - defence, plus 1-10 %,
     * doubled on a critical); the kill gives its experience (levelling up at the table's threshold), its gold and
     * its loot, which the hero picks up. */
    @Test
    public void comboHitsByTheFormulaAndTheKillLevelsUpAndDropsLoot() throws Exception {
        toMapTwo();
        int[][] hero = props(hero());
        int threshold = ((int[]) GameHost.get(host.type("unnamed.GameUtil"), "expTable"))[1];
        // [10][0] is experience and expTable[1] is the amount for level 2.
        hero[10][0] = threshold - 1;                            // experience of a long play: one short of level 2
        hero[0][2] = hero[0][0] = 100000;                       // and a hero the enemies cannot kill in time
        walkToTheMiddle();
        Set<Integer> actions = new HashSet<>();
        int hits = 0, exp = 0, gold = hero[11][0], money = 0, gained = 0, coins = 0, level = 0;
        Object dead = null;
        // Up to 300 presses, until a kill, at least one checked hit and action 17 have all been
        // seen.
        for (int i = 0; i < 300 && (dead == null || hits == 0 || !actions.contains(17)); i++) {
            // Read before the press: the damage is checked against these values.
            int combo = (Short) GameHost.get(hero(), "combo"), attack = hero[2][0] + hero[2][1], lv = hero[12][0];
            Vector<?> enemies = enemies();
            int[] hp = enemies.stream().mapToInt(e -> props(e)[0][2]).toArray();
            host.press(FIRE);
            host.frames(1);
            actions.add(((Byte) GameHost.get(hero(), "actionType")).intValue());
            host.release(FIRE);
            int struck = 0;
            // Only the first kill's experience and gold are summed; kills seen later are ignored.
            boolean first = dead == null;
            Vector<int[]> drops = new Vector<>();
            for (int k = 0; k < hp.length; k++) {
                Object e = enemies.get(k);
                if (props(e)[0][2] < hp[k]) {
                    struck++;
                    if (props(e)[0][2] > 0)                     // a kill's damage is cut at 0 HP
                        drops.add(new int[] {hp[k] - props(e)[0][2], props(e)[3][0] + props(e)[3][1]});
                }
                if (first && (Boolean) GameHost.get(e, "dead")) {
                    dead = e;
                    gained += props(e)[10][0];
                    coins += props(e)[11][0];
                }
            }
            if (first && dead != null) {                        // read once the kill is seen: it is given first
                exp = hero[10][0];
                money = hero[11][0];
                level = hero[12][0];
            }
            int after = (Short) GameHost.get(hero(), "combo");  // one more for each enemy hit
            // A hit is checked only when the combo rose by exactly the number struck, stayed in
            // one tier of ten (so the bonus read below is the one used) and no level-up changed
            // the attack.
            if (struck > 0 && after == combo + struck && (combo + 1) / 10 == after / 10 && lv == hero[12][0])
                for (int[] drop : drops) {
                    // Bonus row by combo tier, capped at 3: a combo of 25 uses row 2, 47 uses row
                    // 3.
                    int bonus = ((short[][]) GameHost.get(hero(), "comboBonus"))[Math.min(after / 10, 3)][0];
                    assertTrue(drop[0] + " damage", byFormula(drop[0], attack + bonus, drop[1]));
                    hits++;
                }
        }
        assertTrue(hits + " hits", hits > 0);
        assertTrue(actions.toString(), actions.containsAll(Arrays.asList(14, 17)));    // the 1st and 2nd hit facing down
        assertNotNull("no enemy died", dead);
        assertEquals(2, level);
        // The level-up subtracts the threshold and keeps the rest: with a threshold of 100 and 30
        // gained, 99 + 30 - 100 = 29.
        assertEquals(threshold - 1 + gained - threshold, exp);  // not doubled: the reward flag is unpaid
        assertEquals(gold + coins, money);
        // The dead enemy's loot list; its last entry is the item waited for in effectIds.
        int[] loot = (int[]) GameHost.call(host.type("unnamed.DataTable"), "getPropertyValues", (Integer) GameHost.get(dead, "delay"), 3);
        host.until(() -> ((Vector<?>) GameHost.get(hero(), "effectIds")).contains(loot[loot.length - 1]));   // in the bag
    }

    /** Beaten to zero HP with billing on: the revive purchase is offered, the stand-in answers unpaid, the game-over
     * screen stays, and a key leads back to the title. */
    @Test
    public void zeroHpLeadsToGameOverAndBackToTheTitle() throws Exception {
        toMapTwo();
        walkToTheMiddle();
        // Up to 40 s of real time for the enemies to bring the hero to 0 HP.
        for (int i = 0; i < 400 && props(hero())[0][2] > 0; i++)
            Thread.sleep(100);
        // The Dialog is the revive purchase offer; state 20 is the game-over scene.
        host.until(() -> host.current().getClass().getSimpleName().equals("Dialog"));
        assertEquals(20, state());
        host.press(FIRE);                                       // the stand-in answers unpaid
        host.release(FIRE);
        host.until(() -> host.current() == host.canvas());
        host.frames(5);
        // Still 20 after the unpaid answer: no revive happened.
        assertEquals(20, state());
        host.key(FIRE);
        host.until(() -> GameHost.get(host.canvas(), "currentScreen") == GameHost.get(host.canvas(), "titleScreen"));
    }

    /** Each AI kind of map 2 is created by its sprite type and acts (moves or changes action) for 200 frames
     * around the hero, and nothing is thrown. */
    @Test
    public void everyEnemyKindActsNearTheHero() throws Exception {
        toMapTwo();
        props(hero())[0][2] = props(hero())[0][0] = 100000;     // a hero the enemies cannot kill in time
        walkToTheMiddle();
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Output is captured so that exceptions the game's threads print can be checked; the
        // finally block puts the streams back even when a frame wait fails.
        System.setOut(new PrintStream(log, true));
        System.setErr(System.out);
        Set<String> seen = new HashSet<>();
        try {
            for (int i = 0; i < 20; i++) {
                host.frames(10);
                for (Object e : enemies())
                    seen.add(e.getClass().getSimpleName() + " " + GameHost.get(e, "actionType") + " "
                            + GameHost.get(GameHost.get(e, "sprite"), "pivotX") + " " + GameHost.get(GameHost.get(e, "sprite"), "pivotY"));
            }
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        for (String kind : "Chaser ChaserEnemy ChaserEnemy2 SentryEnemy Wanderer PathChaser Walker Monster Monster2".split(" "))
            assertTrue(kind, seen.stream().filter(s -> s.startsWith(kind + " ")).count() > 1);
        for (String line : log.toString().split("\n"))
            assertTrue(line, !line.matches(".*(Exception|Error)\\b.*") || line.contains("Midi") || line.contains("SourceDataLine"));
    }

    /** A walking Walker given a new plan turns to the side it now walks (plan 2 left, facing 1; plan 3 right,
     * facing 0), though it already walks the other way. */
    @Test
    public void aWalkerTurnsToTheSideItWalks() throws Exception {
        toMapTwo();
        Object walker = enemies().stream().filter(e -> e.getClass().getSimpleName().equals("Walker")).findFirst().get();
        for (int plan = 2; plan <= 3; plan++) {
            // A large burstLeft keeps the plan from ending during the three frames.
            GameHost.set(walker, "burstLeft", 100);
            GameHost.set(walker, "plan", plan);
            // Facing plan - 2 is the opposite of the one expected: plan 2 is given facing 0, plan
            // 3 facing 1.
            GameHost.call(walker, "setAction", (byte) 4, (byte) (plan - 2));    // walking the other way
            host.frames(3);
            assertEquals(4, ((Byte) GameHost.get(walker, "actionType")).intValue());
            // 3 - plan: plan 2 expects facing 1, plan 3 expects facing 0.
            assertEquals(3 - plan, ((Byte) GameHost.get(walker, "facing")).intValue());
        }
    }

    /** A poison slot on the hero (as an enemy's skill leaves it) that ticks his HP to zero ends the game as a blow
     * does: the game-over scene, not a kill of the hero. */
    @Test
    public void poisonToZeroHpIsGameOver() throws Exception {
        // 5 HP against 10 a tick, so the first tick reaches zero.
        props(hero())[0][2] = 5;
        ((short[][]) GameHost.get(hero(), "effectSlots"))[0] = new short[] {11, 1, 10, 1, 3};   // 10 HP a tick
        host.until(() -> state() == 20);
        // Not marked dead: the game over comes from the scene, not from a kill.
        assertEquals(false, GameHost.get(hero(), "dead"));
    }

    /** Buff 1 made a flat reflect of 30 (stat 4 = 10030), the other enemies held by it: the chaser, which only shoots,
     * loses nothing to the hero's reflect slot; then the hero's blow on the slotted chaser, reflected to zero HP,
     * gives the game-over scene. */
    @Test
    public void reflectAnswersLandedBlowsAndCanEndTheGame() throws Exception {
        toMapTwo();
        ((short[]) GameHost.call(host.type("unnamed.DataTable"), "getBuffValues", 1))[4] = 10030;
        Object chaser = GameHost.call(host.type("unnamed.SpriteLayer"), "findSprite", 11);
        for (Object e : enemies())
            if (e != chaser)
                ((short[][]) GameHost.get(e, "itemSlots"))[0] = new short[] {-100, 1, 30000};   // held in place
        int[][] hero = props(hero());
        hero[0][2] = hero[0][0] = 100000;
        ((short[][]) GameHost.get(hero(), "skillSlots"))[0] = new short[] {-100, 1, 30000, -1};
        walkToTheMiddle();
        // 48 px to the hero's left, inside the chaser's range.
        GameHost.call(chaser, "setX", hero("pivotX") - 48, false);   // in its range (it hops at random till then)
        GameHost.call(chaser, "setY", hero("pivotY"), false);
        host.until(() -> hero[0][2] < 100000 || props(chaser)[0][2] < props(chaser)[0][0]);   // it shot
        // A shot is not a blow, so the hero's reflect slot takes nothing from the chaser.
        assertEquals(props(chaser)[0][0], props(chaser)[0][2]);
        ((short[][]) GameHost.get(chaser, "itemSlots"))[0] = new short[] {-100, 1, 30000};
        ((short[][]) GameHost.get(chaser, "skillSlots"))[0] = new short[] {11, 1, 30000, -1};
        host.frames(40);                                        // its last bullets are gone
        GameHost.call(chaser, "setX", hero("pivotX"), false);
        GameHost.call(chaser, "setY", hero("pivotY"), false);
        // At 1 HP any reflected damage brings the hero to zero.
        hero[0][2] = 1;
        for (int i = 0; i < 20 && props(chaser)[0][2] == props(chaser)[0][0]; i++) {
            host.press(FIRE);
            host.frames(1);
            host.release(FIRE);
        }
        assertTrue("no blow landed", props(chaser)[0][2] < props(chaser)[0][0]);
        host.until(() -> state() == 20);
    }

    private static boolean byFormula(int drop, int attack, int defence) {
        int damage = attack * 2 - defence;                      // formula 0 of property.bin: \1*2-\4
        // The plain hit and the critical; the percent is added with integer division: 36 at 10 %
        // gives 39, doubled 72 gives 79.
        for (int base : new int[] {damage, damage * 2})
            for (int percent = 1; percent <= 10; percent++)
                if (drop == base + base * percent / 100)
                    return true;
        return false;
    }

    /** Up from the spawn into the portal at map 1's tile (9,2), to map 2's spawn (64,64). */
    private void toMapTwo() throws Exception {
        walk(UP, () -> "2".equals(GameHost.get(GameHost.get(host.type("unnamed.Resources"), "instance"), "mapName")));
        host.until(() -> hero("pivotX") == 64 && hero("pivotY") == 64);
    }

    /** To the middle of map 2, where the enemies gather round the hero (unless they beat him on the way). */
    private void walkToTheMiddle() throws Exception {
        // Each leg also stops once the hero is at 0 HP, so a beaten hero does not keep the walk
        // going.
        walk(RIGHT, () -> hero("pivotX") >= 240 || props(hero())[0][2] <= 0);
        walk(DOWN, () -> hero("pivotY") >= 192 || props(hero())[0][2] <= 0);
    }

    private Vector<?> enemies() throws Exception {
        // A copy, so removing the hero leaves the game's own sprite list untouched.
        Vector<?> all = (Vector<?>) ((Vector<?>) GameHost.get(host.type("unnamed.SpriteLayer"), "sprites")).clone();
        all.remove(hero());
        return all;
    }

    private static int[][] props(Object actor) {
        try {
            // Reflection errors become unchecked, so props can be used inside lambdas and streams.
            return (int[][]) GameHost.get(actor, "propertyTable");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
