package unnamed;

public final class HashEntry {

	public int index;
	public Object payload;
	Object tag;
	public HashEntry next;

	/**
	 * The table argument is ignored, and fields start at their defaults.
	 */
	HashEntry(HashTable table) {}
}
