/*
 * Bundles a name, a description, an id and three short arrays, keeping the references passed in;
 * count always starts at 0.
 */
package unnamed;

/**
 * Plain holder; the table argument is not stored.
 */
final class FrameDef
{
    public String name;
    public String description;
    public int count;
    public int id;
    public short[] values1;
    public short[] values2;
    public short[] values3;

    public FrameDef(final DataTable table, final String name, final String description, final int id,
        final short[] values1, final short[] values2, final short[] values3)
    {
        this.name = name;
        this.description = description;
        count = 0;
        this.id = id;
        this.values1 = values1;
        this.values2 = values2;
        this.values3 = values3;
    }
}
