/*
 * Drives an enemy each frame during battle and acts only when tryFinish returns true. Once, when
 * the property 0 value read with true falls below half of the one read with false, it doubles
 * property 2. Within 128 pixels of the hero on each axis it attacks when the collides test passes
 * and cooldown has run out, taking a skill turn after five attacks. Otherwise it steps along a
 * path towards the hero if state.movement is nonzero, or else runs a two-phase cycle of a facing
 * action followed by placeNear. Out of range it runs that cycle only when state.movement is zero,
 * and otherwise calls actOn on itself.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChaserEnemy extends Actor
{
	/**
	 * Frames left before the next attack; reloaded from property 16 after each attack or skill
	 * turn.
	 */
	private int  cooldown = 0;
	private int  moveDelay = 0;
	/**
	 * 0 means the next cycle starts a facing action; 1 means waiting for tryFinish, then calling
	 * placeNear and rearming moveDelay.
	 */
	private int  phase = 0;
	/**
	 * Attacks since the last skill turn; at 5 the next turn sets castSkillId and resets this to 0.
	 */
	private int  shotCount = 0;
	private boolean enraged = false;
	public ChaserEnemy(final short type, final int index)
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
		if (cooldown > 0)
			--cooldown;
		// enrage once when property 0 drops below half
		if (!enraged && getProp((byte)0, true) < getProp((byte)0, false) / 2)
		{
			// Shifting left by one doubles the value, so 6 becomes 12.
			setProp(false, false, (byte)2, getProp((byte)2, false) << 1);
			enraged = true;
		}
		
		int cellX = 0;
		int cellY = 0;
		int heroCellX = 0;
		int heroCellY = 0;
		if (GameUtil.rectsOverlap(sprite.pivotX - 128, sprite.pivotY - 128, 256, 256,
				SpriteLayer.hero.sprite.pivotX, SpriteLayer.hero.sprite.pivotY, 0, 0))
		{
			if (cooldown > 0)
				return;
			// Pixel pivots become 16-pixel cells, with this sprite offset by 3 and the hero by 1;
			// pivotY 35 gives (35 - 3) / 16 = 2.
			cellX = (sprite.pivotX - 1) / 16;
			cellY = (sprite.pivotY - 3) / 16;
			heroCellX = (SpriteLayer.hero.sprite.pivotX - 1) / 16;
			heroCellY = (SpriteLayer.hero.sprite.pivotY - 1) / 16;
			// Only the upper bound is clamped, which keeps both cells inside the map for the path
			// search; a pivot of 0 still gives cell 0 because Java division truncates (-1 / 16 =
			// 0).
			if (heroCellX >= MapPlayer.getMapWidth())
				heroCellX = MapPlayer.getMapWidth() - 1;
			if (heroCellY >= MapPlayer.getMapHeight())
				heroCellY = MapPlayer.getMapHeight() - 1;
			if (cellX >= MapPlayer.getMapWidth())
				cellX = MapPlayer.getMapWidth() - 1;
			if (cellY >= MapPlayer.getMapHeight())
				cellY = MapPlayer.getMapHeight() - 1;
			if (GameUtil.collides(SpriteLayer.hero.sprite, 5, true, sprite, 0, true) && cooldown <= 0)
			{
				// Every sixth turn switches castSkillId instead of shooting.
				if (shotCount >= 5)
				{
					shotCount = 0;
					// the index sits between '_' and the four-character suffix of the name
					int pos = name.indexOf("_") + 1;
					int id  = Integer.parseInt(name.substring(pos, name.length() -4) );
					castSkillId = id;
				}else
				{
					// Horizontal wins only when strictly larger, so ties choose by Y: 3 if this
					// pivotX is greater and 1 otherwise, or 0 if this pivotY is greater and 2
					// otherwise; direction 3 reuses action 13 with final argument 1.
					int dx = Math.abs(sprite.pivotX) - Math.abs(SpriteLayer.hero.sprite.pivotX);
					int dy = Math.abs(sprite.pivotY) - Math.abs(SpriteLayer.hero.sprite.pivotY);
					int direction = 0;
					if (Math.abs(dx) > Math.abs(dy))
					{
						direction = sprite.pivotX > SpriteLayer.hero.sprite.pivotX ? 3 : 1;
					}else
					{
						direction = sprite.pivotY > SpriteLayer.hero.sprite.pivotY ? 0 : 2;
					}
					switch (direction)
					{
					case 0:
						this.setActionFull(12, 1, 0, (byte)0);	
						break;
					case 1:
						this.setActionFull(13, 1, 1, (byte)0);
						break;
					case 2:
						this.setActionFull(14, 1, 2, (byte)0);
						break;
					case 3:
						this.setActionFull(13, 1, 1, (byte)1);
						break;
					}				
					++shotCount;
				}
				cooldown = getProp((byte)16, false);
				return;
			}
			if (state.movement != 0)
			{
				// walk one step along the path towards the hero
				PathFinder2.findPath((short) MapPlayer.getMapWidth(), (short) MapPlayer.getMapHeight(), MapPlayer.getFlags(), 8, 8, (short) heroCellX, (short) heroCellY, (short) cellX, (short) cellY);
				// Element 4 of the node at targetX, targetY picks the step: 1 lowers Y, 2 raises
				// Y, 3 lowers X and 4 raises X, each by state.interval; any other code leaves the
				// position unchanged.
				switch (PathFinder2.nodes[PathFinder2.targetY][PathFinder2.targetX][4])
				{
				case 1: 
					if (actionType != 3)
					setAction((byte)3,(byte)0);
					setY(-state.interval, true);
					break;
				case 2: 
					if (actionType != 5)
					setAction((byte)5,(byte)0);
					setY(state.interval, true);
					break;
				case 3: 
					// The walk action is restarted only when the action type or the facing
					// differs, so it is not reset on every step.
					if (actionType != 4)
						setAction((byte)4,(byte)1);
					else if (facing != 1)
						setAction((byte)4,(byte)1);
					setX(-state.interval, true);
					break;
				case 4: 
					if (actionType != 4)
						setAction((byte)4,(byte)0);
					else if (facing != 0)
						setAction((byte)4,(byte)0);
					setX(state.interval, true);
					break;
				}
				return;
			}
			if (--moveDelay < 0)
			{
				if (phase == 0)
				{
					phase = 1;
					int dx = Math.abs(sprite.pivotX) - Math.abs(SpriteLayer.hero.sprite.pivotX);
					int dy = Math.abs(sprite.pivotY) - Math.abs(SpriteLayer.hero.sprite.pivotY);
					int direction = 0;
					if (Math.abs(dx) > Math.abs(dy))
					{
						direction = sprite.pivotX > SpriteLayer.hero.sprite.pivotX ? 3 : 1;
					}else
					{
						direction = sprite.pivotY > SpriteLayer.hero.sprite.pivotY ? 0 : 2;
					}
					switch (direction)
					{
					case 0:
						this.setActionFull(3, 1, 0, (byte)0);	
						break;
					case 1:
						this.setActionFull(4, 1, 1, (byte)0);
						break;
					case 2:
						this.setActionFull(5, 1, 2, (byte)0);
						break;
					case 3:
						this.setActionFull(4, 1, 1, (byte)1);
						break;
					}
				}else if (phase == 1 && tryFinish())
				{
					phase = 0;
					moveDelay = 15;
					// placeNear gets true in range and false out of range; with moveDelay at 15,
					// the next cycle starts on the 16th pass that reaches the countdown.
					placeNear(this, SpriteLayer.hero, true);
				}
			}
		}else if (state.movement == 0)
		{
			if (--moveDelay < 0)
			{
				if (phase == 0)
				{
					phase = 1;
					// Out of range, cells are compared instead of pixels, and this sprite's cell
					// has no offset.
					cellX = sprite.pivotX / 16;
					cellY = sprite.pivotY / 16;
					heroCellX = (SpriteLayer.hero.sprite.pivotX - 1) / 16;
					heroCellY = (SpriteLayer.hero.sprite.pivotY - 1) / 16;
					int direction = 0;
					if (Math.abs(Math.abs(cellX) - Math.abs(heroCellX)) > Math.abs(Math.abs(cellY) - Math.abs(heroCellY)))
					{
						direction = cellX > heroCellX ? 3 : 1;
					}else
					{
						direction = cellY > heroCellY ? 0 : 2;
					}
					switch (direction)
					{
					case 0:
						this.setActionFull(3, 1, 0, (byte)0);
						break;
					case 1:
						this.setActionFull(4, 1, 1, (byte)0);
						break;
					case 2:
						this.setActionFull(5, 1, 2, (byte)0);
						break;
					default:
						this.setActionFull(4, 1, 1, (byte)1);
						break;
					}
				}else if (phase == 1 && tryFinish())
				{
					phase = 0;
					moveDelay = 15;
					placeNear(this, SpriteLayer.hero, false);
				}
			}
		}else 
		{
				// Reached only out of range with a nonzero state.movement.
				this.actOn(this);	
		}
	}
	protected final void paintExtra(final Graphics g)
	{
    }
}
