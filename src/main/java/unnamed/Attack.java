package unnamed;

/**
 * A skill effect in flight. It plays magic_<skillId>.ani from the spawn point, moves by the
 * animation's keyframe offsets and lives for one run of its action. Side 1 effects are cast by
 * the hero and hit enemies; side 0 effects are cast by enemies and hit the hero.
 */
public final class Attack {
    public SpriteAnimation animation;
    public int frameCount = 0;
    public int skillId;
    public int side;
    public int damage;
    public Actor owner;
    // action and frame of the last hit, so one frame hits each target only once
    public int lastAction = -1;
    public int lastFrame = -1;

    /**
     * dirIndex 0..2 picks actions 0..2 (up, side, down); 3 is the side action mirrored.
     */
    public Attack(int side, int skillId, int dirIndex, int flip, int x, int y, Actor owner) {
        this.side = side;
        this.skillId = skillId;
        this.owner = owner;
        short[] skillValues = DataTable.getSkillValues(skillId);
        // Skill stat [0] plus stat [1] percent of the caster's property 4, as for heal-over-time.
        this.damage = skillValues[0] + skillValues[1] * owner.getProp(4, false) / 100;
        // Floored at 1, so even a zero or negative result still does damage.
        if (this.damage <= 0) {
            this.damage = 1;
        }
        // A skill of type 7 blacks out the map until its effect ends.
        if (skillValues[4] == 7) {
            Resources.blackout = true;
        }
        this.animation = SpriteAnimation.create("magic_" + skillId + ".ani", (byte) 0);
        this.animation.pivotX = x;
        this.animation.pivotY = y;
        // Direction 3 reuses action 1, and flip does the mirroring.
        this.animation.setAction(dirIndex == 3 ? 1 : dirIndex, flip);
        // One run of the action: each frame is shown for its hold time plus one tick.
        int idx = this.animation.getAction() << 1;
        for (int i = this.animation.getData().frameStarts[idx]; i < this.animation.getData().frameStarts[idx + 1]; i++) {
            short hold = this.animation.getData().keyframes[i * 3 + 2];
            this.frameCount += hold == 0 ? 1 : hold + 1;
        }
    }

    /**
     * The effect's attack box (frame part tag 4) against the target's hurt box (collision type 3).
     */
    public final boolean hits(Actor target) {
        if (target == null || !GameUtil.collides(this.animation, 4, false, target.sprite, 3, true)) {
            return false;
        }
        // Set only on a hit, so a miss leaves the last hit's action and frame in place.
        this.lastAction = this.animation.getAction();
        this.lastFrame = this.animation.getFrame();
        return true;
    }
}
