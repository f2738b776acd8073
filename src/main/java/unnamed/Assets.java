/*
 * Draws and drives one message window whose behaviour depends on the window type chosen in
 * setContent: text shown a page at a time with an optional avatar, a small box above a sprite, a
 * box sized to its text, text that scrolls upward, an emoticon animation over a sprite, or a list
 * of choices. setContent must run first, since it sets the text, the bounds and, for choices, the
 * parsed options. Each frame drawWindow paints the window and draws text through
 * TextLayout.drawText. handleInput compares drawText's result with totalChars to either turn the
 * page or close the window. The choice state, frame images and emoticon animation are static, so
 * every instance shares them.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Assets extends Placement {
	/**
	 * Number of text rows that the default window height is sized for.
	 */
	private byte lineCount;
	private int lineHeight;
	private byte marginX;
	private byte marginY;
	private char[] chars;
	public boolean visible;
	/**
	 * Index of the first character of the page being shown; handleInput moves it to drawnChars to
	 * turn the page.
	 */
	private int shownChars;
	/**
	 * Last value returned by TextLayout.drawText; once it reaches totalChars the whole text has
	 * been shown and the next confirm closes the window.
	 */
	private int drawnChars;
	/**
	 * 0 makes the default window open with a five-frame clip animation before text appears; any
	 * other value draws it at once.
	 */
	private byte transitionType;
	private byte windowType;
	private int textColor;
	private int totalChars;
	/**
	 * Frames of the opening animation played so far, reset to 0 by setContent.
	 */
	private int slideSteps;
	private int reserved;
	private Image avatar;
	private byte avatarAlign;
	private byte backgroundStyle;
	public static Image iconImage;
	public static SpriteAnimation emoticonAnim;
	/**
	 * Set when an emoticon animation ends or scrolling text leaves its band; handleInput treats it
	 * like a confirm press.
	 */
	private boolean finished;
	public static Image translucentFrame;// 透明窗口图片
	public static Image translucentBg;// 透明窗口背景图片
	/**
	 * When set, drawWindow blacks out the whole screen on every call, before it draws the window.
	 */
	public static boolean fullClear;
	/**
	 * The choice count and current choice are static, so all instances share them.
	 */
	private static byte optionCount;
	private static byte selectedOption;
	private String[] options;
	private int[] optionValues;
	/**
	 * Index in EventEngine.systemIntValues that receives the chosen option's value when a choice
	 * window closes.
	 */
	public int resultIndex;
	/**
	 * Type 2 windows move up by scrollSpeed pixels per frame and clip their text to the band from
	 * scrollLimit to screenHeight - scrollLimit.
	 */
	private short scrollSpeed;
	private short scrollLimit;

	public Assets() {
		this.lineCount = 3;
		this.lineHeight = 0;
		this.marginX = 5;
		this.marginY = 5;
		this.visible = true;
		this.windowType = 0;
		this.transitionType = 0;
		this.textColor = TextLayout.palette[0];
		this.avatar = null;
		this.avatarAlign = 0;
		this.reserved = 0;
		this.optionValues = new int[5];
		this.scrollSpeed = 2;
		this.scrollLimit = 50;
		// If loading fails, the error is printed and the fields not yet assigned keep whatever
		// they held before.
		try {
			translucentFrame = Image.createImage("/engine/systemimg/touming.png");
			translucentBg = Image.createImage("/engine/systemimg/toumingbj.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		loadIconImage("/engine/systemimg/", "item_icon.png");
		// The images and the animation are static, so each construction reloads them for all
		// instances.
		emoticonAnim = SpriteAnimation.create("biaoqing.ani", (byte) 1);

		if (iconImage != null) {
			// Line height is the icon image's height, but at least 12.
			this.lineHeight = (iconImage.getHeight() > 12) ? iconImage
					.getHeight() : 12;
		} else {
			this.lineHeight = 12;
		}
		this.marginX = 5;
		this.marginY = 5;
		// The default window spans the screen width minus 6 pixels.
		super.width = GameUtil.screenWidth - 6;
		// With lineCount 3, marginY 5 and lineHeight 12 this is 5*3 + 12*3 = 51 pixels.
		super.height = (this.marginY * this.lineCount + this.lineHeight
				* this.lineCount);
	}

	public static void loadIconImage(String folder, String fileName) {
		Image img = null;
		try {
			
			// Images are cached under the file name alone, so equal names in different folders
			// share one entry. If loading throws, iconImage keeps its old image.
			img = (Image) Resources.pictureCache.get(fileName);
			if (img == null) {
				iconImage = Image.createImage(folder + fileName);
				Resources.pictureCache.put(fileName, iconImage);
			} else {
				iconImage = (Image) Resources.pictureCache.get(fileName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Repositions the window through Placement.alignTo with the given mode, starting from the
	 * bounds currently set.
	 */
	public final void setMode(byte mode) {
		Placement.alignTo(this, mode);
	}

	/**
	 * backgroundStyle 0 draws the translucent frame, 1 the TextLayout frame, and any other value
	 * draws no background.
	 */
	public final void setStyle(byte type, byte style) {
		this.transitionType = type;
		this.backgroundStyle = style;
	}

	/**
	 * Resets text progress so the new content starts at its first character. The avatar is loaded
	 * from /engine/touxiang/<avatarIndex>.png unless avatarIndex is -1, and a failed load leaves
	 * no avatar.
	 */
	public final void setContent(String content, byte type, byte avatarIndex,
			byte alignment, int targetId, byte flag, String options,
			String values) {
		try {
			this.avatar = null;
			if(avatarIndex!=-1)
				this.avatar = Image.createImage("/engine/touxiang/" + avatarIndex
					+ ".png");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// content must not be null, because this line is outside the try; its length becomes
		// totalChars.
		this.chars = content.toCharArray();
		this.totalChars = this.chars.length;
		this.slideSteps = 0;
		this.shownChars = 0;
		this.drawnChars = 0;
		this.textColor = TextLayout.palette[0]; // style
		this.avatarAlign = alignment;
		this.windowType = type;

		switch (this.windowType) {
		case 4:
			int[] r;
			Actor a;
			// If no sprite has targetId, the window keeps its previous bounds. Otherwise it is 72
			// wide and 18 pixels shorter than the default (51 - 18 = 33 with the default sizes),
			// and its bottom edge sits on the top of the sprite's event bounds.
			if ((a = SpriteLayer.findSprite(targetId)) != null) {
				super.width = 72;
				super.height = (this.marginY * this.lineCount + this.lineHeight
						* this.lineCount - 18);
				super.x = a.event.bounds[0];
				super.y = (a.event.bounds[1] - super.height);
			}
			break;

		case 2:
		case 1:
			// measureText wraps the text to screenWidth - 60 and returns the width and height in
			// r[0] and r[1]. Margins are added on both sides, so r = {100, 36} gives a 110 by 46
			// window.
			r = TextLayout.measureText(this.chars,
					GameUtil.screenWidth - 60, this.lineHeight);
			super.width = (r[0] + (this.marginX << 1));
			super.height = (r[1] + (this.marginY << 1));
			Placement.alignTo(this, (byte) 4);
			break;

		case 5:
			// Type 5 shows only the emoticon animation, using flag as its action. It is placed at
			// the sprite's screen position, raised by the height of the sprite's first frame.
			if ((a = SpriteLayer.findSprite(targetId)) != null) {
				super.width = 0;
				super.height = 0;
				super.x = a.getScreenX();
				super.y = (a.getScreenY() - a.sprite.getFirstFrameHeight());
				emoticonAnim.setAction(flag, 0);
			}
			break;

		// Type 6 keeps whatever bounds were set before, for example by setBounds.
		case 6:
			break;

		case 0:
		case 3:
		case 7:
			// Types 0, 3 and 7 restore the full-width default size and align with mode 7.
			super.width = GameUtil.screenWidth - 6;
			super.height = (this.marginY * this.lineCount + this.lineHeight
					* this.lineCount);

			Placement.alignTo(this, (byte) 7);
			break;
		case 9:
			super.width = 0;
			super.height = 0;
			// Counting commas gives the option count: "Yes,No" has one comma and so two options.
			selectedOption = 0;
			optionCount = 0;
			int begin = 0;
			// 选项之间以逗号分隔
			for (char ch : options.toCharArray()) {
				if (ch == ',')
					optionCount++;
			}
			optionCount++;
			this.options = new String[optionCount];
			this.optionValues = new int[optionCount];
			int i = 0;
			// Each comma ends an option, and begin holds the previous comma's index, so +1 skips
			// it. Tracing "Yes,No": the comma at index 3 stores substring(0, 3) = "Yes", and the
			// tail after index 3 becomes "No".
			for (int end = 0, length = options.length(); end < length; end++) {
				if (options.toCharArray()[end] == ',') {
					if (begin == 0)
						this.options[i] = options.substring(begin, end);
					else
						this.options[i] = options.substring(begin + 1, end);
					begin = end;
					i++;
				}

			}
			this.options[i] = options.substring(begin == 0 ? begin : begin + 1, options.length());
			i = 0;
			begin = 0;
			// values is split the same way and each part is parsed with Integer.parseInt. A
			// non-numeric part throws NumberFormatException out of this method, and more parts
			// than options throw ArrayIndexOutOfBoundsException.
			for (int end = 0, length = values.length(); end < length; end++) {
				if (values.toCharArray()[end] == ',') {
					if (begin == 0)
						this.optionValues[i] = Integer.parseInt(values
								.substring(begin, end));
					else
						this.optionValues[i] = Integer.parseInt(values
								.substring(begin + 1, end));
					begin = end;
					i++;
				}
			}
			this.optionValues[i] = Integer.parseInt(values.substring(
					begin == 0 ? begin : begin + 1, values.length()));
			break;
		}
	}

	public final void setBounds(int x, int y, int width, int height) {
		super.x = x;
		super.y = y;
		super.width = width;
		super.height = height;
	}

	/**
	 * Returns true on the call that closes the window. A confirm key, a set finished flag, or a
	 * pointer press (on buttonRects[11] for choices, anywhere on screen otherwise) does one of two
	 * things. If drawnChars has reached totalChars, it closes the window; otherwise it starts the
	 * next page at drawnChars and takes TextLayout.currentColor as the text colour.
	 */
	public final boolean handleInput() {

		if (windowType == 9) {
			if ((InputState.isKeyPressed(InputState.KEY_FIRE | InputState.KEY_NUM5))
					|| finished
					|| InputState
							.consumePointerInRect(ButtonLayout.buttonRects[11])) {
				if (drawnChars >= totalChars) {
					// Clearing enabled makes drawWindow return early on later calls.
					enabled = false;
					this.avatar = null;
					finished = false;
					if (windowType == 9) {
						// Closing a choice window stores the selected option's value in
						// EventEngine.systemIntValues at resultIndex.
						EventEngine.systemIntValues[resultIndex] = optionValues[selectedOption];
						System.out.println("WindowMessage.handlerInput()========"
								+ resultIndex);
						System.out
								.println("WindowMessage.handlerInput(cccccc)========"
										+ EventEngine.systemIntValues[resultIndex]);
					}
					return true;
				}
				shownChars = drawnChars;
				textColor = TextLayout.currentColor;
			}
		} else {
			if ((InputState.isKeyPressed(InputState.KEY_FIRE | InputState.KEY_NUM5))
					|| finished
					|| InputState.consumePointerInBounds(
							0, 0, GameUtil.screenWidth,
							GameUtil.screenHeight)) {
				if (drawnChars >= totalChars) {
					enabled = false;
					this.avatar = null;
					finished = false;
					return true;
				}
				shownChars = drawnChars;
				textColor = TextLayout.currentColor;
			}
		}

		return false;
	}

	public final void drawWindow(Graphics g) {
		// EventEngine's number drawing runs on every call, even when the window is disabled,
		// before the optional full-screen clear.
		EventEngine.INSTANCE.drawNumber(g);
		if (fullClear) {
			g.setColor(0, 0, 0);
			g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
			g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
		}
		if (!enabled) {
			return;
		}
		switch (this.windowType) {
		case 2:
			drawScrollingText(g);
			break;

		case 5:
			if (emoticonAnim != null) {
				emoticonAnim.advanceFrame();
				g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
				emoticonAnim.paint(g, super.x, super.y);
				if (emoticonAnim.isFinished()) {
					finished = true;
				}
			}
			break;

		case 9:
			// Up and down keys, or buttonRects[7] and [8], move the selection one step per call,
			// clamped to 0 and optionCount - 1.
			if ((InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2))
					|| InputState.consumePointerInRect(ButtonLayout.buttonRects[7])) {
				selectedOption--;
				if (selectedOption <= 0)
					selectedOption = 0;
			} else if ((InputState.isKeyPressed(InputState.KEY_DOWN
					| InputState.KEY_NUM8))
					|| InputState.consumePointerInRect(ButtonLayout.buttonRects[8])) {
				selectedOption++;
				if (selectedOption >= optionCount - 1) {
					selectedOption = (byte) (optionCount - 1);
				}
			}
			g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
			// Rows are 20 pixels high in a box inset 60 pixels from each side and centred
			// vertically; with 3 options on a 320-pixel screen the box is 60 high at y 130.
			int winY = (GameUtil.screenHeight - options.length * 20) / 2;
			int boxWidth = GameUtil.screenWidth - 2 * 60;
			int boxHeight = options.length * 20;
			TextLayout.drawFrame(g, 60, winY, boxWidth, boxHeight);
			int shiftY = 0;
			// The 16-pixel highlight is nudged 2 down on the first row and 1 up on the last so it
			// stays inside the border; the text rows get a matching nudge k.
			if (selectedOption == 0) {
				shiftY = 2;
			} else if (selectedOption == options.length - 1) {
				shiftY = -1;
			}
			g.setColor(14796684);
			g.fillRect(62, winY + selectedOption * 20 + 2 + shiftY, boxWidth - 2
					* 2, 16);
			for (int j = 0; j < options.length; j++) {
				int k = 0;
				if (j == 0) {
					k = 1;
				} else if (j == options.length - 1) {
					k = -1;
				}
				g.setColor(11899985);
				GameUtil.drawTextStyled(g, options[j], 60 + 1 * 5, winY
						+ j * 20 + 2 + k, 0, 16711680, 14329120);
			}
			// Four rectangles, each inset one pixel further, draw the border over the rows.
			g.setColor(15, 5, 0);
			g.drawRect(60, winY, boxWidth - 1, boxHeight - 1);
			g.setColor(197, 185, 161);
			g.drawRect(61, winY + 1, boxWidth - 3, boxHeight - 3);
			g.setColor(9007722);
			g.drawRect(62, winY + 2, boxWidth - 5, boxHeight - 5);
			g.setColor(63, 43, 16);
			g.drawRect(63, winY + 3, boxWidth - 7, boxHeight - 7);
			break;
		default:
			boolean skip = false;
			// When visible is false, no background or animation is drawn, but the text still is.
			if (visible) {
				switch (this.transitionType) {
				case 0:
					// Each frame widens a clip band centred on super.y + 34 by 14 pixels, from 14
					// high on the first frame to 70 on the fifth. Text is first drawn on the frame
					// where slideSteps reaches 5.
					if (slideSteps < 5) {
						slideSteps += 1;
						g.setClip(0, super.y + 34 - slideSteps * 7,
								GameUtil.screenWidth, slideSteps * 14);
					} else {
						g.setClip(super.x, super.y, super.width, super.height);
						// The clip is reset so the avatar can extend outside the window. Its
						// bottom edge sits this.height pixels above the screen bottom, drawn as is
						// at the left for avatarAlign 0 and mirrored against the right edge
						// otherwise.
						if (this.avatar != null) {
							// 绘制头像
							g.setClip(0, 0, GameUtil.screenWidth,
									GameUtil.screenHeight);
							if (avatarAlign == 0) {
								g.drawImage(avatar, 0, GameUtil.screenHeight
										- this.height, Graphics.BOTTOM
										| Graphics.LEFT);

							} else {
								g.drawRegion(avatar, 0, 0, avatar.getWidth(),
										avatar.getHeight(), Sprite.TRANS_MIRROR,
										GameUtil.screenWidth - avatar.getWidth(),
										GameUtil.screenHeight - this.height,
										Graphics.BOTTOM | Graphics.LEFT);
							}
						}
					}
					switch (this.backgroundStyle) {
					case 0:
						GameUtil
								.drawFrame(g, translucentFrame.getWidth(),
										translucentFrame.getHeight(),
										super.x, super.y, super.width,
										super.height);
						break;

					case 1:
						TextLayout.drawFrame(g, super.x, super.y,
								super.width, super.height);
						break;
					}

					g.setClip(0, 0, GameUtil.screenWidth,
							GameUtil.screenHeight);
					// 展开动画未完成时不绘制文字
					skip = slideSteps < 5;
					break;
				// Any other transition draws the background at once, clipped to the window.
				default:
					g.setClip(super.x, super.y, super.width, super.height);
					switch (this.backgroundStyle) {
					case 0:
						GameUtil
								.drawFrame(g, translucentFrame.getWidth(),
										translucentFrame.getHeight(),
										super.x, super.y, super.width,
										super.height);
						break;

					case 1:
						TextLayout.drawFrame(g, super.x, super.y,
								super.width, super.height);
						break;
					}
				}

			}
			if (skip) {
				return;
			}
			drawScrollingText(g);
		}
	}

	/**
	 * Draws the current page from shownChars into the window minus its margins and records in
	 * drawnChars how far it got; nothing is drawn once shownChars is not below totalChars.
	 */
	private void drawScrollingText(Graphics g) {
		g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);

		if (this.windowType == 2) {
			// A type 2 window moves up only while its top is at or above scrollLimit.
			if (super.y <= this.scrollLimit) {
				super.y -= this.scrollSpeed;
				g.setClip(super.x, this.scrollLimit, super.width,
						GameUtil.screenHeight - (this.scrollLimit << 1));
			}

			// The window ends when its bottom is 10 pixels above scrollLimit, so height 60 with
			// scrollLimit 50 ends at y = 0. Setting totalChars to -1 stops further text drawing,
			// and finished makes the next handleInput call act as a confirm.
			if ((super.y + super.height - this.scrollLimit - 10 <= 0)) {
				this.finished = true;
				this.totalChars = -1;
			}
		}
		if (this.shownChars < this.totalChars) {
			g.setColor(this.textColor);
			this.drawnChars = TextLayout.drawText(g, this.chars,
					super.x + this.marginX, super.y + this.marginY, super.width
							- (this.marginX << 1), super.height
							- (this.marginY << 1), this.shownChars,
					this.lineHeight);
		}
	}
}
