/*
 * Walks the bucket array of a chained hash table from the last bucket down to the first, following
 * each bucket's entry chain, and returns keys or values depending on keysOnly.
 */
package unnamed;

public final class HashEnumerator {
    public int index;
    public HashEntry[] buckets;
    public HashEntry nextEntry;
    private boolean keysOnly;

    public final Object next() throws IllegalAccessException {
        if (nextEntry == null) {
            // The post-decrement tests index before lowering it, so buckets length-1 down to 0 are
            // tried; once all are used up, next throws IllegalAccessException.
            while (index-- > 0 && (nextEntry = buckets[index]) == null) {
            }
        }
        if (nextEntry != null) {
            final HashEntry entry = nextEntry;
            nextEntry = entry.next;
            return keysOnly ? entry.key : entry.value;
        }
        throw new IllegalAccessException("HashtableEnumerator");
    }

    public final boolean hasNext() {
        while (nextEntry == null && index > 0) {
            nextEntry = buckets[--index];
        }
        return nextEntry != null;
    }

    HashEnumerator(final ObjectMap table, final HashEntry[] buckets, final boolean keysOnly) {
        this.buckets = buckets;
        this.keysOnly = keysOnly;
        this.index = buckets.length;
    }
}
