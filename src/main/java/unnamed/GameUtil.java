/*
 * Static helpers for a MIDP game: bounded random numbers, hit tests between sprite boxes, and
 * clipped drawing of menus, frames, digit strips and rotated regions. They also measure and wrap
 * text, evaluate a small integer expression language, keep save-slot timestamps in a record store,
 * and do 12-bit fixed-point arithmetic with sine, cosine, square root and atan2. All state is
 * static and set in the class initializer. Most drawing methods narrow the clip for each piece and
 * then reset it to the full screenWidth by screenHeight area, so callers should not expect their
 * clip to survive a call. savedDates holds three strings that loadDates fills from storage and
 * saveDate rewrites in full.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Every member is static, so an instance carries no state of its own.
 */
public final class GameUtil {

    /**
     * The platform default font, read once at class load; emWidth is the width of "E" in it, and
     * charWidth falls back to it for characters up to U+00FF.
     */
    public static final Font defaultFont;
    public static final int  emWidth;
    /**
     * Set to 240 by 320 in the initializer and used by every clip reset and by the centring in
     * drawOptionMenu; both are public and not final, so a caller may change them.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int[] expTable;
    private static byte[] menuLayout;

    /**
     * Three save-slot labels, all starting as the same fixed string; saveDate and loadDates always
     * write or read all three, in index order.
     */
    public static String[] savedDates;
    /**
     * One generator shared by randomBetween and randomRange, created once when the class loads.
     */
    private static Random  random;

    /**
     * Scratch buffer for drawScore's nine decimal digits, most significant first; because it is
     * static, each call overwrites it.
     */
    private static int[] digits;
    /**
     * Operator characters that evalExpression keeps; apart from digits and "\N" references, every
     * other input character is dropped.
     */
    private static String operators;

    /**
     * These eight values are set in the initializer to the MIDP Sprite transform constants
     * (TRANS_NONE 0, TRANS_MIRROR_ROT180 1, TRANS_MIRROR 2, TRANS_ROT180 3, TRANS_MIRROR_ROT270 4,
     * TRANS_ROT90 5, TRANS_ROT270 6, TRANS_MIRROR_ROT90 7); drawRegionFlipped sorts them into
     * transforms that keep or swap width and height.
     */
    private static int frameNone;
    private static int frameFlipH;

    private static int frameFlipV;

    private static int frameRot270;

    private static int frameFlipHV;

    private static int frameRot90;

    private static int frameMirrorRot90;

    private static int frameMirrorRot270;

    // fixed point numbers use 12 fractional bits
    private static int fixedShift;

    /**
     * fixedOne is 1.0 in this format (4096) and fixedMask (4095) selects the fraction bits.
     */
    private static int fixedOne;

    private static int fixedMask;

    private static int fixedZero;
    /**
     * angleBase and angleFull both end up as 12868 (6434 * 2); fixedSin scales its input by 180 /
     * angleFull, while fixedCos and fixedAtan2 use angleFull / 2, which is 6434.
     */
    private static int angleBase;

    private static int[] trigCoefficients;

    private static int angleFull;



    static {
        expTable = new int[255];
        defaultFont = Font.getDefaultFont();
        emWidth = defaultFont.stringWidth("E");
        screenWidth = 240;
        screenHeight = 320;
        // Forty-eight bytes, eight parts of six, read as am[part * 6 + field]. For example, part 4
        // starts at index 24 with source x 48, width 8 and height 8, so the top and bottom edges
        // tile in 8-pixel steps. Every offset field here is 0.
        menuLayout = (new byte[] {
            0, 0, 8, 8, 0, 0, 16, 0, 8, 8, 
            0, 0, 24, 0, 8, 8, 0, 0, 8, 0, 
            8, 8, 0, 0, 48, 0, 8, 8, 0, 0, 
            56, 0, 8, 8, 0, 0, 40, 0, 8, 8, 
            0, 0, 32, 0, 8, 8, 0, 0
        });
        random = new Random();
        // loadDates replaces these only when the record store already holds a record.
        savedDates = (new String[] {
            "\u65E0\u5B58\u6863", "\u65E0\u5B58\u6863", "\u65E0\u5B58\u6863"
        });
        digits = new int[9];
        operators = "+-*/%()";
        frameNone = 0;
        frameFlipH = 2;
        frameFlipV = 1;
        frameRot270 = 6;
        frameFlipHV = 3;
        frameRot90 = 5;
        frameMirrorRot90 = 7;
        frameMirrorRot270 = 4;
        // fixedOne and fixedMask are derived from fixedShift, so it must be assigned before them:
        // 1 << 12 gives 4096 and the mask 4095.
        fixedShift = 12;
        fixedOne = 1 << fixedShift;
        fixedMask = fixedOne - 1;
        fixedZero = 0;
        angleBase = (int)6434D * 2;

        trigCoefficients = (new int[] {
            fixedOne, 11134, 30266, 82270, 223636
        });
        angleFull = angleBase;
    }

    public GameUtil() {
    }
    
    /**
     * The remainder of a signed random int lies between -(range - 1) and range - 1, and negatives
     * are moved up by range, giving lo to hi inclusive. Example lo 3, hi 5: range 3, a remainder
     * of -2 becomes 1, returned as 4. When hi is lo - 1 the range is zero and 0 is returned
     * instead of dividing.
     */
    public static int randomBetween(int lo, int hi) {
		if ((hi + 1) - lo == 0)
			return 0;
		int x = random.nextInt() % ((hi + 1) - lo);
		if (x < 0)
			x += (hi + 1) - lo;
		return x + lo;
	}

	/**
	 * With useBox1 set, the first box comes from findBoxOfType. Otherwise the frame's rectangles
	 * are scanned from last to first for the one whose id in slot 8 equals id1, and it is
	 * mirrored when the sprite is flipped. useBox2 is not read: the second box always comes from
	 * findBoxOfType.
	 */
	public static boolean collides(SpriteAnimation sprite, int id1, boolean useBox1,
        SpriteAnimation spriteB, int boxType2, boolean useBox2)
	{
        // Box 1 and box 2 in world space as x, y, width, height; a box of all zeros is read as no
        // box.
        int x1 = 0, y1 = 0, w1 = 0, h1 = 0;
        int x2 = 0, y2 = 0, w2 = 0, h2 = 0;
       
        short box[];
        if(useBox1)
        {
            // findBoxOfType gives x, y, width, height relative to the sprite's pivot, so the pivot
            // is added to place the box.
            if((box = sprite.findBoxOfType(id1)) == null)
                 return false;
            x1 = box[0] + sprite.pivotX;
            y1 = box[1] + sprite.pivotY;
            w1 = box[2];
            h1 = box[3];
        } else
        {
            AnimationData animationData = sprite.getData();
            // sequenceStarts holds four shorts per frame; the first two are this frame's first
            // rectangle index and the index just past its last.
            short rectStart = animationData.sequenceStarts[sprite.frameIndex << 2];
            short rectEnd = animationData.sequenceStarts[(sprite.frameIndex << 2) + 1];
            for(int rectCount = rectEnd - 1; rectCount >= rectStart; rectCount--)
            {
                // frameRects stores nine shorts per rectangle: width at 2, height at 3, x at 4, y
                // at 5 and the id at 8.
                int index = rectCount * 9;
                w1 = animationData.frameRects[index + 2];
                h1 = animationData.frameRects[index + 3];
                x1 = animationData.frameRects[index + 4];
                y1 = animationData.frameRects[index + 5];
                short partId; 
                // Any other id clears the box, so a scan that ends without a match leaves all
                // zeros, which the check below reads as no box.
                if((partId = animationData.frameRects[index + 8]) != id1)
                {
                    y1 = x1 = 0;
                    w1 = 0;
                    h1 = 0;
                } else
                if(partId == id1)
                {
                    // Flip 1 mirrors the box across the pivot horizontally: x 4 with width 10
                    // spans 4 to 14 and becomes -14, spanning -14 to -4. Flip 2 does the same
                    // vertically, and other values leave the box unchanged.
                    switch(sprite.getFlip())
                    {
                    default:
                        break;

                    case 1:
                        x1 = -x1 - w1;
                        break;

                    case 2:
                        y1 = -y1 - h1;
                        break;
                    }
                    x1 += sprite.pivotX;
                    y1 += sprite.pivotY;
                    // Because the scan runs from the end, when several rectangles share id1 the
                    // last one in the frame wins.
                    break;
                }
            } 
        }
        if(x1 == 0 && y1 == 0 && w1 == 0 && h1 == 0)
            return false;
        // Box 2 always comes from findBoxOfType; a null or all-zero box ends the test with no hit.
        if((box = spriteB.findBoxOfType(boxType2)) == null)
            return false;
        x2 = box[0] + spriteB.pivotX;
        y2 = box[1] + spriteB.pivotY;
        w2 = box[2];
        h2 = box[3];
        if(x2 == 0 && y2 == 0 && w2 == 0 && h2 == 0)
            return false;
        if (rectsOverlap(x1, y1, w1, h1, x2, y2, w2, h2))
            return true;
        else
         return false;
    }

    public static String[] splitByComma(String s, int unused) {
        // Splits on every comma and keeps empty fields: "a,,b" gives {"a", "", "b"}, a trailing
        // comma adds a final "", and text with no comma gives a one-element array.
        Vector v = new Vector();
        int start = 0;
        int i;
        while((i = s.indexOf(',', start)) >= 0)
        {
            v.addElement(s.substring(start, i));
            start = i + 1;
        }

        // The part after the last comma, possibly empty, is always added, so the array is never
        // empty.
        v.addElement(s.substring(start));
        String r[] = new String[v.size()];
        v.copyInto(r);
        return r;
    }

    /**
     * The box is 88 wide, and the menuLayout entries drive it in groups of six per frame part:
     * source x, source y, width, height, offset x, offset y. Parts 0 to 3 are the corners, 4 and 5
     * the top and bottom edges, 6 and 7 the left and right edges. When headerLabel != -1, an extra
     * header row with the score is drawn above the options.
     */
    public static void drawOptionMenu(Graphics g, int score, int headerLabel, int labels[], int selected, Image frameImg, Image textImg, Image digitImg) {
        short width = 88;
        boolean noHeader = headerLabel == -1;
        // Each label row is 11 pixels tall with a 5-pixel gap between rows, plus 20 for the frame;
        // a header adds one row and one gap. Three labels without a header: 3 * 11 + 20 + 2 * 5 =
        // 63; with one: 4 * 11 + 20 + 2 * 5 + 5 = 79.
        int height = headerLabel == -1 ? labels.length * 11 + 20 : (labels.length + 1) * 11 + 20;
        height += noHeader ? (labels.length - 1) * 5 : (labels.length - 1) * 5 + 5;
        // Centres the 88-pixel box; on a 240-wide screen x is 76.
        int x = GameUtil.screenWidth / 2 - 44;
        int y = screenHeight / 2 - height / 2;
        byte am[] = menuLayout;

        g.setColor(0);
        // The black fill is inset by the corner size on each side, which is 8 in menuLayout, so it
        // is 72 wide and height - 16 tall.
        g.setClip(x + am[2], y + am[3], width - (am[14] << 1), height - (am[15] << 1));
        g.fillRect(x + am[2], y + am[3], width - (am[14] << 1), height - (am[15] << 1));
        int k = 4;
        
        // top and bottom edges
        for(int stepX = am[26]; k <= 5; k++)
        {
            int nx = 0;
            int ny = 0;
            int nw = 0;
            switch(k)
            {
            case 4:
                ny = y;
                // Each edge starts where the top-left corner ends (its width less its offset), and
                // its length leaves room for a corner at both ends.
                nx = am[2] - am[4];
                nw = width - (nx << 1) - am[10];
                break;

            case 5:
                ny = (y + height) - am[k * 6 + 3];
                nx = am[20] - am[22];
                nw = width - (nx << 1) - am[16];
                break;
            }
            // The part's offset fields move it away from its nominal spot before drawing.
            ny -= am[k * 6 + 5];
            // Tiles the edge image in steps of stepX, clipping the last tile to whatever width
            // remains.
            for(int tx = 0; tx < nw; tx += stepX)
            {
                int nnw = tx + stepX < nw ? stepX : nw - tx;
                g.setClip(tx + nx + x, ny, nnw, am[k * 6 + 3]);
                // The whole frame image is drawn shifted by the part's source x and y, so only
                // that part shows through the clip; anchor 20 is TOP|LEFT.
                g.drawImage(frameImg, (tx + nx + x) - am[k * 6], ny - am[k * 6 + 1], 20);
            }

        }

        // left and right edges
        int l = 6;
        // Same tiling down the sides, stepping by am[27], the height of part 4 (8 pixels), with
        // the last tile cut to what remains.
        for(int stepY = am[27]; l <= 7; l++)
        {
            int ty = 0;
            int nx = 0;
            int nh = 0;
            switch(l)
            {
            case 6:
                nx = x;
                ty = am[3] - am[5];
                nh = height - (ty << 1) - am[23];
                break;

            case 7:
                // The right edge is flush with the box's right side, moved in by its own width.
                nx = x + width - am[l * 6 + 2];
                ty = am[9] - am[11];
                nh = height - (ty << 1) - am[17];
                break;
            }
            nx -= am[l * 6 + 4];
            for(int tileY = 0; tileY < nh; tileY += stepY)
            {
                int nnh = tileY + stepY < nh ? stepY : nh - tileY;
                g.setClip(nx, y + tileY + ty, am[l * 6 + 2], nnh);
                g.drawImage(frameImg, nx - am[l * 6], (y + tileY + ty) - am[l * 6 + 1], 20);
            }

        }

        // corners
        for(int corner = 0; corner <= 3; corner++)
        {
            // Corners are drawn after the edges, so they paint over any edge tile that reaches
            // into a corner; parts 0 to 3 go top-left, top-right, bottom-right, bottom-left.
            int cornerY = 0;
            int cornerX = 0;
            switch(corner)
            {
            case 0:
                cornerX = x;
                cornerY = y;
                break;

            case 1:
                cornerX = (x + width) - am[corner * 6 + 2];
                cornerY = y;
                break;

            case 2:
                cornerX = (x + width) - am[corner * 6 + 2];
                cornerY = (y + height) - am[corner * 6 + 3];
                break;

            case 3:
                cornerX = x;
                cornerY = (y + height) - am[corner * 6 + 3];
                break;
            }
            cornerX -= am[corner * 6 + 4];
            cornerY -= am[corner * 6 + 5];
            g.setClip(cornerX, cornerY, am[corner * 6 + 2], am[corner * 6 + 3]);
            g.drawImage(frameImg, cornerX - am[corner * 6], cornerY - am[corner * 6 + 1], 20);
        }

        g.setClip(0, 0, GameUtil.screenWidth, screenHeight);
        g.setColor(0xffffff);
        if(headerLabel != -1)
        {
            g.setClip(x + 5, y + 5, textImg.getWidth(), 11);
            // textImg is a vertical strip of 11-pixel labels, and headerLabel picks which label
            // sits in the clip window.
            g.drawImage(textImg, x + 5, (y + 5) - (headerLabel * 11), 20);
            g.setClip(0, 0, GameUtil.screenWidth, screenHeight);
            // The score begins 54 pixels into the box (x + 10 + 44), and each glyph is one tenth
            // of digitImg's width.
            drawDigits(g, digitImg, score, x + 10 + 44, y + 7, digitImg.getWidth() / 10, digitImg.getHeight(), 20);
        }

        // The selected row gets a blue fill and the others black; every row has a white rounded
        // outline 68 by 13 and a label clip 11 pixels tall.
        for(int j = 0; j < labels.length; j++)
        {
            if(j == selected)
                g.setColor(0x347299);
            else
                g.setColor(0);
            g.setClip(0, 0, GameUtil.screenWidth, screenHeight);
            if(noHeader)
            {
                // Row j starts at y + 9 + 16 * j: 11 pixels of label plus 5 of gap per row.
                g.fillRoundRect(x + 10, ((y + 4) + (j * 11)) + (j * 5) + 5, 68, 13, 10, 10);
                g.setColor(0xffffff);
                g.drawRoundRect(x + 10, ((y + 4) + (j * 11)) + (j * 5) + 5, 68, 13, 10, 10);
                g.setClip(x + 10, (((y + 5) + (j * 11)) + (j * 5)) + 5, 68, 11);
                // labels[j] selects the label strip row, drawn centred with anchor 17 (HCENTER |
                // TOP).
                g.drawImage(textImg, GameUtil.screenWidth / 2, ((y + 5) + (j * 11)) + (j * 5) + 5 - (labels[j] * 11), 17);
            } else
            {
                // With a header each row moves down one 11-pixel row, so row 0 starts at y + 20.
                g.fillRoundRect(x + 10, (((y + 4) + ((j + 1) * 11)) + (j * 5)) + 5, 68, 13, 10, 10);
                g.setColor(0xffffff);
                g.drawRoundRect(x + 10, (((y + 4) + ((j + 1) * 11)) + (j * 5)) + 5, 68, 13, 10, 10);
                g.setClip(x + 10, ((y + 5) + ((j + 1) * 11)) + (j * 5) + 5, 68, 11);
                g.drawImage(textImg, GameUtil.screenWidth / 2, ((y + 5) + ((j + 1) * 11)) + (j * 5) + 5 - (labels[j] * 11), 17);
            }
        }

    }
   
    /**
     * Shows a w by h window of src at (dx, dy); x is the source column, so src is drawn x pixels
     * left of dx, and the image's top is placed at dy.
     */
    public static void drawClippedImage(Graphics g, int x, int y, int w, int h, int dx, int dy, Image src) {
        g.setClip(dx, dy, w, h);
        g.drawImage(src, dx - x, dy, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Each character's strip column is its code minus 48 ('0') times digitW, so '7' shows the
     * strip from 7 * digitW.
     */
    public static void drawDigits(Graphics g, Image digitStrip, int value, int x, int y, int digitW, int digitH, int mask) {
        String s = Integer.toString(value);
        int len = s.length();
        // Bit 0x20 is Graphics.BOTTOM, so y moves up by the glyph height; bit 8 is Graphics.RIGHT,
        // so x moves left by the full width and the number ends at x. Anchor 20 has neither bit.
        if((mask & 0x20) != 0)
            y -= digitH;
        if((mask & 8) != 0)
            x -= digitW * len;
        for(int i = 0; i < len; i++)
        {
            int srcX = (s.charAt(i) - 48) * digitW;
            if(digitStrip != null)
            {
                // The caller's clip is restored after each digit, yet the method still resets to
                // the full screen when it finishes.
                int oldClipX = g.getClipX();
                int oldClipY = g.getClipY();
                int oldClipW = g.getClipWidth();
                int oldClipH = g.getClipHeight();
                g.setClip(x, y, digitW, digitH);
                g.drawImage(digitStrip, x - srcX, y, 20);
                g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
            }
            x += digitW;
        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Each digit picks its own image by code minus 48, so digitImages needs entries 0 to 9; images
     * step right by frameW.
     */
    public static void drawDigitImages(Graphics g, Image digitImages[], int value, int x, int y, int frameW, int frameH, int mask) {
        String s = Integer.toString(value);
        int len = s.length();
        for(int index = 0; index < len; index++)
        {
            g.drawImage(digitImages[s.charAt(index) - 48], x, y, 20);
            x += frameW;
        }

    }

    /**
     * Draws n1, a separator, then n2 from one strip, each glyph advancing digitW - 1 so neighbours
     * overlap by one pixel.
     */
    public static void drawTwoNumbers(Graphics g, Image digitStrip, int n1, int n2, int x, int y, int digitW, int digitH) {
        String s1 = Integer.toString(n1);
        String s2 = Integer.toString(n2);
        int len1 = s1.length();
        int len2 = s2.length();
        // Starts len1 advances left of x so the separator lands at x: n1 = 12 with digitW 8 puts
        // the digits at x - 14 and x - 7 and the separator at x.
        int px = x - len1 * (digitW - 1);
        for(int i = 0; i < len1; i++)
        {
            int ch = s1.charAt(i) - 48;
            g.setClip(px, y, digitW, digitH);
            g.drawImage(digitStrip, px - ch * digitW, y, 20);
            px += digitW - 1;
        }

        // separator glyph after the ten digits
        g.setClip(px, y, digitW, digitH);
        g.drawImage(digitStrip, px - digitW * 10, y, 20);
        px += digitW - 1;
        for(int j = 0; j < len2; j++)
        {
            int ch2 = s2.charAt(j) - 48;
            g.setClip(px, y, digitW, digitH);
            g.drawImage(digitStrip, px - ch2 * digitW, y, 20);
            px += digitW - 1;
        }

    }

    /**
     * Both ends are included because the modulus is high - low + 1; high must not be low - 1, or
     * the modulus is zero and ArithmeticException is thrown.
     */
    public static int randomRange(int low, int high) {
        return Math.abs(random.nextInt()) % (high - low + 1) + low;
    }

    public static final boolean rectsOverlap(int rect1_x, int rect1_y, int rect1_width, int rect1_height, int rect2_x, int rect2_y, int rect2_width, int rect2_height) {
        // Edges are inclusive, so rectangles that only touch count: (0, 0, 10, 10) and (10, 0, 5,
        // 5) overlap because 10 <= 0 + 10.
        return rect2_y + rect2_height >= rect1_y &&
               rect2_y <= rect1_y + rect1_height &&
               rect2_x + rect2_width >= rect1_x &&
               rect2_x <= rect1_x + rect1_width;
    }

    public static final int charWidth(char c) {
        // ASCII space and ideographic space U+3000 count as 8, any character above U+00FF as 12,
        // and the rest use the default font's width.
        if(c == ' ' || c == '\u3000') {
            return 8;
        } else if(c > '\377') {
            return 12;
        }
        return defaultFont.charWidth(c);
    }

    /**
     * Sums charWidth over each character; an empty string measures 0.
     */
    public static final int textWidth(String s) {
        int width = 0;
        for (int index = 0; index < s.length(); index++) {
            width += charWidth(s.charAt(index));
        }
        return width;
    }

    /**
     * Row n spans startX - n to startX + n, so the rows widen by one pixel on each side and form a
     * triangle with its tip at the start point. Drawing stops once 2n passes maxLength or n passes
     * maxLines; direction 2 builds upward, any other value downward.
     */
    public static void drawSlantedLines(Graphics g, int startX, int startY, int maxLength, int maxLines, int direction) {
        int l = 0;
        int dy = 1;
        if(direction == 2)
            dy = -1;
        for(int j = 0; j <= maxLength && l <= maxLines; l++)
        {
            g.drawLine(startX, startY, startX + j, startY);
            startX--;
            j += 2;
            startY += dy;
        }
    }

    /**
     * slot indexes savedDates (0-2), and the date is stamped in GMT+8. All three slots are
     * written as UTF strings into record 1, which is created on first use.
     */
    public static void saveDate(int slot) {
        try {
            RecordStore recordStore = null;
            Calendar calendar = null;
            calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            // Calendar fields 1, 2, 5, 11 and 12 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY and
            // MINUTE; MONTH counts from 0, hence the + 1.
            int year = calendar.get(1);
            int month = calendar.get(2) + 1;
            int day = calendar.get(5);
            int hours = calendar.get(11);
            int minutes = calendar.get(12);
            // Only minutes are zero-padded: seven minutes past nine gives "9:07".
            String strMinutes = minutes < 10 ? "0" + minutes : minutes + "";
            String dateInfo = year + "/" + month + "/" + day + " " + hours + ":" + strMinutes;
            // The slot changes in memory before the write, so it keeps the new text even if
            // storing fails.
            savedDates[slot] = dateInfo;
            ByteArrayOutputStream outputByteStream = new ByteArrayOutputStream();
            DataOutputStream outputDataStream = new DataOutputStream(outputByteStream);
            for(int i = 0; i < savedDates.length; i++)
                outputDataStream.writeUTF(savedDates[i]);

            byte bytes[] = outputByteStream.toByteArray();
            recordStore = RecordStore.openRecordStore("RmsDateInfo", true);
            // On an empty store addRecord creates the first record, which gets id 1, and setRecord
            // then writes the same bytes into it; later saves only overwrite record 1.
            if(recordStore.getNumRecords() < 1)
                recordStore.addRecord(bytes, 0, bytes.length);
            recordStore.setRecord(1, bytes, 0, bytes.length);
            recordStore.closeRecordStore();
            outputDataStream.close();
            outputByteStream.close();
        }
        catch(Exception e) {
            // Any failure is printed and dropped, so the caller gets no signal.
            e.printStackTrace();
        }
    }

    public static void loadDates() {
        try {
            RecordStore recordStore = null;
            // Passing true creates the store if needed; with no records the defaults in savedDates
            // stay.
            recordStore = RecordStore.openRecordStore("RmsDateInfo", true);
            if(recordStore.getNumRecords() == 0) {
                recordStore.closeRecordStore();
                return;
            }
            ByteArrayInputStream inputByteStream = new ByteArrayInputStream(recordStore.getRecord(1));
            DataInputStream inputDataStream = new DataInputStream(inputByteStream);
            // Reads the strings in the order saveDate wrote them; a record holding fewer strings
            // ends in an EOFException, which is printed, and later slots keep their old text.
            for(int i = 0; i < savedDates.length; i++)
                savedDates[i] = inputDataStream.readUTF();

            inputDataStream.close();
            inputByteStream.close();
            recordStore.closeRecordStore();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int drawScore(Graphics g, int dx, int y, int score, Image digitStrip, int unused) {
        // 0x5f5e100 is 100000000, so digits[0] takes everything above eight digits and the others
        // take each decimal place down to units.
        digits[0] = score / 0x5f5e100;
        digits[1] = score % 0x5f5e100 / 10000000;
        digits[2] = score % 10000000 / 1000000;
        digits[3] = score % 1000000 / 100000;
        digits[4] = score % 100000 / 10000;
        digits[5] = score % 10000 / 1000;
        digits[6] = score % 1000 / 100;
        digits[7] = score % 100 / 10;
        digits[8] = score % 10;
        int h = digitStrip.getHeight();
        int w = digitStrip.getWidth() / 10;
        // leading zeros are skipped, the last digit is always drawn
        int started = 0;
        int x = dx;
        // Example: 305 gives 0,0,0,0,0,0,3,0,5; drawing starts at the 3 and then draws every later
        // digit, including the inner 0, each w + 1 pixels apart. A score of 0 draws a single 0.
        for(int e = 0; e < digits.length; e++)
        {
            if(e == digits.length - 1)
                started = 1;
            if(started != 0)
            {
                if(digits[e] >= 0)
                {
                    GameUtil.drawClippedImage(g, w * digits[e], 0, w, h, x, y, digitStrip);
                    x = (x + w) + 1;
                }
            } else
            if(digits[e] > 0)
            {
                GameUtil.drawClippedImage(g, w * digits[e], 0, w, h, x, y, digitStrip);
                x = (x + w) + 1;
                started = 1;
            }
        }

        // Returns one glyph's width, a tenth of the strip, not the width drawn.
        return w;
    }

    public static void drawTiledBackground(Graphics g, int dx, int dy, int dw, int dh, Image img) {
        g.setClip(5, dy, dw, dh);
        // Each count is the quotient plus one so a partial tile covers the remainder: dw 100 with
        // 32-wide tiles gives 4 columns. Columns and the clip start at x = 5.
        int cols = (dw / img.getWidth()) + 1;
        int rows = (dh / img.getHeight()) + 1;
        for(int row = 0; row < rows; row++)
        {
            for(int col = 0; col < cols; col++)
                g.drawImage(img, 5 + img.getWidth() * col, dy + img.getHeight() * row, 0);

        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // Evaluates an integer expression left to right, parentheses first; "\N" stands for numbers[N].
    public static int evalExpression(String s, int numbers[]) {
        // First pass builds a compact form: "\N" becomes numbers[N] in decimal (N is one digit),
        // operators are copied, digit runs are copied whole and other characters such as spaces
        // are dropped. With numbers[0] = 5, "\0 * (1+2)" becomes "5*(1+2)".
        StringBuffer buf = new StringBuffer();
        for(int i = 0; i < s.length(); i++)
            if(i < s.length() - 1 && s.charAt(i) == '\\' && s.charAt(i + 1) >= '0' && s.charAt(i + 1) <= '9')
            {
                buf.append(numbers[s.charAt(i + 1) - 48]);
                i++;
            } else
            {
                for(int j = 0; j < operators.length(); j++)
                    if(s.charAt(i) == operators.charAt(j))
                        buf.append(s.charAt(i));

                if(s.charAt(i) < '0' || s.charAt(i) > '9')
                    continue;
                int count = 1;
                for(; i + count < s.length(); count++)
                    if(s.charAt(i + count) < '0' || s.charAt(i + count) > '9')
                        break;

                buf.append(s.substring(i, i + count));
                i += count - 1;
            }

        // Each pass takes the last "(" and the first ")" after it, which is an innermost group,
        // and replaces the whole parenthesised text with its value until no "(" remains: "5*(1+2)"
        // becomes "5*3".
        do
        {
            if(buf.toString().lastIndexOf('(') == -1)
                break;
            int groupStart = buf.toString().lastIndexOf('(') + 1;
            int groupEnd = buf.toString().indexOf(')', groupStart);
            int values[] = null;
            int ends[] = null;
            char ops[] = null;
            int result = 0;
            int opCount = 0;
            int opIndex = 0;
            // Counts the group's operators. Position 0 is skipped so a leading minus belongs to
            // the first number, and an operator directly after another is skipped so "3*-2" reads
            // -2 as one number.
            for(int k = 0; k < buf.toString().substring(groupStart, groupEnd).length(); k++)
            {
                if((buf.toString().substring(groupStart, groupEnd).charAt(k) >= '0' &&
                    buf.toString().substring(groupStart, groupEnd).charAt(k) <= '9') ||
                   k == 0)
                    continue;
                for(int l = 0; l < operators.length(); l++)
                {
                    if(buf.toString().substring(groupStart, groupEnd).charAt(k) != operators.charAt(l))
                        continue;
                    for(int j2 = 0; j2 < operators.length(); j2++)
                        if(buf.toString().substring(groupStart, groupEnd).charAt(k + 1) == operators.charAt(j2))
                        {
                            k++;
                            break;
                        }

                    opCount++;
                    break;
                }

            }

            values = new int[opCount + 1];
            ends = new int[opCount + 1];
            ops = new char[opCount];
            // Stores each operator and its absolute position in ends; the last slot gets groupEnd
            // so every value sits between two ends.
            for(int i1 = 0; i1 < buf.toString().substring(groupStart, groupEnd).length(); i1++)
            {
                int l1 = 0;
                do
                {
                    if(l1 >= operators.length())
                        break;
                    if((buf.toString().substring(groupStart, groupEnd).charAt(i1) >= '0' &&
                        buf.toString().substring(groupStart, groupEnd).charAt(i1) <= '9') ||
                       i1 == 0 ||
                       buf.toString().substring(groupStart, groupEnd).charAt(i1) != operators.charAt(l1))
                    {
                        l1++;
                        continue;
                    }
                    ends[opIndex] = groupStart + i1;
                    ops[opIndex] = buf.toString().substring(groupStart, groupEnd).charAt(i1);
                    opIndex++;
                    for(int k2 = 0; k2 < operators.length(); k2++)
                        if(buf.toString().substring(groupStart, groupEnd).charAt(i1 + 1) == operators.charAt(k2))
                        {
                            i1++;
                            break;
                        }

                    break;
                } while(true);
                if(opIndex == ends.length - 1)
                {
                    ends[opIndex] = groupEnd;
                    break;
                }
            }

            // Each value is the text between consecutive operator positions, so a leading or
            // doubled minus parses as part of a negative number.
            for(int i2 = 0; i2 < ends.length; i2++)
                if(i2 == 0)
                    values[i2] = Integer.parseInt(buf.toString().substring(groupStart, ends[i2]));
                else
                    values[i2] = Integer.parseInt(buf.toString().substring(ends[i2 - 1] + 1, ends[i2]));

            // Operators apply strictly left to right with no precedence: 2+3*4 gives 5 and then
            // 20. A zero divisor with / or % throws ArithmeticException.
            for(int j3 = 0; j3 < ops.length; j3++)
            {
                if(ops[j3] == '+')
                    values[j3 + 1] = values[j3] + values[j3 + 1];
                else
                if(ops[j3] == '-')
                    values[j3 + 1] = values[j3] - values[j3 + 1];
                else
                if(ops[j3] == '*')
                    values[j3 + 1] = values[j3] * values[j3 + 1];
                else
                if(ops[j3] == '/')
                    values[j3 + 1] = values[j3] / values[j3 + 1];
                else
                if(ops[j3] == '%')
                    values[j3 + 1] = values[j3] % values[j3 + 1];
                // With no operator in the group, result stays 0, so "(7)" evaluates to 0.
                if(j3 == ops.length - 1)
                    result = values[j3 + 1];
            }

            // A negative result, such as -2 from (1-3), is spliced in as "-2"; the leading-sign
            // and doubled-operator rules let the outer level parse it.
            buf.delete(groupStart - 1, groupEnd + 1);
            buf.insert(groupStart - 1, result);
        } while(true);
        int values[] = null;
        int ends[] = null;
        char ops[] = null;
        int opCount = 0;
        int opIndex = 0;
        int result = 0;
        // The same count, split and fold as for a group, now over the whole buffer: "5*3" gives
        // 15.
        for(int j = 0; j < buf.toString().length(); j++)
        {
            if((buf.toString().charAt(j) >= '0' && buf.toString().charAt(j) <= '9') || j == 0)
                continue;
            for(int i1 = 0; i1 < operators.length(); i1++)
            {
                if(buf.toString().charAt(j) != operators.charAt(i1))
                    continue;
                for(int j1 = 0; j1 < operators.length(); j1++)
                    if(buf.toString().charAt(j + 1) == operators.charAt(j1))
                    {
                        j++;
                        break;
                    }

                opCount++;
                break;
            }

        }

        values = new int[opCount + 1];
        ends = new int[opCount + 1];
        ops = new char[opCount];
        for(int k = 0; k < buf.toString().length(); k++)
        {
            int i2 = 0;
            do
            {
                if(i2 >= operators.length())
                    break;
                if((buf.toString().charAt(k) >= '0' && buf.toString().charAt(k) <= '9')
                   || (k == 0) || (buf.toString().charAt(k) != operators.charAt(i2)))
                {
                    i2++;
                    continue;
                }
                ends[opIndex] = k;
                ops[opIndex] = buf.toString().charAt(k);
                opIndex++;
                for(int k1 = 0; k1 < operators.length(); k1++)
                    if(buf.toString().charAt(k + 1) == operators.charAt(k1))
                    {
                        k++;
                        break;
                    }

                break;
            } while(true);
            if(opIndex == ends.length - 1)
            {
                ends[opIndex] = buf.toString().length();
                break;
            }
        }

        for(int l = 0; l < ends.length; l++)
            if(l == 0)
                values[l] = Integer.parseInt(buf.toString().substring(0, ends[l]));
            else
                values[l] = Integer.parseInt(buf.toString().substring(ends[l - 1] + 1, ends[l]));

        for(int i3 = 0; i3 < ops.length; i3++)
        {
            if(ops[i3] == '+')
                values[i3 + 1] = values[i3] + values[i3 + 1];
            else
            if(ops[i3] == '-')
                values[i3 + 1] = values[i3] - values[i3 + 1];
            else
            if(ops[i3] == '*')
                values[i3 + 1] = values[i3] * values[i3 + 1];
            else
            if(ops[i3] == '/')
                values[i3 + 1] = values[i3] / values[i3 + 1];
            else
            if(ops[i3] == '%')
                values[i3 + 1] = values[i3] % values[i3 + 1];
            if(i3 == ops.length - 1)
                result = values[i3 + 1];
        }

        return result;
    }

    /**
     * Tiles Assets.translucentFrame over the area, adds one more 15-pixel strip below the last row
     * (clipped away here), then draws the border and the four corners turned by the transform
     * values 0-3.
     */
    public static void drawFrame(Graphics g, int tileW, int tileH, int x, int y, int width, int height) {
        // Ceiling division: width 50 with 16-wide tiles gives 4 columns, the last one cut by the
        // clip.
        int hCount = width % tileW == 0 ? width / tileW : width / tileW + 1;
        int vCount = height % tileH == 0 ? height / tileH : height / tileH + 1;
        g.setClip(x, y, width, height);
        for(int ii = 0; ii < hCount; ii++)
        {
            for(int jj = 0; jj < vCount; jj++)
                g.drawImage(Assets.translucentFrame, x + ii * tileW, y + jj * tileH, 0);

        }

        for(int ii = 0; ii < hCount; ii++)
            g.drawRegion(Assets.translucentFrame, 0, 0, tileW, 15, 0, x + ii * tileW, y + vCount * tileH, 0);

        g.setColor(0xb59451);
        // The border is inset one pixel on every side; drawRect with width - 3 covers width - 2
        // pixels.
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
        int cornerWidth = Game.menuFrameImage.getWidth();
        int cornerHeight = Game.menuFrameImage.getHeight();
        // Transforms are Sprite constants: 0 draws the corner image as is at top-right, 1
        // (TRANS_MIRROR_ROT180) flips it vertically for bottom-right, 2 (TRANS_MIRROR) flips it
        // horizontally for top-left, and 3 (TRANS_ROT180) turns it for bottom-left.
        g.drawRegion(Game.menuFrameImage, 0, 0, cornerWidth, cornerHeight, 0, x + width - cornerWidth, y, 0);
        g.drawRegion(Game.menuFrameImage, 0, 0, cornerWidth, cornerHeight, 1, x + width - cornerWidth, y + height - cornerHeight, 0);
        g.drawRegion(Game.menuFrameImage, 0, 0, cornerWidth, cornerHeight, 2, x, y, 0);
        g.drawRegion(Game.menuFrameImage, 0, 0, cornerWidth, cornerHeight, 3, x, y + height - cornerHeight, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws the same tiles, border and corners as drawFrame but sets no clip first, so the tiles
     * and the 15-pixel strip under the last row are limited only by the caller's clip; the clip is
     * still reset to the full screen at the end.
     */
    public static void drawBorderAlt(Graphics g, int tileW, int tileH, int x, int y, int width, int height) {
        int hCount = width % tileW == 0 ? width / tileW : width / tileW + 1;
        int vCount = height % tileH == 0 ? height / tileH : height / tileH + 1;
        for(int ii = 0; ii < hCount; ii++)
        {
            for(int jj = 0; jj < vCount; jj++)
                g.drawImage(Assets.translucentFrame, x + ii * tileW, y + jj * tileH, 0);

        }

        for(int ii = 0; ii < hCount; ii++)
            g.drawRegion(Assets.translucentFrame, 0, 0, tileW, 15, 0, x + ii * tileW, y + vCount * tileH, 0);

        g.setColor(0xb59451);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
        int cornerWidth = Game.menuFrameImage.getWidth();
        int cornerHeight = Game.menuFrameImage.getHeight();
        g.drawRegion(Game.menuFrameImage, 0, 0, cornerWidth, cornerHeight, 0, x + width - cornerWidth, y, 0);
        g.drawRegion(Game.menuFrameImage, 0, 0, cornerWidth, cornerHeight, 1, x + width - cornerWidth, y + height - cornerHeight, 0);
        g.drawRegion(Game.menuFrameImage, 0, 0, cornerWidth, cornerHeight, 2, x, y, 0);
        g.drawRegion(Game.menuFrameImage, 0, 0, cornerWidth, cornerHeight, 3, x, y + height - cornerHeight, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void drawText(Graphics g, String s, int x, int y, int anchor) {
        BitmapFont.drawString(g, 12, s, x, y, anchor);
    }

    /**
     * Sets colours through BitmapFont.setColors and then draws, where drawText draws without that
     * step.
     */
    public static void drawTextStyled(Graphics g, String s, int x, int y, int anchor, int style, int color) {
        BitmapFont.setColors(style, color);
        BitmapFont.drawString(g, 12, s, x, y, anchor);
    }

    public static void setTextStyle(int style, int color) {
        BitmapFont.setColors(style, color);
    }

    /**
     * Always passes anchor 20 (TOP|LEFT) to BitmapFont.drawChar, whatever anchor is given.
     */
    public static void drawChar(Graphics g, char c, int x, int y, int anchor) {
        BitmapFont.drawChar(g, 12, c, x, y, 20);
    }

    public static void drawRegionFlipped(Graphics g, Image src, int x1, int y1, int width, int height, int x2, int y2, int flip) {
        // Transforms 0 to 3 keep the region's shape, so the clip is width by height; 4 to 7 turn
        // it a quarter, so the clip is height by width. Any other value keeps the caller's clip,
        // and drawRegion rejects it with IllegalArgumentException.
        if(flip == frameNone || flip == frameFlipH || flip == frameFlipV || flip == frameFlipHV)
            g.setClip(x2, y2, width, height);
        else
        if(flip == frameRot270 || flip == frameRot90 || flip == frameMirrorRot90 || flip == frameMirrorRot270)
            g.setClip(x2, y2, height, width);
        g.drawRegion(src, x1, y1, width, height, flip, x2, y2, 20);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Moves the argument to angleFull / 2 - x, that is 6434 - x, and returns fixedSin of that.
     */
    public static int fixedCos(int x) {
        return fixedSin(angleFull / 2 - x);
    }

    public static int fixedSin(int degrees) {
        // The factor fixedDiv(180 << 12, angleFull) is 234682, about 57.3 in fixed point; an input
        // of 6434 becomes 368638, just under 90 << 12.
        degrees = fixedMul(degrees, fixedDiv(180 << fixedShift, angleFull));
        // Reduced to 0 up to 360 degrees, then folded into -90 to 90 with the same sine: 120
        // becomes 60 and 300 becomes -60.
        degrees %= 360 << fixedShift;
        if(degrees < fixedZero)
            degrees += 360 << fixedShift;
        if(degrees >= (90 << fixedShift) && degrees < (270 << fixedShift))
            degrees = (180 << fixedShift) - degrees;
        else
        if(degrees >= (270 << fixedShift) && degrees < (360 << fixedShift))
            degrees = -((360 << fixedShift) - degrees);
        // Dividing fixed degrees by 90 gives a fixed fraction of a quarter turn, from -4096 up to
        // 4096.
        int x = degrees / 90;
        // polynomial approximation of the sine
        int x2 = fixedMul(x, x);
        // Horner form in x squared, all in 12-bit fixed point; x = 4096 gives 6434 - 2646 + 326 -
        // 18 = 4096, exactly 1.0.
        return fixedMul(fixedMul(fixedMul(fixedMul(-18, x2) + 326, x2) - 2646, x2) + 6434, x);
    }

    /**
     * If either factor has no fraction bits it is used as a whole number: fixedMul(8192, 6144),
     * 2.0 times 1.5, gives 2 * 6144 = 12288, which is 3.0.
     */
    private static int fixedMul(int a, int b) {
        int s = fixedShift;
        int frcMask = fixedMask;
        if((a & frcMask) == 0)
            return (a >> s) * b;
        if((b & frcMask) == 0)
            return a * (b >> s);
        boolean neg = false;
        int res = 0;
        if(a < 0 && b > 0 || a > 0 && b < 0)
            neg = true;
        if(a < 0)
            a = -a;
        if(b < 0)
            b = -b;
        // While either magnitude is at least 2^(31 - s), both are halved and one fraction bit is
        // given up, so the partial products below fit in an int.
        for(; maxOf(a, b) >= (1 << (31 - s)); b >>= 1)
        {
            a >>= 1;
            s--;
            frcMask >>= 1;
        }

        // Each operand is split into whole and fraction parts and the partial products are summed,
        // each rescaled by s; the final shift restores 12 fraction bits.
        res = ((a >> s) * (b >> s)) << s;
        res += ((a & frcMask) * (b & frcMask) >> s) + ((a & ~frcMask) * (b & frcMask) >> s) + ((a & frcMask) * (b & ~frcMask) >> s);
        res <<= fixedShift - s;
        // A negative result at this point means the product ran past the int range, and it is
        // reported as ArithmeticException.
        if(res < 0)
            throw new ArithmeticException("Overflow");
        if(neg)
            return -res;
        else
            return res;
    }

    private static int maxOf(int a, int b) {
        if(a >= b)
            return a;
        else
            return b;
    }

    /**
     * Dividing by 1.0 returns a, and dividing by a whole number is plain integer division:
     * fixedDiv(12288, 8192), 3.0 over 2.0, gives 12288 / 2 = 6144, which is 1.5.
     */
    public static int fixedDiv(int a, int b) {
        int res = 0;
        boolean neg = false;
        try {
            int s = fixedShift;
            if(b == fixedOne)
                return a;
            if((b & fixedMask) == 0)
                return a / (b >> s);
            if(a < 0 && b > 0 || a > 0 && b < 0)
                neg = true;
            if(a < 0)
                a = -a;
            if(b < 0)
                b = -b;
            // Dividend and divisor are halved together until both are below 2^(31 - s), so y << s
            // cannot overflow; the quotient is shifted back by the bits given up.
            int x = b;
            int y = a;
            for(; maxOf(y, x) >= (1 << (31 - s)); x >>= 1)
            {
                y >>= 1;
                s--;
            }

            res = ((y << s) / x) << (fixedShift - s);
        }
        catch(Exception e) {
            // Exceptions, including division by zero, are printed and res stays 0, so b = 0
            // returns 0.
            e.printStackTrace();
        }
        if(neg)
            res = -res;
        return res;
    }

    private static int fixedSqrt(int x_fp) {
        if(x_fp < 0)
            throw new ArithmeticException("Bad Input");
        if(x_fp == 0)
            return 0;
        // Newton's method: 16 rounds of guess = (guess + x / guess) / 2, starting at (x + 1.0) /
        // 2. For 4.0 (16384) the start is 2.5 (10240), and it reaches exactly 2.0 (8192).
        int guess = x_fp + fixedOne >> 1;
        for(int i = 0; i < 16; i++)
            guess = guess + fixedDiv(x_fp, guess) >> 1;

        if(guess < 0)
            throw new ArithmeticException("Overflow");
        return guess;
    }

    /**
     * Digit-by-digit square root, two bits per step from the top bit pair of a long; returns
     * floor(sqrt(n)), so 10 gives 3 and 16 gives 4. For negative n the r >= q + p test never
     * passes and 0 is returned.
     */
    public static long integerSqrt(long n) {
        long p = 0x4000000000000000L;
        long q = 0L;
        long r = n;
        while(p > 0L)
        {
            if(r >= q + p)
            {
                r -= q + p;
                q = (q >> 1) + p;
            } else
            {
                q >>= 1;
            }
            p >>= 2;
        }
        return q;
    }

    public static int fixedAtan2(int y, int x) {
        int res = 0;
        // Axis cases return whole degrees at once: x = 0 gives 270 for positive y and 90 for
        // negative y, and y = 0 gives 0 or 180.
        if(y == 0 && x == 0)
            return 0;
        if(x == 0)
        {
            if(y > 0)
                return 270;
            else
                return 90;
        }
        if(y == 0)
        {
            if(x > 0)
                return 0;
            else
                return 180;
        }
        // y / x is divided by sqrt(1 + (y / x)^2), which keeps the sign and brings the magnitude
        // to at most 1.0; anything beyond 1.0 is reported as Bad Input.
        int r = fixedDiv(y, x);
        r = fixedDiv(r, fixedSqrt(fixedOne + fixedMul(r, r)));
        if(((double)r >= 0.0D ? (double)r : -(double)r) > fixedOne)
            throw new ArithmeticException("Bad Input");
        boolean neg = false;
        if(r < fixedZero)
        {
            neg = true;
            r = -r;
        }
        // A Horner polynomial in r with fixed-point coefficients, multiplied by sqrt(1 - r) and
        // subtracted from angleFull / 2.
        int x2 = fixedMul(35, r) - 146;
        int x3 = fixedMul(x2, r) + 347;
        int x4 = fixedMul(x3, r) - 877;
        int x5 = fixedMul(x4, r) + 6434;
        res = angleFull / 2 - fixedMul(fixedSqrt(fixedOne - r), x5);
        if(neg)
            res = -res;
        // 25736 is 2 * angleFull, so this rescales the fixed result to whole degrees: a res of
        // 6434 becomes 90.
        res = (360 * res) / 25736;
        // Quadrants: both x < 0 cases return 180 - res and both x > 0 cases return -res; the last
        // line is reached only with y > 0 and x > 0.
        if(y < 0 && x > 0)
            return -res;
        if(y < 0 && x < 0)
            return 180 - res;
        if(y > 0 && x < 0)
            return 180 - res;
        return y <= 0 || x <= 0 ? res : -res;
    }
    
    // Splits text into lines of at most width pixels; "@N^" and "&...^" are inline markup.
    public static String[] wrapText(String text, int width, int unused) {
		int charW = 0;
		int lineWidth = 0;
		String line = "";
		// perLine assumes 12-pixel characters, and maxLine rounds width down to a multiple of 12:
		// width 100 gives 8 and 96. Below 12, perLine is 0, the division below throws, the catch
		// swallows it and an empty array is returned.
		int perLine = width / 12;
		int maxLine = perLine * 12;
		int lineCount = 0;
		String result[] = null;

		try {
			int pos = 0;
			lineCount = 0;
			// Room for text.length() / perLine lines plus 50 spare.
			result = new String[text.length() / perLine + 50];
			for (pos = 0; pos < text.length();) {
				int unicode = text.charAt(pos);
				charW = defaultFont.charWidth((char) unicode);
				// A newline ends a non-empty line and is skipped on an empty one, so runs of
				// newlines never make blank lines.
				if (unicode == '\n') {
					if (lineWidth != 0) {
						lineWidth = 0;
						pos++;
						result[lineCount] = new String(line);
						lineCount++;
						line = "";
					} else {
						pos++;
					}
					continue;
				} else if (unicode == '@') {
					// An "@N^" marker: up to ten characters after '@' are read until '^', and N
					// sets the width, 19 for 4, 15 for 0 to 3 and 0 otherwise.
					String t1 = "@";
					String markNum = "";
					int next = pos;
					int maxNum = 1;
					int maxLen = 10;
					for (int k = pos + maxNum; k < pos + maxNum + maxLen; k++) {
						char sub;
						if ((sub = text.charAt(k)) == '^') {
							next = k + 1;
							break;
						} else {
							markNum += sub;
						}
					}
					int markWidth = 0;
					switch (Integer.parseInt(markNum)) {
					case 4:
						markWidth = 19;
						break;

					case 0:
					case 1:
					case 2:
					case 3:
						markWidth = 15;
						break;
					}
					String tmpT = t1 + markNum;
					String tmp = tmpT + '^';

					// If the marker fits it is copied whole; otherwise the line is flushed and pos
					// stays on '@', so the marker is tried again on the next line.
					if (lineWidth + markWidth <= maxLine) {
						lineWidth += markWidth;
						line += tmp;
						pos = next;
					} else {
						lineWidth = 0;
						result[lineCount] = line;
						lineCount++;
						line = "";
					}
					continue;
				} else if (unicode == '&') {
					// An '&' prefix ending at '^' within ten characters is glued to the character
					// after it, and only that character's width counts, so "&xy^A" costs the width
					// of "A".
					String markText = "&";
					for (int i = pos + 1; i < pos + 1 + 10; i++) {
						char c = text.charAt(i);
						markText = markText + c;
						if (c == '^') {
							pos = i + 1;
							break;
						}
					}

					unicode = text.charAt(pos);
					charW = defaultFont.charWidth((char) unicode);
					String tmp = markText + (char) unicode;
					if (lineWidth + charW <= maxLine) {
						line += tmp;
						lineWidth += charW;
						pos++;
					} else {
						result[lineCount] = new String(line);
						lineCount++;
						lineWidth = charW;
						line = tmp;
						pos++;
					}
					continue;
				} else if (!(((unicode >= '0' && unicode <= '9')
						|| (unicode >= 'a' && unicode <= 'z')
						|| (unicode >= 'A' && unicode <= 'Z')
						|| unicode == ',' || unicode == '!' || unicode == ':'
						|| unicode == '.' || unicode == '/' || unicode == '?'
						|| unicode == ';' || unicode == '~' || unicode == '('
						|| unicode == ')' || unicode == '[' || unicode == ']'
						|| unicode == '<' || unicode == '>' || unicode == ' '
						|| unicode == '-' || unicode == '@' || unicode == '"' || unicode == '_') ||
						(unicode == '\u3000' || unicode == '\u201C' || unicode == '\u201D'))) {
					// Characters outside the listed ASCII set and the three listed wide characters
					// count as 12 pixels; the listed ones keep the default font's width.
					charW = 12;
				}

				if (lineWidth + charW <= maxLine) {
					lineWidth += charW;
					line += (char) unicode;
					pos++;
				} else {
					// On overflow the line is flushed. A character followed by '^' stays on the
					// full line and the '^' is dropped; any other character that is not closing
					// punctuation is retried on the new line, because pos does not move.
					lineWidth = 0;
					if (pos + 1 < text.length() && text.charAt(pos + 1) == '^') {
						unicode = text.charAt(pos);
						line += (char) unicode;
						pos += 2;
					} else {
						// closing punctuation stays on the line it ends
						if (unicode == '，' || unicode == '！' || unicode == '。' ||
								unicode == '…' || unicode == '～' || unicode == '／' ||
								unicode == '《' || unicode == '》' || unicode == '？' ||
								unicode == '、' || unicode == '；' || unicode == '：' ||
								unicode == '（' || unicode == '）' || unicode == '［' ||
								unicode == '］' ||
								((char) unicode) == '\u3000' || ((char) unicode) == '\u201C' || ((char) unicode) == '\u201D') {
							unicode = text.charAt(pos);
							line += (char) unicode;
							pos++;
							result[lineCount] = new String(line);
							lineCount++;
							line = "";
							continue;
						}
					}
					result[lineCount] = new String(line);
					lineCount++;
					line = "";
					continue;
				}
			}

			// Keeps a last line that has no newline after it.
			if (!line.equals("")) {
				result[lineCount] = new String(line);
				lineCount++;
				line = "";
			}
		} catch (Exception e) {
			// Any exception, such as a marker running past the end of text, is printed; lines
			// finished so far are returned and the unfinished line is lost.
			e.printStackTrace();
		}

		// Copies only the filled lines, so the result has no trailing nulls.
		String out[] = new String[lineCount];
		for (int i = 0; i < lineCount; i++) {
			out[i] = result[i];
		}

		return out;
	}
    
}
