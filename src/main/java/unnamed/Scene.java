package unnamed;

import com.hf.base.GameMidlet;

import javax.microedition.lcdui.Graphics;

/**
 * Each screen of the game implements this. Every implementation sees the same canvas,
 * which is read from GameMidlet when the interface is initialised.
 */
public interface Scene
{
    public static final GameCanvas canvas = GameMidlet.canvas;

    
    public abstract void onShow();

    public abstract void onHide();

    public abstract void onCreate();
    
    public abstract void update(final long elapsed);
    
    public abstract void paint(final Graphics g);
}
