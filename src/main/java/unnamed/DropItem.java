package unnamed;

/**
 * Loot lying on the ground until the hero picks it up. An itemId of -1 is a coin drop.
 */
public final class DropItem {
    public int itemId;
    public int x;
    public int y;
    /** The gold of the kill that dropped a coin. */
    public int gold;

    /**
     * The layer argument is not used.
     */
    public DropItem(SpriteLayer layer, int itemId, int x, int y) {
        this.itemId = itemId;
        this.x = x;
        this.y = y;
    }
}
