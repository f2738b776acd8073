/*
 * Holds every actor of the current level in the shared sprites vector and runs their per-tick
 * combat, rendering and scripted control. loadSprites fills the vector from level data through
 * createSprite. update advances AI, attacks, projectiles, skill effects, status slots, drops and
 * respawns, then re-sorts the actors by screen y. render draws them in that order, with shadows,
 * status icons and overlays on top. Hits lower property 0 through setProp and queue a floating
 * number; kills call gainExp and dropLoot, and checkHeroDeath follows damage to the hero. The
 * static id-based helpers let scripts find and change single actors by spawnId.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteLayer extends GameObject {
    /**
     * Per-step motion of a floating damage number. After each drawn step, column 0 of the current
     * row is added to the number's coordY and column 1 to its count, and render uses both, shifted
     * by the scroll offset, to place the number. Over the ten rows count falls by 49 in the first
     * four steps, rises by 29 in the rest and ends 20 lower, while coordY grows by 20. A number is
     * removed after the last row, so the row count alone sets its lifetime.
     */
    private static byte[][] frameOffsets = { { 0, -3 }, { 2, -10 }, { 3, -16 }, { 4, -20 }, { 5, 4 }, { 6, 5 }, { 0, 5 }, { 0, 5 }, { 0, 5 }, { 0, 5 } };

    /**
     * When true, the next loadSprites call looks each sprite id up in spriteIdMap and forces every
     * unlisted non-hero sprite to stopped. loadSprites clears the flag once the load ends, so it
     * covers a single load.
     */
    public static boolean spriteIdCheck = false;
    /**
     * Keys are sprite ids written as decimal strings. A value that parses to 1 loads that sprite
     * stopped and any other number loads it running; values must be numeric strings, or
     * Integer.parseInt throws.
     */
    public static ObjectMap spriteIdMap = new ObjectMap();
    /**
     * Live actors of the level, kept in the draw order that update's y sort leaves. The static
     * helpers below search it by spawnId and stop at the first match.
     */
    public static Vector sprites = new Vector();
    /**
     * Only consulted when loadSprites decides whether a hero entry already exists. render syncs
     * these actors' frame rectangles but never draws them, and tick empties the vector.
     */
    public static Vector pendingSprites = new Vector();
    public static ObjectMap spriteNameMap = new ObjectMap();
    /**
     * UnitSetup records queued by addFloatingNumber. They are advanced and removed inside render
     * rather than update, so their motion follows the paint rate.
     */
    private Vector floatingNumbers = new Vector();
    /**
     * Bullets passed to planAttack, which may add to this vector. update moves them and applies
     * their damage to the hero when they arrive.
     */
    private Vector projectiles = new Vector();
    /**
     * Attack animations spawned by casts, with side 1 for casts by the actor with spawnId -100 and
     * 0 for all others. Each entry is removed once its frameCount reaches zero.
     */
    private Vector skillEffects = new Vector();
    private Vector dropItems = new Vector();
    /**
     * One-shot hurt and death animations; update drops each as soon as isFinished reports true.
     */
    private Vector hitEffects = new Vector();
    /**
     * Static, and advanced in update only while a hero exists.
     */
    public static SpriteAnimation jinglingAnim = null;
    private SpriteAnimation upgradeAnim = null;
    private SpriteAnimation coinAnim = null;
    private SpriteAnimation itemAnim = null;
    /**
     * Two ten-image digit sets indexed by a floating number's kind, so that kind must be 0 or 1.
     * Callers pass kind 1 for critical hits and 0 for all other damage.
     */
    private Image[][] numberImages = null;
    private Image smallShadow = null;
    private Image mediumShadow = null;
    private Image largeShadow = null;
    private static Image battleDigits;
    private static Image timeBarBackground;
    private static Image timeBarFill;
    private static Image levelDigits;
    private static Image numberDigits;
    private static Image attackIcon;
    private static Image critIcon;
    private static Image percentIcon;
    private static Image flashImage;
    /**
     * Set by a critical hit from the hero. render draws the four-corner flash once and clears the
     * flag, so several crits within one tick still give a single flash.
     */
    private boolean flashPending = false;
    /**
     * Set by gainExp. While it is true, render paints upgradeAnim at the hero and update advances
     * it until it stops.
     */
    private boolean levelUpPending = false;
    /**
     * Created by createSprite from the first type-100 entry and kept by tick across levels. Much
     * of update, render, paintHeroBar and checkHeroDeath dereference it without a null check, so
     * it must exist before those run.
     */
    public static Hero hero = null;
    /**
     * Pickup and level-up messages. render draws each line and update scrolls them.
     */
    private ScrollingText floatText = new ScrollingText();
    /**
     * Camera position that moveCameraToHero eases towards the hero.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * Current x of the sliding combo counter. paintHeroBar resets it to the screen width whenever
     * the combo value changes.
     */
    private static int comboX;
    /**
     * Combo value seen on the previous paint, used to detect a change.
     */
    private static int lastCombo;
    /**
     * A single counter shared by all drop items. It grows by one for each uncollected item on each
     * tick and resets on any pickup, so several items on the ground start drifting sooner than a
     * lone one.
     */
    private int idleCounter = 0;

    /**
     * Loads the overlay animations and images. numberImages is always null at this point, so the
     * image block runs on every construction, while the static images load only if they are still
     * null and are otherwise reused. Any exception is printed, and every field after the failing
     * load stays unloaded.
     */
    public SpriteLayer() {
        try {
            jinglingAnim = SpriteAnimation.create("jingling.ani", (byte) 0);
            upgradeAnim = SpriteAnimation.create("shengji.ani", (byte) 0);
            coinAnim = SpriteAnimation.create("qianbi.ani", (byte) 0);
            // coinAnim and itemAnim stay on action 0 and are only advanced in update. Every coin
            // drop therefore shows the same animation frame, and so does every item drop.
            coinAnim.setAction(0, 0);
            itemAnim = SpriteAnimation.create("wupin.ani", (byte) 0);
            itemAnim.setAction(0, 0);
            if (this.numberImages == null) {
                this.numberImages = new Image[2][10];
                for (int i = 0; i < this.numberImages[0].length; i++) {
                    // Index i receives the image whose file name ends in i, so each slot holds the
                    // image for digit i.
                    this.numberImages[0][i] = Image.createImage(new StringBuffer().append("/engine/systemimg/number0_").append(i).append(".png").toString());
                }
                for (int i = 0; i < this.numberImages[1].length; i++) {
                    this.numberImages[1][i] = Image.createImage(new StringBuffer().append("/engine/systemimg/number1_").append(i).append(".png").toString());
                }
                if (battleDigits == null) {
                    battleDigits = Image.createImage("/engine/systemimg/zhanshuzi.png");
                }
                if (timeBarBackground == null) {
                    timeBarBackground = Image.createImage("/engine/systemimg/timebar_1.png");
                }
                if (timeBarFill == null) {
                    timeBarFill = Image.createImage("/engine/systemimg/timebar_2.png");
                }
                if (levelDigits == null) {
                    levelDigits = Image.createImage("/engine/systemimg/shuzi1.png");
                }
                if (numberDigits == null) {
                    numberDigits = Image.createImage("/engine/systemimg/shuzi0.png");
                }
                if (attackIcon == null) {
                    attackIcon = Image.createImage("/engine/systemimg/gongji.png");
                }
                if (critIcon == null) {
                    critIcon = Image.createImage("/engine/systemimg/baoji.png");
                }
                if (percentIcon == null) {
                    percentIcon = Image.createImage("/engine/systemimg/baifenhao.png");
                }
                if (flashImage == null) {
                    flashImage = Image.createImage("/engine/systemimg/suduxian.png");
                }
                if (this.smallShadow == null) {
                    this.smallShadow = Image.createImage("/engine/systemimg/xiaotouying.png");
                }
                if (this.mediumShadow == null) {
                    this.mediumShadow = Image.createImage("/engine/systemimg/zhongtouying.png");
                }
                if (this.largeShadow == null) {
                    this.largeShadow = Image.createImage("/engine/systemimg/datouying.png");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a count, then that many sprite records. The reads must stay in exactly this order
     * because the stream carries no field markers. Each record holds a name, id, type, an ignored
     * short, a position, two bytes for setAction, four animation flags, a sort offset, a
     * property-table key and a movement value, followed by the event data that Event.load reads.
     * An IOException is printed and stops the load, keeping the sprites already added.
     */
    public static void loadSprites(DataInputStream stream) {
        try {
            short count = stream.readShort();
            for (int i = 0; i < count; i++) {
                Actor actor;
                String name = stream.readUTF();
                short spriteId = stream.readShort();
                byte spriteType = stream.readByte();
                // unused field in the level data
                stream.readShort();
                short x = stream.readShort();
                short y = stream.readShort();
                (actor = createSprite((short) spriteType, spriteId)).setSprite(name);
                byte actionType = stream.readByte();
                actor.setAction(actionType, stream.readByte());
                int interval = stream.readInt();
                boolean paused = stream.readBoolean();
                boolean visible = stream.readBoolean();
                boolean loop = stream.readBoolean();
                boolean stopped = stream.readBoolean();
                short mode = stream.readShort();
                short delay = stream.readShort();
                short frame = stream.readShort();
                // Builds one four-column row for each value returned by
                // DataTable.getPropertyValues(delay, 1). Column 0 takes the value, and rows 0 and
                // 1 also copy it into column 2. A list of 5 values, for example, gives a 5-by-4
                // table whose first two rows start with column 2 equal to column 0; the other
                // cells stay zero.
                actor.propertyTable = new int[DataTable.getPropertyValues(delay, 1).length][4];
                actor.delay = delay;
                for (int j = 0; j < actor.propertyTable.length; j++) {
                    actor.propertyTable[j][0] = DataTable.getPropertyValues(delay, 1)[j];
                    if (j == 0) {
                        actor.propertyTable[j][2] = actor.propertyTable[j][0];
                    }
                    if (j == 1) {
                        actor.propertyTable[j][2] = actor.propertyTable[j][0];
                    }
                }
                actor.state = new AnimationState();
                actor.state.interval = interval;
                actor.state.paused = paused;
                actor.state.visible = visible;
                actor.state.loop = loop;
                actor.state.stopped = stopped;
                actor.state.movement = frame;
                actor.sortOffset = mode;
                actor.name = name;
                actor.sprite.name = name;
                actor.event = new Event();
                // With spriteIdCheck on, a listed id takes its stopped flag from the map, and an
                // unlisted id whose actor.type is not 100 is printed and forced stopped. Unlisted
                // type-100 entries keep the stopped flag read from the stream.
                if (spriteIdCheck && spriteIdMap.containsKey(String.valueOf(spriteId))) {
                    actor.state.stopped = Integer.parseInt((String) spriteIdMap.get(String.valueOf(spriteId))) == 1;
                } else if (spriteIdCheck && actor.type != 100) {
                    System.out.println(new StringBuffer().append("spriteID:").append(spriteId).toString());
                    actor.state.stopped = true;
                }
                // Event data follows the fixed fields, so it has to be consumed here, before the
                // next record begins.
                actor.event.load(stream, actor);
                // Every entry whose type is not 100 is positioned and added. A type-100 entry
                // instead sets the level's spawn point and spawn flag in Resources, and no setX or
                // setY runs for it. Its actor is added only when no actor with spawnId -100 is
                // already in sprites or pendingSprites.
                if (actor.type != 100) {
                    actor.setX(x, false);
                    actor.setY(y, false);
                    sprites.addElement(actor);
                } else {
                    Resources.spawnX = x;
                    Resources.spawnY = y;
                    Resources.spawnFlag = actionType;
                    int size = sprites.size();
                    boolean noHero = true;
                    for (int k = 0; k < size; k++) {
                        Actor other;
                        if ((other = (Actor) sprites.elementAt(k)).spawnId == -100) {
                            noHero = false;
                        }
                    }
                    int size1 = pendingSprites.size();
                    for (int k = 0; k < size1; k++) {
                        Actor other;
                        if ((other = (Actor) pendingSprites.elementAt(k)).spawnId == -100) {
                            noHero = false;
                        }
                    }
                    if (noHero) {
                        sprites.addElement(actor);
                    }
                }
                // Recorded for every entry, type 100 included, and used by update's respawn path
                // to return the actor to this point.
                actor.spawnX = x;
                actor.spawnY = y;
            }
            // The id check is one-shot and applies only to the load that just finished.
            spriteIdCheck = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the camera one sixth of the remaining distance on each axis towards the hero's anchor
     * 0 plus its pivot, and returns false on every path. From 60 pixels away the steps are 10,
     * then 8, then 7. Once the distance drops below 6 the step becomes 0, so the camera settles up
     * to 5 pixels short of the target.
     */
    public static boolean moveCameraToHero() {
        int camX = cameraX;
        int camY = cameraY;
        // The anchor is read before the null check on hero, so the hero must be set before
        // this is called.
        if (hero.sprite.findAnchor(0) == null) {
            return false;
        }
        if (hero == null) {
            System.out.println("role is null");
        }
        if (hero.sprite.findAnchor(0) == null) {
            System.out.println("&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&");
        }
        int targetX = hero.sprite.findAnchor(0)[0] + hero.sprite.pivotX;
        int targetY = hero.sprite.findAnchor(0)[1] + hero.sprite.pivotY;
        int distX = Math.abs(camX - targetX);
        int distY = Math.abs(camY - targetY);
        int stepX = distX / 6;
        int stepY = distY / 6;
        int dx = camX > targetX ? -stepX : stepX;
        int dy = camY > targetY ? -stepY : stepY;
        cameraX += dx;
        cameraY += dy;
        return false;
    }

    /**
     * Paints one frame in layer order: actors in the order update sorted them, then the level-up
     * animation, drops, projectiles, skill effects, hit effects, floating numbers, message text,
     * and the crit flash last. Later layers cover earlier ones. This method also advances and
     * removes floating numbers, so painting twice in one tick moves them twice as fast.
     */
    public final void render(Graphics graphics) {
        // Pending actors only get their frame rectangle synced; they are never drawn.
        int count = pendingSprites.size();
        for (int i = 0; i < count; i++) {
            Actor actor;
            (actor = (Actor) pendingSprites.elementAt(i)).syncFrameRect();
        }
        int size1 = sprites.size();
        for (int i = 0; i < size1; i++) {
            Actor actor;
            (actor = (Actor) sprites.elementAt(i)).syncFrameRect();
            // An actor is drawn only when it is alive, is not a type-0 actor during a blackout,
            // and has bounds that overlap the screen rectangle once offset by its screen position.
            if (!actor.dead && (actor.type != 0 || !Resources.blackout) && GameUtil.rectsOverlap(actor.sprite.getBoundsOrigin()[0] + actor.getScreenX(), actor.sprite.getBoundsOrigin()[1] + actor.getScreenY(), actor.sprite.getBoundsHeight(), actor.sprite.getBoundsWidth(), 0, 0, GameUtil.screenWidth, GameUtil.screenHeight)) {
                // Shadows go only under actors that are not stopped and are chosen by animation
                // file name. The first three names get the large shadow, the next seven the medium
                // one and the last five the small one; any other name gets no shadow. Anchor 3
                // centres the image on the actor's screen point.
                if (!actor.state.stopped) {
                    if (!actor.name.equals("feilong.ani") && !actor.name.equals("honglong_70.ani") && !actor.name.equals("jiqiren1_68.ani")) {
                        if (!actor.name.equals("kulouxiaoguai.ani") && !actor.name.equals("langren.ani") && !actor.name.equals("niutouren.ani") && !actor.name.equals("langwang_69.ani") && !actor.name.equals("shitouren.ani") && !actor.name.equals("xueguai.ani") && !actor.name.equals("lankoulou.ani")) {
                            if (actor.name.equals("mifeng_1.ani") || actor.name.equals("pangxie.ani") || actor.name.equals("xiaomeirenyu_67.ani") || actor.name.equals("xingxingxiaoguai.ani") || actor.name.equals("bianfu.ani")) {
                                graphics.drawImage(this.smallShadow, actor.getScreenX(), actor.getScreenY(), 3);
                            }
                        } else {
                            graphics.drawImage(this.mediumShadow, actor.getScreenX(), actor.getScreenY(), 3);
                        }
                    } else {
                        graphics.drawImage(this.largeShadow, actor.getScreenX(), actor.getScreenY(), 3);
                    }
                }
                // Drawn after the shadow so the actor covers it.
                actor.render(graphics);
                // Status icons are skipped for types 0, 1 and 2. The buff icon shows when any
                // itemSlots row has a buff id in column 1, and the debuff icon when any
                // effectSlots row does; both sit at anchor 0. The status icon shows when an item
                // slot's buff has a nonzero value at index 4, the same buff value update checks to
                // freeze an actor.
                if (actor.type != 1 && actor.type != 2 && actor.type != 0) {
                    short[] spriteOffset = actor.sprite.findAnchor(0);
                    boolean hasItemIcon = false;
                    boolean hasStatIcon = false;
                    boolean hasEffectIcon = false;
                    for (int slot = 0; slot < actor.itemSlots.length; slot++) {
                        if (actor.itemSlots[slot][1] != -1) {
                            hasItemIcon = true;
                            break;
                        }
                    }
                    if (hasItemIcon) {
                        Game.buffIcon.paint(graphics, actor.getScreenX() + spriteOffset[0], actor.getScreenY() + spriteOffset[1]);
                    }
                    for (int slot = 0; slot < actor.effectSlots.length; slot++) {
                        if (actor.effectSlots[slot][1] != -1) {
                            hasEffectIcon = true;
                            break;
                        }
                    }
                    if (hasEffectIcon) {
                        Game.debuffIcon.paint(graphics, actor.getScreenX() + spriteOffset[0], actor.getScreenY() + spriteOffset[1]);
                    }
                    for (int slot = 0; slot < actor.itemSlots.length; slot++) {
                        short[] stats;
                        if (actor.itemSlots[slot][1] != -1 && (stats = DataTable.getBuffValues(actor.itemSlots[slot][1]))[4] != 0) {
                            hasStatIcon = true;
                            break;
                        }
                    }
                    if (hasStatIcon) {
                        Game.statusIcon.paint(graphics, actor.getScreenX(), actor.getScreenY());
                    }
                }
            }
        }
        if (this.levelUpPending) {
            // The level-up animation follows the hero's pivot, shifted by the layer's scroll
            // offset.
            this.upgradeAnim.paint(graphics, hero.sprite.pivotX + GameObject.offsetX, hero.sprite.pivotY + GameObject.offsetY);
        }
        for (int i = 0; i < this.dropItems.size(); i++) {
            DropItem item;
            // An itemId of -1 marks a coin drop, drawn with coinAnim; any other id uses the shared
            // item animation.
            if ((item = (DropItem) this.dropItems.elementAt(i)).itemId == -1) {
                this.coinAnim.paint(graphics, item.x + GameObject.offsetX, item.y + GameObject.offsetY);
            } else {
                this.itemAnim.paint(graphics, item.x + GameObject.offsetX, item.y + GameObject.offsetY);
            }
        }
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        for (int i = 0; i < this.projectiles.size(); i++) {
            Bullet bullet;
            (bullet = (Bullet) this.projectiles.elementAt(i)).animation.paint(graphics, bullet.x + GameObject.offsetX, bullet.y + GameObject.offsetY);
        }
        for (int i = 0; i < this.skillEffects.size(); i++) {
            Attack attack;
            (attack = (Attack) this.skillEffects.elementAt(i)).animation.paint(graphics, attack.animation.pivotX + GameObject.offsetX, attack.animation.pivotY + GameObject.offsetY);
        }
        for (int i = 0; i < this.hitEffects.size(); i++) {
            AnimatedActor effect;
            (effect = (AnimatedActor) this.hitEffects.elementAt(i)).animation.paint(graphics, effect.animation.pivotX + GameObject.offsetX, effect.animation.pivotY + GameObject.offsetY);
        }
        for (int i = 0; i < this.floatingNumbers.size(); i++) {
            UnitSetup unit = (UnitSetup) this.floatingNumbers.elementAt(i);
            // Each paint increments variant, and the number is drawn only once variant reaches
            // direction, so a number can wait before it appears. Each drawn step moves it by the
            // next frameOffsets row and advances state. After the last row the record is removed
            // and i steps back, so the record that slides into slot i is not skipped.
            if (++unit.variant >= unit.direction) {
                GameUtil.drawDigitImages(graphics, this.numberImages[unit.kind], unit.coordX, unit.coordY + GameObject.offsetX, unit.count + GameObject.offsetY, this.numberImages[unit.kind][0].getWidth(), this.numberImages[unit.kind][0].getHeight(), 20);
                unit.coordY += frameOffsets[unit.state][0];
                unit.count += frameOffsets[unit.state][1];
                unit.state++;
                if (unit.state >= frameOffsets.length) {
                    this.floatingNumbers.removeElementAt(i);
                    i--;
                }
            }
        }
        // Each message is drawn twice with anchor 17, top and horizontally centred. The first pass
        // uses style (0, 0), one pixel down and right, as a shadow; the second pass uses the other
        // style on top.
        if (this.floatText.lines.size() != 0) {
            graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
            for (int i = 0; i < this.floatText.lines.size(); i++) {
                String label = ((Frame) this.floatText.lines.elementAt(i)).label;
                int x = ((Frame) this.floatText.lines.elementAt(i)).offsetX;
                int y = ((Frame) this.floatText.lines.elementAt(i)).offsetY;
                GameUtil.setTextStyle(0, 0);
                GameUtil.drawText(graphics, label, x + 1, y + 1, 17);
                GameUtil.setTextStyle(16711680, 16776960);
                GameUtil.drawText(graphics, label, x, y, 17);
            }
        }
        // The flash image is drawn once into each corner. The MIDP transforms NONE, ROT90, ROT180
        // and ROT270 pair with the anchors top-right, bottom-right, bottom-left and top-left, so a
        // single image frames all four corners.
        if (this.flashPending) {
            this.flashPending = false;
            graphics.drawRegion(flashImage, 0, 0, flashImage.getWidth(), flashImage.getHeight(), 0, GameUtil.screenWidth, 0, 24);
            graphics.drawRegion(flashImage, 0, 0, flashImage.getWidth(), flashImage.getHeight(), 5, GameUtil.screenWidth, GameUtil.screenHeight, 40);
            graphics.drawRegion(flashImage, 0, 0, flashImage.getWidth(), flashImage.getHeight(), 3, 0, GameUtil.screenHeight, 36);
            graphics.drawRegion(flashImage, 0, 0, flashImage.getWidth(), flashImage.getHeight(), 6, 0, 0, 20);
        }
    }

    /**
     * Draws the combo overlay only while the hero has a nonzero combo and Game.battleMode is 1.
     * The overlay holds the sliding combo count, the combo time bar, and the attack and crit bonus
     * values for the current combo grade. Being static, it keeps its slide position in the static
     * comboX and lastCombo.
     */
    public static void paintHeroBar(Graphics graphics) {
        if (hero.combo != 0) {
            int level;
            if (Game.battleMode == 1) {
                // A changed combo restarts the slide-in. comboX jumps to the right edge and moves
                // 40 pixels left per paint until it reaches screenWidth - 60, or one digit width
                // further left once the combo has three or more digits. On a 240-wide screen the
                // count is drawn at 240, then 200, then rests at 180.
                if (hero.combo != lastCombo) {
                    comboX = GameUtil.screenWidth;
                }
                graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                // The digit strip holds 11 equal cells. Its last cell is drawn 30 pixels left of
                // the number, and the digits use the cell width.
                GameUtil.drawRegionFlipped(graphics, battleDigits, battleDigits.getWidth() - battleDigits.getWidth() / 11, 0, battleDigits.getWidth() / 11, battleDigits.getHeight(), comboX - 30, 82, 0);
                GameUtil.drawDigits(graphics, battleDigits, hero.combo, comboX, 82, battleDigits.getWidth() / 11, battleDigits.getHeight(), 20);
                comboX -= 40;
                if (hero.combo < 100) {
                    if (comboX < GameUtil.screenWidth - 60) {
                        comboX = GameUtil.screenWidth - 60;
                    }
                } else if (comboX < (GameUtil.screenWidth - 60) - battleDigits.getWidth() / 11) {
                    comboX = (GameUtil.screenWidth - 60) - battleDigits.getWidth() / 11;
                }
                lastCombo = hero.combo;
                graphics.drawImage(timeBarFill, GameUtil.screenWidth - timeBarFill.getWidth(), 127, 0);
                // Scales comboTimer against 140 as a percentage, then applies that to the image
                // width, with integer division at each step. A timer of 70 on an 80-pixel image
                // gives 7000/140 = 50, then 50*80/100 = 40 pixels.
                int barWidth = (hero.comboTimer * 100) / 140 * timeBarBackground.getWidth() / 100;
                GameUtil.drawRegionFlipped(graphics, timeBarBackground, 0, 0, barWidth, timeBarBackground.getHeight(), GameUtil.screenWidth - timeBarBackground.getWidth(), 127, 0);
                graphics.drawImage(attackIcon, GameUtil.screenWidth - 70, 135, 0);
                graphics.drawImage(critIcon, GameUtil.screenWidth - 70, 150, 0);
                graphics.drawImage(percentIcon, GameUtil.screenWidth - 10, 153, 0);
                // The combo divided by comboPerGrade picks the bonus row, capped at the last row.
                if ((level = hero.combo / hero.comboPerGrade) >= hero.comboBonus.length) {
                    level = hero.comboBonus.length - 1;
                }
                // Column 0 of the chosen comboBonus row is drawn beside the attack icon and column
                // 1 beside the crit icon, each 25 pixels from the right edge.
                GameUtil.drawDigits(graphics, levelDigits, hero.comboBonus[level][0], 0 + GameUtil.screenWidth - 25, 140, levelDigits.getWidth() / 10, levelDigits.getHeight(), 0);
                GameUtil.drawDigits(graphics, numberDigits, hero.comboBonus[level][1], 0 + GameUtil.screenWidth - 25, 155, numberDigits.getWidth() / 10, numberDigits.getHeight(), 0);
                graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
            }
        }
    }

    /**
     * Advances the layer by one tick in this order: actors (AI, attacks, casts, knockback step,
     * respawn), projectiles, skill effects, drop pickup, shared animations, hit effects, messages,
     * status slots, the level-up animation, and finally the y sort that render depends on. count
     * is read once at the start, so actors added while this runs are neither processed nor sorted
     * until the next tick.
     */
    public final void update() {
        int count = sprites.size();
        for (int i = 0; i < count; i++) {
            Actor actor;
            if (!(actor = (Actor) sprites.elementAt(i)).dead) {
                boolean frozen = false;
                // An actor holding an item slot whose buff has a nonzero value at index 4 is
                // frozen. It skips AI, ticking, attacks, casting and movement for this tick,
                // though its slots still count down later in updateSpriteStates.
                for (int slot = 0; slot < actor.itemSlots.length; slot++) {
                    short[] stats;
                    if (actor.itemSlots[slot][0] != -1 && (stats = DataTable.getBuffValues(actor.itemSlots[slot][1]))[4] != 0) {
                        frozen = true;
                        break;
                    }
                }
                if (!frozen) {
                    actor.updateAi();
                    // While the message window is open or an event is active, only AI runs;
                    // ticking, attacks and casts wait.
                    if (!EventEngine.INSTANCE.messageWindow.enabled && !EventEngine.hasActiveEvents()) {
                        actor.tick();
                        int attackValue;
                        if (actor.equals(hero)) {
                            // The hero attacks with actions 12, 14, 15, 17, 18, 20, 21 and 23 at
                            // any facing, and with 13, 16, 19 and 22 only when facing is 0 or 1.
                            if (actor.actionType == 12 || actor.actionType == 13 && actor.facing == 0 || actor.actionType == 14 || actor.actionType == 13 && actor.facing == 1 || actor.actionType == 15 || actor.actionType == 16 && actor.facing == 0 || actor.actionType == 17 || actor.actionType == 16 && actor.facing == 1 || actor.actionType == 18 || actor.actionType == 19 && actor.facing == 0 || actor.actionType == 20 || actor.actionType == 19 && actor.facing == 1 || actor.actionType == 21 || actor.actionType == 22 && actor.facing == 0 || actor.actionType == 23 || actor.actionType == 22 && actor.facing == 1) {
                                // Damage is dealt once per animation frame. When the action and
                                // frame match those recorded last, continue skips the rest of this
                                // actor's turn, including any pending cast and knockback step.
                                if (actor.lastAction == actor.actionType && actor.lastFrame == actor.sprite.getFrame()) {
                                    continue;
                                }
                                // Every living non-hero actor is tested. planAttack returns -1
                                // when that target is not hit; otherwise it returns the damage,
                                // carrying the crit flag.
                                for (int k = 0; k < count; k++) {
                                    Actor target;
                                    if (!(target = (Actor) sprites.elementAt(k)).dead && !target.equals(hero) && (attackValue = actor.planAttack(target, this.projectiles)) != -1) {
                                        short[] anchor = target.sprite.findAnchor(0);
                                        // bit 28 marks a critical hit, the low 28 bits hold the damage
                                        if (attackValue >> 28 == 1) {
                                            this.flashPending = true;
                                            addFloatingNumber(attackValue &= 268435455, anchor[0] + target.sprite.pivotX, anchor[1] + target.sprite.pivotY, (byte) 1, (byte) 0, (byte) 0);
                                            // A crit sets moving on the target, which makes update
                                            // call tryStep for it on the target's own turn.
                                            target.moving = true;
                                        } else {
                                            addFloatingNumber(attackValue, anchor[0] + target.sprite.pivotX, anchor[1] + target.sprite.pivotY, (byte) 0, (byte) 0, (byte) 0);
                                        }
                                        // Damage goes on property 0 before the death test, so a
                                        // hit that brings it to zero or below kills in the same
                                        // tick. Experience and loot are granted before dead is
                                        // set.
                                        target.setProp(true, true, 0, -attackValue);
                                        this.hitEffects.addElement(new AnimatedActor(this, target.sprite.pivotX, target.sprite.pivotY - 20, "shoushangtexiao.ani"));
                                        if (target.getProp(0, true) <= 0) {
                                            gainExp(target);
                                            dropLoot(target);
                                            target.dead = true;
                                            this.hitEffects.addElement(new AnimatedActor(this, target.sprite.pivotX, target.sprite.pivotY - 20, "xiaoguaisiwangtexiao.ani"));
                                        }
                                        // Sums the target's skillSlots whose buff value at index 4
                                        // is positive. A value strictly between 10000 and 20000
                                        // adds value-10000 as flat damage, and any other positive
                                        // value adds value-20000 as a percentage. For example,
                                        // 10030 adds 30 flat and 20015 adds 15 percent.
                                        int flatSum = 0;
                                        int percentSum = 0;
                                        for (int m = 0; m < target.skillSlots.length; m++) {
                                            short[] stats;
                                            if (target.skillSlots[m][0] != -1 && (stats = DataTable.getBuffValues(target.skillSlots[m][1]))[4] > 0) {
                                                if (stats[4] > 10000 && stats[4] < 20000) {
                                                    flatSum += stats[4] - 10000;
                                                } else {
                                                    percentSum += stats[4] - 20000;
                                                }
                                            }
                                        }
                                        int bonus;
                                        // The bonus is subtracted from the attacker, not the
                                        // target, so a slot on the target can reflect damage back.
                                        // For example, 200 damage with percentSum 15 and flatSum 30
                                        // gives 200*15/100+30 = 60.
                                        if ((bonus = (attackValue * percentSum) / 100 + flatSum) != 0) {
                                            actor.setProp(true, true, 0, -bonus);
                                            checkHeroDeath();
                                        }
                                    }
                                }
                            }
                        } else if (actor.actionType == 12 || actor.actionType == 13 && actor.facing == 0 || actor.actionType == 14 || actor.actionType == 13 && actor.facing == 1 || actor.actionType == 15 || actor.actionType == 16 && actor.facing == 0 || actor.actionType == 17 || actor.actionType == 16 && actor.facing == 1 || actor.actionType == 18 || actor.actionType == 19 && actor.facing == 0 || actor.actionType == 20 || actor.actionType == 19 && actor.facing == 1) {
                            // Non-hero actors attack with actions 12, 14, 15, 17, 18 and 20 at any
                            // facing and 13, 16 and 19 at facing 0 or 1. They follow the same
                            // once-per-frame rule as the hero.
                            if (actor.lastAction == actor.actionType && actor.lastFrame == actor.sprite.getFrame()) {
                                continue;
                            }
                            // Only the hero is tested here. On a miss attackValue stays -1, which
                            // the reflect check below relies on.
                            if ((attackValue = actor.planAttack(hero, this.projectiles)) != -1) {
                                short[] anchor = hero.sprite.findAnchor(0);
                                // Same critical-hit encoding as the hero's attack: bit 28 flags
                                // the crit and the low 28 bits hold the damage. The mask runs
                                // before addFloatingNumber and setProp so the flag bit is never counted
                                // as damage.
                                if (attackValue >> 28 == 1) {
                                    attackValue &= 268435455;
                                    hero.moving = true;
                                    addFloatingNumber(attackValue, anchor[0] + hero.sprite.pivotX, anchor[1] + hero.sprite.pivotY, (byte) 1, (byte) 0, (byte) 1);
                                } else {
                                    addFloatingNumber(attackValue, anchor[0] + hero.sprite.pivotX, anchor[1] + hero.sprite.pivotY, (byte) 0, (byte) 0, (byte) 1);
                                }
                                hero.resetAttack();
                                hero.setProp(true, true, 0, -attackValue);
                                checkHeroDeath();
                            }
                            // Slots on the hero reflect only a landed hit; a miss (-1) reflects
                            // nothing.
                            int flatSum = 0;
                            int percentSum = 0;
                            for (int m = 0; m < hero.skillSlots.length; m++) {
                                short[] stats;
                                if (hero.skillSlots[m][0] != -1 && (stats = DataTable.getBuffValues(hero.skillSlots[m][1]))[4] > 0) {
                                    if (stats[4] > 10000 && stats[4] < 20000) {
                                        flatSum += stats[4] - 10000;
                                    } else {
                                        percentSum += stats[4] - 20000;
                                    }
                                }
                            }
                            int bonus;
                            // Against the hero the percentage part is divided by 1050 rather than
                            // 100, so the same slot reflects far less. For example, 200 damage
                            // with percentSum 15 gives 200*15/1050 = 2, plus any flat part.
                            if (attackValue != -1 && (bonus = (attackValue * percentSum) / 1050 + flatSum) != 0) {
                                actor.setProp(true, true, 0, -bonus);
                            }
                            // Checked after any reflection, and even after a miss, so an attacker
                            // brought to zero by reflected damage dies here and the hero gets its
                            // experience and loot.
                            if (actor.getProp(0, true) <= 0) {
                                gainExp(actor);
                                dropLoot(actor);
                                actor.dead = true;
                                this.hitEffects.addElement(new AnimatedActor(this, actor.sprite.pivotX, actor.sprite.pivotY - 20, "xiaoguaisiwangtexiao.ani"));
                            }
                        }
                        // A pending cast plays the skill's cast animation. The action base is
                        // skillStats[11], or the fixed actions 9 to 11 when that value is -1, and
                        // the offset comes from actionType % 3. Row 1 at facing 1 becomes case 3,
                        // which is base+1 with last argument 1. For example, actionType 13 at
                        // facing 1 gives 13 % 3 = 1 and so case 3.
                        if (actor.castSkillId != -1) {
                            int actionIndex = actor.actionType % 3;
                            if (actionIndex == 1 && actor.facing == 1) {
                                actionIndex = 3;
                            }
                            int flipFlag = actor.facing == 1 ? 1 : 0;
                            short[] skillStats;
                            if ((skillStats = DataTable.getSkillValues(actor.castSkillId))[11] != -1) {
                                switch (actionIndex) {
                                    case 0:
                                        actor.setActionFull(skillStats[11], 1, 0, 0);
                                        break;
                                    case 1:
                                        actor.setActionFull(skillStats[11] + 1, 1, 1, 0);
                                        break;
                                    case 2:
                                        actor.setActionFull(skillStats[11] + 2, 1, 2, 0);
                                        break;
                                    case 3:
                                        actor.setActionFull(skillStats[11] + 1, 1, 1, 1);
                                        break;
                                }
                            } else {
                                switch (actionIndex) {
                                    case 0:
                                        actor.setActionFull(9, 1, 0, 0);
                                        break;
                                    case 1:
                                        actor.setActionFull(10, 1, 1, 0);
                                        break;
                                    case 2:
                                        actor.setActionFull(11, 1, 2, 0);
                                        break;
                                    case 3:
                                        actor.setActionFull(10, 1, 1, 1);
                                        break;
                                }
                            }
                            // When skillStats[7] names a buff, the caster buffs itself with a
                            // chance of skillStats[13] percent. Kind 1 goes to skillSlots and kind
                            // 3 to equipSlots; any other kind does nothing here, and kinds 2 and 4
                            // reach targets through applySpriteItem.
                            if (skillStats[7] != -1 && GameUtil.randomBetween(0, 100) < skillStats[13]) {
                                for (int q = 0; q < actor.queue.size(); q++) {
                                    actor.queue.elementAt(q);
                                }
                                int slot;
                                switch (DataTable.getBuffKind(skillStats[7])) {
                                    case 1: {
                                        int foundSlot = -1;
                                        int freeSlot = -1;
                                        // A slot that already holds this caster's id and buff is
                                        // refreshed; otherwise the first free slot, where column 0
                                        // is -1, is used. With neither, the buff is dropped. The
                                        // search breaks on a match, so a match wins over a free
                                        // slot seen earlier.
                                        for (int k = 0; k < actor.skillSlots.length; k++) {
                                            if (actor.skillSlots[k][0] == actor.spawnId && actor.skillSlots[k][1] == skillStats[7]) {
                                                foundSlot = k;
                                                break;
                                            }
                                            if (actor.skillSlots[k][0] == -1 && freeSlot == -1) {
                                                freeSlot = k;
                                            }
                                        }
                                        if (foundSlot == -1 && freeSlot == -1) {
                                            break;
                                        }
                                        slot = foundSlot != -1 ? foundSlot : freeSlot;
                                        short duration = DataTable.getBuffValues(skillStats[7])[5];
                                        // skillSlots columns hold the caster id, the buff id, the
                                        // remaining ticks taken from buff value [5], and the skill
                                        // id.
                                        actor.skillSlots[slot][0] = (short) actor.spawnId;
                                        actor.skillSlots[slot][1] = skillStats[7];
                                        actor.skillSlots[slot][2] = duration;
                                        actor.skillSlots[slot][3] = (short) actor.castSkillId;
                                        break;
                                    }
                                    case 3: {
                                        int foundSlot = -1;
                                        int freeSlot = -1;
                                        for (int k = 0; k < actor.equipSlots.length; k++) {
                                            if (actor.equipSlots[k][0] == actor.spawnId && actor.equipSlots[k][1] == skillStats[7]) {
                                                foundSlot = k;
                                                break;
                                            }
                                            if (actor.equipSlots[k][0] == -1 && freeSlot == -1) {
                                                freeSlot = k;
                                            }
                                        }
                                        if (foundSlot == -1 && freeSlot == -1) {
                                            break;
                                        }
                                        slot = foundSlot != -1 ? foundSlot : freeSlot;
                                        short duration = DataTable.getBuffValues(skillStats[7])[3];
                                        short period = DataTable.getBuffValues(skillStats[7])[2];
                                        // The amount is buff value [0] plus buff value [1] percent
                                        // of the caster's property 4, narrowed to short. Values 10
                                        // and 50 with property 4 at 40 give 10 + 2000/100 = 30.
                                        short amount = (short) (DataTable.getBuffValues(skillStats[7])[0] + (DataTable.getBuffValues(skillStats[7])[1] * actor.getProp(4, false)) / 100);
                                        // equipSlots columns hold the caster, buff id, amount,
                                        // period and remaining ticks. updateSpriteStates heals by
                                        // the amount whenever the remaining count is a multiple of
                                        // the period.
                                        actor.equipSlots[slot][0] = (short) actor.spawnId;
                                        actor.equipSlots[slot][1] = skillStats[7];
                                        actor.equipSlots[slot][2] = amount;
                                        actor.equipSlots[slot][3] = period;
                                        actor.equipSlots[slot][4] = duration;
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            // skillStats[15] decides where the effect spawns. A value of 0 spawns
                            // it at the caster's pivot with the caster's row, 1 spawns it at the
                            // hero's pivot with row 0, and any other value spawns nothing.
                            if (skillStats[15] == 0) {
                                this.skillEffects.addElement(new Attack(actor.spawnId == -100 ? 1 : 0, actor.castSkillId, actionIndex, flipFlag, actor.sprite.pivotX, actor.sprite.pivotY, actor));
                            } else if (skillStats[15] == 1) {
                                this.skillEffects.addElement(new Attack(actor.spawnId == -100 ? 1 : 0, actor.castSkillId, 0, flipFlag, hero.sprite.pivotX, hero.sprite.pivotY, actor));
                            }
                            // Cleared so the cast fires only once.
                            actor.castSkillId = -1;
                        }
                        // moving, set by a critical hit, makes the actor take one tryStep with
                        // property 15 as the step value, after which the flag clears. moveOrder
                        // maps row 0 to direction 1, row 1 to 2, row 2 to 0, and row 1 at facing 1
                        // to 3.
                        if (actor.moving) {
                            actor.moving = false;
                            byte[] moveOrder = { 1, 2, 0, 3 };
                            int moveIndex = actor.actionType % 3;
                            if (moveIndex == 1 && actor.facing == 1) {
                                moveIndex = 3;
                            }
                            actor.tryStep(moveOrder[moveIndex], actor.getProp(15, false));
                        }
                    }
                }
            } else if (actor.getProp(17, false) != -1) {
                actor.timer++;
                if (actor.getProp(17, false) == actor.timer) {
                    actor.timer = 0;
                    actor.dead = false;
                    for (int j = 0; j < actor.skillSlots.length; j++) {
                        for (int m = 0; m < actor.skillSlots[j].length; m++) {
                            actor.skillSlots[j][m] = -1;
                        }
                    }
                    for (int j = 0; j < actor.itemSlots.length; j++) {
                        for (int m = 0; m < actor.itemSlots[j].length; m++) {
                            actor.itemSlots[j][m] = -1;
                        }
                    }
                    for (int j = 0; j < actor.effectSlots.length; j++) {
                        for (int m = 0; m < actor.effectSlots[j].length; m++) {
                            actor.effectSlots[j][m] = -1;
                        }
                    }
                    for (int j = 0; j < actor.equipSlots.length; j++) {
                        for (int m = 0; m < actor.equipSlots[j].length; m++) {
                            actor.equipSlots[j][m] = -1;
                        }
                    }
                    actor.setX(actor.spawnX, false);
                    actor.setY(actor.spawnY, false);
                    actor.setAction((byte) 2, (byte) 0);
                    actor.setProp(true, false, 0, actor.getProp(0, false));
                }
            }
        }
        for (int i = 0; i < this.projectiles.size(); i++) {
            Bullet bullet;
            // A bullet is dropped once its age before the increment exceeds 28, whether or not it
            // has arrived. After each removal i steps back so the next bullet is not skipped.
            if (((bullet = (Bullet) this.projectiles.elementAt(i)).age++ > 28)) {
                this.projectiles.removeElement(bullet);
                i--;
            } else {
                // target is the actor the bullet flies at, always the hero (enemies shoot only at
                // him), so the number, the damage and the hurt action all go to the hero.
                Actor target = bullet.target;
                // A true result from moveToTarget means the bullet arrived. The damage is decoded
                // from the same crit bit, shown, and subtracted from the hero, and the target
                // plays hurt action 6, 7 or 8 according to its facing row.
                if (bullet.moveToTarget()) {
                    short[] anchor = target.sprite.findAnchor(0);
                    int launchedDmg;
                    if ((launchedDmg = bullet.damage) >> 28 == 1) {
                        addFloatingNumber(launchedDmg &= 268435455, anchor[0] + target.sprite.pivotX, anchor[1] + target.sprite.pivotY, (byte) 1, (byte) 0, (byte) 1);
                    } else {
                        addFloatingNumber(launchedDmg, anchor[0] + target.sprite.pivotX, anchor[1] + target.sprite.pivotY, (byte) 0, (byte) 0, (byte) 1);
                    }
                    hero.resetAttack();
                    hero.setProp(true, true, 0, -launchedDmg);
                    checkHeroDeath();
                    int animIndex = target.actionType % 3;
                    if (animIndex == 1 && target.facing == 1) {
                        animIndex = 3;
                    }
                    switch (animIndex) {
                        case 0:
                            target.setActionFull(6, 1, 0, 0);
                            break;
                        case 1:
                            target.setActionFull(7, 1, 1, 0);
                            break;
                        case 2:
                            target.setActionFull(8, 1, 2, 0);
                            break;
                        case 3:
                            target.setActionFull(7, 1, 1, 1);
                            break;
                    }
                    this.projectiles.removeElement(bullet);
                    i--;
                }
            }
        }
        // Each Attack lives for frameCount more ticks. Removing a skill whose value [4] is 7 ends
        // the blackout that hides type-0 actors in render.
        for (int i = 0; i < this.skillEffects.size(); i++) {
            Attack attack;
            boolean remove = false;
            if ((attack = (Attack) this.skillEffects.elementAt(i)).frameCount == 0) {
                remove = true;
            } else {
                attack.frameCount--;
            }
            if (remove) {
                if (DataTable.getSkillValues(attack.skillId)[4] == 7) {
                    Resources.blackout = false;
                }
                attack.animation = null;
                this.skillEffects.removeElement(attack);
                i--;
            } else {
                attack.animation.advanceFrame();
                int moveX = attack.animation.getMoveX();
                int moveY = attack.animation.getMoveY();
                // The animation's own per-frame move is mirrored on the axis its flip names, 1 for
                // x and 2 for y. It is added to the pivot only while isStopped() returns true.
                switch (attack.animation.getFlip()) {
                    case 1:
                        moveX = -moveX;
                        break;
                    case 2:
                        moveY = -moveY;
                        break;
                    default:
                        break;
                }
                if (attack.animation.isStopped()) {
                    attack.animation.pivotX += moveX;
                    attack.animation.pivotY += moveY;
                }
                // Side-0 attacks come from non-hero casters and can only hit the actor the loop
                // finds. The loop stops at the first actor with spawnId -100 and leaves nearest on
                // it, or on the last actor when none matches. This branch tests the hit on every
                // tick, so an overlapping effect deals damage on each tick it overlaps.
                if (attack.side == 0) {
                    Actor nearest = null;
                    for (int k = 0; k < sprites.size() && (nearest = (Actor) sprites.elementAt(k)).spawnId != -100; k++) {
                    }
                    if (attack.hits(nearest)) {
                        short[] anchor = nearest.sprite.findAnchor(0);
                        addFloatingNumber(attack.damage, anchor[0] + nearest.sprite.pivotX, anchor[1] + nearest.sprite.pivotY, (byte) 0, (byte) 0, (byte) 1);
                        int actionIndex = nearest.actionType % 3;
                        if (actionIndex == 1 && nearest.facing == 1) {
                            actionIndex = 3;
                        }
                        switch (actionIndex) {
                            case 0:
                                nearest.setActionFull(6, 1, 0, 0);
                                break;
                            case 1:
                                nearest.setActionFull(7, 1, 1, 0);
                                break;
                            case 2:
                                nearest.setActionFull(8, 1, 2, 0);
                                break;
                            case 3:
                                nearest.setActionFull(7, 1, 1, 1);
                                break;
                        }
                        short[] skillStats;
                        // A hit may also apply the skill's buff to the victim, with a chance of
                        // skillStats[13] percent, through applySpriteItem.
                        if ((skillStats = DataTable.getSkillValues(attack.skillId))[7] != -1 && GameUtil.randomBetween(0, 100) < skillStats[13]) {
                            applySpriteItem(attack.owner, nearest, skillStats);
                        }
                        hero.resetAttack();
                        hero.setProp(true, true, 0, -attack.damage);
                        checkHeroDeath();
                    }
                } else if (attack.lastAction != attack.animation.getAction() || attack.lastFrame != attack.animation.getFrame()) {
                    for (int k = 0; k < sprites.size(); k++) {
                        Actor target;
                        if ((target = (Actor) sprites.elementAt(k)).spawnId != -100 && target.spawnId != 0 && !target.dead && attack.hits(target)) {
                            short[] anchor = target.sprite.findAnchor(0);
                            addFloatingNumber(attack.damage, anchor[0] + target.sprite.pivotX, anchor[1] + target.sprite.pivotY, (byte) 0, (byte) 0, (byte) 0);
                            int actionIndex = target.actionType % 3;
                            if (actionIndex == 1 && target.facing == 1) {
                                actionIndex = 3;
                            }
                            switch (actionIndex) {
                                case 0:
                                    target.setActionFull(6, 1, 0, 0);
                                    break;
                                case 1:
                                    target.setActionFull(7, 1, 1, 0);
                                    break;
                                case 2:
                                    target.setActionFull(8, 1, 2, 0);
                                    break;
                                case 3:
                                    target.setActionFull(7, 1, 1, 1);
                                    break;
                            }
                            short[] skillStats;
                            if ((skillStats = DataTable.getSkillValues(attack.skillId))[7] != -1 && GameUtil.randomBetween(0, 100) < skillStats[13]) {
                                applySpriteItem(attack.owner, target, skillStats);
                            }
                            target.setProp(true, true, 0, -attack.damage);
                            if (target.getProp(0, true) <= 0) {
                                gainExp(target);
                                dropLoot(target);
                                target.dead = true;
                                this.hitEffects.addElement(new AnimatedActor(this, target.sprite.pivotX, target.sprite.pivotY - 20, "xiaoguaisiwangtexiao.ani"));
                            }
                        }
                    }
                }
            }
        }
        for (int i = 0; i < this.dropItems.size(); i++) {
            DropItem item = (DropItem) this.dropItems.elementAt(i);
            boolean picked;
            // The hero's pickup box is 30 by 30, centred horizontally on its pivot and sitting
            // above it; the item's box is 20 by 20 from the item's point.
            if (GameUtil.rectsOverlap(hero.sprite.pivotX - 15, hero.sprite.pivotY - 30, 30, 30, item.x, item.y, 20, 20)) {
                this.idleCounter = 0;
                picked = true;
            } else {
                // after a short wait the item drifts towards the hero
                if (this.idleCounter++ > 30) {
                    int itemX = item.x;
                    int itemY = item.y;
                    int pivotX = hero.sprite.pivotX;
                    int targetY = hero.sprite.pivotY - 20;
                    int distX = Math.abs(itemX - pivotX);
                    int distY = Math.abs(itemY - targetY);
                    int dist2;
                    // If the sum of squares overflowed into a negative value, it is reset to 0.
                    if ((dist2 = distX * distX + distY * distY) < 0) {
                        dist2 = 0;
                    }
                    int distRoot;
                    int stepDiv;
                    // Each step covers one tenth of the distance on each axis. 60 across and 80
                    // down give dist2 10000, root 100 and divisor 10, so the steps are 6 and 8.
                    // Within 10 pixels the divisor becomes 1 and the item jumps onto the target
                    // point in one tick.
                    if ((stepDiv = (distRoot = (int) GameUtil.integerSqrt(dist2)) / 10) == 0) {
                        stepDiv = 1;
                    }
                    int stepX = distX / stepDiv;
                    int stepY = distY / stepDiv;
                    int dirX = itemX > pivotX ? -stepX : stepX;
                    int dirY = itemY > targetY ? -stepY : stepY;
                    item.x += dirX;
                    item.y += dirY;
                }
                picked = false;
            }
            if (picked) {
                // Items go to the hero through setEffect. A coin pickup only adds a message,
                // because dropLoot already credited the gold when the kill happened.
                if (item.itemId != -1) {
                    this.floatText.addLine(new StringBuffer().append("获得：").append(DataTable.getItemName(item.itemId)).toString());
                    hero.setEffect(item.itemId, 1, true);
                } else {
                    // A coin drop shows the gold of the kill that dropped it.
                    this.floatText.addLine(new StringBuffer().append("获得：").append(item.gold).append("金币").toString());
                }
                this.dropItems.removeElement(item);
                i--;
            }
        }
        // Both shared drop animations advance once per tick, however many drops exist.
        this.coinAnim.advanceFrame();
        itemAnim.advanceFrame();
        for (int i = 0; i < this.hitEffects.size(); i++) {
            AnimatedActor effect;
            boolean remove = false;
            (effect = (AnimatedActor) this.hitEffects.elementAt(i)).animation.isStopped();
            effect.animation.advanceFrame();
            if (effect.animation.isFinished()) {
                effect.animation = null;
                remove = true;
            }
            if (remove) {
                this.hitEffects.removeElement(effect);
                i--;
            }
        }
        this.floatText.scroll();
        // Slot countdowns run after all combat, so a buff applied during this tick already loses
        // one tick here.
        updateSpriteStates(sprites);
        if (hero != null) {
            jinglingAnim.advanceFrame();
        }
        // When the level-up animation stops, the flag clears and the game switches to state 17
        // with the menu animation on action 17.
        if (this.levelUpPending) {
            this.upgradeAnim.advanceFrame();
            if (this.upgradeAnim.isStopped()) {
                this.levelUpPending = false;
                Game.setState((byte) 17);
                Game.menuAnimation.setAction(17, 0);
            }
        }
        // sort sprites by screen y so lower ones are drawn later
        for (int i = 0; i < count; i++) {
            for (int j = i + 1; j < count; j++) {
                Actor a1 = (Actor) sprites.elementAt(i);
                Actor a2 = (Actor) sprites.elementAt(j);
                short d1 = a1.sortOffset;
                short d2 = a2.sortOffset;
                // The hero's sortOffset is ignored and counted as 0. Each pair is compared and
                // swapped when the earlier actor's screen y plus sortOffset is greater, which
                // leaves the vector in ascending order of that key.
                if (a1.spawnId == -100) {
                    d1 = 0;
                }
                if (a2.spawnId == -100) {
                    d2 = 0;
                }
                if (a1.getScreenY() + d1 > a2.getScreenY() + d2) {
                    sprites.setElementAt(a1, j);
                    sprites.setElementAt(a2, i);
                }
            }
        }
    }

    /**
     * Counts down the four slot tables of every actor in list. A slot frees itself, setting all
     * its columns to -1, when its remaining count reaches 0, and a column 0 of -1 marks a free
     * slot throughout.
     */
    private void updateSpriteStates(Vector list) {
        for (int i = 0; i < list.size(); i++) {
            Actor actor = (Actor) list.elementAt(i);
            int j;
            for (j = 0; j < actor.skillSlots.length; j++) {
                if (actor.skillSlots[j][0] != -1) {
                    actor.skillSlots[j][2]--;
                    if (actor.skillSlots[j][2] == 0) {
                        actor.skillSlots[j][0] = -1;
                        actor.skillSlots[j][1] = -1;
                        actor.skillSlots[j][2] = -1;
                        actor.skillSlots[j][3] = -1;
                    }
                }
            }
            for (j = 0; j < actor.itemSlots.length; j++) {
                if (actor.itemSlots[j][0] != -1) {
                    actor.itemSlots[j][2]--;
                    if (actor.itemSlots[j][2] == 0) {
                        actor.itemSlots[j][0] = -1;
                        actor.itemSlots[j][1] = -1;
                        actor.itemSlots[j][2] = -1;
                    }
                }
            }
            for (j = 0; j < actor.equipSlots.length; j++) {
                if (actor.equipSlots[j][0] != -1) {
                    // Heals when the remaining ticks, before the decrement, are a multiple of the
                    // period. Remaining 9 with period 3 heals at 9, 6 and 3, giving three heals
                    // before the slot frees.
                    if (actor.equipSlots[j][4] % actor.equipSlots[j][3] == 0) {
                        actor.setProp(true, true, 0, actor.equipSlots[j][2]);
                    }
                    actor.equipSlots[j][4]--;
                    if (actor.equipSlots[j][4] == 0) {
                        actor.equipSlots[j][0] = -1;
                        actor.equipSlots[j][1] = -1;
                        actor.equipSlots[j][2] = -1;
                        actor.equipSlots[j][3] = -1;
                        actor.equipSlots[j][4] = -1;
                    }
                }
            }
            for (j = 0; j < actor.effectSlots.length; j++) {
                if (actor.effectSlots[j][0] != -1) {
                    // Damage over time follows the same rule but only while property 0 is above 0.
                    // It shows a number and checks for death: the hero through checkHeroDeath, any
                    // other actor by granting experience and loot.
                    if (actor.effectSlots[j][4] % actor.effectSlots[j][3] == 0 && actor.getProp(0, true) > 0) {
                        actor.setProp(true, true, 0, -actor.effectSlots[j][2]);
                        short[] anchor = actor.sprite.findAnchor(0);
                        addFloatingNumber(actor.effectSlots[j][2], anchor[0] + actor.sprite.pivotX, anchor[1] + actor.sprite.pivotY, (byte) 0, (byte) 0, (byte) 1);
                        if (actor.equals(hero)) {
                            checkHeroDeath();
                        } else if (actor.getProp(0, true) <= 0) {
                            gainExp(actor);
                            dropLoot(actor);
                            actor.dead = true;
                        }
                    }
                    actor.effectSlots[j][4]--;
                    if (actor.effectSlots[j][4] == 0) {
                        actor.effectSlots[j][0] = -1;
                        actor.effectSlots[j][1] = -1;
                        actor.effectSlots[j][2] = -1;
                        actor.effectSlots[j][3] = -1;
                        actor.effectSlots[j][4] = -1;
                    }
                }
            }
        }
    }

    /**
     * Puts the buff named by skillStats[7] onto target, credited to owner's spawnId, with the same
     * refresh-or-first-free slot rule used for casting. Kind 2 goes to itemSlots with its duration
     * taken from buff value [5]. Kind 4 goes to effectSlots as damage over time, and any other
     * kind does nothing.
     */
    private static void applySpriteItem(Actor owner, Actor target, short[] skillStats) {
        switch (DataTable.getBuffKind(skillStats[7])) {
            case 2: {
                int foundSlot = -1;
                int freeSlot = -1;
                for (int k = 0; k < target.itemSlots.length; k++) {
                    if (target.itemSlots[k][0] == owner.spawnId && target.itemSlots[k][1] == skillStats[7]) {
                        foundSlot = k;
                        break;
                    }
                    if (target.itemSlots[k][0] == -1 && freeSlot == -1) {
                        freeSlot = k;
                    }
                }
                if (foundSlot == -1 && freeSlot == -1) {
                    break;
                }
                int slot = foundSlot != -1 ? foundSlot : freeSlot;
                short duration = DataTable.getBuffValues(skillStats[7])[5];
                target.itemSlots[slot][0] = (short) owner.spawnId;
                target.itemSlots[slot][1] = skillStats[7];
                target.itemSlots[slot][2] = duration;
                return;
            }
            case 4: {
                int foundSlot = -1;
                int freeSlot = -1;
                for (int k = 0; k < target.effectSlots.length; k++) {
                    if (target.effectSlots[k][0] == owner.spawnId && target.effectSlots[k][1] == skillStats[7]) {
                        foundSlot = k;
                        break;
                    }
                    if (target.effectSlots[k][0] == -1 && freeSlot == -1) {
                        freeSlot = k;
                    }
                }
                if (foundSlot == -1 && freeSlot == -1) {
                    break;
                }
                int slot = foundSlot != -1 ? foundSlot : freeSlot;
                short duration = DataTable.getBuffValues(skillStats[7])[4];
                short period = DataTable.getBuffValues(skillStats[7])[3];
                short damage;
                // Tick damage is buff value [1] plus buff value [2] percent of the target's
                // property 4, minus the target's property 3 when buff value [0] is 1 or its
                // property 5 otherwise. For example, 20 + 50*40/100 - 15 = 25, and any result of 0
                // or less becomes 1.
                damage = (short) (DataTable.getBuffValues(skillStats[7])[1] + (DataTable.getBuffValues(skillStats[7])[2] * target.getProp(4, false)) / 100 - target.getProp(DataTable.getBuffValues(skillStats[7])[0] == 1 ? 3 : 5, false));
                if (damage <= 0) {
                    damage = 1;
                }
                target.effectSlots[slot][0] = (short) owner.spawnId;
                target.effectSlots[slot][1] = skillStats[7];
                target.effectSlots[slot][2] = damage;
                target.effectSlots[slot][3] = period;
                target.effectSlots[slot][4] = duration;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Clears the layer for a new level. It empties the pending and drop vectors, disposes every
     * actor except the hero and Actor.sharedInstance, empties sprites, and re-adds one kept actor
     * with its sprite reloaded by name. The hero comes back when it is the shared instance;
     * otherwise the shared instance comes back if set, and only when it is null is the hero
     * re-added and hitEffects and floatText reset.
     */
    public final void tick() {
        pendingSprites.removeAllElements();
        this.dropItems.removeAllElements();
        int size = sprites.size();
        int i = 0;
        while (i < size) {
            int dispose;
            Actor a;
            if (hero != null) {
                a = (Actor) sprites.elementAt(i);
                dispose = !a.equals(hero) ? 1 : 0;
            } else {
                dispose = 1;
                a = (Actor) sprites.elementAt(i);
            }
            // The shared instance is kept even when it is not the hero.
            if (dispose != 0 && (Actor.sharedInstance == null || !a.equals(Actor.sharedInstance))) {
                a.dispose();
            }
            i++;
        }
        sprites.removeAllElements();
        if (hero != null && Actor.sharedInstance != null && hero.equals(Actor.sharedInstance)) {
            sprites.addElement(hero);
            hero.setSprite(hero.name);
            return;
        }
        if (Actor.sharedInstance != null) {
            sprites.addElement(Actor.sharedInstance);
            Actor.sharedInstance.setSprite(Actor.sharedInstance.name);
            return;
        }
        if (hero != null) {
            sprites.addElement(hero);
            hero.setSprite(hero.name);
        }
        this.hitEffects.removeAllElements();
        this.floatText = null;
    }

    /**
     * Maps the type byte to an Actor subclass, with type 0 and any unlisted value building a
     * Monster. The first type-100 call creates the hero with id -100 and makes it both the shared
     * instance and the view sprite. Later type-100 calls, while a hero exists, build a Monster of
     * type 100 with the given id.
     */
    private static Actor createSprite(short type, int id) {
        Actor actor;
        switch (type) {
            case 1:
                actor = new NullEntity(type, id);
                break;
            case 2:
                actor = new Walker(type, id);
                break;
            case 100:
                if (hero == null) {
                    hero = new Hero(type, -100);
                    actor = hero;
                    Actor.sharedInstance = hero;
                    Resources.viewSprite = hero;
                } else {
                    actor = new Monster((short) 100, id);
                }
                break;
            case 101:
                actor = new PathChaser(type, id);
                break;
            case 102:
                actor = new Chaser(type, id);
                break;
            case 103:
                actor = new Wanderer(type, id);
                break;
            case 104:
                actor = new ChaserEnemy2(type, id);
                break;
            case 105:
                actor = new ChaserEnemy(type, id);
                break;
            case 106:
                actor = new SentryEnemy(type, id);
                break;
            case 107:
                actor = new Monster2(type, id);
                break;
            default:
                actor = new Monster(type, id);
                break;
        }
        return actor;
    }

    /**
     * Makes the first actor with this spawnId the shared instance. An unknown id prints a message
     * and leaves the shared instance unchanged.
     */
    public static void selectSprite(int id) {
        Actor actor;
        if ((actor = findSprite(id)) != null) {
            Actor.sharedInstance = actor;
        } else {
            System.out.println("spriteLayer.getSpriteAt(xxxxxxxxxxxxxxxxxxxxxxxxxxx设置控制精灵时   本关卡 中  没有 这个id的 精灵xxxxxxxxxxxxxxxxxxxxxxxxxx)");
        }
    }

    /**
     * Linear search returning the first actor with this spawnId, or null if there is none.
     */
    public static Actor findSprite(int id) {
        int size = sprites.size();
        for (int i = 0; i < size; i++) {
            Actor actor;
            if ((actor = (Actor) sprites.elementAt(i)).spawnId == id) {
                return actor;
            }
        }
        return null;
    }

    /**
     * Adds a type-0 actor at (x, y). Ids from -100 to 100 become -999 and ids above 100 are
     * negated, so 150 becomes -150, 42 becomes -999 and -300 stays. Several added actors can share
     * -999, and the id helpers reach only the first of them.
     */
    public static void addSprite(int id, String animName, int x, int y) {
        if (id >= -100 && id <= 100) {
            id = -999;
        }
        if (id > 100) {
            id = -id;
        }
        Actor actor;
        (actor = createSprite((short) 0, id)).setSprite(animName);
        actor.setX(x, false);
        actor.setY(y, false);
        actor.event = new Event();
        actor.state = new AnimationState();
        actor.name = animName;
        sprites.addElement(actor);
    }

    /**
     * Disposes and removes the first actor with this id; any others sharing the id stay.
     */
    public static void removeSprite(int id) {
        int size = sprites.size();
        for (int i = 0; i < size; i++) {
            Actor actor;
            if ((actor = (Actor) sprites.elementAt(i)).spawnId == id) {
                actor.dispose();
                sprites.removeElement(actor);
                return;
            }
        }
    }

    /**
     * Sets state.stopped to false on the first matching actor. render draws shadows only under
     * actors that are not stopped.
     */
    public static void hideSprite(int id) {
        int size = sprites.size();
        for (int i = 0; i < size; i++) {
            Actor actor;
            if ((actor = (Actor) sprites.elementAt(i)).spawnId == id) {
                actor.state.stopped = false;
                return;
            }
        }
    }

    /**
     * Sets state.stopped to true on the first matching actor.
     */
    public static void showSprite(int id) {
        int size = sprites.size();
        for (int i = 0; i < size; i++) {
            Actor actor;
            if ((actor = (Actor) sprites.elementAt(i)).spawnId == id) {
                actor.state.stopped = true;
                return;
            }
        }
    }

    /**
     * Replaces the action of the first matching actor, keeping its facing.
     */
    public static void setSpriteState(int id, byte state) {
        int size = sprites.size();
        for (int i = 0; i < size; i++) {
            Actor actor;
            if ((actor = (Actor) sprites.elementAt(i)).spawnId == id) {
                actor.setAction(state, actor.facing);
                return;
            }
        }
    }

    /**
     * Re-applies the actor's current action and facing, then sets the sprite frame to the given
     * byte.
     */
    public static void setSpriteAction(int id, byte action) {
        int size = sprites.size();
        for (int i = 0; i < size; i++) {
            Actor actor;
            if ((actor = (Actor) sprites.elementAt(i)).spawnId == id) {
                actor.setAction(actor.actionType, actor.facing);
                actor.sprite.setFrame(action);
                return;
            }
        }
    }

    /**
     * Writes facing directly, without calling setAction.
     */
    public static void setSpriteDirection(int id, byte direction) {
        int size = sprites.size();
        for (int i = 0; i < size; i++) {
            Actor actor;
            if ((actor = (Actor) sprites.elementAt(i)).spawnId == id) {
                actor.facing = direction;
                return;
            }
        }
    }

    public static void setSpritePosition(int id, int x, int y) {
        int size = sprites.size();
        for (int i = 0; i < size; i++) {
            Actor actor;
            if ((actor = (Actor) sprites.elementAt(i)).spawnId == id) {
                actor.setX(x, false);
                actor.setY(y, false);
                return;
            }
        }
    }

    /**
     * A flip of true clears state.visible and false sets it.
     */
    public static void setSpriteFlip(int id, boolean flip) {
        int size = sprites.size();
        for (int i = 0; i < size; i++) {
            Actor actor;
            if ((actor = (Actor) sprites.elementAt(i)).spawnId == id) {
                if (flip) {
                    actor.state.visible = false;
                } else {
                    actor.state.visible = true;
                }
                return;
            }
        }
    }

    /**
     * Loads a different animation file into the actor's existing sprite. actor.name is not
     * changed, so render still picks the shadow by the old name.
     */
    public static void setSpriteAnimation(int id, String animName) {
        int size = sprites.size();
        for (int i = 0; i < size; i++) {
            Actor actor;
            if ((actor = (Actor) sprites.elementAt(i)).spawnId == id) {
                SpriteAnimation.loadInto(animName, (byte) 0, actor.sprite);
                return;
            }
        }
    }

    /**
     * Moves the first matching actor to its next action and wraps to 0 after the last one; with 5
     * actions, 4 goes to 0. The sprite frame restarts at 0.
     */
    public static void nextSpriteAction(int id) {
        int size = sprites.size();
        for (int i = 0; i < size; i++) {
            Actor actor;
            if ((actor = (Actor) sprites.elementAt(i)).spawnId == id) {
                actor.actionType = (byte) (actor.actionType + 1);
                if (actor.actionType >= actor.sprite.getActionCount()) {
                    actor.actionType = 0;
                }
                actor.sprite.setAction(actor.actionType, 0);
                return;
            }
        }
    }

    /**
     * Moves back one action and wraps from 0 to the last action.
     */
    public static void prevSpriteAction(int id) {
        int size = sprites.size();
        for (int i = 0; i < size; i++) {
            Actor actor;
            if ((actor = (Actor) sprites.elementAt(i)).spawnId == id) {
                actor.actionType = (byte) (actor.actionType - 1);
                if (actor.actionType < 0) {
                    actor.actionType = (byte) (actor.sprite.getActionCount() - 1);
                }
                actor.sprite.setAction(actor.actionType, 0);
                return;
            }
        }
    }

    /**
     * Callers pass kind 1 for crits, and variant 0 for damage the hero deals and 1 for damage to
     * the hero and for damage over time. The two bytes after kind are always 0.
     */
    private void addFloatingNumber(int value, int x, int y, byte kind, byte direction, byte variant) {
        this.floatingNumbers.addElement(new UnitSetup(this, value, x, y, kind, (byte) 0, (byte) 0, variant));
    }

    /**
     * Reads the actor's property row 3 from DataTable: value [1] is the item drop chance, the last
     * value is the item id, and value [0] is the coin chance. Each drop lands within 16 pixels of
     * a point 20 above the pivot. A coin credits the actor's property 11 to the hero at once and
     * stores it on the drop for its message.
     */
    private void dropLoot(Actor actor) {
        if (DataTable.getPropertyValues(actor.delay, 3) != null) {
            if (GameUtil.randomRange(0, 100) <= DataTable.getPropertyValues(actor.delay, 3)[1]) {
                int idx = DataTable.getPropertyValues(actor.delay, 3).length - 1;
                int xa = GameUtil.randomBetween(actor.sprite.pivotX - 16, actor.sprite.pivotX + 16);
                int ya = GameUtil.randomBetween(actor.sprite.pivotY - 20 - 16, actor.sprite.pivotY - 20 + 16);
                DropItem drop = new DropItem(this, DataTable.getPropertyValues(actor.delay, 3)[idx], xa, ya);
                this.dropItems.addElement(drop);
            }
            if (GameUtil.randomRange(0, 100) <= DataTable.getPropertyValues(actor.delay, 3)[0]) {
                int xb = GameUtil.randomBetween(actor.sprite.pivotX - 16, actor.sprite.pivotX + 16);
                int yb = GameUtil.randomBetween(actor.sprite.pivotY - 20 - 16, actor.sprite.pivotY - 20 + 16);
                DropItem drop = new DropItem(this, -1, xb, yb);
                this.dropItems.addElement(drop);
                hero.setProp(false, true, 11, actor.getProp(11, false));
                drop.gold = actor.getProp(11, false);
            }
        }
    }

    /**
     * Adds the victim's property 10 as experience, doubled when PurchaseMenu is enabled and
     * rewardFlags[0] is 1. It then levels up while the experience reaches the expTable entry for
     * the hero's level, property 12, carrying the remainder. For example, 120 against a threshold
     * of 100 leaves 20 and gives one level. One kill can give several levels, each adding a
     * message and replaying the upgrade animation.
     */
    private void gainExp(Actor actor) {
        int exp = actor.getProp(10, false);
        if (PurchaseMenu.enabled && PurchaseMenu.rewardFlags[0] == 1) {
            exp <<= 1;
        }
        hero.setProp(false, true, 10, exp);
        while (hero.getProp(10, false) >= GameUtil.expTable[hero.getProp(12, false)]) {
            int remainder = hero.getProp(10, false) - GameUtil.expTable[hero.getProp(12, false)];
            hero.setProp(false, false, 10, remainder);
            hero.levelUp();
            this.upgradeAnim.play(0, 1, 0, 0);
            this.levelUpPending = true;
            this.floatText.addLine("主角升级！");
        }
    }

    /**
     * When property 0 is 0 or below, switches to state 20. With PurchaseMenu enabled it also
     * stores the state held before the switch in PurchaseMenu.mainState and opens the purchase
     * dialog.
     */
    private static void checkHeroDeath() {
        if (hero.getProp(0, true) <= 0) {
            if (PurchaseMenu.enabled) {
                PurchaseMenu.mainState = Game.getState();
                Game.setState((byte) 20);
                ProductDialogs.showPurchaseDialog(5, 0, 5, 5, (byte) 11);
            } else {
                Game.setState((byte) 20);
            }
        }
    }

    /**
     * Replaces the shared offsets table for every floating number, including those already moving,
     * and returns it. Each row needs at least two entries, and the number of rows sets a number's
     * lifetime.
     */
    static byte[][] setFrameOffsets(byte[][] offsets) {
        return frameOffsets = offsets;
    }
}
