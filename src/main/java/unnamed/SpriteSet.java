package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map layer type 0: whole images ("slices") placed at map pixel positions and drawn with the
 * camera offset. Layout: short count, then for each slice a UTF image name (in /engine/imData/),
 * short x and short y.
 */
public final class SpriteSet extends GameObject
{
	private Image[] images;
	private short[] xs;
	private short[] ys;

	/**
	 * Images are shared through Resources.tileCache, which is cleared with the map.
	 */
	public final void load(final DataInputStream input) throws IOException
	{
		// A negative count makes the array allocation throw.
		int size = input.readShort();
		images = new Image[size];
		xs = new short[size];
		ys = new short[size];
		for (int i = 0; i < size; ++i)
		{
			String name = input.readUTF();
			xs[i] = input.readShort();
			ys[i] = input.readShort();
			// The cache key is the bare file name, so slices naming the same file share one Image.
			images[i] = (Image) Resources.tileCache.get(name);
			if (images[i] == null)
			{
				// A missing file throws here and ends the load with the arrays partly filled.
				images[i] = Image.createImage("/engine/imData/" + name);
				Resources.tileCache.put(name, images[i]);
			}
		}
	}

	public final void render(final Graphics g)
	{
		// Resets the clip to the whole screen before drawing the slices.
		g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
		for (int i = 0; i < images.length; ++i)
		{
			g.drawImage(images[i], xs[i] + GameObject.offsetX, ys[i] + GameObject.offsetY, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void update()
	{
	}

	public final void tick()
	{
		// Drops the images. A render after this throws NullPointerException until load runs again.
		images = null;
	}
}
