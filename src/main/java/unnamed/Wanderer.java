/*
 * Drives an enemy that, once the hero's pivot comes within 96 pixels of its own on both axes and
 * battleMode is non-zero, turns toward the hero and sets castSkillId from a number embedded in its
 * name. Otherwise it repeats the same walk-then-pause loop as the other actors. The attack
 * cooldown, the walk phase and the walk delay are per-instance counters advanced once per frame
 * that passes tryFinish. updateLogic and paintExtra add nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 漫游AI行为
 */
public final class Wanderer extends Actor {
    /**
     * Frames left before another cast may be set up; it is reloaded from property 16 after each
     * one.
     */
    private int cooldown = 0;
    /**
     * Delay before the next walk; it is set to 15 after each placeNear and keeps falling below
     * zero while phase is 1.
     */
    private int moveDelay = 0;
    /**
     * 0 means a walk direction is picked next; 1 means a walk is underway and placeNear follows
     * once tryFinish agrees.
     */
    private int phase = 0;

    public Wanderer(short monsterId, int spawnObjId) {
        super(monsterId, spawnObjId);
    }

    @Override
    public final void updateLogic() {
    }

    @Override
    protected final void updateFrame() {
        // Unlike Chaser, this runs whatever battleMode is; only the attack branch checks it.
        if (!this.tryFinish()) {
            return;
        }

        if (this.cooldown > 0) {
            this.cooldown--;
        }

        if (GameUtil.rectsOverlap(
                this.sprite.pivotX - 96, this.sprite.pivotY - 96, 192, 192,
                SpriteLayer.hero.sprite.pivotX, SpriteLayer.hero.sprite.pivotY, 0, 0)) {
            // Inside the square, an active cooldown or battleMode 0 leaves the actor idle for this
            // frame; it does not fall through to walking.
            if (this.cooldown > 0 || Game.battleMode == 0) {
                return;
            }

            // The larger gap picks the axis, and ties go vertical. For example, self at (50,90)
            // and hero at (50,40) give dx 0 and dy 50, so the vertical branch runs, and 90 > 40
            // gives dir 0.
            int dx = Math.abs(this.sprite.pivotX) - Math.abs(SpriteLayer.hero.sprite.pivotX);
            int dy = Math.abs(this.sprite.pivotY) - Math.abs(SpriteLayer.hero.sprite.pivotY);
            int dir;
            if (Math.abs(dx) > Math.abs(dy)) {
                dir = this.sprite.pivotX > SpriteLayer.hero.sprite.pivotX ? 3 : 1;
            } else {
                dir = this.sprite.pivotY > SpriteLayer.hero.sprite.pivotY ? 0 : 2;
            }

            // These use setAction rather than the attack actions: dir 0 selects action 0, dir 2
            // selects action 5, and dir 1 and dir 3 select action 4 with facing 0 or 1.
            switch (dir) {
                case 0:
                    this.setAction((byte) 0, (byte) 0);
                    break;
                case 1:
                    this.setAction((byte) 4, (byte) 0);
                    break;
                case 2:
                    this.setAction((byte) 5, (byte) 0);
                    break;
                default:
                    this.setAction((byte) 4, (byte) 1);
                    break;
            }

            // The skill number is the text between the first '_' and the last four characters. For
            // example, a name "x_7.abc" gives start 2 and substring(2, 3) = "7". With no '_' the
            // slice starts at 0, and text that is not a number makes parseInt throw
            // NumberFormatException out of updateFrame.
            int start = this.name.indexOf("_") + 1;
            this.castSkillId = Integer.parseInt(this.name.substring(start, this.name.length() - 4));
            this.cooldown = this.getProp(16, false);
            return;
        }

        if (this.state.movement == 0) {
            // Because of the pre-decrement, after a reset to 15 the walk starts on the 16th pass
            // through here.
            if (--this.moveDelay < 0) {
                if (this.phase == 0) {
                    int dx = Math.abs(this.sprite.pivotX) - Math.abs(SpriteLayer.hero.sprite.pivotX);
                    int dy = Math.abs(this.sprite.pivotY) - Math.abs(SpriteLayer.hero.sprite.pivotY);
                    int dir;
                    if (Math.abs(dx) > Math.abs(dy)) {
                        dir = this.sprite.pivotX > SpriteLayer.hero.sprite.pivotX ? 3 : 1;
                    } else {
                        dir = this.sprite.pivotY > SpriteLayer.hero.sprite.pivotY ? 0 : 2;
                    }

                    this.phase = 1;
                    switch (dir) {
                        case 0:
                            this.setActionFull(3, 1, 0, 0);
                            break;
                        case 1:
                            this.setActionFull(4, 1, 1, 0);
                            break;
                        case 2:
                            this.setActionFull(5, 1, 2, 0);
                            break;
                        default:
                            this.setActionFull(4, 1, 1, 1);
                            break;
                    }
                } else if (this.phase == 1 && this.tryFinish()) {
                    this.phase = 0;
                    this.moveDelay = 15;
                    // placeNear gets false here, as in Chaser's walk loop.
                    placeNear(this, SpriteLayer.hero, false);
                }
            }
        } else {
            // A non-zero state.movement hands control to actOn for this frame.
            actOn(this);
        }
    }

    @Override
    protected final void paintExtra(Graphics g) {
    }
}
