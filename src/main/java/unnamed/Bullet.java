/*
 * Moves a projectile in a straight line toward a target actor, one moveToTarget call per tick, and
 * reports when it hits. The first call that can compute a step fixes a per-tick velocity from the
 * distance to the target's pivot. Later calls only add that velocity, so the path does not follow
 * a target that moves.
 */
package unnamed;

public final class Bullet {

    public int x;
    public int y;
    public Actor target;
    public int damage;
    public SpriteAnimation animation;
    private int speed;
    private boolean launched = false;
    private int stepX = 0;
    private int stepY = 0;

    public int age = 0;

    public Bullet(Actor attacker, Actor target, int startX, int startY, int span, int dmg) {
        int len     = attacker.name.length();
        // The single character five places from the end of the attacker's name is parsed as an int
        // to choose the bullet animation file; a non-digit there makes parseInt throw.
        int idx  = Integer.parseInt(attacker.name.substring(len - 5, len - 4));
        this.animation = SpriteAnimation.create("bullet_" + idx + ".ani", (byte) 0);
        this.target = target;
        x = startX;
        y = startY;
        this.speed = 6;
        this.damage = dmg;
    }

    public final boolean moveToTarget() {
        animation.advanceFrame();
        int bulletX  = x;
        int bulletY  = y;

        short[] anchor = target.sprite.findBoxOfType(3);
        // Hit test of a 10x10 box at the bullet position against the target's first collision box
        // of type 3, offset by the target's pivot.
        boolean hit = GameUtil.rectsOverlap(bulletX, bulletY, 10, 10,
            anchor[0] + target.sprite.pivotX,
            anchor[1] + target.sprite.pivotY,
            anchor[2],
            anchor[3]);
        if (hit)
            return true;

        if (launched) {
            x += stepX;
            y += stepY;
        } else {
            try {
                int dx = x - target.sprite.pivotX;
                int dy = y - target.sprite.pivotY;
                int distSq = dx * dx + dy * dy;
                // An int overflow of the squared distance gives a negative value, which is clamped
                // to 0.
                if (distSq < 0) distSq = 0;
                int dist = (int) GameUtil.integerSqrt(distSq);
                // Number of ticks to arrive at 6 pixels per tick. Example: dx 30, dy -40 gives
                // dist 50, frames 8, steps -3 and +5. Under 6 pixels frames is 0, the division
                // throws, and the bullet stays put and unlaunched to try again on the next call.
                int frames = dist / speed;
                int absDx = Math.abs(dx) / frames;
                int absDy = Math.abs(dy) / frames;
                stepX = x > target.sprite.pivotX ? -absDx : absDx;
                stepY = y > target.sprite.pivotY ? -absDy : absDy;
                x += stepX;
                y += stepY;
                launched = true;
            } catch (Exception ignored) {}
        }
        return false;
    }

}
