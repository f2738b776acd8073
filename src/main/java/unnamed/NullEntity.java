/*
 * Makes an Actor whose logic, frame and extra-paint hooks do nothing; only its constructor passes
 * type and value on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NullEntity extends Actor {

    public NullEntity(short type, int value) {
        super(type, value);
    }

    public final void updateLogic() {
    }

    protected final void updateFrame() {
    }

    protected final void paintExtra(Graphics graphics) {
    }

}
