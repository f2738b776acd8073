package unnamed;

final class Layer {
    public byte kind;
    public short[] data;

    /**
     * Only kind and data are kept; table, id and extra are ignored.
     */
    public Layer(DataTable table, byte id, byte kind, byte extra, short[] data) {
        this.kind = kind;
        this.data = data;
    }
}
