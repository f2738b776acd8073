/*
 * Runs full-screen cover and reveal effects as static state. start picks the effect type and sets
 * progress; render, called once per frame, draws black rectangles sized from progress and steps it
 * by 2 until a limit clears active, which callers poll through isActive. Types 2 to 7 start with
 * zero-size shapes and lower progress so the shapes grow to cover the screen. Types 8 to 13 draw
 * the same shapes from progress 0 upward so they shrink away, and toVariant maps each of 2 to 7 to
 * its counterpart. Type 1 widens ten stripes, and type -1 fills the screen white.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScreenTransition
{
    public static int type = 0;
    private static boolean active = false;
    /**
     * Tile size in pixels for every grid and stripe layout; row spacing also uses tileWidth.
     */
    private static int tileWidth = 16;
    private static int tileHeight = 16;
    /**
     * Number of type 1 stripes, placed tileWidth apart.
     */
    private static int stripeCount = 10;
    /**
     * Most shapes are drawn tileWidth - progress wide, so progress sets how much of each tile is
     * covered.
     */
    private static int progress = 0;
    public static int timer = 0;

    public static final void start(final int effectIndex, final boolean randomType)
    {
        active = true;
        type = effectIndex;
        if (randomType)
        {
            // The random pick from GameUtil.randomRange(2, 7) replaces effectIndex.
            type = GameUtil.randomRange(2, 7);
        }
        timer = 0;
        switch (type)
        {
        case 1:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
            progress = 0;
            break;
        case 2:
        case 3:
        case 4:
        case 5:
            // Starting at tileWidth makes tileWidth - progress zero, so the first frame draws
            // empty shapes.
            progress = tileWidth;
            break;
        case 6:
            // On a 240-pixel-wide screen this is 16 + 15 = 31, so column i is (16 - 31) + 15 - i =
            // -i wide and nothing shows until progress drops.
            progress = (short)(tileWidth + GameUtil.screenWidth / tileWidth);
            break;
        case 7:
            progress = (short)(tileWidth + GameUtil.screenHeight / tileHeight);
            break;
        }

    }
    public static final void render(final Graphics g)
    {
        g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        switch (type)
        {
        case -1:
            g.setColor(16777215);
            g.fillRect(0, 0, 240, 320);
            break;
        case 1:
            g.setColor(0);
            for (int i = 0; i < stripeCount; ++i)
            {
                g.fillRect(i * tileWidth, 0, progress, 320);
            }
            // Drawing comes before this check, so the final frame shows full-width stripes at
            // progress 16.
            if (progress >= tileWidth)
            {
                active = false;
                break;
            }
            progress += 2;
            break;
        case 2:
        case 8:
            g.setColor(0);
            for (int i = 0; i < GameUtil.screenHeight / tileHeight; ++i)
            {
                for (int column = 0; column < GameUtil.screenWidth / tileWidth; ++column)
                {
                    // Offsetting by progress / 2 centres the square in its tile: at progress 4 a
                    // 12-pixel square sits 2 pixels in.
                    g.fillRect(column * tileWidth + (progress / 2), i * tileWidth + (progress / 2), tileWidth - progress, tileWidth
                        - progress);
                }
            }
            break;
        case 3:
        case 9:
            g.setColor(0);
            for (int i = 0; i < GameUtil.screenHeight / tileHeight; ++i)
            {
                for (int column = 0; column < GameUtil.screenWidth / tileWidth; ++column)
                {
                    // Same squares, anchored at each tile's top-left corner.
                    g.fillRect(column * tileWidth, i * tileWidth, tileWidth - progress, tileWidth - progress);
                }
            }
            break;
        case 4:
        case 10:
            g.setColor(0);
            for (int i = 0; i < GameUtil.screenWidth / tileWidth; ++i)
            {
                g.fillRect(i * tileWidth + (progress / 2), 0, tileWidth - progress, GameUtil.screenHeight);
            }
            break;
        case 5:
        case 11:
            g.setColor(0);
            for (int i = 0; i < GameUtil.screenHeight / tileHeight; ++i)
            {
                g.fillRect(0, i * tileWidth + (progress / 2), GameUtil.screenWidth, tileWidth - progress);
            }
            break;
        case 6:
        case 12:
            g.setColor(0);
            for (int i = 0; i < GameUtil.screenWidth / 16; ++i)
            {
                // Width drops by one per column, so left columns fill first; on a 240-pixel-wide
                // screen at progress 0 column i is 31 - i wide, still at least 16.
                g.fillRect(i * tileWidth, 0, (tileWidth - progress) + (GameUtil.screenWidth / tileWidth) - i, GameUtil.screenHeight);
            }
            break;
        case 7:
        case 13:
            g.setColor(0);
            for (int i = 0; i < GameUtil.screenHeight / tileHeight; ++i)
            {
                g.fillRect(0, i * tileWidth, GameUtil.screenWidth, (tileWidth - progress) + (GameUtil.screenHeight / tileHeight) - i);
            }
            break;
        }
        switch (type)
        {
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
            // Progress is checked after drawing, so the sequence runs 16, 14, ..., 0 with full
            // tiles at 0, and the frame at -2 ends the effect.
            if (progress < 0)
            {
                progress = 0;
                active = false;
                return;
            }
            progress -= 2;
            break;
        case 8:
        case 9:
        case 10:
        case 11:
            // Progress climbs 0, 2, ..., 16, where shapes are empty, then 18 ends the effect and
            // is pinned back to tileWidth.
            if (progress > tileWidth)
            {
                progress = tileWidth;
                active = false;
                return;
            }
            progress += 2;
            break;
        case 12:
            if (progress > tileWidth + GameUtil.screenWidth / tileWidth)
            {
                progress = (short)(tileWidth + GameUtil.screenWidth / tileWidth);
                active = false;
                return;
            }
            progress += 2;
            break;
        case 13:
            if (progress > tileWidth + GameUtil.screenHeight / tileHeight)
            {
                progress = (short)(tileWidth + GameUtil.screenHeight / tileHeight);
                active = false;
                return;
            }
            progress += 2;
        }
    }
    public static byte toVariant(final int index)
    {
        byte v = 0;
        // Any index outside 2 to 7 yields 0.
        switch (index)
        {
        case 2:
            v = 8;
            break;
        case 3:
            v = 9;
            break;
        case 4:
            v = 10;
            break;
        case 5:
            v = 11;
            break;
        case 6:
            v = 12;
            break;
        case 7:
            v = 13;
            break;
        }
        return v;
    }
    public static final boolean isActive()
    {
        return (active);
    }
}
