package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

public class ObjectMapTest {
    @Test
    public void keepsEntriesThroughGrowthAndWalksEveryValue() throws Exception {
        ObjectMap map = new ObjectMap();
        for (int i = 0; i < 20; i++)
            map.put(Integer.valueOf(i), "v" + i); // grows past 8 entries
        // Putting a key that is already present replaces its value without adding an entry, so
        // count stays 20.
        map.put(Integer.valueOf(3), "w");
        assertEquals(20, map.count);
        assertTrue(map.containsKey(Integer.valueOf(19)));
        assertFalse(map.containsKey(Integer.valueOf(20)));
        Set<Object> values = new HashSet<>();
        // Twenty distinct values, one of them the replaced "w", show the enumerator reaches each
        // entry once after the growth.
        for (HashEnumerator e = map.elements(); e.hasNext();)
            values.add(e.next());
        assertEquals(20, values.size());
        assertTrue(values.contains("w"));
    }
}
