package unnamed;

/**
 * Walks buckets from the last index down to 0, following each bucket's chain before moving on.
 */
public final class HashEnumerator {
    public int index;
    public HashEntry[] buckets;
    public HashEntry nextEntry;
    private boolean keysOnly;

    public final Object nextElement() throws IllegalAccessException {
        if (nextEntry == null) {
            // Skips empty buckets. Once exhausted, index stays at or below -1 and every further
            // call throws.
            while (index-- > 0 && (nextEntry = buckets[index]) == null) {
            }
        }
        if (nextEntry != null) {
            final HashEntry entry = nextEntry;
            nextEntry = entry.next;
            return keysOnly ? entry.payload : entry.tag;
        }
        throw new IllegalAccessException("HashtableEnumerator");
    }

    HashEnumerator(final ObjectMap table, final HashEntry[] buckets, final boolean keysOnly) {
        this.buckets = buckets;
        this.keysOnly = keysOnly;
        this.index = buckets.length;
    }
}
