/*
 * Drives one enemy each frame while a battle is active, but only on frames where its current
 * action has finished. It first checks whether the hero's pivot lies in a 256-pixel square around
 * it. In range and off cooldown, it does one of three things: it attacks toward the hero when the
 * two sprites touch, it walks one path step toward the hero, or it runs a two-call teleport. Out
 * of range, it either teleports or hands control to actOn, and it rewrites property 0 every 16
 * such frames. The fields cooldown, moveDelay, phase and frames carry this state from one frame to
 * the next.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Enemy that turns toward the hero and attacks when reach is confirmed, steps along a grid path
 * when state.movement is set, and otherwise teleports next to the hero on a timer.
 */
public final class ChaserEnemy2 extends Actor {
   /**
    * Frames left before another attack. It counts down once per finished-action frame and is
    * refilled from getProp(16, false) after each attack. While it is above zero, the in-range
    * branch does nothing at all.
    */
   private int cooldown = 0;
   /**
    * Wait between teleports. It is decremented before each check, so after being set to 15 the
    * next teleport starts on the 16th check, when it reaches -1.
    */
   private int moveDelay = 0;
   /**
    * 0 means the next teleport check starts the facing action. 1 means the actor waits for that
    * action to finish and is then moved beside the hero.
    */
   private int phase = 0;
   /**
    * Counter for out-of-range frames; it resets to 0 once it passes 15, so the property update
    * runs once every 16 such frames.
    */
   private byte frames = 0;

   public ChaserEnemy2(short type, int id) {
      super(type, id);
   }

   public final void updateLogic() {
   }

   protected final void updateFrame() {
      // Does nothing while battleMode is 0.
      if (Game.battleMode != 0) {
         // Every branch below, including the cooldown countdown, runs only on frames where
         // tryFinish returns true.
         if (this.tryFinish()) {
            if (this.cooldown > 0) {
               --this.cooldown;
            }

            // The hero's pivot is tested as a zero-size rectangle against a 256x256 square centred
            // on this actor's pivot, which means within about 128 pixels on both axes.
            if (GameUtil.rectsOverlap(this.sprite.pivotX - 128, this.sprite.pivotY - 128, 256, 256, SpriteLayer.hero.sprite.pivotX, SpriteLayer.hero.sprite.pivotY, 0, 0)) {
               if (this.cooldown <= 0) {
                  // Pixel pivots become 16-pixel tile indices. The hero's pivot is shifted by one
                  // first, so a pivot of 32 lands in tile 1, not 2; Java division truncates toward
                  // zero, so a hero pivot of 0 still gives tile 0.
                  int heroCol = (SpriteLayer.hero.sprite.pivotX - 1) / 16;
                  int heroRow = (SpriteLayer.hero.sprite.pivotY - 1) / 16;
                  int selfCol = this.sprite.pivotX / 16;
                  int selfRow = this.sprite.pivotY / 16;
                  // Only the upper bound is clamped, so the indices passed to findPath stay below
                  // the map size.
                  if (heroCol >= MapPlayer.getMapWidth()) {
                     heroCol = MapPlayer.getMapWidth() - 1;
                  }

                  if (heroRow >= MapPlayer.getMapHeight()) {
                     heroRow = MapPlayer.getMapHeight() - 1;
                  }

                  if (selfCol >= MapPlayer.getMapWidth()) {
                     selfCol = MapPlayer.getMapWidth() - 1;
                  }

                  if (selfRow >= MapPlayer.getMapHeight()) {
                     selfRow = MapPlayer.getMapHeight() - 1;
                  }

                  // Contact between the hero's box 5 and this sprite's box 0 triggers an attack
                  // instead of movement.
                  if (GameUtil.collides(SpriteLayer.hero.sprite, 5, true, this.sprite, 0, true) && this.cooldown <= 0) {
                     int fromCol = this.sprite.pivotX / 16;
                     int fromRow = this.sprite.pivotY / 16;
                     int toCol = (SpriteLayer.hero.sprite.pivotX - 1) / 16;
                     int toRow = (SpriteLayer.hero.sprite.pivotY - 1) / 16;
                     // For non-negative indices this is the plain tile difference. The axis with
                     // the larger gap picks the facing: with self at (10,4) and hero at (6,5),
                     // deltaCol 4 beats deltaRow -1, and fromCol > toCol gives direction 3.
                     int deltaCol = Math.abs(fromCol) - Math.abs(toCol);
                     int deltaRow = Math.abs(fromRow) - Math.abs(toRow);
                     int direction;
                     // Ties go to the vertical axis.
                     if (Math.abs(deltaCol) > Math.abs(deltaRow)) {
                        byte side;
                        if (fromCol > toCol) {
                           side = 3;
                        } else {
                           side = 1;
                        }

                        direction = side;
                     } else if (fromRow > toRow) {
                        direction = 0;
                     } else {
                        direction = 2;
                     }

                     // Directions 0, 1 and 2 map to actions 12, 13 and 14. Direction 3 reuses
                     // action 13 with facing byte 1 and a final argument of 1, the only case here
                     // that passes 1 there.
                     switch(direction) {
                     case 0:
                        this.setActionFull(12, 1, (byte)0, 0);
                        break;
                     case 1:
                        this.setActionFull(13, 1, (byte)1, 0);
                        break;
                     case 2:
                        this.setActionFull(14, 1, (byte)2, 0);
                        break;
                     case 3:
                        this.setActionFull(13, 1, (byte)1, 1);
                     }

                     // The cooldown is refilled only after an attack, from property 16.
                     this.cooldown = getProp(16, false);
                  } else if (this.state.movement != 0) {
                     // The hero's tile is passed before this actor's tile. Element 4 of the node
                     // at PathFinder2's target coordinates is then read as the step to take: 1 up,
                     // 2 down, 3 left, 4 right, and 0 or any other value means no move.
                     PathFinder2.findPath((short)MapPlayer.getMapWidth(), (short)MapPlayer.getMapHeight(), MapPlayer.getFlags(), (short)8, (short)8, (short)heroCol, (short)heroRow, (short)selfCol, (short)selfRow);
                     switch(PathFinder2.nodes[PathFinder2.targetY][PathFinder2.targetX][4]) {
                     case 0:
                     default:
                        break;
                     case 1:
                        // The action is set only when it differs, so the walk animation is not
                        // restarted on each step. The move itself is state.interval pixels.
                        if (this.actionType != 3) {
                           this.setAction((byte)3, (byte)0);
                        }

                        this.setY(-this.state.interval, true);
                        break;
                     case 2:
                        if (this.actionType != 5) {
                           this.setAction((byte)5, (byte)0);
                        }

                        this.setY(this.state.interval, true);
                        break;
                     case 3:
                        if (this.actionType != 4 || this.facing != 1) {
                           this.setAction((byte)4, (byte)1);
                        }

                        this.setX(-this.state.interval, true);
                        break;
                     case 4:
                        if (this.actionType != 4 || this.facing != 0) {
                           this.setAction((byte)4, (byte)0);
                        }

                        this.setX(this.state.interval, true);
                     }
                  } else if (--this.moveDelay < 0) {
                     // Phase 0 turns toward the hero with actions 3, 4 and 5, using action 4 with
                     // final argument 1 for direction 3. It then returns at once, so nothing else
                     // happens this frame.
                     if (this.phase == 0) {
                        this.phase = 1;
                        int fromCol = this.sprite.pivotX / 16;
                        int fromRow = this.sprite.pivotY / 16;
                        int toCol = (SpriteLayer.hero.sprite.pivotX - 1) / 16;
                        int toRow = (SpriteLayer.hero.sprite.pivotY - 1) / 16;
                        int deltaCol = Math.abs(fromCol) - Math.abs(toCol);
                        int deltaRow = Math.abs(fromRow) - Math.abs(toRow);
                        int direction;
                        if (Math.abs(deltaCol) > Math.abs(deltaRow)) {
                           byte side;
                           if (fromCol > toCol) {
                              side = 3;
                           } else {
                              side = 1;
                           }

                           direction = side;
                        } else if (fromRow > toRow) {
                           direction = 0;
                        } else {
                           direction = 2;
                        }

                        switch(direction) {
                        case 0:
                           this.setActionFull(3, 1, (byte)0, 0);
                           return;
                        case 1:
                           this.setActionFull(4, 1, (byte)1, 0);
                           return;
                        case 2:
                           this.setActionFull(5, 1, (byte)2, 0);
                           return;
                        case 3:
                           this.setActionFull(4, 1, (byte)1, 1);
                        default:
                           return;
                        }
                     }

                     // On a later frame in phase 1, the actor is placed next to the hero and a
                     // 15-frame wait begins. placeNear gets true here and false in the
                     // out-of-range branch.
                     if (this.phase == 1 && this.tryFinish()) {
                        this.phase = 0;
                        this.moveDelay = 15;
                        Actor.placeNear(this, SpriteLayer.hero, true);
                        return;
                     }
                  }
               }
            } else {
               // Out of range, the same two-phase teleport runs when there is no movement setting;
               // otherwise actOn decides what happens.
               if (this.state.movement == 0) {
                  if (--this.moveDelay < 0) {
                     if (this.phase == 0) {
                        this.phase = 1;
                        int fromCol = this.sprite.pivotX / 16;
                        int fromRow = this.sprite.pivotY / 16;
                        int toCol = (SpriteLayer.hero.sprite.pivotX - 1) / 16;
                        int toRow = (SpriteLayer.hero.sprite.pivotY - 1) / 16;
                        int direction;
                        // As in the branch above, the larger distance picks the axis.
                        if (Math.abs(Math.abs(fromCol) - Math.abs(toCol)) > Math.abs(Math.abs(fromRow) - Math.abs(toRow))) {
                           byte side;
                           if (fromCol > toCol) {
                              side = 3;
                           } else {
                              side = 1;
                           }

                           direction = side;
                        } else if (fromRow > toRow) {
                           direction = 0;
                        } else {
                           direction = 2;
                        }

                        // The default case covers direction 3, the only other value the selection
                        // above can produce.
                        switch(direction) {
                        case 0:
                           this.setActionFull(3, 1, (byte)0, 0);
                           break;
                        case 1:
                           this.setActionFull(4, 1, (byte)1, 0);
                           break;
                        case 2:
                           this.setActionFull(5, 1, (byte)2, 0);
                           break;
                        default:
                           this.setActionFull(4, 1, (byte)1, 1);
                        }
                     } else if (this.phase == 1 && this.tryFinish()) {
                        this.phase = 0;
                        this.moveDelay = 15;
                        Actor.placeNear(this, SpriteLayer.hero, false);
                     }
                  }
               } else {
                  actOn(this);
               }

               // Runs on every out-of-range frame, whichever branch ran. For example, if property
               // 0 is 750, then 750/100 is 7, and the shift doubles it to 14, which is passed to
               // setProp.
               ++this.frames;
               if (this.frames > 15) {
                  this.frames = 0;
                  setProp(true, true, 0, getProp(0, false) / 100 << 1);
               }
            }
         }
      }
   }

   protected final void paintExtra(Graphics g) {
   }
}
