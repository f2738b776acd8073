/*
 * Drives an enemy that uses a path search to close in on the hero once the hero's pivot is within
 * 80 pixels of its own on both axes. Outside that range it runs the same walk-then-pause loop as
 * the other actors. Inside the range it attacks when the two sprites' boxes collide, battleMode is
 * 1 and the cooldown is spent; otherwise it walks while state.movement is 0, or runs PathFinder2
 * over the map's tile grid and steps one interval in the direction stored at the target node. Any
 * exception thrown during the frame is caught and ignored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 路径追踪AI行为
 */
public final class PathChaser extends Actor {
    /**
     * Frames left before another attack may start; it drops by one on each frame that gets past
     * tryFinish and is reloaded from property 16 after an attack.
     */
    private int cooldown = 0;
    /**
     * Delay before the next walk starts; it is set to 15 after each placeNear, and while in range
     * it also blocks the path step.
     */
    private int moveDelay = 0;
    /**
     * 0 means a walk direction is picked next; 1 means a walk is underway and placeNear follows
     * once tryFinish agrees.
     */
    private int phase = 0;

    public PathChaser(short monsterId, int spawnObjId) {
        super(monsterId, spawnObjId);
    }

    @Override
    public final void updateLogic() {
    }

    @Override
    protected final void updateFrame() {
        try {
            if (!this.tryFinish()) {
                return;
            }

            if (this.cooldown > 0) {
                this.cooldown--;
            }

            // The hero's pivot is tested against a 160x160 square centred on this sprite's pivot;
            // when it lies outside, this branch runs the out-of-range walk loop and returns.
            if (!GameUtil.rectsOverlap(
                    this.sprite.pivotX - 80, this.sprite.pivotY - 80, 160, 160,
                    SpriteLayer.hero.sprite.pivotX, SpriteLayer.hero.sprite.pivotY, 0, 0)) {
                if (this.state.movement == 0) {
                    if (--this.moveDelay < 0) {
                        if (this.phase == 0) {
                            this.phase = 1;
                            int dx = Math.abs(this.sprite.pivotX) - Math.abs(SpriteLayer.hero.sprite.pivotX);
                            int dy = Math.abs(this.sprite.pivotY) - Math.abs(SpriteLayer.hero.sprite.pivotY);
                            int dir;
                            if (Math.abs(dx) > Math.abs(dy)) {
                                dir = this.sprite.pivotX > SpriteLayer.hero.sprite.pivotX ? 3 : 1;
                            } else {
                                dir = this.sprite.pivotY > SpriteLayer.hero.sprite.pivotY ? 0 : 2;
                            }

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
                            // Out of range, placeNear gets false; the in-range walk below passes
                            // true.
                            placeNear(this, SpriteLayer.hero, false);
                        }
                    }
                } else {
                    actOn(this);
                }
                return;
            }

            // In range, an active cooldown stops both movement and attack for this frame.
            if (this.cooldown > 0) {
                return;
            }

            // 以16像素为单位的格子坐标，限制在地图范围内
            int endX = this.sprite.pivotX / 16;
            // Tiles are 16 pixels wide. The hero is mapped from pivot-1, so a hero pivot of 32
            // lands in tile 1 while this sprite's pivot of 32 lands in tile 2.
            int endY = this.sprite.pivotY / 16;
            int heroTileX = (SpriteLayer.hero.sprite.pivotX - 1) / 16;
            int heroTileY = (SpriteLayer.hero.sprite.pivotY - 1) / 16;

            // Only the far edges are clamped: a tile past the last column or row is pulled back to
            // it.
            if (heroTileX >= MapPlayer.getMapWidth()) heroTileX = MapPlayer.getMapWidth() - 1;
            if (heroTileY >= MapPlayer.getMapHeight()) heroTileY = MapPlayer.getMapHeight() - 1;
            if (endX >= MapPlayer.getMapWidth()) endX = MapPlayer.getMapWidth() - 1;
            if (endY >= MapPlayer.getMapHeight()) endY = MapPlayer.getMapHeight() - 1;

            // An attack needs the hero's box 5 to collide with this sprite's box 0, the cooldown
            // to be spent and battleMode to be exactly 1.
            if (GameUtil.collides(SpriteLayer.hero.sprite, 5, true, this.sprite, 0, true)
                    && this.cooldown <= 0 && Game.battleMode == 1) {
                int dx = Math.abs(this.sprite.pivotX) - Math.abs(SpriteLayer.hero.sprite.pivotX);
                int dy = Math.abs(this.sprite.pivotY) - Math.abs(SpriteLayer.hero.sprite.pivotY);
                int dir;
                // The larger gap picks the axis, and ties go vertical. For example, self at
                // (40,200) and hero at (60,120) give dx -20 and dy 80, so the vertical branch
                // runs, and 200 > 120 gives dir 0, which selects action 12.
                if (Math.abs(dx) > Math.abs(dy)) {
                    dir = this.sprite.pivotX > SpriteLayer.hero.sprite.pivotX ? 3 : 1;
                } else {
                    dir = this.sprite.pivotY > SpriteLayer.hero.sprite.pivotY ? 0 : 2;
                }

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
                    case 3:
                        this.setActionFull(13, 1, 1, 1);
                        break;
                }

                this.cooldown = this.getProp(16, false);
                return;
            }

            // While state.movement is 0 the walk loop runs and returns before the path search, so the path
            // search runs only while state.movement is non-zero.
            if (this.state.movement == 0) {
                if (--this.moveDelay < 0) {
                    if (this.phase == 0) {
                        this.phase = 1;
                        int dx = Math.abs(this.sprite.pivotX) - Math.abs(SpriteLayer.hero.sprite.pivotX);
                        int dy = Math.abs(this.sprite.pivotY) - Math.abs(SpriteLayer.hero.sprite.pivotY);
                        int dir;
                        if (Math.abs(dx) > Math.abs(dy)) {
                            dir = this.sprite.pivotX > SpriteLayer.hero.sprite.pivotX ? 3 : 1;
                        } else {
                            dir = this.sprite.pivotY > SpriteLayer.hero.sprite.pivotY ? 0 : 2;
                        }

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
                            case 3:
                                this.setActionFull(4, 1, 1, 1);
                                break;
                        }
                    } else if (this.phase == 1 && this.tryFinish()) {
                        this.phase = 0;
                        this.moveDelay = 15;
                        placeNear(this, SpriteLayer.hero, true);
                    }
                }
                return;
            }

            // The hero tile is passed before this sprite's tile, and the two 5 arguments come
            // before them; the search writes its result into PathFinder2's static nodes and target
            // fields.
            PathFinder2.findPath(
                    (short) MapPlayer.getMapWidth(), (short) MapPlayer.getMapHeight(),
                    MapPlayer.getFlags(), 5, 5,
                    (short) heroTileX, (short) heroTileY, (short) endX, (short) endY);

            // Element 4 of the node at the target coordinates holds the step direction: 1 up, 2
            // down, 3 left and 4 right. Any other value leaves the actor where it is this frame.
            int direction = PathFinder2.nodes[PathFinder2.targetY][PathFinder2.targetX][4];
            switch (direction) {
                case 1:
                    // The action is only reissued when the type or facing differs from the one
                    // wanted, so repeated steps in one direction call only setX/setY.
                    if (this.actionType != 3) {
                        this.setAction((byte) 3, (byte) 0);
                    }
                    // Each step moves by state.interval pixels, negative for up and left.
                    this.setY(-this.state.interval, true);
                    break;
                case 2:
                    if (this.actionType != 5) {
                        this.setAction((byte) 5, (byte) 0);
                    }
                    this.setY(this.state.interval, true);
                    break;
                case 3:
                    if (this.actionType != 4 || this.facing != 1) {
                        this.setAction((byte) 4, (byte) 1);
                    }
                    this.setX(-this.state.interval, true);
                    break;
                case 4:
                    if (this.actionType != 4 || this.facing != 0) {
                        this.setAction((byte) 4, (byte) 0);
                    }
                    this.setX(this.state.interval, true);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected final void paintExtra(Graphics g) {
    }
}
