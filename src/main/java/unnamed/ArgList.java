/*
 * Holds a command code and its argument array; getters read an argument by position, and getShort,
 * getInt and getBoolean cast it, so a wrong boxed type throws ClassCastException.
 */
package unnamed;

public final class ArgList
{
    int code = 0;
    Object[] values = null;
    public ArgList(final short commandCode, final Object[] args)
    {
        code = commandCode;
        values = args;
    }
    public final boolean getBoolean(final int index)
    {
        // A stored byte of 0 reads as true; any other value reads as false.
        if (((Byte)values[index]).byteValue() == 0) return true;
		return false;
    }
    public final byte getByte(final int index)
    {
        // Parses the element's text, so any value that prints as a number from -128 to 127 works.
        return ((Byte.parseByte(values[index].toString())));
    }
    public final short getShort(final int index)
    {
        return ((Short)values[index]).shortValue();
    }
    public final int getInt(final int index)
    {
        return ((Integer)values[index]).intValue();
    }
    public final String getString(final int index)
    {
        return values[index].toString();
    }
}
