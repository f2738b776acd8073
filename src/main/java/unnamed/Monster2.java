package unnamed;

import javax.microedition.lcdui.Graphics;

// 怪物2 - 继承自Actor，实现了特殊的移动攻击逻辑
public final class Monster2 extends Actor
{
    // 状态相关
    private int attackCount;// 攻击次数
    private int shakeTarget;            // 摇晃目标位置
    private int shakeOffset;              // 当前偏移量
    /**
     * countdown starts at -1, so while phase is 1 the hold is the summed frame time minus one.
     */
    private int phase;          // 移动模式 0=静止,1=变身中,2=攻击中
    private int pauseTicks;            // 计时器，用于控制停顿
    private int countdown;           // 变身倒计时

    // 逻辑
    public final void updateLogic()
    {
    }

    // 构造函数
    public Monster2(short type, int value)
    {
        super(type, value);
        this.attackCount = 0;
        this.shakeTarget = 0;
        this.shakeOffset = 0;
        this.phase = 0;
        this.pauseTicks = 0;
        this.countdown = -1;
    }

    // 帧更新逻辑
    protected final void updateFrame()
    {
        // 非战斗模式时直接返回
        if (Game.battleMode == 0)
        {
            // In battleMode 0 the monster freezes, timers included.
            return;
        }

        // 只有动画结束后才能继续下一动作
        if (!this.tryFinish())
        {
            return;
        }

        // 如果还在冷却中，继续等待
        if (this.countdown > 1)
        {
            // Waits out the transform animation, one tick at a time, after the current action
            // ends.
            this.countdown--;
            return;
        }

        // 变身中，进行变身
        if (this.phase == 1 && this.countdown <= 1)
        {
            // The new sprite must keep the old pivot, or the monster would jump to the sprite's
            // default spot.
            int pivotX = this.sprite.pivotX;
            int pivotY = this.sprite.pivotY;
            this.sprite = null;
            System.gc();
            this.sprite = SpriteAnimation.create("jiqiren2_68.ani", (byte) 0);
            this.sprite.name = "jiqiren2_68.ani";
            this.sprite.setAction(2, 0);

            // 恢复原来的位置
            this.sprite.pivotX = pivotX;
            this.sprite.pivotY = pivotY;
            this.phase = 2;
            return;
        }

        // 血量低于一半时变身
        if (this.getProp(0, true) < this.getProp(0, false) / 2 && this.phase == 0)
        {
            this.phase = 1;
            byte action = 15;

            this.setAction(action, (byte) 0);
            // 使用getAction()获取动作ID，累加该动作所有帧的时长
            int idx = this.sprite.getAction() << 1;
            // frameStarts holds start and end pairs for each action, and each frame uses three
            // shorts with the duration last; a 0 duration counts as 1 tick, a duration d as d+1.
            for (int j = this.sprite.getData().frameStarts[idx]; j < this.sprite.getData().frameStarts[idx + 1]; j++)
            {
                short duration = this.sprite.getData().keyframes[j * 3 + 2];
                this.countdown += duration == 0 ? 1 : duration + 1;
            }
        }
        else
        {
            if (this.pauseTicks > 0)
            {
                this.pauseTicks--;
            }

            // 攻击模式
            if (this.phase == 2)
            {
                if (this.shakeTarget == 0)
                {
                    // A target of 0 means none is set, so a random roll of 0 is simply rolled
                    // again next tick.
                    this.shakeTarget = GameUtil.randomBetween(-50, 50); // 随机生成-50到50之间的偏移目标
                }

                if (this.shakeOffset != this.shakeTarget)
                {
                    int before = this.shakeOffset;
                    if (this.shakeOffset > this.shakeTarget)
                    {
                        // Steps 6 at a time and clamps so it never passes the target; setX moves
                        // the actor by the clamped step.
                        this.shakeOffset -= 6; // 每次移动6像素
                        if (this.shakeOffset < this.shakeTarget)
                        {
                            this.shakeOffset = this.shakeTarget;
                        }

                        this.setX(this.shakeOffset - before, true);
                    }
                    else if (this.shakeOffset < this.shakeTarget)
                    {
                        this.shakeOffset += 6;
                        if (this.shakeOffset > this.shakeTarget)
                        {
                            this.shakeOffset = this.shakeTarget;
                        }

                        this.setX(this.shakeOffset - before, true);
                    }
                }

                if (this.shakeOffset == this.shakeTarget)
                {
                    // Reaching the target clears it, so a new random target is rolled on the next
                    // move.
                    this.shakeTarget = 0;
                    if (this.pauseTicks > 0)
                    {
                        return;
                    }

                    // 攻击满 5 次后，从名称中取出编号
                    if (this.attackCount >= 5)
                    {
                        this.attackCount = 0;

                        // 获取怪物名称
                        String actorName = this.name;
                        int start;

                        start = actorName.indexOf("_") + 1;
                        // The number between the first "_" and the last four characters of the
                        // name (such as an ".ani" ending) becomes castSkillId; a name without a
                        // number there throws NumberFormatException.
                        this.castSkillId = Integer.parseInt(actorName.substring(start, actorName.length() - 4));

                        return;
                    }
                    else
                    {
                        // 动作中
                        this.setActionFull(14, 1, 2, 0);
                        // Prop 16 sets the pause after each attack; the count goes to 5 before the
                        // special step.
                        this.pauseTicks = this.getProp(16, false);
                        this.attackCount++;
                        return;
                    }
                }
            }
            else
            {
                // Before the transform the monster only attacks in place, spaced out by the pause
                // from prop 16.
                if (this.pauseTicks > 0)
                {
                    return;
                }

                // 动作中
                this.setActionFull(14, 1, 2, 0);
                this.pauseTicks = this.getProp(16, false);
            }
        }
    }

    // 额外绘制
    protected final void paintExtra(Graphics g)
    {
    }
}
