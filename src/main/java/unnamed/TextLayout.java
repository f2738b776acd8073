/*
 * Draws text into a box using fixed 12-pixel glyph cells, wrapping at any character and handling
 * inline $ tags, and measures text the same way without drawing it. drawText collects a run of
 * plain characters and flushes it through BitmapFont when a tag, a wrap or the end of the text
 * arrives. It stops when the next line would not fit and returns the index to resume from. The
 * current colour and the measured expression width persist in static fields between calls.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 自动换行文本布局引擎.
 * 支持 $cXX (颜色)、$iXX (图标)、$sXX (表情)、$n (换行) 标签, $fXX 不绘制.
 */
public final class TextLayout {

    /* ---- current text colour (0xRRGGBB) ---- */
    public static int currentColor = 0;

    /**
     * $cNN selects palette entry NN, so NN must be 00 to 09.
     */
    public static final int[] palette = {
        0xFFFF, 0xFFFFFF, 0xFCB11F, 0x00FF00, 0x0000FF,
        0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF
    };

    /**
     * Width of the expression action last measured; 0 forces a new measurement.
     */
    private static int emoticonWidth = 0;

    /**
     * 绘制自动换行文本. 返回绘制停止处的字符索引, 或 100000 表示全部绘制完毕.
     */
    public static final int drawText(Graphics g, char[] text, int aX, int aY,
                                     int aW, int aH, int startIdx,
                                     int aLineH) {
        // The pending run is segStart to segEnd - 1. segWidth is its width at 12 pixels per
        // character, and x is where it begins.
        int total = text.length;
        int segStart  = startIdx;
        int segEnd     = 0;
        int segWidth    = 0;

        int x = aX;
        int y = aY;
        currentColor = g.getColor();
        GameUtil.setTextStyle(currentColor, 0xFFFE98);

        for (int i = startIdx; i < total; i++) {
            char ch = text[i];
            segEnd = i;

            if (ch == '$') {
                // A '$' must be followed by a tag letter, and a valued tag by two digits; reading
                // past the end of the array throws.
                char tag = text[i + 1];
                if (tag == 'c') {
                    /* flush pending text before colour change */
                    if (segEnd - segStart > 0) {
                        for (int j = segStart; j < segEnd; j++)
                            BitmapFont.drawBitmap(g, FontData.fontRef,
                                FontData.glyph(text[j]), x + (j - segStart) * 12, y);
                        x += segWidth;
                        segWidth = 0;
                    }
                    // After the flush, the line wraps first if one more cell would reach the right
                    // edge. Stopping here returns the '$' index, so the tag is read again on
                    // resume.
                    if (x + 12 >= aX + aW) {
                        x = aX;
                        if (y + (aLineH << 1) > aY + aH)
                            return i;
                        y += aLineH;
                    }
                    // Example: "$c03" selects palette[3], and i += 3 plus the loop's i++ skips all
                    // four characters.
                    int ci = Integer.parseInt(String.valueOf(text, i + 2, 2));
                    g.setColor(palette[ci]);
                    GameUtil.setTextStyle(palette[ci], 0xFFFE98);
                    currentColor = palette[ci];
                    segStart = i + 4;
                    i += 3;
                    continue;
                } else if (tag == 'i' || tag == 'f' || tag == 's') {
                    /* flush pending text before icon/emote */
                    if (segEnd - segStart > 0) {
                        for (int j = segStart; j < segEnd; j++)
                            BitmapFont.drawBitmap(g, FontData.fontRef,
                                FontData.glyph(text[j]), x + (j - segStart) * 12, y);
                        x += segWidth;
                        segWidth = 0;
                    }
                    // val is the icon column or the expression action. $f also takes this path
                    // with width 16 but draws nothing and does not advance x.
                    int val = Integer.parseInt(String.valueOf(text, i + 2, 2));
                    int emW = 16;
                    if (tag == 'i') {
                        emW = 16;
                    } else if (tag == 's') {
                        // The expression's width is the widest bounds width across its frames.
                        // It is recomputed only when the action changes (or was never measured),
                        // and emoticonWidth holds the value between calls for the same action.
                        if (Assets.emoticonAnim != null && (Assets.emoticonAnim.getAction() != val || emoticonWidth == 0)) {
                            Assets.emoticonAnim.setAction(val, 0);
                            emoticonWidth = 0;
                            Assets.emoticonAnim.setFrame(-1);
                            int nf = Assets.emoticonAnim.getFrameCount();
                            for (int k = 0; k < nf; k++) {
                                Assets.emoticonAnim.setFrame(Assets.emoticonAnim.getFrame() + 1);
                                int boundsWidth = Assets.emoticonAnim.getBoundsWidth();
                                if (boundsWidth >= emoticonWidth) emoticonWidth = boundsWidth;
                            }
                            Assets.emoticonAnim.setFrame(0);
                        }
                        if (Assets.emoticonAnim != null)
                            emW = emoticonWidth;
                    }
                    // Wraps before the item if it and a 2-pixel gap would reach the right edge.
                    if (x + emW + 2 >= aX + aW) {
                        x = aX;
                        if (y + (aLineH << 1) > aY + aH)
                            return i;
                        y += aLineH;
                    }
                    if (tag == 'i') {
                        if (Assets.iconImage != null) {
                            // Icons are cut from one strip image at val * 16 pixels across.
                            GameUtil.drawClippedImage(g, val * emW, 0, emW,
                                Assets.iconImage.getHeight(), x + 1, y, Assets.iconImage);
                        }
                        x += emW + 2;
                    } else if (tag == 's') {
                        if (Assets.emoticonAnim != null) {
                            Assets.emoticonAnim.advanceFrame();
                            // The expression is drawn at half its width plus 6 pixels right of x
                            // and its bounds height below y, then takes emW + 11 pixels.
                            Assets.emoticonAnim.paint(g, emW / 2 + 5 + x + 1,
                                Assets.emoticonAnim.getBoundsHeight() + y);
                        }
                        x += emW + 9 + 2;
                    }
                    // Resets the clip to the whole screen before any further text is drawn.
                    g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                    segStart = i + 4;
                    i += 3;
                    // A tag that ends the text returns 100000 rather than the text length.
                    if (i >= total)
                        return 100000;
                    continue;
                } else if (tag == 'n') {
                    /* flush pending text before newline */
                    if (segEnd - segStart > 0) {
                        for (int j = segStart; j < segEnd; j++)
                            BitmapFont.drawBitmap(g, FontData.fontRef,
                                FontData.glyph(text[j]), x + (j - segStart) * 12, y);
                    }
                    segWidth   = 0;
                    // Returns the index just after "$n", so a resumed call starts with the next
                    // line's text. Fit test example: aY 0, aH 60, aLineH 20: from y 20, 60 > 60
                    // fails and y becomes 40; from y 40, 80 > 60 stops.
                    if (y + (aLineH << 1) > aY + aH)
                        return i + 2;
                    y += aLineH;
                    x = aX;
                    segStart = i + 2;
                    // Together with the loop's i++ this skips '$' and 'n', so the 'n' takes no
                    // width on the new line.
                    i++;
                    continue;
                }
            }

            segWidth += 12;
            // The run now overflows. It is drawn without the current character, a new run starts
            // at that character, and i steps back so the loop's i++ reads it again on the new
            // line. Returning i + 1 gives that character's index.
            if (x + segWidth > aX + aW) {
                for (int j = segStart; j < segEnd; j++)
                    BitmapFont.drawBitmap(g, FontData.fontRef,
                        FontData.glyph(text[j]), x + (j - segStart) * 12, y);
                segStart = i;
                i--;
                segWidth   = 0;
                x = aX;
                if (y + (aLineH << 1) > aY + aH)
                    return i + 1;
                y += aLineH;
            }
        }

        // Flushes the last run up to and including segEnd, the final character read.
        if (segStart <= segEnd) {
            for (int j = segStart; j < segEnd + 1; j++)
                BitmapFont.drawBitmap(g, FontData.fontRef,
                    FontData.glyph(text[j]), x + (j - segStart) * 12, y);
            if (segEnd == text.length - 1)
                return total;
        }
        return text.length;
    }

    /**
     * 绘制对话框边框
     */
    public static final void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x89726A);
        g.fillRect(x, y, w, h);

        g.setColor(0x0F, 0x05, 0x00);
        // drawRect with w - 1 and h - 1 covers exactly w by h pixels, so the four outlines sit one
        // pixel inside each other over the fill, forming a four-pixel border.
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(0xC5, 0xB9, 0xA1);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        g.setColor(0x89726A);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
        g.setColor(0x3F, 0x2B, 0x10);
        g.drawRect(x + 3, y + 3, w - 7, h - 7);
    }

    /**
     * 测量文本宽高 (不绘制).
     */
    public static final int[] measureText(char[] text, int maxWidth, int lineH) {
        int len   = text.length;
        int w     = 0;
        int row   = 1;
        int[] res = new int[2];
        int maxW  = 0;
        boolean wrapped = false;
        // This mirrors drawText's 12px cells but ignores icon and expression tags. $t adds NN
        // cells and, like $c, skips its four characters.
        for (int i = 0; i < len; i++) {
            char c = text[i];
            // Any other tag letter skips only the '$'; its letter and digits are then counted as
            // plain 12-pixel cells.
            if (c == '$') {
                if (text[i + 1] == 'n') {
                    row++;
                    i++;
                    maxW = Math.max(maxW, w);
                    w = 0;
                } else if (text[i + 1] == 'c') {
                    i += 3;
                } else if (text[i + 1] == 't') {
                    w += 12 * Integer.parseInt(String.valueOf(text, i + 2, 2));
                    i += 3;
                }
            } else {
                w += 12;
                // A character that pushes past maxWidth starts a new row and, through i--, is
                // counted again there. Example: maxWidth 48 fits four cells, so "abcde" wraps at
                // 'e' and gives {48, 2 * lineH}.
                if (w > maxWidth) {
                    System.out.println("===========c:" + c + ", row:" + row);
                    row++;
                    i--;
                    w = 0;
                    wrapped = true;
                }
            }
        }
        // res is {width, height}. Any wrap reports the full maxWidth. Otherwise the width is the
        // widest $n-separated line, the last one included.
        res[1] = lineH * row;
        if (wrapped) {
            res[0] = maxWidth;
        } else {
            res[0] = Math.max(maxW, w);
        }
        return res;
    }
}
