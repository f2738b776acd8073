/*
 * Drives an enemy that, while battleMode is non-zero, attacks when the hero's pivot comes within
 * 96 pixels of its own on both axes, and otherwise repeats a walk-then-pause loop. Each frame
 * updateFrame lowers an attack cooldown and chooses a facing from the pivot gap. It then either
 * starts an attack action or advances the two-step walk loop held in phase and moveDelay. The
 * inherited state.movement, tryFinish, setActionFull, placeNear and actOn carry out the motion,
 * and updateLogic and paintExtra add nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 追击AI行为
 */
public final class Chaser extends Actor {
    /**
     * Frames left before another attack may start; it is reloaded from property 16 after each
     * attack and drops by one on each frame that gets past the opening check.
     */
    private int cooldown = 0;
    /**
     * Frames to wait before the next walk starts; it is set to 15 after each placeNear and keeps
     * falling below zero while phase is 1.
     */
    private int moveDelay = 0;
    /**
     * 0 means a walk direction is picked next; 1 means a walk action was started and placeNear
     * follows once tryFinish agrees.
     */
    private int phase = 0;

    public Chaser(short monsterId, int spawnObjId) {
        super(monsterId, spawnObjId);
    }

    @Override
    public final void updateLogic() {
    }

    @Override
    protected final void updateFrame() {
        // Runs only while battleMode is non-zero and the current action is done.
        if (Game.battleMode == 0 || !this.tryFinish()) {
            return;
        }

        if (this.cooldown > 0) {
            this.cooldown--;
        }

        // The hero's pivot is tested as a zero-size rect against a 192x192 square centred on this
        // sprite's pivot, so it must lie within 96 pixels on both axes.
        if (GameUtil.rectsOverlap(
                this.sprite.pivotX - 96, this.sprite.pivotY - 96, 192, 192,
                SpriteLayer.hero.sprite.pivotX, SpriteLayer.hero.sprite.pivotY, 0, 0)) {
            if (this.cooldown > 0 || Game.battleMode == 0) {
                return;
            }

            // The axis with the larger gap wins, and ties go vertical. For example, self at
            // (100,50) and hero at (60,40) give dx 40 and dy 10, so the horizontal branch runs,
            // and 100 > 60 gives dir 3.
            int dx = Math.abs(this.sprite.pivotX) - Math.abs(SpriteLayer.hero.sprite.pivotX);
            int dy = Math.abs(this.sprite.pivotY) - Math.abs(SpriteLayer.hero.sprite.pivotY);
            int dir;
            if (Math.abs(dx) > Math.abs(dy)) {
                dir = this.sprite.pivotX > SpriteLayer.hero.sprite.pivotX ? 3 : 1;
            } else {
                dir = this.sprite.pivotY > SpriteLayer.hero.sprite.pivotY ? 0 : 2;
            }

            // Dir 0 and dir 2 use actions 12 and 14, while dir 1 and dir 3 share action 13 and
            // differ only in the last argument, 0 or 1.
            switch (dir) {
                case 0:
                    this.setActionFull(12, 1, 0, 0);
                    break;
                case 1:
                    this.setActionFull(13, 1, 1, 0);
                    break;
                case 2:
                    this.setActionFull(14, 1, 2, 0);
                    break;
                default:
                    this.setActionFull(13, 1, 1, 1);
                    break;
            }

            // Cooldown is only reloaded here, so successive attacks are at least property-16
            // counted frames apart.
            this.cooldown = this.getProp(16, false);
            return;
        }

        if (this.state.movement == 0) {
            // Because of the pre-decrement, after moveDelay is set to 15 the test first passes on
            // the 16th pass through here (14, 13 … 0, then -1).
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
                    placeNear(this, SpriteLayer.hero, false);
                }
            }
        } else {
            // A non-zero state.movement hands the turn to actOn instead of moving.
            actOn(this);
        }
    }

    @Override
    protected final void paintExtra(Graphics g) {
    }
}
