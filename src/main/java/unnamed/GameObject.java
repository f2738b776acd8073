package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base type for objects on the scene that have a layer type and id. offsetX and offsetY are shared
 * by every instance.
 */
public abstract class GameObject {

    public byte layerType;
    public int layerId;
    public static int offsetX;
    public static int offsetY;

    public abstract void update();

    public abstract void tick();

    public abstract void render(Graphics graphics);

}
