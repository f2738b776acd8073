/*
 * Loads fixed game data from binary resources through a DataInputStream and keeps it in static
 * Hashtables keyed by Integer, which the static getters then read. loadProperties fills the
 * property, level-up and string tables, loadItems fills the item table, and loadAttributes fills
 * the skill, buff and spirit tables. A loader must run before the getters for its tables. Item
 * counts are the only table values changed after loading: setItemCount, resetItemCounts and
 * loadItemCounts write them, and saveItemCounts writes them out together with the two shop arrays
 * held in Game.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class DataTable {
    private static Hashtable propertyTable;
    private static Hashtable levelUpTable;
    private static Hashtable stringTable;
    private static Hashtable itemTable;
    private static Hashtable skillTable;
    private static Hashtable buffTable;
    private static Hashtable spiritTable;
    /**
     * Each loader reassigns this to a stream over its own resource and reads only through it until
     * it closes it.
     */
    private static DataInputStream reader;
    private static Class ownerClass;

    public final void loadProperties(final String filename) {
        // A missing resource only prints a message and returns, before any table is cleared, so
        // the old data stays.
        final InputStream in = getClass().getResourceAsStream(filename);
        if (in == null) {
            System.out.println("\u7f3a\u5c11\u5c5e\u6027\u6587\u4ef6\uff01");
            return;
        }
        DataTable.reader = new DataInputStream(in);
        // Cleared before reading, so a read failure below leaves these tables holding only the
        // records read so far.
        levelUpTable.clear();
        propertyTable.clear();
        // Declared outside the try so the catch can print how far the current loop got.
        int i = 0;
        try {
            // The count is a signed byte, so there are at most 127 records; a count of zero or
            // below skips the loop.
            final byte propertyCount = DataTable.reader.readByte();
            System.out.println("loadProperty Count:" + propertyCount);
            for (i = 0; i < propertyCount; ++i) {
                // Each record starts with a UTF marker; a record marked skip has nothing more in
                // the stream and adds no entry, though it still uses one of the counted slots.
                if (!DataTable.reader.readUTF().equals("skip")) {
                    final short id = DataTable.reader.readShort();
                    final String name = DataTable.reader.readUTF();
                    // Each of the three lists is a signed byte length followed by that many ints;
                    // length 0 leaves the list null rather than empty, and a negative length
                    // throws into the catch.
                    short len = DataTable.reader.readByte();
                    int[] values1 = null;
                    if (len != 0) {
                        values1 = new int[len];
                        for (int k = 0; k < len; ++k) {
                            values1[k] = DataTable.reader.readInt();
                        }
                    }
                    len = DataTable.reader.readByte();
                    int[] values2 = null;
                    if (len != 0) {
                        values2 = new int[len];
                        for (int k = 0; k < len; ++k) {
                            values2[k] = DataTable.reader.readInt();
                        }
                    }
                    len = DataTable.reader.readByte();
                    int[] values3 = null;
                    if (len != 0) {
                        values3 = new int[len];
                        for (int k = 0; k < len; ++k) {
                            values3[k] = DataTable.reader.readInt();
                        }
                    }
                    // A repeated id replaces the earlier record.
                    propertyTable.put(new Integer(id), new PropertyInfo(this, name, values1, values2, values3));
                }
            }
            // Exactly 255 records of 12 ints always follow, keyed 0..254. The 11th int also goes
            // into GameUtil.expTable, which needs at least 255 slots.
            for (i = 0; i < 255; ++i) {
                int[] values = new int[12];
                for (int k = 0; k < 12; ++k) {
                    values[k] = DataTable.reader.readInt();
                    if (k == 10) {
                        GameUtil.expTable[i] = values[k];
                    }
                }
                levelUpTable.put(new Integer(i), new PaletteEntry(this, values));
            }
            // Cleared only once properties and level-up gains are read, so an earlier failure keeps the
            // old strings.
            stringTable.clear();
            // String keys are signed bytes, so they range from -128 to 127.
            final byte count = DataTable.reader.readByte();
            for (i = 0; i < count; ++i) {
                final byte key = DataTable.reader.readByte();
                final String name = DataTable.reader.readUTF();
                stringTable.put(new Integer(key), new String(name));
            }
            DataTable.reader.close();
            in.close();
        }
        catch (Exception e) {
            System.out.println("loadProperty:" + e + " index=" + i);
        }
    }

    /**
     * Returns the 12 gains array held in the table, so changes to it change the table; returns
     * null for a level outside the loaded keys 0 to 254.
     */
    public static int[] getLevelUpGains(final int level) {
        if (!levelUpTable.containsKey(new Integer(level))) {
            return null;
        }
        return ((PaletteEntry)levelUpTable.get(new Integer(level))).values;
    }

    /**
     * Type 1, 2 or 3 picks the record's first, second or third list, and any other type returns
     * null. An id that was not loaded throws NullPointerException. A list read with length 0 comes
     * back null.
     */
    public static int[] getPropertyValues(final int id, final int type) {
        switch (type) {
            case 1: {
                return ((PropertyInfo)propertyTable.get(new Integer(id))).values1;
            }
            case 2: {
                return ((PropertyInfo)propertyTable.get(new Integer(id))).values2;
            }
            case 3: {
                return ((PropertyInfo)propertyTable.get(new Integer(id))).values3;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Returns null for a key that was not loaded.
     */
    public static String getString(final int id) {
        return (String)stringTable.get(new Integer(id));
    }

    public final void loadItems(final String filename) {
        final InputStream in = getClass().getResourceAsStream(filename);
        if (in == null) {
            System.out.println("\u7f3a\u5c11\u7269\u54c1\u6587\u4ef6\uff01");
            return;
        }
        DataTable.reader = new DataInputStream(in);
        itemTable.clear();
        int i = 0;
        try {
            // Unlike properties, items use an int count, an unsigned byte id from 0 to 255, and
            // lists of shorts with short lengths.
            final int count = DataTable.reader.readInt();
            System.out.println("loadItem Count:" + count);
            for (i = 0; i < count; ++i) {
                final String marker = DataTable.reader.readUTF();
                if (!marker.equals("skip")) {
                    final int id = DataTable.reader.readUnsignedByte();
                    final String name = DataTable.reader.readUTF();
                    final String desc = DataTable.reader.readUTF();
                    // Length 0 leaves the list null; a negative length throws into the catch,
                    // keeping the items read so far.
                    short len = DataTable.reader.readShort();
                    short[] values1 = null;
                    if (len != 0) {
                        values1 = new short[len];
                        for (int k = 0; k < len; ++k) {
                            values1[k] = DataTable.reader.readShort();
                        }
                    }
                    len = DataTable.reader.readShort();
                    short[] values2 = null;
                    if (len != 0) {
                        values2 = new short[len];
                        for (int k = 0; k < len; ++k) {
                            values2[k] = DataTable.reader.readShort();
                        }
                    }
                    len = DataTable.reader.readShort();
                    short[] values3 = null;
                    if (len != 0) {
                        values3 = new short[len];
                        for (int k = 0; k < len; ++k) {
                            values3[k] = DataTable.reader.readShort();
                        }
                    }
                    // The id is passed into the record as well as used as the key, and
                    // saveItemCounts writes that stored id back out.
                    itemTable.put(new Integer(id), new FrameDef(this, name, desc, id, values1, values2, values3));
                }
            }
            DataTable.reader.close();
            in.close();
        }
        catch (Exception e) {
            System.out.println("loadItem:" + e + " index=" + i);
        }
    }

    /**
     * List 2 or 3 selects that list; every other value, 1 included, returns the first list. An id
     * that was not loaded throws NullPointerException.
     */
    public static short[] getItemValues(final int id, final int list) {
        switch (list) {
            case 2: {
                return ((FrameDef)itemTable.get(new Integer(id))).values2;
            }
            case 3: {
                return ((FrameDef)itemTable.get(new Integer(id))).values3;
            }
            default: {
                return ((FrameDef)itemTable.get(new Integer(id))).values1;
            }
        }
    }

    /**
     * Returns null for an id that is not in the table.
     */
    public static String getItemName(final int id) {
        if (!itemTable.containsKey(new Integer(id))) {
            return null;
        }
        return ((FrameDef)itemTable.get(new Integer(id))).name;
    }

    public static String getItemDescription(final int id) {
        if (!itemTable.containsKey(new Integer(id))) {
            return null;
        }
        return ((FrameDef)itemTable.get(new Integer(id))).description;
    }

    /**
     * The count is clamped at 0 after either add or set. An unknown id throws
     * NullPointerException.
     */
    public static void setItemCount(final int id, final int count, final boolean add) {
        System.out.println("pindex===" + id);
        if (add) {
            final FrameDef item = (FrameDef)itemTable.get(new Integer(id));
            // Example: a count of 3 plus an added -5 gives -2, which the check below raises to 0.
            item.count += count;
        }
        else {
            ((FrameDef)itemTable.get(new Integer(id))).count = count;
        }
        if (((FrameDef)itemTable.get(new Integer(id))).count < 0) {
            ((FrameDef)itemTable.get(new Integer(id))).count = 0;
        }
    }

    /**
     * An id that was not loaded throws NullPointerException.
     */
    public static int getItemCount(final int id) {
        return ((FrameDef)itemTable.get(new Integer(id))).count;
    }

    /**
     * Sets every loaded item's count to 0 without removing any entries.
     */
    public static void resetItemCounts() {
        final Enumeration e = itemTable.elements();
        while (e.hasMoreElements()) {
            ((FrameDef)e.nextElement()).count = 0;
        }
    }

    /**
     * Three sections, each with a signed byte count: skills, buffs, spirits. A negative list
     * length throws and lands in the catch.
     */
    public final void loadAttributes(final String filename) {
        final InputStream in = getClass().getResourceAsStream(filename);
        if (in == null) {
            System.out.println("\u7f3a\u5c11\u7269\u54c1\u6587\u4ef6\uff01");
            return;
        }
        DataTable.reader = new DataInputStream(in);
        DataTable.skillTable.clear();
        buffTable.clear();
        spiritTable.clear();
        int i = 0;
        try {
            // Each section count is a signed byte, so a section holds at most 127 entries. i
            // restarts at 0 in each section, so the printed index is a position within the section
            // that failed.
            final byte skillCount = DataTable.reader.readByte();
            for (i = 0; i < skillCount; ++i) {
                // Skill record: byte id, UTF name, UTF description, icon byte, then a byte count
                // of shorts; a count of 0 gives an empty array, not null.
                final byte id = DataTable.reader.readByte();
                final String name = DataTable.reader.readUTF();
                final String description = DataTable.reader.readUTF();
                final byte icon = DataTable.reader.readByte();
                final byte count = DataTable.reader.readByte();
                final short[] values = new short[count];
                for (int k = 0; k < count; ++k) {
                    values[k] = DataTable.reader.readShort();
                }
                DataTable.skillTable.put(new Integer(id), new ProductInfo(this, id, name, description, icon, values));
            }
            final byte buffCount = DataTable.reader.readByte();
            for (i = 0; i < buffCount; ++i) {
                // Buff record: byte id, kind byte, one more byte, then a byte count of shorts,
                // with no strings.
                final byte id = DataTable.reader.readByte();
                final byte kind = DataTable.reader.readByte();
                final byte extra = DataTable.reader.readByte();
                final byte count = DataTable.reader.readByte();
                final short[] data = new short[count];
                for (int l = 0; l < count; ++l) {
                    data[l] = DataTable.reader.readShort();
                }
                buffTable.put(new Integer(id), new Layer(this, id, kind, extra, data));
            }
            final byte spiritCount = DataTable.reader.readByte();
            for (i = 0; i < spiritCount; ++i) {
                // Spirit record: same layout as a skill, with a flag byte in the icon's place.
                final byte id = DataTable.reader.readByte();
                final String name = DataTable.reader.readUTF();
                final String description = DataTable.reader.readUTF();
                final byte flag = DataTable.reader.readByte();
                final byte count = DataTable.reader.readByte();
                final short[] data = new short[count];
                for (int k = 0; k < count; ++k) {
                    data[k] = DataTable.reader.readShort();
                }
                DataTable.spiritTable.put(new Integer(id), new NamedShorts(this, id, name, description, flag, data));
            }
            DataTable.reader.close();
            in.close();
        }
        catch (Exception e) {
            System.out.println("loadItem:" + e + " index=" + i);
        }
    }

    public static String getSkillName(final int id) {
        if (!skillTable.containsKey(new Integer(id))) {
            return null;
        }
        return ((ProductInfo)skillTable.get(new Integer(id))).name;
    }

    public static String getSkillDescription(final int id) {
        if (!skillTable.containsKey(new Integer(id))) {
            return null;
        }
        // Returns the record's code field, or null when the id was not loaded.
        return ((ProductInfo)skillTable.get(new Integer(id))).code;
    }

    /**
     * Returns -1 for an id that was not loaded, otherwise the record's tier field.
     */
    public static byte getSkillIcon(final int id) {
        if (!skillTable.containsKey(new Integer(id))) {
            return -1;
        }
        return ((ProductInfo)skillTable.get(new Integer(id))).tier;
    }

    public static short[] getSkillValues(final int id) {
        if (!skillTable.containsKey(new Integer(id))) {
            return null;
        }
        return ((ProductInfo)skillTable.get(new Integer(id))).values;
    }

    public static String getSpiritDescription(final int id) {
        if (!spiritTable.containsKey(new Integer(id))) {
            return null;
        }
        return ((NamedShorts)spiritTable.get(new Integer(id))).description;
    }

    public static short[] getSpiritValues(final int id) {
        if (!spiritTable.containsKey(new Integer(id))) {
            return null;
        }
        return ((NamedShorts)spiritTable.get(new Integer(id))).data;
    }

    public static short[] getBuffValues(final int id) {
        if (!buffTable.containsKey(new Integer(id))) {
            return null;
        }
        return ((Layer)buffTable.get(new Integer(id))).data;
    }

    /**
     * Returns -1 for an id that was not loaded, otherwise the buff's kind byte.
     */
    public static byte getBuffKind(final int id) {
        if (!buffTable.containsKey(new Integer(id))) {
            return -1;
        }
        return ((Layer)buffTable.get(new Integer(id))).kind;
    }

    /**
     * Writes an int size, then two ints per item, then menuShopGoods and eventShopGoods as a short length
     * plus shorts. loadItemCounts uses each first int as the table key, so id must equal the
     * item's key.
     */
    public static void saveItemCounts(final DataOutputStream out) throws IOException {
        out.writeInt(itemTable.size());
        // Hashtable enumeration has no set order, so items are written in no particular order;
        // loadItemCounts looks each one up by id, so the order does not matter.
        final Enumeration e = itemTable.elements();
        while (e.hasMoreElements()) {
            final FrameDef item = (FrameDef)e.nextElement();
            out.writeInt(item.id);
            out.writeInt(item.count);
        }
        out.writeShort(Game.menuShopGoods.length);
        for (int i = 0; i < Game.menuShopGoods.length; ++i) {
            out.writeShort(Game.menuShopGoods[i]);
        }
        out.writeShort(Game.eventShopGoods.length);
        for (int i = 0; i < Game.eventShopGoods.length; ++i) {
            out.writeShort(Game.eventShopGoods[i]);
        }
    }

    /**
     * Reads the layout that saveItemCounts writes, in the same order. Each saved id must be in
     * itemTable, or a NullPointerException is thrown. Each shop array must be at least as long as
     * its saved length; a shorter saved list overwrites only the leading slots and leaves the rest
     * unchanged.
     */
    public static void loadItemCounts(final DataInputStream in) throws IOException {
        final int count = in.readInt();
        for (int i = 0; i < count; ++i) {
            final int id = in.readInt();
            final int itemCount = in.readInt();
            ((FrameDef)itemTable.get(new Integer(id))).count = itemCount;
        }
        final short menuShopCount = in.readShort();
        for (int j = 0; j < menuShopCount; ++j) {
            Game.menuShopGoods[j] = in.readShort();
        }
        final short eventShopCount = in.readShort();
        for (int k = 0; k < eventShopCount; ++k) {
            Game.eventShopGoods[k] = in.readShort();
        }
    }

    private static Class classForName(final String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    static {
        // The tables are created once at class load, so the loaders can clear them and the getters
        // can run before any load, returning null or -1 where they check.
        DataTable.propertyTable = new Hashtable();
        DataTable.levelUpTable = new Hashtable();
        DataTable.stringTable = new Hashtable();
        DataTable.itemTable = new Hashtable();
        DataTable.skillTable = new Hashtable();
        DataTable.buffTable = new Hashtable();
        DataTable.spiritTable = new Hashtable();
        DataTable.reader = null;
        DataTable.ownerClass = null;
    }
}
