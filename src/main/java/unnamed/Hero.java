/*
 * Hero is the player-controlled actor. updateLogic reads keys and touch rectangles each tick to
 * pick idle and move actions, queue a skill from one of five bound slots, toggle the selected
 * state and advance the attack chain. updateFrame turns each armed attack stage into an attack
 * animation, runs the combo timer and skill cooldowns, and adds back property 1 over time. The
 * attackStage and attackDelay fields are shared by the two methods: updateLogic arms odd stages,
 * and updateFrame moves each one to the next even stage once tryFinish() returns true. save and
 * load move the same fields in the same order through Data streams, so a change to one must be
 * made in the other as well.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// 主角类 - 继承自Actor，实现了玩家控制的角色逻辑
public final class Hero extends Actor
{
    // 连击相关
    public short comboTimer;
    /**
     * Highest combo in the current streak. When combo rises above it, updateFrame copies combo
     * here and rearms comboTimer to 140; when the timer runs out, peakCombo and combo both drop to
     * 0.
     */
    private short peakCombo;
    public byte comboPerGrade;
    /**
     * Indexed by combo / comboPerGrade; a row holds the bonus attack and bonus hit, 5 up to 30.
     */
    public short[][] comboBonus;

    /**
     * Nothing in this class raises combo. updateFrame only compares it with peakCombo and zeroes
     * it when comboTimer expires.
     */
    public short combo;          // 当前连击数
    /**
     * updateLogic only moves an even stage (0, 2, 4, 6) to the next odd one, and updateFrame only
     * moves an odd stage to the next even one. Stage 8 takes no further press, so the chain stops
     * there until it is reset.
     */
    private byte attackStage;            // 攻击阶段 (0=未攻击, 1=第一击准备, 2=第一击中, 3=第二击准备, 4=第二击中, 5=第三击准备, 6=第三击中, 7=第四击准备, 8=第四击中)
    /**
     * A value of -1 means idle, and each accepted press sets it to 10. It is never counted down in
     * this class, and since it is private it stays at 10 until resetAttack or updateFrame sets -1
     * again. It starts at 0, so the first press only arms stage 1 after one of those resets has
     * run.
     */
    private byte attackDelay;               // 攻击延迟计数器
    /**
     * Six slots hold skill ids, with -1 for an empty slot. Indices match skillCooldowns and the
     * Game cooldown bar, but updateLogic only binds slots 0 to 4 to buttons.
     */
    public short[] skillIds;        // 技能ID数组
    /**
     * Ticks left before a slot may cast again. It is set from skill value [2] on a cast, lowered
     * by one on each updateFrame call and never goes below 0.
     */
    public short[] skillCooldowns; // 技能冷却时间数组
    /**
     * Because this is a byte, ++ wraps from 127 to -128. Java's % keeps the sign, so after 125 the
     * next multiple of 5 is -125, and that gap is 6 calls instead of 5.
     */
    private byte tickCounter; // 计时器，每隔5个tick控制恢复属性

    /**
     * Created once in the constructor from zuoji.ani; save and load do not write or read it.
     */
    public SpriteAnimation animation;               // 引用主精灵动画对象

    // 保存游戏数据
    public final void save(DataOutputStream dos) throws IOException
    {
        // 先保存技能ID和冷却时间
        for (int i = 0; i < this.skillIds.length; i++)
        {
            dos.writeShort(this.skillIds[i]);
        }

        for (int i = 0; i < this.skillCooldowns.length; i++)
        {
            dos.writeShort(this.skillCooldowns[i]);
        }

        // 保存 Actor 部分的数据
        dos.writeInt(this.propertyTable.length);
        // Each row goes out as ints with the row count in front. load rebuilds the rows with 4
        // columns each, so every row must hold exactly 4 values or the rest of the stream
        // misaligns.
        for (int i = 0; i < this.propertyTable.length; i++)
        {
            for (int j = 0; j < this.propertyTable[i].length; j++)
            {
                dos.writeInt(this.propertyTable[i][j]);
            }
        }
        // Written as a count followed by one int per entry; load reads the same count back.
        dos.writeInt(this.effectIds.size());
        for (int i = 0; i < this.effectIds.size(); i++)
        {
            dos.writeInt(((Integer) this.effectIds.elementAt(i)).intValue());
        }
        // The slot count is written, but load fills the existing slots array by index, so it
        // must already be at least this long.
        dos.writeInt(this.slots.length);
        for (int i = 0; i < this.slots.length; i++)
        {
            dos.writeInt(this.slots[i]);
        }
        // These four slot tables go out with no lengths at all. load fills arrays that already
        // exist, so their sizes must match between save and load.
        for (int i = 0; i < this.skillSlots.length; i++)
        {
            for (int j = 0; j < this.skillSlots[i].length; j++)
            {
                dos.writeShort(this.skillSlots[i][j]);
            }
        }
        for (int i = 0; i < this.itemSlots.length; i++)
        {
            for (int j = 0; j < this.itemSlots[i].length; j++)
            {
                dos.writeShort(this.itemSlots[i][j]);
            }
        }
        for (int i = 0; i < this.equipSlots.length; i++)
        {
            for (int j = 0; j < this.equipSlots[i].length; j++)
            {
                dos.writeShort(this.equipSlots[i][j]);
            }
        }
        for (int i = 0; i < this.effectSlots.length; i++)
        {
            for (int j = 0; j < this.effectSlots[i].length; j++)
            {
                dos.writeShort(this.effectSlots[i][j]);
            }
        }
        // On load the name is read back and passed to setSprite before setAction, so the sprite
        // exists when the action is applied.
        dos.writeUTF(this.name);
        // actionType and then facing are written as single bytes. load passes two readByte() calls
        // straight into setAction, and Java evaluates arguments left to right, so this order must
        // stay.
        dos.writeByte(this.actionType);
        dos.writeByte(this.facing);
        // These six AnimationState values must stay in this order, because load assigns them field
        // by field in the same sequence.
        dos.writeInt(this.state.interval);
        dos.writeBoolean(this.state.paused);
        dos.writeBoolean(this.state.visible);
        dos.writeBoolean(this.state.loop);
        dos.writeBoolean(this.state.stopped);
        dos.writeShort(this.state.movement);
        dos.writeShort(this.sortOffset);
        dos.writeBoolean(this.selected);
        // The bounds go out with no count, so load's new Event must have a bounds array of the
        // same length.
        for (int i = 0; i < this.event.bounds.length; i++)
        {
            dos.writeShort(this.event.bounds[i]);
        }
        dos.writeShort(this.event.eventId);
        dos.writeByte(this.event.layer);
        dos.writeByte(this.event.kind);
        // The sprite pivot is stored as the position. load does not put it back on the sprite; it
        // copies the two ints into Game.loadedX and Game.loadedY instead.
        dos.writeInt(this.sprite.pivotX);
        dos.writeInt(this.sprite.pivotY);
    }

    // 加载游戏数据
    public final void load(DataInputStream dis) throws IOException
    {
        // 先加载技能ID和冷却时间
        for (int i = 0; i < this.skillIds.length; i++)
        {
            // Filled in place, so these reads rely on the constructor's 6-element arrays, matching
            // the 6 + 6 shorts save writes.
            this.skillIds[i] = dis.readShort();
        }

        for (int i = 0; i < this.skillCooldowns.length; i++)
        {
            this.skillCooldowns[i] = dis.readShort();
        }

        // 加载 Actor 部分的数据
        this.propertyTable = new int[dis.readInt()][4];
        for (int i = 0; i < this.propertyTable.length; i++)
        {
            for (int j = 0; j < this.propertyTable[i].length; j++)
            {
                this.propertyTable[i][j] = dis.readInt();
            }
        }
        int effectCount = dis.readInt();
        for (int i = 0; i < effectCount; i++)
        {
            // Items are appended, not replaced, so effectIds must be empty before load or the
            // entries double up.
            this.effectIds.addElement(new Integer(dis.readInt()));
        }
        int slotCount = dis.readInt();
        for (int i = 0; i < slotCount; i++)
        {
            this.slots[i] = dis.readInt();
        }
        for (int i = 0; i < this.skillSlots.length; i++)
        {
            for (int j = 0; j < this.skillSlots[i].length; j++)
            {
                this.skillSlots[i][j] = dis.readShort();
            }
        }
        for (int i = 0; i < this.itemSlots.length; i++)
        {
            for (int j = 0; j < this.itemSlots[i].length; j++)
            {
                this.itemSlots[i][j] = dis.readShort();
            }
        }
        for (int i = 0; i < this.equipSlots.length; i++)
        {
            for (int j = 0; j < this.equipSlots[i].length; j++)
            {
                this.equipSlots[i][j] = dis.readShort();
            }
        }
        for (int i = 0; i < this.effectSlots.length; i++)
        {
            for (int j = 0; j < this.effectSlots[i].length; j++)
            {
                this.effectSlots[i][j] = dis.readShort();
            }
        }
        // Restoring the name also reloads the sprite through setSprite, and the action read next
        // is applied to that sprite.
        this.name = dis.readUTF();
        this.setSprite(this.name);
        this.setAction(dis.readByte(), dis.readByte());
        // A new AnimationState is built here and every saved field is copied into it.
        this.state = new AnimationState();
        this.state.interval = dis.readInt();
        this.state.paused = dis.readBoolean();
        this.state.visible = dis.readBoolean();
        this.state.loop = dis.readBoolean();
        this.state.stopped = dis.readBoolean();
        this.state.movement = dis.readShort();
        this.sortOffset = dis.readShort();
        this.selected = dis.readBoolean();
        // A fresh Event receives the saved bounds, id, layer and kind in save's order.
        this.event = new Event();
        for (int i = 0; i < this.event.bounds.length; i++)
        {
            this.event.bounds[i] = dis.readShort();
        }
        this.event.eventId = dis.readShort();
        this.event.layer = dis.readByte();
        this.event.kind = dis.readByte();
        // 保存的坐标交给 Game 处理
        Game.loadedX = dis.readInt();
        Game.loadedY = dis.readInt();
    }

    public Hero(short type, int instanceKey)
    {
        // 调用父类构造函数
        super(type, -100);
        // 初始化Hero特有属性
        this.comboTimer = 0;           // 连击计时器
        this.peakCombo = 0;            // 峰值连击数
        this.comboPerGrade = 10;             // 每级连击数
        this.comboBonus = new short[][]{{5, 5}, {10, 10}, {20, 20}, {30, 30}};
        this.combo = 0;                // 当前连击数

        this.skillIds = new short[6];        // 技能ID数组
        this.skillCooldowns = new short[6]; // 技能冷却时间数组
        this.tickCounter = 0;        // 计时器，每隔5个tick控制恢复属性
        this.animation = null;         // 引用主精灵动画对象



        // 初始化技能系统
        for (int i = 0; i < this.skillIds.length; i++)
        {
            // A -1 slot puts -1 into castSkillId when its button is pressed, and the cast block
            // then skips it.
            this.skillIds[i] = -1;
        }

        // 创建主动画
        if (this.animation == null)
        {
            this.animation = SpriteAnimation.create("zuoji.ani", (byte) 0);
        }

    }

    // 更新游戏逻辑
    public final void updateLogic()
    {
        // 按键松开时切换动作
        if (InputState.isKeyReleased(InputState.KEY_NUM2 | InputState.KEY_UP) && this.tryFinish())
        {
            // At most one release is handled per tick because of the else-if chain. Up, down and
            // side releases set idle actions 0, 2 and 1, and side uses facing 1 for left and 0 for
            // right. Those idle actions also make updateFrame clear the attack chain.
            this.setAction((byte) 0, (byte) 0);
        }
        else if (InputState.isKeyReleased(InputState.KEY_NUM8 | InputState.KEY_DOWN) && this.tryFinish())
        {
            this.setAction((byte) 2, (byte) 0);
        }
        else if (InputState.isKeyReleased(InputState.KEY_NUM4 | InputState.KEY_LEFT) && this.tryFinish())
        {
            this.setAction((byte) 1, (byte) 1);
        }
        else if (InputState.isKeyReleased(InputState.KEY_NUM6 | InputState.KEY_RIGHT) && this.tryFinish())
        {
            this.setAction((byte) 1, (byte) 0);
        }

        // 技能释放处理（检查冷却时间）
        int skillIndex = 0;
        // A slot acts on a key press that passes tryFinish() or on a touch inside
        // frameRects[0..4]. If that slot is still cooling down, the whole method returns, so
        // attack and movement input are also skipped for that tick.
        if (((InputState.isKeyPressed(InputState.KEY_NUM1) && this.tryFinish())) || InputState.consumePointerInRect(ButtonLayout.frameRects[0]))
        {
            if (this.skillCooldowns[0] > 0)
            {
                return;
            }
            skillIndex = 0;
            // An empty slot puts -1 into castSkillId, which skips the cast below.
            this.castSkillId = this.skillIds[0];
        }
        else if (((InputState.isKeyPressed(InputState.KEY_NUM3) && this.tryFinish())) || InputState.consumePointerInRect(ButtonLayout.frameRects[1]))
        {
            if (this.skillCooldowns[1] > 0)
            {
                return;
            }
            skillIndex = 1;
            this.castSkillId = this.skillIds[1];
        }
        else if (((InputState.isKeyPressed(InputState.KEY_NUM7) && this.tryFinish())) || InputState.consumePointerInRect(ButtonLayout.frameRects[2]))
        {
            if (this.skillCooldowns[2] > 0)
            {
                return;
            }
            skillIndex = 2;
            this.castSkillId = this.skillIds[2];
        }
        else if (((InputState.isKeyPressed(InputState.KEY_NUM9) && this.tryFinish())) || InputState.consumePointerInRect(ButtonLayout.frameRects[3]))
        {
            if (this.skillCooldowns[3] > 0)
            {
                return;
            }
            skillIndex = 3;
            this.castSkillId = this.skillIds[3];
        }
        else if (((InputState.isKeyPressed(InputState.KEY_STAR) && this.tryFinish())) || InputState.consumePointerInRect(ButtonLayout.frameRects[4]))
        {
            if (this.skillCooldowns[4] > 0)
            {
                return;
            }
            skillIndex = 4;
            this.castSkillId = this.skillIds[4];
        }
        // 切换 selected 状态
        else if (((PurchaseMenu.rewardFlags[2] == 1|| !PurchaseMenu.enabled) || (EventEngine.systemIntValues[0] >= 4 && EventEngine.systemIntValues[0] < 12)) && this.active)
        {
            if (InputState.isKeyPressed(InputState.KEY_NUM0) || InputState.consumePointerInRect(ButtonLayout.frameRects[10]))
            {
                if (this.tryFinish() && EventEngine.systemIntValues[0] >= 4)
                {
                    if (this.selected)
                    {
                        this.state.paused = false;
                        // To leave the selected state, the actor is unpaused and tried with
                        // zero-length steps toward up (0), right (3), down (1) and left (2). The
                        // first failure pauses it again and returns with selected still true.
                        if (!this.tryStep(0, 0))
                        {
                            this.state.paused = true;
                            return;
                        }
                        if (!this.tryStep(3, 0))
                        {
                            this.state.paused = true;
                            return;
                        }
                        if (!this.tryStep(1, 0))
                        {
                            this.state.paused = true;
                            return;
                        }
                        if (!this.tryStep(2, 0))
                        {
                            this.state.paused = true;
                            return;
                        }
                        this.selected = false;

                        // The hero is removed from both sprite lists before being appended to one,
                        // so it never sits in both. When unselected it goes to sprites, and when
                        // selected it goes to pendingSprites.
                        if (SpriteLayer.hero != null)
                        {
                            SpriteLayer.sprites.removeElement(SpriteLayer.hero);
                            SpriteLayer.pendingSprites.removeElement(SpriteLayer.hero);
                            SpriteLayer.sprites.addElement(SpriteLayer.hero);
                        }
                    }
                    else
                    {
                        this.selected = true;

                        if (SpriteLayer.hero != null)
                        {
                            SpriteLayer.pendingSprites.removeElement(SpriteLayer.hero);
                            SpriteLayer.sprites.removeElement(SpriteLayer.hero);
                            SpriteLayer.pendingSprites.addElement(SpriteLayer.hero);
                        }
                    }

                    // Being selected puts Game.battleMode at 0 and being unselected puts it at 1.
                    // The paused flag then follows selected.
                    if (this.selected)
                    {
                        Game.battleMode = 0;
                    }
                    else
                    {
                        Game.battleMode = 1;
                    }

                    this.state.paused = this.selected;
                }
            }
        }

        // 如果不能攻击
        if (Game.battleMode == 0)
        {
            // In battle mode 0 any queued cast is cancelled, so skills only cost and cool down in
            // mode 1.
            this.castSkillId = -1;
        }

        // 检查法力值是否足够
        if (this.castSkillId != -1)
        {
            // Skill value [3] is the cost in property 1, and value [2] is the cooldown. With a
            // cost of 20 and 15 available, the cast is dropped and no cooldown starts. Otherwise
            // the slot's cooldown and bar start and the cost is taken off property 1.
            if (DataTable.getSkillValues(this.castSkillId)[3] > this.getProp(1, true))
            {
                this.castSkillId = -1;
            }
            else
            {
                this.skillCooldowns[skillIndex] = DataTable.getSkillValues(this.castSkillId)[2];
                Game.startCooldownBar(skillIndex);
                this.setProp(true, true, 1, -DataTable.getSkillValues(this.castSkillId)[3]);
            }
        }

        // 攻击键处理，否则处理移动
        if (InputState.isKeyPressed(InputState.KEY_NUM5 | InputState.KEY_FIRE) || InputState.isPointerInRect(ButtonLayout.frameRects[9]))
        {
            // The attack press goes to EventEngine first, using this hero's event bounds. The
            // attack chain only advances when triggerTouchRelease returns false.
            if (!EventEngine.INSTANCE.triggerTouchRelease(this.event.bounds[0], this.event.bounds[1], this.event.bounds[2], this.event.bounds[3], this))
            {
                // 触发攻击
                if (Game.battleMode == 1)
                {
                    // Example: with delay -1 at stage 0, a press gives stage 1 and delay 10.
                    // updateFrame then makes it 2 and starts the first hit, and the next press
                    // gives 3, up to the fourth hit at stage 8.
                    if (this.attackDelay == -1 && this.attackStage == 0)
                    {
                        this.attackStage = 1;
                        this.attackDelay = 10;
                    }
                    else if (this.attackDelay > 0 && this.attackStage == 2)
                    {
                        this.attackStage = 3;
                        this.attackDelay = 10;
                    }
                    else if (this.attackDelay > 0 && this.attackStage == 4)
                    {
                        this.attackStage = 5;
                        this.attackDelay = 10;
                    }
                    else if (this.attackDelay > 0 && this.attackStage == 6)
                    {
                        this.attackStage = 7;
                        this.attackDelay = 10;
                    }
                }
            }
        }
        else if ((InputState.isKeyHeld(InputState.KEY_NUM2 | InputState.KEY_UP) && this.tryFinish()) || InputState.isPointerInRect(ButtonLayout.frameRects[5]))
        {
            // The action is only set when it changes, so setAction is not called again on each
            // tick the key stays held. Up uses action 3 with moveMode 0 and step direction 0.
            if (this.actionType != 3)
            {
                this.setAction((byte) 3, (byte) 0);
            }
            this.moveMode = 0;
            this.tryStep(0, -1);
        }
        else if ((InputState.isKeyHeld(InputState.KEY_NUM8 | InputState.KEY_DOWN) && this.tryFinish()) || InputState.isPointerInRect(ButtonLayout.frameRects[6]))
        {
            // Down uses action 5 with moveMode 2 and step direction 1.
            if (this.actionType != 5)
            {
                this.setAction((byte) 5, (byte) 0);
            }
            this.moveMode = 2;
            this.tryStep(1, -1);
        }
        else if ((InputState.isKeyHeld(InputState.KEY_NUM4 | InputState.KEY_LEFT) && this.tryFinish()) || InputState.isPointerInRect(ButtonLayout.frameRects[7]))
        {
            // Left and right share action 4 and moveMode 1. It is reapplied only when the facing
            // differs: 1 with step direction 2 for left, 0 with direction 3 for right.
            if (this.actionType == 4)
            {
                if (this.facing != 1)
                {
                    this.setAction((byte) 4, (byte) 1);
                }
            }
            else
            {
                this.setAction((byte) 4, (byte) 1);
            }
            this.moveMode = 1;
            this.tryStep(2, -1);
        }
        else if ((InputState.isKeyHeld(InputState.KEY_NUM6 | InputState.KEY_RIGHT) && this.tryFinish()) || InputState.isPointerInRect(ButtonLayout.frameRects[8]))
        {
            if (this.actionType == 4)
            {
                if (this.facing != 0)
                {
                    this.setAction((byte) 4, (byte) 0);
                }
            }
            else
            {
                this.setAction((byte) 4, (byte) 0);
            }
            this.moveMode = 1;
            this.tryStep(3, -1);
        }
    }

    // 绘制额外效果
    @Override
    public final void paintExtra(Graphics g)
    {
        // 绘制精灵动画
        if (SpriteLayer.jinglingAnim != null)
        {
            // The sprite is drawn only while system value 0 is between 15 and 46 inclusive, 10 px
            // right of and 15 px above the camera origin. moveCameraToHero runs after the draw, so
            // this frame uses the camera as it was.
            if (EventEngine.systemIntValues[0] >= 15 && EventEngine.systemIntValues[0] <= 46)
            {
                SpriteLayer.jinglingAnim.paint(g, SpriteLayer.cameraX + 10 + GameObject.offsetX, SpriteLayer.cameraY - 15 + GameObject.offsetY);
                SpriteLayer.moveCameraToHero();
            }
        }
    }

    // 重置攻击状态
    public final void resetAttack()
    {
        // Returns to the idle state, the one that lets the next attack press arm stage 1.
        this.attackStage = 0;
        this.attackDelay = -1;
    }

    // 更新帧动画
    protected final void updateFrame()
    {
        // 处理攻击动画序列
        if (this.attackStage == 1 && this.tryFinish())
        {
            this.attackStage = 2;
            // actionType % 3 gives 0 for actions 0 and 3 (up), 1 for 1 and 4 (side) and 2 for 2
            // and 5 (down). Side facing 1 becomes case 3, which reuses the side animation with
            // last argument 1. Example: action 4 with facing 1 gives 4 % 3 = 1, then 3, then
            // setActionFull(13, 1, 1, 1).
            byte direction = (byte) (this.actionType % 3);
            if (direction == 1 && this.facing == 1)
            {
                direction = 3;
            }
            switch (direction)
            {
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
        }
        else if (this.attackStage == 3 && this.tryFinish())
        {
            // The second hit uses animations 15 to 17, in the same direction order as the first
            // hit's 12 to 14.
            this.attackStage = 4;
            byte direction = (byte) (this.actionType % 3);
            if (direction == 1 && this.facing == 1)
            {
                direction = 3;
            }
            switch (direction)
            {
                case 0:
                    this.setActionFull(15, 1, 0, 0);
                    break;
                case 1:
                    this.setActionFull(16, 1, 1, 0);
                    break;
                case 2:
                    this.setActionFull(17, 1, 2, 0);
                    break;
                case 3:
                    this.setActionFull(16, 1, 1, 1);
                    break;
            }
        }
        else if (this.attackStage == 5 && this.tryFinish())
        {
            // The third hit uses animations 18 to 20.
            this.attackStage = 6;
            byte direction = (byte) (this.actionType % 3);
            if (direction == 1 && this.facing == 1)
            {
                direction = 3;
            }
            switch (direction)
            {
                case 0:
                    this.setActionFull(18, 1, 0, 0);
                    break;
                case 1:
                    this.setActionFull(19, 1, 1, 0);
                    break;
                case 2:
                    this.setActionFull(20, 1, 2, 0);
                    break;
                case 3:
                    this.setActionFull(19, 1, 1, 1);
                    break;
            }
        }
        else if (this.attackStage == 7 && this.tryFinish())
        {
            // The fourth hit uses animations 21 to 23, and stage 8 ends the chain.
            this.attackStage = 8;
            byte direction = (byte) (this.actionType % 3);
            if (direction == 1 && this.facing == 1)
            {
                direction = 3;
            }
            switch (direction)
            {
                case 0:
                    this.setActionFull(21, 1, 0, 0);
                    break;
                case 1:
                    this.setActionFull(22, 1, 1, 0);
                    break;
                case 2:
                    this.setActionFull(23, 1, 2, 0);
                    break;
                case 3:
                    this.setActionFull(22, 1, 1, 1);
                    break;
            }
        }

        // 检查触摸事件
        if (sharedInstance != null && sharedInstance.event != null)
        {
            // Runs on every call using sharedInstance's own event bounds, and is skipped when it
            // or its event is null.
            EventEngine.INSTANCE.triggerTouch(sharedInstance.event.bounds[0], sharedInstance.event.bounds[1], sharedInstance.event.bounds[2], sharedInstance.event.bounds[3], sharedInstance);
        }

        // 更新连击系统
        if (this.combo > this.peakCombo)
        {
            // Example: combo reaches 3 above a peak of 2, so the timer is set to 140 and
            // decremented to 139 in the same call. Without a new peak, it reaches 0 on the 140th
            // call and clears the streak.
            this.peakCombo = this.combo;
            this.comboTimer = 140;
        }
        this.comboTimer--;
        if (this.comboTimer <= 0)
        {
            this.comboTimer = 0;
            this.peakCombo = 0;
            this.combo = 0;
        }

        // 重置攻击状态
        if (this.actionType == 0 || this.actionType == 1 || this.actionType == 2)
        {
            // Idle actions 0 to 2 clear the chain. Attack animations 12 to 23 do not, so the chain
            // survives while a hit is playing.
            this.attackStage = 0;
            this.attackDelay = -1;
        }

        // 更新技能冷却时间
        for (int i = 0; i < this.skillCooldowns.length; i++)
        {
            // Every slot cools down by one on each call, including slot 5, which has no button.
            if (this.skillCooldowns[i] > 0)
            {
                this.skillCooldowns[i]--;
            }
        }

        // 恢复属性：每 5 个 tick 恢复 1 点魔法值
        if (++this.tickCounter % 5 == 0)
        {
            // One point is added back to property 1, the same property that skill costs are taken
            // from.
            this.setProp(true, true, 1, 1);
        }
    }
}
