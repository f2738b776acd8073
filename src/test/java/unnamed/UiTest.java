package unnamed;

import static org.junit.Assert.*;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.classloader.MIDletClassLoader;

public class UiTest {
    private static ClassLoader host;

    @BeforeClass
    public static void device() throws Exception {
        // Runs once per class; Image and Font need the device it sets up.
        host = GameHost.loader(); // also sets up the device that Image and Font need
    }

    /** Pixels of colour c in the image: {count, minX, minY, maxX, maxY}. */
    private static int[] box(Image img, int c) {
        int w = img.getWidth(), h = img.getHeight();
        // The bounds start at min w, h and max -1, so the first match sets all four. With no
        // match, the count stays 0 and the bounds stay at these starting values.
        int[] px = new int[w * h], r = {0, w, h, -1, -1};
        img.getRGB(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++)
            if ((px[i] & 0xFFFFFF) == c) {
                r[0]++;
                // Pixels are row-major: i % w is x and i / w is y.
                r[1] = Math.min(r[1], i % w); r[2] = Math.min(r[2], i / w);
                r[3] = Math.max(r[3], i % w); r[4] = Math.max(r[4], i / w);
            }
        return r;
    }

    @Test
    public void textIsDrawnInItsColoursAtTheAnchor() throws Exception {
        FontData.load("/engine/systemdata/Font12.dat");
        Image img = Image.createImage(100, 40);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 100, 40);
        BitmapFont.setColors(0xFF0000, 0x0000FF);
        BitmapFont.drawString(g, 12, "\u4e2d", 50, 5, Graphics.HCENTER | Graphics.TOP);
        int[] text = box(img, 0xFF0000), shadow = box(img, 0x0000FF);
        assertTrue(text[0] > 10);
        // A 12 px glyph centred on x 50 with its top at y 5 stays within x 44..55 and y 5..16.
        assertTrue(text[1] >= 44 && text[3] < 56 && text[2] >= 5 && text[4] < 17);
        // The shadow reaches exactly one pixel further right and down than the text.
        assertTrue(shadow[0] > 0 && shadow[3] == text[3] + 1 && shadow[4] == text[4] + 1);
        // With -1 as the second colour, only the text colour is checked.
        BitmapFont.setColors(0x00FF00, -1);
        BitmapFont.drawString(g, 12, "\u4e2d?", 10, 25, Graphics.LEFT | Graphics.TOP);
        int[] left = box(img, 0x00FF00);
        assertTrue(left[1] >= 10 && left[1] < 12 && left[2] >= 25 && left[4] < 37 && left[3] < 28);
    }

    @Test
    public void aniFileLoadsAndItsFramesAdvance() throws Exception {
        File dir = Files.createTempDirectory("ani").toFile();
        new File(dir, "engine/imData").mkdirs();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "engine/imData/t.ani")));
        out.writeShort(0); out.writeByte(0);                   // image slots, images
        out.writeByte(1); out.writeShort(2); out.writeShort(0); out.writeShort(0); // actions, frames, parts, points
        out.writeUTF("a"); out.writeByte(2);                    // action 0 with 2 frames of no parts and no points
        out.writeInt(0); out.writeInt(0);
        out.writeByte(2);                                       // timing: frame 0 held one extra tick, frame 1 not
        out.writeShort(0); out.writeShort(0); out.writeShort(1);
        out.writeShort(0); out.writeShort(0); out.writeShort(0);
        out.writeShort(0); out.writeShort(0);                   // anchors, collision boxes
        out.close();
        ((MIDletClassLoader) host).addURL(dir.toURI().toURL());
        Object anim = GameHost.call(Class.forName("unnamed.SpriteAnimation", true, host), "create", "t.ani", (byte) 0);
        assertEquals(2, GameHost.call(anim, "getFrameCount"));
        int[] seen = new int[4];
        for (int i = 0; i < 4; i++) {
            GameHost.call(anim, "advanceFrame");
            seen[i] = (Integer) GameHost.call(anim, "getFrame");
        }
        // Frame 0 is held one extra tick each cycle: 0 (held), 1, 0, then 0 (held) again.
        assertArrayEquals(new int[] {0, 1, 0, 0}, seen);
        assertEquals(Boolean.TRUE, GameHost.call(anim, "isFinished")); // set on the wrap to frame 0
    }

    @Test
    public void keyPressAndButtonTouchAreSeenOnce() {
        InputState.pressKey(-5);
        // A press shows up on the next frame only; one more advance clears it.
        InputState.advanceFrame();
        assertTrue(InputState.isKeyPressed(InputState.KEY_FIRE));
        InputState.advanceFrame();
        assertFalse(InputState.isKeyPressed(InputState.KEY_FIRE));
        int[] r = ButtonLayout.buttonRects[5];
        InputState.setPointer(r[0] + 1, r[1] + 1);
        // The pointer sits just inside button 5's rectangle. The first check consumes it, so the
        // second finds nothing.
        assertTrue(InputState.consumePointerInRect(r));
        assertFalse(InputState.consumePointerInRect(r));
    }

    /** A box away from the origin: a tap inside it is a hit and consumed, a tap outside it is not. */
    @Test
    public void pointerInBoundsUsesTheBoxPosition() {
        InputState.setPointer(5, 5);
        assertFalse(InputState.consumePointerInBounds(100, 100, 20, 20));
        InputState.setPointer(110, 110);
        assertTrue(InputState.consumePointerInBounds(100, 100, 20, 20));
        assertFalse(InputState.consumePointerInBounds(100, 100, 20, 20));
    }

    /** After $n the next line holds a full five glyphs in 60 px; the measured width is the widest line's, the last. */
    @Test
    public void newlineTagStartsAFullLineAndTheLastLineIsMeasured() throws Exception {
        FontData.load("/engine/systemdata/Font12.dat");
        char[] text = "\u4e2d$n\u4e2d\u4e2d\u4e2d\u4e2d\u4e2d".toCharArray();
        // All characters are consumed, so five 12 px glyphs fit the 60 px line after $n.
        assertEquals(text.length, TextLayout.drawText(Image.createImage(60, 24).getGraphics(), text, 0, 0, 60, 24, 0, 12));
        // Both values are 24: the last line holds two 12 px glyphs, and there are two 12 px lines.
        assertArrayEquals(new int[] {24, 24}, TextLayout.measureText("\u4e2d$n\u4e2d\u4e2d".toCharArray(), 180, 12));
    }
}
