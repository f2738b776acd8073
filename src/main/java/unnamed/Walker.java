package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Sprite type 2: walks about at random with actOn.
 */
public final class Walker extends Actor {

    public Walker(short type, int value) {
        super(type, value);
    }

    /**
     * The walking comes only from actOn, called once a frame from updateFrame.
     */
    public final void updateLogic() {
    }

    protected final void updateFrame() {
        actOn(this);
    }

    protected final void paintExtra(Graphics graphics) {
    }

}
