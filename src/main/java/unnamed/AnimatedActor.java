/*
 * Loads a sprite animation from the given path, places its pivot at the given point, selects
 * action 0 and starts it playing.
 */
package unnamed;

public final class AnimatedActor {
    public SpriteAnimation animation;

    public AnimatedActor(SpriteLayer layer, int pivotX, int pivotY, String spritePath) {
        animation = SpriteAnimation.create(spritePath, (byte) 0);
        animation.pivotX = pivotX;
        animation.pivotY = pivotY;
        animation.setAction(0, 0);
        animation.play(0, 1, 0, 0);
    }
}
