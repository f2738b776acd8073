package unnamed;

/**
 * One level-up record: the 12 stat gains read per level, stored as given.
 */
final class PaletteEntry {
    public int[] values;

    public PaletteEntry(final DataTable owner, final int[] values) {
        this.values = values;
    }
}
