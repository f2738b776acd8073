package unnamed;

/** A hash table that stores key-value mappings. Neither key nor value may be null.
*/
public final class ObjectMap
{

	/**
	* The hash table data.
	*/
	public transient HashEntry[] table;

	/**
	* The total number of entries in the hash table.
	*/
	public transient int count;

	/**
	* The table is rehashed when its size exceeds this threshold.
	*/
	private int threshold;

	public ObjectMap()
	{
		this(11);
	}

	private ObjectMap(final int initialCapacity)
	{
		this.table = new HashEntry[initialCapacity];
		// Growth happens once count reaches 75 percent of the capacity; for 11 that is 8 entries.
		this.threshold = initialCapacity * 75 / 100;
	}

	public final HashEnumerator elements()
	{
		return new HashEnumerator(this, table, false);
	}

	public final boolean containsKey(final Object key)
	{
		return get(key) != null;
	}

	public final Object get(final Object key)
	{
		HashEntry[] tab = this.table;
		int hash = key.hashCode();
		int index = (hash & 0x7FFFFFFF) % tab.length;
		for (HashEntry e = tab[index]; e != null; e = e.next)
		{
			if ((e.hash == hash) && e.key.equals(key))
			{
				return e.value;
			}
		}
		return null;
	}

	private void rehash()
	{
		int oldCapacity = this.table.length;
		HashEntry[] oldMap = this.table;

		// Capacity goes to twice plus one, so 11 becomes 23, which keeps it odd for the modulo
		// spread.
		int newCapacity = (oldCapacity << 1) + 1;
		HashEntry[] newMap = new HashEntry[newCapacity];
		this.threshold = newCapacity * 75 / 100;
		this.table = newMap;

		for (int i = oldCapacity; i-- > 0;)
		{
			for (HashEntry old = oldMap[i]; old != null;)
			{
				HashEntry e = old;
				old = old.next;

				// The sign bit is masked off so a negative hashCode still gives an index that is
				// not negative.
				int index = (e.hash & 0x7FFFFFFF) % newCapacity;
				e.next = newMap[index];
				newMap[index] = e;
			}
		}
	}

	public final Object put(final Object key, final Object value)
	{
		// Make sure the value is not null
		if (value == null)
		{
			throw new NullPointerException();
		}
		// Makes sure the key is not already in the hashtable.
		HashEntry[] tab = this.table;
		int hash = key.hashCode();
		int index = (hash & 0x7FFFFFFF) % tab.length;
		for (HashEntry e = tab[index]; e != null; e = e.next)
		{
			if ((e.hash == hash) && e.key.equals(key))
			{
				Object old = e.value;
				e.value = value;
				return old;
			}
		}
		// The check runs only for new keys, so replacing a value never causes growth. After rehash
		// the call repeats because tab and index are out of date.
		if (this.count >= threshold)
		{
			// Rehash the table if the threshold is exceeded
			rehash();
			return put(key, value);
		}
		// Creates the new entry.
		HashEntry e = new HashEntry(this);
		e.hash = hash;
		e.key = key;
		e.value = value;
		e.next = tab[index];
		tab[index] = e;
		this.count++;
		return null;
	}

	public final void clear()
	{
		HashEntry[] tab = this.table;
		int i = tab.length;
		while (--i >= 0)
		{
			tab[i] = null;
		}
		this.count = 0;
	}

    public final String toString()
    {
        int max = this.count - 1;
        StringBuffer out = new StringBuffer();
        Object oKeys = new HashEnumerator(this, this.table, true);
        Object oVals = elements();
        
        String sKey;
        String sVal;
        out.append("{");
        try 
          {          
            for(int i=0; i<=max;i++)
            {
              sKey = ((HashEnumerator)oKeys).next().toString();
              sVal = ((HashEnumerator)oVals).next().toString();
              out.append(sKey+"="+sVal);
              if (i < max) out.append(", ");
            }
          } catch (Exception e) {e.printStackTrace(); }
        out.append("}");
        return out.toString();       
    }

}
