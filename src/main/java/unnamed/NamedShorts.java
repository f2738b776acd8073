package unnamed;

/**
 * Keeps only resource and elements; the other constructor arguments are ignored.
 */
final class NamedShorts
{
    public short[] data;
    public String name;
    public NamedShorts(final DataTable loader, final byte type, final String file, final String resource, final byte columns, final short[] elements)
    {
        name = resource;
        data = elements;
    }
}
