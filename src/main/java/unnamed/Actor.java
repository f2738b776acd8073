/*
 * Defines an abstract map actor whose position is the pivot of a SpriteAnimation, and combines
 * script stepping, animation, tile-checked movement, path following, combat and a property table.
 * Each frame, updateAi or tick steps the AnimationState script and then advances the sprite. Free
 * moves go through tryStep, which tests a sprite box against MapPlayer tiles. Path moves go
 * through moveStep, which tests single pixels with Resources.isBlockedPixel. planAttack reads
 * propertyTable through getProp and fills stats before evaluating a DataTable formula. Subclasses
 * supply updateLogic, updateFrame and paintExtra, and after dispose the actor's arrays, sprite and
 * state are gone.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Actor
{
  /**
   * Scratch inputs for the damage formula; planAttack writes indices 1 to 4 just before each
   * evaluation.
   */
  public int[] stats = new int[10];
  /**
   * Integer ids of effects with a positive count, kept free of duplicates by setEffect.
   */
  public Vector effectIds = new Vector();
  public Vector queue = new Vector();
  public int spawnX = 0;
  public int spawnY = 0;

  public boolean dead = false;
  public boolean moving = false;
  public boolean selected = false;
  public boolean active = true;
  public SpriteAnimation sprite;
  public Event event;
  public AnimationState state;
  public SpriteAnimation nameTag;
  public SpriteAnimation extraSprite;
  public byte facing;
  public byte actionType;
  /**
   * Set from the constructor's instanceKey; render skips the health bar when it equals -100.
   */
  public int spawnId = -10000;
  public short type;
  public String name;
  public short sortOffset = 0;
  public static Actor sharedInstance;
  /**
   * Recorded by planAttack when a hit lands, and reset to -1 together with lastFrame by tryFinish.
   */
  public int lastAction;
  public int lastFrame;
  public int timer = 0;
  public int delay = 0;
  public int castSkillId = -1;
  /**
   * Rows are indexed by property key: column 0 is the base, column 1 a bonus that getProp adds to
   * the base, and column 2 the value returned for isMax. It stays null until assigned, so getProp,
   * setProp, levelUp and equipItem need it set first.
   */
  public int[][] propertyTable = null;
  /**
   * One entry per slot holding an item id, or -1 when empty; equipItem picks the slot from column
   * 12 of the item data.
   */
  public int[] slots = new int[4];
  /**
   * Each row is a skill entry, and -1 in column 0 marks it empty; planAttack passes column 1 to
   * DataTable.getBuffValues.
   */
  public short[][] skillSlots = new short[8 + 2][4];
  /**
   * Same layout as skillSlots, read the same way by planAttack.
   */
  public short[][] itemSlots = new short[8 + 2][3];
  public short[][] equipSlots = new short[8 + 2][5];
  public short[][] effectSlots = new short[8 + 2][5];
  public short[] cooldowns = new short[20];
  /**
   * Restored into actionType and facing by updateAi once sprite.tickDelay returns true; written by
   * setActionFull.
   */
  private byte savedActionType = 0;
  private byte savedFacing = 0;
  /**
   * Wander state for actOn: frames left to pause, steps left in the current burst, and the chosen
   * direction plan (-1 means none).
   */
  private int waitTicks = 0;
  private int burstLeft = 0;
  private int plan = -1;
  /**
   * path holds [column, row] tile pairs; pathIndex is the next waypoint, and pathing keeps
   * updateAi walking them.
   */
  public int pathIndex = 0;
  public int[][] path = (int[][])null;
  public boolean pathing = false;
  public PathFinder pathFinder = new PathFinder();
  /**
   * Destination tile; arrival is tested against that tile's top-left pixel, not its centre.
   */
  public int targetTileY;
  public int targetTileX;
  /**
   * Direction last passed to moveStep, reused as the action code when a path ends.
   */
  public byte moveMode;
  /**
   * Tile under the pivot, refreshed by updateTilePos; moveStep snaps against it when a step is
   * refused.
   */
  public int tileX;
  public int tileY;

  /**
   * Every slot array starts filled with -1, meaning empty; propertyTable is left null.
   */
  public Actor(short type, int instanceKey)
  {
    this.type = type;
    this.spawnId = instanceKey;
    for (int i = 0; i < this.slots.length; i++) {
      this.slots[i] = -1;
    }
    for (int i = 0; i < this.skillSlots.length; i++) {
      for (int j = 0; j < this.skillSlots[i].length; j++) {
        this.skillSlots[i][j] = -1;
      }
    }
    for (int i = 0; i < this.itemSlots.length; i++) {
      for (int j = 0; j < this.itemSlots[i].length; j++) {
        this.itemSlots[i][j] = -1;
      }
    }
    for (int i = 0; i < this.equipSlots.length; i++) {
      for (int j = 0; j < this.equipSlots[i].length; j++) {
        this.equipSlots[i][j] = -1;
      }
    }
    for (int i = 0; i < this.effectSlots.length; i++)
      for (int j = 0; j < this.effectSlots[i].length; j++)
        this.effectSlots[i][j] = -1;
  }

  /**
   * Creates the sprite with mode 0 and stores the filename as its name.
   */
  public final void setSprite(String filename)
  {
    this.sprite = SpriteAnimation.create(filename, (byte)0);
    this.sprite.name = filename;
  }

  /**
   * Per-frame update for moving actors. It steps the script and returns early while the state is
   * visible or stopped. It then advances the sprite, applies the sprite's own move offsets through
   * tryStep, clamps the pivot to the map and, while pathing, walks one step toward the next
   * waypoint.
   */
  public final void updateAi()
  {
    if (this.state != null)
      this.state.stepScript(this);
    if (this.state.visible)
      return;
    if (this.state.stopped)
      return;

    // When the sprite's delay ends, the action and facing saved by setActionFull take over again.
    if (this.sprite.tickDelay())
    {
      this.actionType = this.savedActionType;
      this.facing = this.savedFacing;
    }
    this.sprite.advanceFrame();
    int maxStep = 0;
    int toX = this.sprite.getMoveX();
    int toY = this.sprite.getMoveY();
    // Flip 1 mirrors horizontal motion and flip 2 mirrors vertical motion.
    switch (this.sprite.getFlip())
    {
    case 1:
      toX = -toX;
      break;
    case 2:
      toY = -toY;
    }
    // Offsets go through tryStep so they respect tiles (0 up, 1 down, 2 left, 3 right). A zero
    // offset still calls tryStep with a step of 0.
    if (this.sprite.isStopped())
    {
      if (toX > 0)
        this.tryStep(3, toX);
      else {
        this.tryStep(2, -toX);
      }
      if (toY > 0)
        this.tryStep(1, toY);
      else {
        this.tryStep(0, -toY);
      }
    }

    this.sprite.setFlip(this.facing);

    // keep the actor inside the map bounds
    if ((this.state != null) && (!this.state.loop))
    {
      // The else-if chain corrects only one axis per frame: a pivot at (-3, -2) is moved to x 0
      // now and to y 0 on a later frame.
      int spriteX = this.sprite.pivotX;
      int spriteY = this.sprite.pivotY;
      if (spriteX < 0)
        this.setX(0, false);
      else if (spriteX > MapPlayer.getMapPixelWidth())
        this.setX(MapPlayer.getMapPixelWidth(), false);
      else if (spriteY < 0)
        this.setY(0, false);
      else if (spriteY > MapPlayer.getMapPixelHeight()) {
        this.setY(MapPlayer.getMapPixelHeight(), false);
      }
    }

    // The final target is the top-left pixel of the target tile, while intermediate waypoints are
    // tile centres.
    if (this.pathing) {
      int r = this.targetTileY;
      int c = this.targetTileX;
      int x = c * MapPlayer.getTileWidth();
      int y = r * MapPlayer.getTileHeight();
      boolean finished = false;
      // An empty path ends pathing at once, without moving.
      if (this.path.length == 0)
      {
        System.out.println("*****************我没有找到路！！！！！！！");
        finished = true;
      } else {
        int arrivalFacing = 0;
        // Only moveMode 1 keeps a facing of 1 on arrival; any other mode arrives with facing 0.
        if ((this.moveMode == 1))
        {
          arrivalFacing = this.facing == 1 ? 1 : 0;
        }
        if ((this.sprite.pivotX == x) && (this.sprite.pivotY == y))
        {
          this.setAction(this.moveMode, (byte)arrivalFacing);
          finished = true;
        } else {
          // Wraps the index back to the first waypoint if it has run past the end.
          if (this.pathIndex >= this.path.length) {
            this.pathIndex = 0;
          }
          // Waypoint centre: with 16-pixel tiles, column 3 gives 3*16 + 8 = 56.
          int nx = this.path[this.pathIndex][0] * MapPlayer.getTileWidth() + (MapPlayer.getTileWidth() >> 1);
          int ny = this.path[this.pathIndex][1] * MapPlayer.getTileHeight() + (MapPlayer.getTileHeight() >> 1);
          // The last waypoint is swapped for the exact target pixel, so the actor ends on the tile
          // corner checked above.
          if (this.pathIndex == this.path.length - 1) {
            nx = x;
            ny = y;
          }
          // Caps the step at 8 pixels per frame; a shorter remaining distance is used as is.
          maxStep = 8;
          int dis = (int)GameUtil.integerSqrt((long)((nx - this.sprite.pivotX) * (nx - this.sprite.pivotX) + (ny - this.sprite.pivotY) * (ny - this.sprite.pivotY)));
          if (dis > maxStep) {
            dis = maxStep;
          }
          // fixedAtan2 takes the vertical and horizontal differences. The angle is rescaled by
          // 25736/360 before fixedCos and fixedSin, and their results are divided by 4096 to give
          // pixel components.
          int angle = (ny - this.sprite.pivotY);
          angle = GameUtil.fixedAtan2(angle, nx - this.sprite.pivotX);
          int incX = dis * GameUtil.fixedCos(angle * 25736 / 360) / 4096;
          int incY = dis * GameUtil.fixedSin(angle * 25736 / 360) / 4096;
          short dx = (short)incX;
          // The vertical component is negated before use.
          short dy = (short)-incY;
          // Pure vertical or horizontal moves take one moveStep. Diagonal moves take two, the
          // smaller component first: for dx 2 and dy -6 the horizontal step runs before the upward
          // one.
          if (dx == 0) {
            if (dy > 0)
              this.moveStep(dy, (byte)1);
            else if (dy < 0)
              this.moveStep((short)-dy, (byte)0);
          }
          else if (dy == 0) {
            if (dx > 0)
              this.moveStep(dx, (byte)3);
            else if (dx < 0)
              this.moveStep((short)-dx, (byte)2);
          }
          else if (Math.abs(dx) <= Math.abs(dy)) {
            if (dx > 0) {
              this.moveStep(dx, (byte)3);
            } else if (dx < 0)
              this.moveStep((short)-dx, (byte)2);
            if (dy > 0)
              this.moveStep(dy, (byte)1);
            else if (dy < 0)
              this.moveStep((short)-dy, (byte)0);
          }
          else {
            if (dy > 0)
              this.moveStep(dy, (byte)1);
            else if (dy < 0)
              this.moveStep((short)-dy, (byte)0);
            if (dx > 0)
              this.moveStep(dx, (byte)3);
            else if (dx < 0) {
              this.moveStep((short)-dx, (byte)2);
            }

          }

          // Within one pixel on both axes, the pivot snaps onto the waypoint and the index
          // advances. Passing the last waypoint resets the index, sets the arrival action and ends
          // pathing.
          if ((Math.abs(this.sprite.pivotX - nx) <= 1) && (Math.abs(this.sprite.pivotY - ny) <= 1))
          {
            this.setX(nx, false);
            this.setY(ny, false);
            this.pathIndex += 1;
            if (this.pathIndex >= this.path.length) {
              this.pathIndex = 0;
              this.updateTilePos();
              this.setAction(this.moveMode, (byte)arrivalFacing);
              finished = true;
            } else {
              this.updateTilePos();
            }
          } else {
            this.updateTilePos();
          }
        }
      }
      if (finished)
        this.pathing = false;
    }
  }

  /**
   * Per-frame animation update. It steps the script, stops while the state is visible or stopped,
   * runs the subclass frame update, then advances the hero's selection animation (only for the
   * selected hero) and the name tag.
   */
  public final void tick()
  {
    if (this.state != null)
      this.state.stepScript(this);
    if (this.state.visible)
      return;
    if (this.state.stopped)
      return;
    updateFrame();
    if ((equals(SpriteLayer.hero)) && (this.selected))
    {
      SpriteLayer.hero.animation.advanceFrame();
    }
    if (this.nameTag != null) {
      this.nameTag.advanceFrame();
    }
  }

  /**
   * Paints nothing while the state is stopped. Otherwise the selection marker goes under the
   * sprite, then the sprite, the subclass extras, a health bar and the name tag above.
   */
  public final void render(Graphics g) {
    if (this.state.stopped)
    {
      return;
    }
    if ((equals(SpriteLayer.hero)) && (this.selected)) {
      SpriteLayer.hero.animation.paint(g, getScreenX(), getScreenY());
    }
    this.sprite.paint(g, getScreenX(), getScreenY());
    paintExtra(g);
    // The bar is drawn inside the sprite's type-6 box. If that box is missing, the method returns
    // before the name tag is painted.
    if ((this.spawnId != -100) && (this.type != 0) && (this.type != 1))
    {
      short[] bar;
      if ((bar = this.sprite.findBoxOfType(6)) == null) return;
      int barX = bar[0] + getScreenX();
      int barY = bar[1] + getScreenY();
      int barW = bar[2];
      int barH = bar[3];

      // Integer math at each step: with column 2 at 37, base plus bonus at 80 and a 30-pixel bar,
      // 37*100/80 = 46, then 46*30/100 = 13 pixels filled.
      int fillW = getProp(0, true) * 100 / getProp(0, false) * barW / 100;

      g.setColor(16711680);
      g.fillRect(barX, barY, fillW, barH);
      g.setColor(16777215);
      // The outline is drawn at full width over the partial fill.
      g.drawRect(barX, barY, barW, barH);
    }
    // The tag sits 5 pixels above the height of the sprite's first frame.
    if (this.nameTag != null)
      this.nameTag.paint(g, getScreenX(), getScreenY() - this.sprite.getFirstFrameHeight() - 5);
  }

  /**
   * The event rectangle is copied in screen coordinates. Kind 1 uses the pivot as the size.
   * Kind 2 needs hit box -10000 and leaves the bounds unchanged when it is missing.
   */
  public final void syncFrameRect()
  {
    int x;
    int y;
    int w;
    int h;
    if (this.event != null)
    {
      switch (this.event.getKind())
      {
      // Kind 0 takes both origin and size from the sprite's current bounds.
      case 0:
        this.sprite.getBoundsOrigin();
        x = this.sprite.getBoundsOrigin()[0];
        y = this.sprite.getBoundsOrigin()[1];
        w = this.sprite.getBoundsWidth();
        h = this.sprite.getBoundsHeight();
        this.event.bounds[2] = (short)w;
        this.event.bounds[3] = (short)h;
        this.event.bounds[0] = (short)(x + getScreenX());
        this.event.bounds[1] = (short)(y + getScreenY());
        break;
      // Kind 1 takes the origin from the sprite's bounds array after getBoundsOrigin runs, and the
      // size from the first frame's width and height. Kinds other than 0, 1 and 2 leave the event
      // bounds untouched.
      case 1:
        this.sprite.getBoundsOrigin();
        x = this.sprite.bounds[0];
        y = this.sprite.bounds[1];
        w = this.sprite.getFirstFrameWidth();
        h = this.sprite.getFirstFrameHeight();
        this.event.bounds[2] = (short)w;
        this.event.bounds[3] = (short)h;
        this.event.bounds[0] = (short)(x + getScreenX());
        this.event.bounds[1] = (short)(y + getScreenY());
        break;
      case 2:
        short[] bounds = null;
        if ((bounds = this.sprite.findHitBox(-10000)) != null)
        {
          this.event.bounds[0] = (short)(bounds[0] + getScreenX());
          this.event.bounds[1] = (short)(bounds[1] + getScreenY());
          this.event.bounds[2] = bounds[2];
          this.event.bounds[3] = bounds[3];
        } else {
          System.out.println("[" + this.name + "]Ani.drawFrame1(没有找到  id为  " + -10000 + "的精灵级别矩形)");
        }
        break;
      }
    }
  }

  /**
   * The pivot is the actor's map position: accumulate adds val to it, otherwise val replaces it.
   */
  public final void setX(int val, boolean accumulate)
  {
    if (accumulate) this.sprite.pivotX += val; else
      this.sprite.pivotX = val;
  }

  public final void setY(int val, boolean accumulate) {
    if (accumulate) this.sprite.pivotY += val; else
      this.sprite.pivotY = val;
  }

  /**
   * Moves the pivot one step in a direction (0 up, 1 down, 2 left, 3 right); a stepSize of -1 uses
   * the state's interval. If the state is paused or type is 0, the step is taken with no tile
   * checks. Otherwise the sprite's type-0 box edge is probed ahead. It returns true when the actor
   * moved or slid aside, and false when it was blocked or the box is missing.
   */
  public final boolean tryStep(int direction, int stepSize)
  {
    if (this.state == null) {
      this.state = new AnimationState();
    }
    int step = this.state.interval;
    if (stepSize != -1) {
      step = stepSize;
    }
    int newX = direction == 2 ? this.sprite.pivotX - step : direction == 3 ? this.sprite.pivotX + step : this.sprite.pivotX;

    int newY = direction == 0 ? this.sprite.pivotY - step : direction == 1 ? this.sprite.pivotY + step : this.sprite.pivotY;

    boolean blocked = false;

    if ((!this.state.paused) && (this.type != 0)) {
      MapPlayer ml = (MapPlayer)Resources.instance.getLayerByType((byte)1);

      int x = 0; int y = 0; int width = 0; int height = 0;
      short[] bounds = null;
      if ((bounds = this.sprite.findBoxOfType(0)) == null) return false;
      x = bounds[0];
      x += this.sprite.pivotX;
      y = bounds[1];
      y += this.sprite.pivotY;
      width = bounds[2];
      height = bounds[3];
      int offset = 0;

      // when the leading edge is blocked, slide sideways past a free corner
      if (direction == 0) {
        // Probes the leading edge every tileSize pixels, then its far corner. For width 20 and
        // tileSize 16 that is offsets 0 and 16, then 20. A negative tile blocks.
        while (offset <= width) {
          if (MapPlayer.getTile(x + offset, y - step) < 0) {
            blocked = true;
            break;
          }offset += ml.tileSize;
        }

        if ((!blocked) && (MapPlayer.getTile(x + width, y - step) < 0)) blocked = true;
        // Sliding needs a strictly positive tile at one end of the blocked edge, so a tile of 0
        // neither blocks nor lets the actor slide. The slide replaces the forward move for this
        // call.
        if (blocked) {
          if (MapPlayer.getTile(x, y - step) > 0) {
            this.sprite.pivotX -= step;
            return true;
          }
          if (MapPlayer.getTile(x + width, y - step) > 0) {
            this.sprite.pivotX += step;
            return true;
          }
        }
      }
      else
      {
        // Same probe and slide as moving up, done along the right edge, sliding vertically.
        if (direction == 3) {
          while (offset <= height) {
            if (MapPlayer.getTile(x + width + step, y + offset) < 0) {
              blocked = true;
              break;
            }offset += ml.tileSize;
          }

          if ((!blocked) && (MapPlayer.getTile(x + width + step, y + height) < 0)) blocked = true;
          if (blocked) {
            if (MapPlayer.getTile(x + width + step, y) > 0) {
              this.sprite.pivotY -= step;
              return true;
            }
            if (MapPlayer.getTile(x + width + step, y + height) > 0) {
              this.sprite.pivotY += step;
              return true;
            }
          }
        }
        else
        {
          // Same probe and slide along the bottom edge, sliding horizontally.
          if (direction == 1) {
            while (offset <= width) {
              if (MapPlayer.getTile(x + offset, y + height + step) < 0) {
                blocked = true;
                break;
              }offset += ml.tileSize;
            }

            if ((!blocked) && (MapPlayer.getTile(x + width, y + height + step) < 0)) blocked = true;
            if (blocked) {
              if (MapPlayer.getTile(x, y + height + step) > 0) {
                this.sprite.pivotX -= step;
                return true;
              }
              if (MapPlayer.getTile(x + width, y + height + step) > 0) {
                this.sprite.pivotX += step;
                return true;
              }
            }
          }
          else
          {
            // Same probe and slide along the left edge, sliding vertically.
            if (direction == 2) {
              while (offset <= height) {
                if (MapPlayer.getTile(x - step, y + offset) < 0) {
                  blocked = true;
                  break;
                }offset += ml.tileSize;
              }

              if ((!blocked) && (MapPlayer.getTile(x - step, y + height) < 0)) blocked = true;
              if (blocked) {
                if (MapPlayer.getTile(x - step, y) > 0) {
                  this.sprite.pivotY -= step;
                  return true;
                }
                if (MapPlayer.getTile(x - step, y + height) > 0) {
                  this.sprite.pivotY += step;
                  return true;
                }
              }
            }
          }
        }
      }
    }
    // Reached only when both ends of a blocked edge are also unusable, so the pivot stays put.
    if (blocked) {
      return false;
    }
    this.sprite.pivotX = newX;
    this.sprite.pivotY = newY;
    return true;
  }

  /**
   * Releases the tables, sprite, state and event frames. Update and render read sprite and state,
   * so the actor must not be used afterwards.
   */
  public final void dispose()
  {
    this.propertyTable = ((int[][])null);
    this.slots = ((int[])null);
    this.skillSlots = ((short[][])null);
    this.itemSlots = ((short[][])null);
    this.equipSlots = ((short[][])null);
    this.effectSlots = ((short[][])null);
    this.cooldowns = ((short[])null);
    this.effectIds.removeAllElements();
    this.effectIds = null;
    this.state = null;
    this.sprite = null;
    if (this.event != null) {
      this.event.clearFrames();
      this.event = null;
    }
  }

  /**
   * Creates the state on first access, so callers never receive null.
   */
  public final AnimationState getState() {
    if (this.state == null) {
      this.state = new AnimationState();
    }
    return this.state;
  }

  public abstract void updateLogic();

  /**
   * Called from tick once the script has run and the state is neither visible nor stopped.
   */
  protected abstract void updateFrame();

  /**
   * Called from render right after the main sprite is painted.
   */
  protected abstract void paintExtra(Graphics paramGraphics);

  /**
   * Keeps the actor's action and facing in step with what the sprite plays.
   */
  public final void setAction(byte act, byte dir)
  {
    this.actionType = act;
    this.facing = dir;
    this.sprite.setAction(act, dir);
  }

  /**
   * nextAct and dir are saved so updateAi can restore them when sprite.tickDelay returns true. The
   * sprite is always told 1 for the repeat count.
   */
  public final void setActionFull(int act, int times, int nextAct, int dir) {
    this.actionType = (byte)act;
    this.savedActionType = (byte)nextAct;
    this.savedFacing = (this.facing = (byte)dir);
    this.sprite.play(act, 1, nextAct, dir);
  }

  /**
   * The last action and frame are cleared only once the sprite reports it is ready.
   */
  public final boolean tryFinish() {
    if (this.sprite.isReady()) {
      this.lastAction = -1;
      this.lastFrame = -1;
      return true;
    }
    return false;
  }

  /**
   * Pivot plus the shared GameObject offset, as used by every paint and event rectangle here.
   */
  public final int getScreenX() {
    return this.sprite.pivotX + GameObject.offsetX;
  }

  public final int getScreenY() {
    return this.sprite.pivotY + GameObject.offsetY;
  }

  /**
   * Melee types 100, 101 and 104 to 107 return the damage of a hit, or -1 when box 4 of this
   * sprite misses box 3 of the other. Type 102 shoots a Bullet from its first point whose fourth
   * value is 0 and returns -1. Every other type returns -1.
   */
  public final int planAttack(Actor other, Vector projectiles)
  {
    if ((this.type == 101) || (this.type == 100) || (this.type == 104) || (this.type == 105) || (this.type == 107) || (this.type == 106))
    {
      if (!GameUtil.collides(this.sprite, 4, false, other.sprite, 3, true)) {
        return -1;
      }
      this.lastAction = this.actionType;
      this.lastFrame = this.sprite.getFrame();

      // Targets of types 100 to 103 play a hit reaction picked by actionType % 3. For example,
      // actionType 4 with facing 1 gives 1, raised to 3, so action 7 plays with facing 1.
      if ((other.type == 101) || (other.type == 102) || (other.type == 103) || (other.type == 100))
      {
        int reaction = other.actionType % 3;
        if ((reaction == 1) && (other.facing == 1)) {
          reaction = 3;
        }
        switch (reaction)
        {
        case 0:
          other.setActionFull(6, 1, 0, 0);
          break;
        case 1:
          other.setActionFull(7, 1, 1, 0);
          break;
        case 2:
          other.setActionFull(8, 1, 2, 0);
          break;
        case 3:
          other.setActionFull(7, 1, 1, 1);
        }
      }

      int critical = 0;
      int comboAttackBonus = 0;
      int comboHitBonus = 0;
      if (equals(SpriteLayer.hero)) {
        // The hero's combo count is capped at 1000. Dividing it by comboPerGrade picks a row of
        // comboBonus, clamped to the last row. That row gives the bonus attack (column 0) and bonus
        // hit (column 1).
        if (SpriteLayer.hero.combo < 1000)
          SpriteLayer.hero.combo += 1;
        int grade = SpriteLayer.hero.combo / SpriteLayer.hero.comboPerGrade;
        if (grade >= SpriteLayer.hero.comboBonus.length) {
          grade = SpriteLayer.hero.comboBonus.length - 1;
        }
        comboAttackBonus = SpriteLayer.hero.comboBonus[grade][0];

        comboHitBonus = SpriteLayer.hero.comboBonus[grade][1];
      }

      // Index 0 collects this actor's attack bonus and index 3 the target's defence bonus. A buff
      // value whose absolute size is at most 10000 or at least 20000 is a percentage after %
      // 20000. For attack 200, a value of 15 adds 30 and 20030 adds 60. A value strictly between
      // 10000 and 20000 adds value % 10000 flat, so 10050 adds 50.
      int[] skillBonus = new int[4];
      int skillFlatBonus = 0;
      for (int i = 0; i < this.skillSlots.length; i++) {
        if (this.skillSlots[i][0] != -1)
        {
          short[] item = DataTable.getBuffValues(this.skillSlots[i][1]);
          if ((Math.abs(item[0]) <= 10000) || (Math.abs(item[0]) >= 20000))
          {
            skillBonus[0] += getProp(2, false) * (item[0] % 20000) / 100;
          }
          else
            skillFlatBonus += item[0] % 10000;
        }
      }
      skillBonus[0] += skillFlatBonus;
      int itemFlatBonus = 0;
      for (int i = 0; i < this.itemSlots.length; i++) {
        if (this.itemSlots[i][0] != -1)
        {
          short[] item = DataTable.getBuffValues(this.itemSlots[i][1]);
          if ((Math.abs(item[0]) <= 10000) || (Math.abs(item[0]) >= 20000))
          {
            skillBonus[0] += getProp(2, false) * (item[0] % 20000) / 100;
          }
          else
            itemFlatBonus += item[0] % 10000;
        }
      }
      skillBonus[0] += itemFlatBonus;

      skillFlatBonus = 0;
      // Same rule for the target, using column 1 of each buff and the target's property 3 as the
      // base for percentages.
      for (int i = 0; i < other.skillSlots.length; i++) {
        if (other.skillSlots[i][0] != -1)
        {
          short[] item = DataTable.getBuffValues(other.skillSlots[i][1]);
          if ((Math.abs(item[1]) <= 10000) || (Math.abs(item[1]) >= 20000))
          {
            skillBonus[3] += other.getProp(3, false) * (item[1] % 20000) / 100;
          }
          else
            skillFlatBonus += item[1] % 10000;
        }
      }
      skillBonus[3] += skillFlatBonus;
      itemFlatBonus = 0;
      for (int i = 0; i < other.itemSlots.length; i++) {
        if (other.itemSlots[i][0] != -1)
        {
          short[] item = DataTable.getBuffValues(other.itemSlots[i][1]);
          if ((Math.abs(item[1]) <= 10000) || (Math.abs(item[1]) >= 20000))
          {
            skillBonus[3] += other.getProp(3, false) * (item[1] % 20000) / 100;
          }
          else
            itemFlatBonus += item[1] % 10000;
        }
      }
      skillBonus[3] += itemFlatBonus;

      // The formula sees attacker attack with skill, item and combo bonuses, attacker defence,
      // target attack, and target defence with its bonuses. A result of 0 or less becomes 1.
      this.stats[1] = (getProp(2, false) + skillBonus[0] + comboAttackBonus);
      this.stats[2] = getProp(3, false);

      this.stats[3] = other.getProp(2, false);
      this.stats[4] = (other.getProp(3, false) + skillBonus[3]);

      int damage = GameUtil.evalExpression(DataTable.getString(0), this.stats);
      if (damage <= 0) damage = 1;

      // A critical hit is possible only if this actor's property 9 plus the combo bonus exceeds
      // the target's property 8. The difference is then a percent chance: 30 + 5 against 20 hits
      // when the roll is below 15. A critical doubles damage and shakes the screen.
      if ((getProp(9, false) + comboHitBonus > other.getProp(8, false)) && (GameUtil.randomBetween(0, 100) < getProp(9, false) + comboHitBonus - other.getProp(8, false)))
      {
        damage <<= 1;
        critical = 1;
        Effect.startShake((short)4);
      }
      // Adds 1 to 10 percent after any doubling: 50 damage with a roll of 7 gives 50 + 3 = 53.
      damage += damage * GameUtil.randomBetween(1, 10) / 100;
      if (critical != 0) {
        // Criticals OR a flag bit into the returned damage.
        damage |= 268435456;
      }
      return damage;
    }
    if (this.type == 102) {
      short[] shot = null;
      for (int i = 0; i < this.sprite.getPointCount(); i++) {
        if (this.sprite.getPoint(i)[3] == 0) {
          shot = this.sprite.getPoint(i);
          int shotX = shot[0];
          shotX += this.sprite.pivotX;
          int shotY = shot[1];
          shotY += this.sprite.pivotY;
          this.lastAction = this.actionType;
          this.lastFrame = this.sprite.getFrame();

          // The shot needs this actor's property 6 to exceed the target's property 7, and then the
          // roll must not exceed the difference. A miss still fires a Bullet, with damage 0.
          if (getProp(6, false) <= other.getProp(7, false)) {
            projectiles.addElement(new Bullet(this, other, shotX, shotY, 6, 0));
            return -1;
          }

          if (GameUtil.randomBetween(0, 100) > getProp(6, false) - other.getProp(7, false)) {
            projectiles.addElement(new Bullet(this, other, shotX, shotY, 6, 0));
            return -1;
          }
          // Ranged damage uses the plain properties, with no buff or combo bonus and no screen
          // shake.
          this.stats[1] = getProp(2, false);
          this.stats[2] = getProp(3, false);
          this.stats[3] = other.getProp(2, false);
          this.stats[4] = other.getProp(3, false);
          int damage = GameUtil.evalExpression(DataTable.getString(0), this.stats);
          if (damage <= 0) damage = 1;
          boolean critical = false;
          if ((getProp(9, false) > other.getProp(8, false)) && (GameUtil.randomBetween(0, 100) < getProp(9, false) - other.getProp(8, false)))
          {
            damage <<= 1;
            critical = true;
          }
          damage += damage * GameUtil.randomBetween(1, 10) / 100;
          if (critical) {
            damage |= 268435456;
          }
          projectiles.addElement(new Bullet(this, other, shotX, shotY, 6, damage));
          return -1;
        }
      }
    }

    return -1;
  }

  /**
   * isMax false gives base plus bonus (columns 0 and 1); isMax true gives column 2.
   */
  public final int getProp(int key, boolean isMax) {
    if (!isMax) {
      return this.propertyTable[key][0] + this.propertyTable[key][1];
    }
    return this.propertyTable[key][2];
  }

  /**
   * isDelta adds amount and otherwise replaces. isMax writes column 2, otherwise column 0, and
   * column 1 is never written here. For keys 0 and 1, column 2 is then clamped to 0..base+bonus.
   * With base 100, bonus 20 and column 2 at 130, it becomes 120, and a value of -5 becomes 0.
   */
  public final void setProp(boolean isMax, boolean isDelta, int key, int amount)
  {
    if (isDelta) {
      if (isMax) this.propertyTable[key][2] += amount; else
        this.propertyTable[key][0] += amount;
    }
    else if (isMax) this.propertyTable[key][2] = amount; else {
      this.propertyTable[key][0] = amount;
    }
    if ((key == 0) || (key == 1)) {
      if (this.propertyTable[key][2] > getProp(key, false)) {
        this.propertyTable[key][2] = getProp(key, false);
      } else if (this.propertyTable[key][2] < 0) {
        this.propertyTable[key][2] = 0;
      }
    }
  }

  /**
   * Stores the intensity through DataTable.setItemCount. A positive intensity adds the id once;
   * otherwise the id is removed only when the stored count is 0 or less.
   */
  public final void setEffect(int effectType, int intensity, boolean show) {
    DataTable.setItemCount(effectType, intensity, true);
    if (intensity > 0)
    {
      boolean inList = false;

      for (int i = 0; i < this.effectIds.size(); i++) {
        if (((Integer)this.effectIds.elementAt(i)).intValue() == effectType) {
          inList = true;
          break;
        }
      }
      if (!inList) this.effectIds.addElement(new Integer(effectType));
    }
    else if (DataTable.getItemCount(effectType) <= 0) {
      this.effectIds.removeElement(new Integer(effectType));
    }
  }

  /**
   * Reads the same count table that setEffect writes.
   */
  public static int queryEffect(int itemId)
  {
    return DataTable.getItemCount(itemId);
  }

  /**
   * The level is propertyTable[12][0] and stops at 255. Each gain index matches its property key,
   * except key 14, which takes gain 11. Column 2 of keys 0 and 1 is refilled to the new base plus
   * bonus.
   */
  public final boolean levelUp() {
    if (this.propertyTable[12][0] >= 255) {
      return false;
    }
    int[] upgrade = DataTable.getLevelUpGains(this.propertyTable[12][0]);
    if (upgrade == null) {
      System.out.println("升级数据为空！！");
      return false;
    }
    this.propertyTable[12][0] += 1;
    this.propertyTable[2][0] += upgrade[2];
    this.propertyTable[9][0] += upgrade[9];
    this.propertyTable[3][0] += upgrade[3];
    this.propertyTable[6][0] += upgrade[6];
    this.propertyTable[7][0] += upgrade[7];
    this.propertyTable[8][0] += upgrade[8];
    this.propertyTable[14][0] += upgrade[11];
    this.propertyTable[0][0] += upgrade[0];
    this.propertyTable[0][2] = getProp(0, false);
    this.propertyTable[1][0] += upgrade[1];
    this.propertyTable[1][2] = getProp(1, false);

    return true;
  }

  /**
   * Item columns 1 to 10 are added to the base of property keys 0 to 9, and column 12 picks the
   * slot. A negative id clears the slot of item -id, subtracting whatever item occupies it. Both
   * branches return true.
   */
  public final boolean equipItem(int id)
  {
    System.out.println("index===========================" + id);
    if (id < 0) {
      short[] data = DataTable.getItemValues(-id, 1);
      if (this.slots[data[12]] != -1) {
        short[] prevdata = DataTable.getItemValues(this.slots[data[12]], 1);

        setProp(false, true, 0, -prevdata[1]);
        setProp(false, true, 1, -prevdata[2]);
        setProp(false, true, 2, -prevdata[3]);
        setProp(false, true, 3, -prevdata[4]);
        setProp(false, true, 4, -prevdata[5]);
        setProp(false, true, 5, -prevdata[6]);
        setProp(false, true, 6, -prevdata[7]);
        setProp(false, true, 7, -prevdata[8]);
        setProp(false, true, 8, -prevdata[9]);
        setProp(false, true, 9, -prevdata[10]);

        System.out.println("prevdata[Tools.ITEM_HP]===" + prevdata[1]);
        System.out.println("m_PropertyData[Tools.PROPERTY_HP][PROPERTY_BASE]===" + this.propertyTable[0][0]);
        // If removing the item drops key 0's base to 0 or below, the base is reset to that item's
        // own key-0 value.
        if (this.propertyTable[0][0] <= 0)
          this.propertyTable[0][0] = prevdata[1];
        System.out.println("m_PropertyData[Tools.PROPERTY_HP][PROPERTY_BASE]==111=" + this.propertyTable[0][0]);

        this.slots[data[12]] = -1;
      }
      return true;
    }
    short[] data = DataTable.getItemValues(id, 1);

    // An occupied slot is emptied first so its bonuses are not counted twice. Column 2 of key 0 is
    // clamped to the reduced total.
    if (this.slots[data[12]] != -1) {
      short[] prevdata = DataTable.getItemValues(this.slots[data[12]], 1);

      setProp(false, true, 0, -prevdata[1]);
      setProp(false, true, 1, -prevdata[2]);
      setProp(false, true, 2, -prevdata[3]);
      setProp(false, true, 3, -prevdata[4]);
      setProp(false, true, 4, -prevdata[5]);
      setProp(false, true, 5, -prevdata[6]);
      setProp(false, true, 6, -prevdata[7]);
      setProp(false, true, 7, -prevdata[8]);
      setProp(false, true, 8, -prevdata[9]);
      setProp(false, true, 9, -prevdata[10]);
      if (this.propertyTable[0][2] > getProp(0, false)) {
        this.propertyTable[0][2] = getProp(0, false);
      }
    }
    setProp(false, true, 0, data[1]);
    setProp(false, true, 1, data[2]);
    setProp(false, true, 2, data[3]);
    setProp(false, true, 3, data[4]);
    setProp(false, true, 4, data[5]);
    setProp(false, true, 5, data[6]);
    setProp(false, true, 6, data[7]);
    setProp(false, true, 7, data[8]);
    setProp(false, true, 8, data[9]);
    setProp(false, true, 9, data[10]);

    this.slots[data[12]] = id;
    return true;
  }

  /**
   * With useTarget, the actor lands on a random free neighbour of the target. Otherwise, or when
   * all four are blocked, it lands on a random tile within 3 tiles of its own position.
   */
  public static void placeNear(Actor actor, Actor target, boolean useTarget) {
    Resources.instance.getLayerByType((byte)1);
    int px = actor.sprite.pivotX / 16;
    int py = actor.sprite.pivotY / 16;

    if (useTarget)
    {
      int x2 = target.sprite.pivotX;
      int y2 = target.sprite.pivotY;

      Vector v = new Vector();
      // One of the four neighbours 16 pixels away from the target is picked at random, and blocked
      // ones are dropped until a free one is found. With all four blocked, the fallback below is
      // used.
      v.addElement(new int[] { x2, y2 - 16 });
      v.addElement(new int[] { x2 + 16, y2 });
      v.addElement(new int[] { x2, y2 + 16 });
      v.addElement(new int[] { x2 - 16, y2 });
      while (!v.isEmpty()) {
        int i = GameUtil.randomBetween(0, v.size() - 1);
        int x = ((int[])v.elementAt(i))[0];
        int y = ((int[])v.elementAt(i))[1];
        if (MapPlayer.getTile(x, y) > 0)
        {
          actor.setX(x, false);
          actor.setY(y, false);
          return;
        }
        v.removeElementAt(i);
      }
    }

    // Tiles here are 16 pixels: a pivot at (100, 40) is tile (6, 2), giving x 3..9 and y 0..5
    // after clamping, each scaled back by << 4.
    int width = MapPlayer.getMapWidth();
    int height = MapPlayer.getMapHeight();

    int x1 = px - 3 >= 0 ? px - 3 : 0;
    int y1 = py - 3 >= 0 ? py - 3 : 0;
    int x2 = px + 3 <= width ? px + 3 : width;
    int y2 = py + 3 <= height ? py + 3 : height;

    int targetX = GameUtil.randomBetween(x1, x2) << 4;
    int targetY = GameUtil.randomBetween(y1, y2) << 4;

    // Rerolls while the tile is negative, so a tile of 0 is accepted here although the neighbour
    // pick above needed a positive tile.
    while (MapPlayer.getTile(targetX, targetY) < 0) {
      targetX = GameUtil.randomBetween(x1, x2) << 4;
      targetY = GameUtil.randomBetween(y1, y2) << 4;
    }
    actor.setX(targetX, false);
    actor.setY(targetY, false);
  }

  /**
   * Random wander, run only once the target's sprite is ready. A burst of 4 to 8 tryStep calls
   * goes one way (plan 0 up, 1 down, 2 left, 3 right), then an idle action is set and the pause
   * count chosen at the burst's start counts down before the next burst.
   */
  public final void actOn(Actor target)
  {
    if (!target.tryFinish())
      return;
    if ((this.waitTicks != 0) && (this.burstLeft == 0)) {
      this.waitTicks -= 1;
      return;
    }
    if (this.plan == -1) {
      this.plan = GameUtil.randomBetween(0, 3);
    }
    if (this.waitTicks == 0) this.waitTicks = GameUtil.randomBetween(1, 7);
    if (this.burstLeft == 0) this.burstLeft = GameUtil.randomBetween(4, 8);
    // The walk action is set only when not already playing with the right facing, so the animation
    // is not restarted each step.
    switch (this.plan)
    {
    case 0:
      if (this.actionType != 3)
        setAction((byte)3, (byte)0);
      tryStep(0, -1);
      break;
    case 1:
      if (this.actionType != 5)
        setAction((byte)5, (byte)0);
      tryStep(1, -1);
      break;
    case 2:
      if (this.actionType != 4) {
        setAction((byte)4, (byte)1);
      } else if (this.facing != 1)
        setAction((byte)4, (byte)1);
      tryStep(2, -1);
      break;
    case 3:
      if (this.actionType != 4)
        setAction((byte)4, (byte)0);
      else if (this.facing != 0)
        setAction((byte)4, (byte)0);
      tryStep(3, -1);
    }

    // Idle actions match each plan: 0 for up, 2 for down, and 1 with the facing of the sideways
    // walk.
    this.burstLeft -= 1;
    if (this.burstLeft == 0) {
      switch (this.plan)
      {
      case 0:
        setAction((byte)0, (byte)0);
        break;
      case 1:
        setAction((byte)2, (byte)0);
        break;
      case 2:
        setAction((byte)1, (byte)1);
        break;
      case 3:
        setAction((byte)1, (byte)0);
      }

      this.plan = -1;
    }
  }

  /**
   * Converts the pivot to the tile column and row used by moveStep's snapping.
   */
  private void updateTilePos()
  {
    MapPlayer.getInstance();
    this.tileX = MapPlayer.toTileCol(this.sprite.pivotX);
    MapPlayer.getInstance();
    this.tileY = MapPlayer.toTileRow(this.sprite.pivotY);
  }

  /**
   * Moves the pivot by step and plays the walk action for that direction only when isBlockedPixel
   * returns true for the destination. Otherwise it snaps one pixel inside the current tile's edge
   * on that side. With tileY 3 and 16-pixel tiles, that is 49 going up and 63 going down.
   */
  private void moveStep(short step, byte direction)
  {
    this.moveMode = direction;
    Resources res = null;
    boolean lower = false;
    boolean middle = false;
    boolean upper = false;
    switch (direction) {
    case 0:
      res = Resources.instance;
      lower = res.isBlockedPixel(this.sprite.pivotX, this.sprite.pivotY - step);
      middle = res.isBlockedPixel(this.sprite.pivotX, this.sprite.pivotY - step);

      upper = res.isBlockedPixel(this.sprite.pivotX, this.sprite.pivotY - step);

      if ((lower) && (middle) && (upper))
      {
        if (this.actionType != 3) this.setAction((byte)3, (byte)0);
        this.sprite.pivotY -= step;
      }
      else {
        this.sprite.pivotY = (this.tileY * MapPlayer.getTileHeight() + 1);
      }
      break;
    case 1:
      res = Resources.instance;
      lower = res.isBlockedPixel(this.sprite.pivotX, this.sprite.pivotY + step);
      middle = res.isBlockedPixel(this.sprite.pivotX, this.sprite.pivotY + step);

      upper = res.isBlockedPixel(this.sprite.pivotX, this.sprite.pivotY + step);

      if ((lower) && (middle) && (upper))
      {
        if (this.actionType != 5) this.setAction((byte)5, (byte)0);
        this.sprite.pivotY += step;
      }
      else
      {
        this.sprite.pivotY = ((this.tileY + 1) * MapPlayer.getTileHeight() - 1);
      }
      break;
    case 2:
      res = Resources.instance;
      lower = res.isBlockedPixel(this.sprite.pivotX - step, this.sprite.pivotY);
      middle = res.isBlockedPixel(this.sprite.pivotX - step, this.sprite.pivotY);

      upper = res.isBlockedPixel(this.sprite.pivotX - step, this.sprite.pivotY);

      if ((lower) && (middle) && (upper))
      {
        // Walking sideways uses action 4, with facing 1 for left and 0 for right; only a change of
        // facing resets it.
        if (this.actionType == 4) {
          if (this.facing != 1) this.setAction((byte)4, (byte)1);
        } else {
          this.setAction((byte)4, (byte)1);
        }
        this.sprite.pivotX -= step;
      }
      else
      {
        this.sprite.pivotX = (this.tileX * MapPlayer.getTileWidth() + 1);
      }
      break;
    case 3:
      res = Resources.instance;
      lower = res.isBlockedPixel(this.sprite.pivotX + step, this.sprite.pivotY);
      middle = res.isBlockedPixel(this.sprite.pivotX + step, this.sprite.pivotY);

      upper = res.isBlockedPixel(this.sprite.pivotX + step, this.sprite.pivotY);

      if ((lower) && (middle) && (upper))
      {
        if (this.actionType == 4) {
          if (this.facing != 0) this.setAction((byte)4, (byte)0);
        } else {
          this.setAction((byte)4, (byte)0);
        }
        this.sprite.pivotX += step;
      }
      else
      {
        this.sprite.pivotX = ((this.tileX + 1) * MapPlayer.getTileWidth() - 1);
      }
    }
  }
}
