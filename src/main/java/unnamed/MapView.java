/*
 * Draws a scrollable overview map and handles its scrolling and exit input. The constructor loads
 * the cell layout from the "map.ani" animation, and render draws its collision entries as coloured
 * cells whose scheme depends on whether the map id is one of a fixed set, has a non-zero entry in
 * the shared flags array, or is non-positive. The cell for the map named by Resources.lastMapName,
 * and the cell for id 99, blink in a six-step colour cycle. update moves offsetX/offsetY by 4
 * pixels per frame from keys or touch zones, and it leaves the view by setting Game.menuState to
 * 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 地图视图，显示已探索与未探索的区域
 */
public final class MapView {
    private int width;
    private int height;
    /**
     * Shared by every instance and indexed by map id; a non-zero entry draws that cell in the
     * explored green scheme. The constructor replaces the array with 100 zeroed bytes, so map ids
     * reaching the lookup must be below 100.
     */
    public static byte[] flags;
    public SpriteAnimation anim;
    public int selected;
    /**
     * Starts equal to the clip origin (20,60) used in render, so a cell at (0,0) appears at the
     * clip's top-left corner until the view is scrolled.
     */
    private int offsetX = 20;
    private int offsetY = 60;
    /**
     * Steps through 0–5, advancing once for each blinking cell drawn, so the blink moves on one
     * step per render for each highlighted cell.
     */
    private int blinkPhase;

    public MapView() {
        this.anim = SpriteAnimation.create("map.ani", (byte) 1);
        flags = new byte[100];
        this.width = 240;
        this.height = 320;
    }

    public final void render(Graphics g) {
        GameUtil.drawTiledBackground(g, 5, 40, this.width - 8, this.height - 100, Assets.translucentBg);
        // Clips cell drawing to the 200x180 area inside the frame, so scrolled cells are cut off
        // at the frame's inner edge.
        g.setClip(20, 60, this.width - 40, this.height - 140);
        AnimationData ani = this.anim.data;
        // Each entry takes six shorts: x, y, width, height, type and map id; a trailing partial
        // group is ignored by the integer division.
        int count = ani.collisions.length / 6;
        for (int i = 0; i < count; i++) {
            short x = ani.collisions[i * 6];
            short y = ani.collisions[i * 6 + 1];
            short w = ani.collisions[i * 6 + 2];
            short h = ani.collisions[i * 6 + 3];
            short type = ani.collisions[i * 6 + 4];
            short mapId = ani.collisions[i * 6 + 5];

            // Only entries whose type equals selected are drawn; the others are skipped entirely.
            if (type == this.selected) {
                if (mapId > 0) {
                    boolean special = false;
                    // These six ids always take the red scheme, whatever their flags entry holds.
                    switch (mapId) {
                        case 6:
                        case 16:
                        case 21:
                        case 22:
                        case 57:
                        case 64:
                            special = true;
                            break;
                    }

                    if (special) {
                        drawBorderedRect(g, x + this.offsetX, y + this.offsetY, w, h,
                                0x660000, 0x550000, 0x990000, 0x880000);
                    } else if (flags[mapId] != 0) {
                        drawBorderedRect(g, x + this.offsetX, y + this.offsetY, w, h,
                                0x6600, 0x5500, 0x9900, 0x8800);
                    } else {
                        drawBorderedRect(g, x + this.offsetX, y + this.offsetY, w, h,
                                0x666666, 0x0, 0x777777, 0xC8C8C8);
                    }

                    // parseInt throws NumberFormatException if lastMapName is not numeric, which
                    // aborts the whole render. Id 99 is highlighted no matter what the level is.
                    if (mapId == Integer.parseInt(Resources.lastMapName) || mapId == 99) {
                        // Six colour values rise to 0xFFFF at phase 3 and fall back, so the fill
                        // pulses over six steps before wrapping to phase 0.
                        switch (this.blinkPhase) {
                            case 0:
                                g.setColor(0x7777);
                                this.blinkPhase = 1;
                                break;
                            case 1:
                                g.setColor(0x8888);
                                this.blinkPhase = 2;
                                break;
                            case 2:
                                g.setColor(0x9999);
                                this.blinkPhase = 3;
                                break;
                            case 3:
                                g.setColor(0xFFFF);
                                this.blinkPhase = 4;
                                break;
                            case 4:
                                g.setColor(0x9999);
                                this.blinkPhase = 5;
                                break;
                            case 5:
                                g.setColor(0x8888);
                                this.blinkPhase = 0;
                                break;
                        }
                        g.fillRect(x + this.offsetX, y + this.offsetY, w, h);
                    }
                } else {
                    drawBorderedRect(g, x + this.offsetX, y + this.offsetY, w, h,
                            0x9900, 0x4400, 0x9900, 0xFF00);
                }
            }
        }

        // Clip is reset to the full view before drawing the double black frame, the arrows and the
        // legend, which lie outside the cell area.
        g.setClip(0, 0, this.width, this.height);
        g.setColor(0);
        g.drawRect(4, 39, this.width - 8, this.height - 99);
        g.drawRect(3, 38, this.width - 8 + 2, this.height - 99 + 2);

        // One arrow per edge: the apex is at (cx,cy) and the base is 15 pixels inward, so each
        // arrow points outward. For example, the top arrow has its apex at (120,40) and its base
        // spans x 105–135 at y 55.
        drawArrow(g, this.width >> 1, 40, 15, 15, 0);
        drawArrow(g, this.width >> 1, 260, 15, 15, 1);
        drawArrow(g, 6, 150, 15, 15, 2);
        drawArrow(g, this.width - 6, 150, 15, 15, 3);

        GameUtil.drawTiledBackground(g, 5, this.height - 60, this.width - 8, 30, Assets.translucentBg);
        g.setColor(0);
        g.drawRect(4, this.height - 60, this.width - 8, 30);
        g.drawRect(3, this.height - 60 - 1, this.width - 8 + 2, 32);

        // The three legend labels sit next to swatches drawn in the same grey, green and red
        // schemes used for cells.
        GameUtil.setTextStyle(0xFFFF00, -1);
        GameUtil.drawText(g, "\u672A\u63A2\u7D22", 10, this.height - 50, 0);
        GameUtil.drawText(g, "\u5DF2\u63A2\u7D22", 80, this.height - 50, 0);
        GameUtil.drawText(g, "\u5934\u76EE", 160, this.height - 50, 0);

        drawBorderedRect(g, 50, this.height - 48, 25, 10,
                0x666666, 0x0, 0x777777, 0xC8C8C8);
        drawBorderedRect(g, 120, this.height - 48, 25, 10,
                0x6600, 0x5500, 0x9900, 0x8800);
        drawBorderedRect(g, 190, this.height - 48, 25, 10,
                0x660000, 0x550000, 0x990000, 0x880000);

        GameUtil.setTextStyle(0, 0);
        // Bottom-right box behind the label at width-27; it lies near the touch zone that update
        // checks through buttonRects[12].
        drawBorderedRect(g, this.width - 28, this.height - 16, 25, 14,
                0x666666, 0x0, 0x777777, 0xC8C8C8);
        GameUtil.drawText(g, "\u8FD4\u56DE", this.width - 27, this.height - 16, 0);
    }

    /**
     * Triangle legs are fixed at 15 pixels; w and h do not affect the shape.
     */
    private static void drawArrow(Graphics g, int cx, int cy, int w, int h, int dir) {
        g.setColor(0xFFFF00);
        switch (dir) {
            case 0:
                g.fillTriangle(cx, cy, cx - 15, cy + 15, cx + 15, cy + 15);
                break;
            case 1:
                g.fillTriangle(cx, cy, cx - 15, cy - 15, cx + 15, cy - 15);
                break;
            case 2:
                g.fillTriangle(cx, cy, cx + 15, cy - 15, cx + 15, cy + 15);
                break;
            case 3:
                g.fillTriangle(cx, cy, cx - 15, cy - 15, cx - 15, cy + 15);
                break;
        }
    }

    /**
     * Four fills, each inset one pixel from the last, give a three-ring border around the w×h
     * interior. For example, w=25 and h=10 cover 31×16 starting 3 pixels up and left of (x,y).
     */
    private static void drawBorderedRect(Graphics g, int x, int y, int w, int h,
                                         int outerColor, int innerColor1, int innerColor2, int fillColor) {
        g.setColor(outerColor);
        g.fillRect(x - 3, y - 3, w + 6, h + 6);
        g.setColor(innerColor1);
        g.fillRect(x - 2, y - 2, w + 4, h + 4);
        g.setColor(innerColor2);
        g.fillRect(x - 1, y - 1, w + 2, h + 2);
        g.setColor(fillColor);
        g.fillRect(x, y, w, h);
    }

    public final void update() {
        // The else-if chain allows only one direction per frame, with priority left, right, up,
        // down and then back. Each direction accepts either a held key or a pointer in the
        // matching buttonRects zone (9 left, 10 right, 7 up, 8 down).
        if (InputState.isKeyHeld(InputState.KEY_NUM4 | InputState.KEY_LEFT)
                || InputState.isPointerInRect(ButtonLayout.buttonRects[9])) {
            this.offsetX -= 4;
        } else if (InputState.isKeyHeld(InputState.KEY_NUM6 | InputState.KEY_RIGHT)
                || InputState.isPointerInRect(ButtonLayout.buttonRects[10])) {
            this.offsetX += 4;
        } else if (InputState.isKeyHeld(InputState.KEY_NUM2 | InputState.KEY_UP)
                || InputState.isPointerInRect(ButtonLayout.buttonRects[7])) {
            this.offsetY -= 4;
        } else if (InputState.isKeyHeld(InputState.KEY_NUM8 | InputState.KEY_DOWN)
                || InputState.isPointerInRect(ButtonLayout.buttonRects[8])) {
            this.offsetY += 4;
        } else if (InputState.isKeyHeld(InputState.KEY_SOFT_RIGHT)
                || InputState.consumePointerInRect(ButtonLayout.buttonRects[12])) {
            // menuState 0 leaves this view; the offsets are reset so the next visit starts
            // unscrolled.
            Game.menuState = 0;
            this.offsetX = 20;
            this.offsetY = 60;
        }
    }
}
