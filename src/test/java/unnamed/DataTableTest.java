/*
 * Checks the DataTable lookups against the shipped property, item and magic files. The tables are
 * static, so the files loaded once before the class are what every test reads. The count of item
 * 153 that itemCountStopsAtZero changes stays for tests run after it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class DataTableTest {
    @BeforeClass
    public static void loadShippedFiles() throws Exception {
        GameHost.loader(); // a device for GameUtil's font
        DataTable table = new DataTable();
        table.loadProperties("/engine/systemdata/property.bin");
        table.loadItems("/engine/systemdata/item.bin");
        table.loadAttributes("/engine/systemdata/magic.bin");
    }

    @Test
    public void shippedFilesAnswerCombatAndMenuLookups() {
        // combat: stats, loot, damage formula 0 (attack 20, defence 4 -> 36), experience per level
        assertEquals(18, DataTable.getPropertyValues(0, 1).length);
        int[] loot = DataTable.getPropertyValues(2, 3);
        assertNotNull(DataTable.getItemName(loot[loot.length - 1]));
        // Index 1 of the array is the attack and index 4 the defence, so 20 * 2 - 4 gives 36.
        assertEquals(36, GameUtil.evalExpression(DataTable.getString(0), new int[] {0, 20, 10, 12, 4}));
        for (int level = 0; level < 255; level++)
            assertTrue(GameUtil.expTable[level] > 0 && DataTable.getLevelUpGains(level).length == 12);
        // menus: an item of each type, the tree points, a skill and a spirit cell with their next level, a buff
        boolean[] types = new boolean[5];
        // Item ids 0 to 255 are scanned, and any with a name marks its type, which is stat [12] of
        // its first list. Types 0 to 3 must each appear.
        for (int id = 0; id < 256; id++)
            if (DataTable.getItemName(id) != null)
                types[DataTable.getItemValues(id, 1)[12]] = true;
        assertTrue(types[0] && types[1] && types[2] && types[3]);
        assertNull(DataTable.getItemValues(1, 2));              // the item's second and third lists are empty
        assertNull(DataTable.getItemValues(1, 3));
        assertNotNull(DataTable.getItemName(153));
        assertNotNull(DataTable.getItemName(154));
        // Follows the next-level id in stat [14] of skill 1, and of spirit cell 1 on the next
        // line, and checks a stat of the record it names.
        assertEquals(1, DataTable.getSkillValues(DataTable.getSkillValues(1)[14])[8]);
        assertEquals(1, DataTable.getSpiritValues(DataTable.getSpiritValues(1)[14])[10]);
        assertEquals(1, DataTable.getBuffKind(DataTable.getSkillValues(2)[7]));
    }

    @Test
    public void itemCountStopsAtZero() {
        DataTable.setItemCount(153, 3, true);
        DataTable.setItemCount(153, -5, true);
        assertEquals(0, DataTable.getItemCount(153));
    }

    @Test
    public void missingFileKeepsEarlierTables() {
        DataTable table = new DataTable();
        // The load methods declare no checked exception, so a missing path must be handled inside
        // them and must not clear the tables loaded before.
        table.loadProperties("/engine/systemdata/none.bin");
        table.loadItems("/engine/systemdata/none.bin");
        table.loadAttributes("/engine/systemdata/none.bin");
        assertNotNull(DataTable.getPropertyValues(4, 1));
        assertEquals("木剑", DataTable.getItemName(1));
        assertNotNull(DataTable.getSpiritDescription(1));
    }
}
