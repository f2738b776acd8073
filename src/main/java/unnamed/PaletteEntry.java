package unnamed;

/**
 * One palette record: the 12 ints read per entry, stored as given.
 */
final class PaletteEntry {
    public int[] values;

    public PaletteEntry(final DataTable owner, final int[] values) {
        this.values = values;
    }
}
