/*
 * Holds a class-wide list of Event objects read from a stream. load appends a count-prefixed run
 * of events to the shared list, removeById drops the first event with a matching id, and tick
 * empties the list.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemLayer extends GameObject
{
	public static Vector items = new Vector();
	private int count;
	

	public final void load(final DataInputStream input)
	{
        try 
        {
            // The list isn't cleared first, so loading twice keeps the earlier events alongside
            // the new ones.
            int size = input.readInt();
            count = size;
            for(int i = 0; i<size; ++i)
            {
                Event evt = new Event();
                evt.load(input, null);
                ItemLayer.items.addElement(evt);
            }
        }
        catch(IOException exception)
        {
            exception.printStackTrace();
        }
	}
	
	public final void render(final Graphics g)
	{
		return;
	}
	
	public final void update()
	{
	}	

	public final void tick()
	{
		ItemLayer.items.removeAllElements();
	}
	
	public static void removeById(final int id)
	{
		int itemCount = items.size();
		for (int i = 0; i < itemCount; ++i)
		{
			Event item = (Event)items.elementAt(i);
			if (item.eventId == id)
			{
				items.removeElement(item);
				return;
			}
		}
		return;
	}
}
