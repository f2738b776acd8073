package unnamed;

final class Layer {
    public byte kind;
    public short[] data;

    /**
     * Only frameWidth and data are kept; table, index and frameHeight are ignored.
     */
    public Layer(DataTable table, byte index, byte frameWidth, byte frameHeight, short[] data) {
        this.kind = frameWidth;
        this.data = data;
    }
}
