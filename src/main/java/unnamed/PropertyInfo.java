package unnamed;

/**
 * One property record: its three int lists, each null when stored empty. The owner and name are
 * not stored.
 */
final class PropertyInfo {
    public int[] values1;
    public int[] values2;
    public int[] values3;

    /**
     * Keeps the given arrays, so getPropertyValues hands out these same arrays.
     */
    public PropertyInfo(final DataTable owner, final String name, final int[] values1, final int[] values2, final int[] values3) {
        this.values1 = values1;
        this.values2 = values2;
        this.values3 = values3;
    }
}
