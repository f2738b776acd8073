/*
 * Draws strings from FontData's 12x12 bitmaps in one shared colour pair set by setColors.
 * drawString measures the whole string first so the anchor can shift the start point, then draws
 * each glyph and steps x by half or full size. Each glyph is filled as horizontal runs, one
 * rectangle per run of set bits, with an optional shadow drawn first one pixel down and right.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 用 FontData 的点阵绘制文字. 全角字占 size 像素, 其余 (< 256) 占 size/2.
 */
public final class BitmapFont {

    private static int textColor = 0xFFFFFF;

    /** 阴影颜色, 画在右下一像素; -1 表示不画 */
    private static int shadowColor = -1;

    public static void setColors(int color, int shadow) {
        textColor = color;
        shadowColor = shadow;
    }

    public static void drawString(Graphics g, int size, String s, int x, int y, int anchor) {
        int width = 0;
        for (int i = 0; i < s.length(); i++)
            width += s.charAt(i) < 256 ? size / 2 : size;
        if ((anchor & Graphics.HCENTER) != 0)
            x -= width / 2;
        else if ((anchor & Graphics.RIGHT) != 0)
            x -= width;
        if ((anchor & Graphics.VCENTER) != 0)
            y -= size / 2;
        else if ((anchor & Graphics.BOTTOM) != 0)
            y -= size;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            drawBitmap(g, FontData.fontRef, FontData.glyph(c), x, y);
            // x advances even when the glyph is unknown and nothing was drawn, which leaves a
            // blank of the same width.
            x += c < 256 ? size / 2 : size;
        }
    }

    public static void drawChar(Graphics g, int size, char c, int x, int y, int anchor) {
        drawString(g, size, String.valueOf(c), x, y, anchor);
    }

    /** 画一个 12x12 字形; glyph 为 -1 (未知字) 时只留空格 */
    public static void drawBitmap(Graphics g, byte[] font, int glyph, int x, int y) {
        if (font == null || glyph < 0)
            return;
        int oldColor = g.getColor();
        if (shadowColor != -1)
            drawCell(g, font, glyph, x + 1, y + 1, shadowColor);
        drawCell(g, font, glyph, x, y, textColor);
        g.setColor(oldColor);
    }

    /** 每行连续的点画成一段 1 像素高的矩形 */
    private static void drawCell(Graphics g, byte[] font, int glyph, int x, int y, int color) {
        g.setColor(color);
        for (int row = 0; row < 12; row++) {
            int start = -1;
            // Column 12 is past the cell and counts as unset, which closes a run that reaches the
            // last column.
            for (int col = 0; col <= 12; col++) {
                int bit = row * 12 + col;
                boolean set = col < 12 && (font[glyph + (bit >> 3)] & (0x80 >> (bit & 7))) != 0;
                if (set && start < 0)
                    start = col;
                else if (!set && start >= 0) {
                    g.fillRect(x + start, y + row, col - start, 1);
                    start = -1;
                }
            }
        }
    }
}
