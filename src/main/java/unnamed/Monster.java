package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The default sprite kind. It freezes in battleMode 0 like the other enemies; with a non-zero
 * movement mode (state.movement) it walks about at random, otherwise it stands still. It reads no
 * property, since sprites added by script have no property table.
 */
public final class Monster extends Actor {

    public Monster(short type, int value) {
        super(type, value);
    }

    /**
     * Empty, so all behaviour comes from updateFrame.
     */
    public final void updateLogic() {
    }

    protected final void updateFrame() {
        // In battleMode 0, neither movement nor frame logic runs.
        if (Game.battleMode == 0) {
            return;
        }
        if (this.state.movement != 0) {
            actOn(this);
        }
    }

    protected final void paintExtra(Graphics graphics) {
    }

}
