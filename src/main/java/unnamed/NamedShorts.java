package unnamed;

/**
 * Keeps only description and data; the other constructor arguments are ignored.
 */
final class NamedShorts
{
    public short[] data;
    public String description;
    public NamedShorts(final DataTable table, final byte id, final String name, final String description, final byte flag, final short[] data)
    {
        this.description = description;
        this.data = data;
    }
}
