/*
 * Breaks a string into display lines for a fixed box and tracks which lines are scrolled into
 * view. layoutText records each line as a (start, end) character-index pair in lineOffsets, sets
 * lineCount and visibleLines, and computes a vertical centering offset. setText runs it, and runs
 * it again on a narrower width with hasMore set when the lines overflow.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class TextPager {

	int margin = 4;
	int innerMargin;
	int cellSize = 7;
	/**
	 * Computed once from the field initializers, so innerSize is 2 and innerCellSize 5; later
	 * changes to margin or cellSize don't update them.
	 */
	int innerSize = margin - 2;
	int innerCellSize = cellSize - 2;
	String text = null;
	int fontColor;
	int originX;
	int originY;
	int maxWidth;
	int longestLine;
	int boxWidth;
	boolean hasMore = false;
	int textOffsetY = 0;
	int flags = 0;
	int lineSpacing;
	int scrollOffset;
	int lineCount;
	int visibleLines = 0;
	int[] lineOffsets = null;
	int textBgColor = 16777215;
	int linkColor = 16711680;
	private int pendingKey = 0;

	private TextPager(Scene owner, byte unused) {}

	/** Scrolls one line up or down while lines remain outside the visible area. */
	public final void scroll(boolean up) {
		// scrollOffset stays within 0 .. lineCount - visibleLines; with 10 lines and 4 visible it
		// goes no higher than 6.
		if (up) { if (scrollOffset > 0) scrollOffset--; }
		else if (scrollOffset + visibleLines < lineCount)
			scrollOffset++;
	}

	/**
	 * Lays the text out in the fixed box at (20, 60), 220 wide; only height and
	 * textColor are used. If it needs scrolling, the width is narrowed by margin.
	 */
	public final void setText(String text, int x, int y, int width, int height,
							   int spacing, int textColor, int textFlags, boolean underline) {
		hasMore = false;
		layoutText(text, 20, 60, 220, height, 1, textColor, 6);
		// The second pass narrows the width by margin (216 with margin 4), which can add lines;
		// hasMore reflects the first pass.
		if (visibleLines < lineCount) {
			hasMore = true;
			layoutText(text, 20, 60, 220 - margin,
					height, 1, textColor, 6);
		}
	}

	// Splits text into lines no wider than width; lineOffsets holds (start, end) index pairs.
	private void layoutText(String text, int x, int y, int width, int height, int spacing,
							int color, int flags) {
		this.text = text; this.fontColor = color;
		this.originX = x; this.originY = y; this.maxWidth = width;
		longestLine = 0;
		this.boxWidth = height; this.flags = flags;
		lineCount = 0; scrollOffset = 0; this.lineSpacing = spacing;
		// Each line takes 12 pixels plus spacing; a height of 60 with spacing 1 gives 60 / 13 = 4
		// visible lines.
		this.visibleLines = height / (spacing + 12);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		int lineWidth = 0, start = 0, i = 0;
		try {
			while (i < text.length()) {
				int charWidth = GameUtil.charWidth(text.charAt(i));
				char c = text.charAt(i);
				boolean nl = (c == '\n' || c == '\r');
				int adv = 0;
				// A literal backslash followed by n also breaks the line; adv skips the n after
				// the break.
				if (i + 1 < text.length() && c == '\\'
						&& text.charAt(i + 1) == 'n') { nl = true; adv = 1; }
				lineWidth += charWidth;
				if (lineWidth <= maxWidth && !nl) { i++; continue; }
				dos.writeInt(start);
				if (nl) {
					dos.writeInt(i);
					i++;
					if (i < text.length()) {
						char nc = text.charAt(i);
						// A CR LF or LF CR pair counts as one break, while two equal characters,
						// such as two LF, give an empty line.
						if (c != nc && (nc == '\r' || nc == '\n')) i++;
					}
					i += adv;
				} else { lineWidth -= charWidth; dos.writeInt(i); }
				if (lineWidth > longestLine) longestLine = lineWidth;
				lineWidth = 0; start = i;
			}
			if (lineWidth > 0) {
				dos.writeInt(start);
				dos.writeInt(text.length());
			}
		} catch (Exception e) { }
		byte[] buf = bos.toByteArray();
		lineOffsets = new int[buf.length / 4];
		DataInputStream dis = new DataInputStream(
				new ByteArrayInputStream(buf));
		try {
			for (int k = 0; k < buf.length / 4; k++)
				lineOffsets[k] = dis.readInt();
			lineCount = lineOffsets.length / 2;
		} catch (Exception e) { lineOffsets = null; }
		int maxVisible = visibleLines;
		if ((flags & 2) != 0 && maxVisible > lineCount)
			maxVisible = lineCount;
		// Centers the used lines vertically: height 60, spacing 1 and 4 lines give (60 - 52 + 1) /
		// 2 = 4.
		textOffsetY = (height - maxVisible * (spacing + 12) + spacing) / 2;
		if (longestLine == 0 || longestLine > maxWidth)
			longestLine = maxWidth;
	}

	TextPager(Scene owner) {
		this(owner, (byte) 0);
	}

}
