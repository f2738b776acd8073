package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Enemy that fires while the hero is within 144 pixels on each axis; after five shots it switches
 * castSkillId instead of firing.
 */
public final class SentryEnemy extends Actor
{
	private int  cooldown = 0;
	private int  shotCount = 0;
	private int  fightTicks = 0;
	private boolean enraged = false;
	public SentryEnemy(final short type, final int index)
	{
		super(type, index);
	}
	public final void updateLogic()
	{
		
	}
	protected final void updateFrame()
	{
		if (Game.battleMode == 0)
			return;
		if (!tryFinish())
			return;
		// enrage once after a long fight
		if (fightTicks++ > 560 * 3 && !enraged)
        {
            enraged = true;
            // Doubles the value of property 0, then copies the doubled value into the second slot.
            setProp(false, false, (byte)0, getProp((byte)0, false) << 1);
			setProp(true, true, (byte)0, getProp((byte)0, false));
        }
		if (cooldown > 0) 
			--cooldown;
		if (GameUtil.rectsOverlap(sprite.pivotX - 144, sprite.pivotY - 144, 288, 288,
				SpriteLayer.hero.sprite.pivotX, SpriteLayer.hero.sprite.pivotY, 0, 0))
		{
			if (cooldown > 0)
				return;
			if (shotCount >= 5)
			{
				shotCount = 0;
				// the index sits between '_' and the four-character suffix of the name
				int pos = name.indexOf("_") + 1;
				int id  = Integer.parseInt(name.substring(pos, name.length() -4) );
				castSkillId = id;
			}else
			{
				setActionFull(14, 1, 2, (byte)0);
				++shotCount;
			}
			// The cooldown is reloaded after a shot and also after a selection switch.
			cooldown = getProp((byte)16, false);
		}
	}
	protected final void paintExtra(final Graphics g)
	{
    }
}
