/*
 * A linked entry holding a key, its value, a stored hash and the next entry.
 */
package unnamed;

public final class HashEntry {

	public int hash;
	public Object key;
	Object value;
	public HashEntry next;

	HashEntry(ObjectMap table) {}
}
