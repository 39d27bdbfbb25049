//Growable list of game objects; the game loops walk it backwards and remove while walking
public final class ObjectList
{
	public int count;
	private Object[] items = new Object[16];
	
	public final void add(Object item)
	{
		if (count == items.length)
		{
			Object[] grown = new Object[count << 1];
			System.arraycopy(items, 0, grown, 0, count);
			items = grown;
		}
		items[count++] = item;
	}
	
	public final Object get(int index)
	{
		return items[index];
	}
	
	public final void remove(int index)
	{
		System.arraycopy(items, index + 1, items, index, --count - index);
		items[count] = null;
	}
	
	public final void clear()
	{
		while (count > 0)
			items[--count] = null;
	}
	
}
