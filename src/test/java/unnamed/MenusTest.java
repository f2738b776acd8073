package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The menu screens that Game draws (equipment, sets, bag, skills, spirit tree, refining), each opened from the map,
 * used once and closed with the keys. Items come from the shop and from the quest giver's reward.
 */
public class MenusTest extends HostTest {
    /** Takes the quest from the giver and hands it in with a second talk; the reward: items 153, 154, 0, 180 and
     * 300 gold. */
    private void questReward() throws Exception {
        talk();
        // Window type 9 is the yes/no window that follows the giver's offer.
        host.until(() -> (Byte) GameHost.get(window(), "windowType") == 9);
        confirm();                                                      // yes
        // State 2 follows the yes; the thanks message comes after it.
        host.until(() -> questState() == 2);
        assertEquals("多谢！这个技能送给你，战斗中按1键施放。", message());
        keys(FIRE);
        assertEquals("干得好！精灵树已经为你开启。", message());
    }

    /** Walks to the shopkeeper and buys the items in the given shop cells (ascending), then leaves the shop. */
    private void buy(int... cells) throws Exception {
        walk(DOWN, () -> hero("pivotY") >= 240);
        walk(RIGHT, () -> hero("pivotX") >= 232);
        walk(UP, () -> hero("pivotY") <= 152);
        keys(FIRE);
        assertEquals("欢迎光临本店！", message());
        host.until(() -> state() == 14);
        // at carries the cursor position from one buy to the next, so cells must ascend. A smaller
        // cell gets no moves and buys at the current cell.
        int at = 0;
        for (int cell : cells) {
            for (; at < cell; at++)
                keys(RIGHT);
            keys(FIRE, FIRE);
            assertEquals("购买成功！", message());
        }
        keys(SOFT2);
    }

    private Object gameState() throws Exception {
        return GameHost.get(host.canvas(), "gameState");
    }

    private int[] slots() throws Exception {
        return (int[]) GameHost.get(hero(), "slots");
    }

    /** Equipment (state 1): a piece is worn from the picker (2, 3) and taken off by confirming an empty cell; three
     * pieces of one set add its bonus, shown in state 16, and taking one off removes it. */
    @Test
    public void equipmentWearsPiecesAndASet() throws Exception {
        questReward();
        buy(0, 1, 2);
        keys(SOFT2);
        assertEquals(1, state());
        keys(FIRE, FIRE);
        assertEquals(2, state());
        keys(FIRE);
        assertEquals(3, state());
        keys(FIRE);
        assertEquals(1, state());
        assertEquals(1, slots()[0]);
        // Wearing the piece takes it out of the bag, so item 1's count falls to 0.
        assertEquals(0, count(1));
        keys(RIGHT, FIRE, FIRE, FIRE, LEFT, DOWN, FIRE, FIRE, FIRE); // slot 1, then slot 2
        assertEquals(11, slots()[1]);
        assertEquals(21, slots()[2]);
        // Slot 3 reads 0 with the full set worn and -1 once a piece is off.
        assertEquals(0, slots()[3]);
        keys(RIGHT, FIRE);
        assertEquals(16, state());
        keys(FIRE, UP, LEFT, FIRE, FIRE); // back to 1, slot 0, its (now empty) list, confirm the empty cell
        assertEquals(2, state());
        // Taking the piece off empties slot 0 (-1) and returns item 1 to the bag.
        assertEquals(-1, slots()[0]);
        assertEquals(-1, slots()[3]);
        assertEquals(1, count(1));
        keys(SOFT2, SOFT2, SOFT2);
        assertEquals(0, state());
    }

    /** Bag (states 10, 11): an item of category 1 is sold for a quarter of its price; category 3 cannot be sold. */
    @Test
    public void bagSellsAnItem() throws Exception {
        buy(1, 3);
        keys(SOFT2, RIGHT);
        assertEquals(10, state());
        keys(FIRE, DOWN, FIRE);
        assertEquals(11, state());
        keys(FIRE, FIRE); // sell prompt, sell
        assertEquals(20, prop(11));
        assertEquals(0, count(11));
        keys(SOFT2, DOWN, DOWN, FIRE, FIRE); // category 3, its list, confirm: no sell prompt
        assertEquals(11, state());
        // confirmState 0 shows that no sell prompt opened for the category 3 item.
        assertEquals(0, ((Number) GameHost.get(gameState(), "confirmState")).intValue());
        keys(SOFT2, SOFT2, SOFT2);
        assertEquals(0, state());
        // The item that could not be sold is still in the bag.
        assertEquals(1, count(31));
    }

    /** Skills (state 12): upgrading without item 153 is refused, with it the skill is learnt and bound to quick slot 0. */
    @Test
    public void skillTreeLearnsAndBindsASkill() throws Exception {
        keys(SOFT2, RIGHT, RIGHT);
        assertEquals(12, state());
        // Item 153 is not yet in the bag, so the upgrade is refused.
        keys(FIRE, FIRE, FIRE); // tree cursor on cell 12, action menu, upgrade
        assertEquals("福音不足。", message());
        keys(SOFT2, SOFT2, SOFT2);
        questReward();
        keys(SOFT2, RIGHT, RIGHT, FIRE, FIRE, FIRE);
        assertEquals("升级成功！", message());
        // Skill 21 fills the tree's first learnt slot, and item 153 is used up.
        assertEquals(21, ((short[]) GameHost.get(gameState(), "skillTreeIds"))[0]);
        assertEquals(0, count(153));
        keys(FIRE, DOWN, FIRE, FIRE); // action menu, bind, slot 0
        assertEquals(21, ((short[]) GameHost.get(hero(), "skillIds"))[0]);
        keys(SOFT2, SOFT2, SOFT2);
        assertEquals(0, state());
    }

    /** Spirit tree (state 13): closed before story variable 0 reaches 15; then item 154 raises a spirit cell, at the
     * cost of its current level (here 1), not of the next (set to 0). */
    @Test
    public void spiritTreeOpensAtStory15AndUpgrades() throws Exception {
        keys(SOFT2, RIGHT, RIGHT, RIGHT);
        assertEquals(13, state());
        keys(FIRE);
        assertEquals("精灵树尚未开启。", message());
        keys(SOFT2);
        questReward();
        int hp = prop(0);
        ((short[]) GameHost.call(host.type("unnamed.DataTable"), "getSpiritValues", 31))[12] = 0;
        keys(SOFT2, RIGHT, RIGHT, RIGHT, FIRE, FIRE, FIRE); // tree cursor on cell 1, action menu, upgrade
        assertEquals("升级成功！", message());
        assertEquals(31, ((short[]) GameHost.get(gameState(), "spiritTreeIds"))[0]);
        assertEquals(0, count(154));
        // The upgrade adds 20 to property 0.
        assertEquals(hp + 20, prop(0));
        keys(SOFT2, SOFT2);
        assertEquals(0, state());
    }

    /** Refining (state 5): refining with no item is refused; a weapon, its material and the charm (item 0) give the
     * refined weapon for sure, and all three are used up. */
    @Test
    public void refiningWithTheCharmGivesTheRefinedWeapon() throws Exception {
        questReward();
        buy(0);
        keys(SOFT2, RIGHT, RIGHT, RIGHT, RIGHT);
        assertEquals(5, state());
        // Field 3 refines. With no equipment placed, it is refused.
        keys(FIRE, DOWN, DOWN, FIRE); // form, field 3 (refine)
        assertEquals("请先放入要精炼的装备。", message());
        keys(UP, FIRE, FIRE, UP, FIRE, FIRE); // pick the weapon (field 1), the charm (field 0)
        keys(DOWN, RIGHT, FIRE, RIGHT, FIRE, LEFT, DOWN, FIRE); // the material (field 2, second cell), refine
        assertEquals("精炼成功！", message());
        // Item 2 is the refined weapon; the weapon (1), the charm (0) and the material (180) are
        // all gone.
        assertEquals(1, count(2));
        assertEquals(0, count(1) + count(0) + count(180));
        keys(SOFT2, SOFT2);
        assertEquals(0, state());
    }
}
