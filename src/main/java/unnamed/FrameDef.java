package unnamed;

/**
 * Plain holder; the filePool argument is not stored.
 */
final class FrameDef
{
    public String name;
    public String path;
    public int frameIndex;
    public int duration;
    public short[] xCoords;
    public short[] yCoords;
    public short[] boxes;

    public FrameDef(final DataTable filePool, final String path, final String filename, final int half,
        final short[] coordsX, final short[] coordsY, final short[] CRs)
    {
        // The path argument goes into name and filename goes into path.
        name = path;
        this.path = filename;
        frameIndex = 0;
        duration = half;
        xCoords = coordsX;
        yCoords = coordsY;
        boxes = CRs;
    }
}
