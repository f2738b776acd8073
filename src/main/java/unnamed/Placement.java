package unnamed;

/**
 * A rectangle on the screen and the flag that says it is shown. For the message window, enabled
 * is the one "message open" flag: the engine sets it, the window clears it when it closes.
 */
public class Placement {
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean enabled;

    /**
     * Places the rectangle on a 3x3 grid of the screen: mode % 3 is left, centre or right, mode / 3
     * is top, middle or bottom. Mode 4 centres it, mode 7 puts it at the bottom centre.
     */
    public static void alignTo(Placement p, byte mode) {
        // Example: screen 240 wide, box 100 wide, mode 5 gives 140 * 2 / 2 = 140, flush right.
        // Mode 5 / 3 = 1 puts it in the middle row.
        p.x = (GameUtil.screenWidth - p.width) * (mode % 3) / 2;
        p.y = (GameUtil.screenHeight - p.height) * (mode / 3) / 2;
    }
}
