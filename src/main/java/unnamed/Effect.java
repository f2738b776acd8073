/*
 * Draws full-screen effects over a frame from static state: star particles or drops with random
 * lightning from the shared instance, a flashing fill, a sine-wave row wobble of a captured
 * screen, and a smearing ghost of it. The start methods set the state, and drawEffects, called
 * each frame, advances and ends each effect; applyShake separately jitters the Graphics origin.
 * startWipe and startGhost both capture the screen into the shared snapshot. Both also use
 * wipeStep, as the wave direction and as the ghost's remaining frames.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Effect {
	private short[] xs;//记录小星星x坐标
	private short[] ys;//  记录小星星y坐标
	private short[] kinds;// 记录小星星种类
	private static Random random = new Random(); // 随机数
	public static boolean particlesOn = false; // 粒子是否激活
	private int mode; // 粒子模式
	/**
	 * Particles are drawn only while this is set and particlesOn is true.
	 */
	public static Effect instance; // 效果实例
	private static int fadeColor; // 渐变黑屏白屏
	private static int fadeFrames; // 渐变黑屏白屏持续时间
	private static boolean fading; // 是否为黑屏白屏
	public static boolean shaking; // 屏幕是否正在震动
	private static short shakeFrames; // 屏幕震动次数
	private static int wipeOffset = 80; // 波动幅度
	private static Image snapshot = null; // 保存当前屏幕的图片
	private static boolean wiping = false; // 是否正在波动
	private static int wipeStep; // 波动方向（重影时为剩余帧数）
	private static int[] pixels = null; // 保存snapshot的rgb数据
	private static boolean ghosting = false; // 是否正在重影
	public static boolean blackout = false;
	private static int phase = 0;
	private static int maxDelay = 300;
	private static byte lastFlash = -1;

	public Effect(int eff, int num) {

		// The arguments are passed in swapped order: eff becomes the mode and num the particle
		// count.
		initParticles(num, eff);

	}

	// 装载资源
	private void initParticles(int num, int eff) {

		// Mode 0 gives each star a random position and a kind: 0, drawn as a 2x2 square, when
		// abs(nextInt % 10) is 6 to 9, otherwise 1, a single pixel. Mode 2 fills positions only,
		// and mode 1 leaves all arrays zero.
		this.mode = eff;
		this.xs = new short[num];
		this.ys = new short[num];
		this.kinds = new short[num];

		switch (this.mode) {
		case 0:
			for (int i = 0; i < this.xs.length; i++) {
				this.xs[i] = (short) Math.abs(random.nextInt()
						% GameUtil.screenWidth);
				this.ys[i] = (short) Math.abs(random.nextInt()
						% GameUtil.screenHeight);
				this.kinds[i] = (short) (Math.abs(random.nextInt() % 10) > 5 ? 0
						: 1);
			}
			break;

		case 1:
			break;

		case 2:
			for (int i = 0; i < this.xs.length; i++) {
				this.xs[i] = (short) Math.abs(random.nextInt()
						% GameUtil.screenWidth);
				this.ys[i] = (short) Math.abs(random.nextInt()
						% GameUtil.screenHeight);
			}
			break;
		}

	}

	/**
	 * With sign true, clearing the top bit makes the value non-negative, so the result is 0 to mod
	 * - 1. Otherwise the value is redrawn until it is not 0 to 3, leaving 4 to mod - 1 or a
	 * negative value: mod 8 gives 4..7 or -7..-1, and mod 5 gives 4 or -4..-1.
	 */
	private static int randomBelow(boolean sign, int mod) {

		int offset = 0;
		if (sign) {
			return (random.nextInt() << 1 >>> 1) % mod;
		}

		while ((offset = random.nextInt() % mod) << 1 >>> 1 < 4) {
		}

		return offset;
	}

	/**
	 * The screen is filled on frames + 1 drawEffects calls, switching between the two fill values
	 * each call and starting with -1; frames 2 fills three times.
	 */
	public static void startFlash(int frames) {

		fadeColor = -1; // 初始化白屏
		fadeFrames = frames;
		fading = true;

	}

	// 效果绘制
	public static void drawEffects(Graphics g) {

		// eff
		if (instance != null) {
			Effect effect = instance; // 获取效果实例
			if (particlesOn) { // 如果粒子激活，开始进行粒子绘制
				switch (effect.mode) {
				case 0:
					g.setColor(16777215);
					for (int i = 0; i < effect.xs.length; i++) {
						if (effect.kinds[i] == 0) {
							// 直接绘制小星星
							g.fillRect(effect.xs[i], effect.ys[i],
									2, 2);// 小星星大小2*2
						} else {
							g.drawLine(effect.xs[i], effect.ys[i],
									effect.xs[i], effect.ys[i]);
						}
					}
					// 绘制完毕开始计算下一次绘制时的x，y
					for (int i = 0; i < effect.xs.length; i++) {
						// A star respawns at a random spot with a new kind once its y leaves the
						// screen or its x passes the right edge.
						effect.xs[i] += random.nextInt() % 3;// X坐标随机左右偏移最多2个像素
						effect.ys[i] = (short) (effect.ys[i] + 1 + Math
								.abs(random.nextInt() % 3));// 依次每次y坐标向下增1或者2或者3个像素
						// 超出屏幕边界则重新赋值
						if ((effect.ys[i] >= GameUtil.screenHeight)
								|| (effect.ys[i] <= 0)
								|| (effect.xs[i] >= GameUtil.screenWidth)) {
							effect.xs[i] = (short) Math.abs(random.nextInt()
									% GameUtil.screenWidth);// x
							effect.ys[i] = (short) Math.abs(random.nextInt()
									% GameUtil.screenHeight);// y
							effect.kinds[i] = (short) (Math
									.abs(random.nextInt() % 10) > 5 ? 0 : 1);
						}
					}
					break;

				case 1:
					break;

				case 2:
					g.setColor(16777215); // 设置白色
					for (int i = 0; i < effect.xs.length; i++) {
						g.drawLine(effect.xs[i], effect.ys[i],
								effect.xs[i] + 6, effect.ys[i] + 6);
					}

					if (GameUtil.randomRange(0, 20) == 5) {
						startFlash(2); // 开始闪白屏
						// A bolt starts at x 16 to 255 and y 2. Each later node shifts x by
						// randomBelow(false, 8) and lies near y 200, 230, 250 or 277. Nodes 2 to 4
						// are each kept when randomBelow(true, 2) is 1, and drawing stops at the
						// first dropped node, so a bolt has 1 to 4 segments.
						int[][] pos = (int[][]) null;// 闪电折线的5个节点（是否绘制, x, y）
						pos = new int[5][3];
						pos[0][0] = 1;
						pos[0][1] = randomBelow(true, 240) + 16;
						pos[0][2] = 2;
						pos[1][0] = 1;
						pos[1][1] = pos[0][1] + randomBelow(false, 8);
						pos[1][2] = 200 + randomBelow(false, 5);
						pos[2][0] = randomBelow(true, 2);
						pos[2][1] = pos[1][1] + randomBelow(false, 8);
						pos[2][2] = 230 + randomBelow(false, 5);
						pos[3][0] = randomBelow(true, 2);
						pos[3][1] = pos[2][1] + randomBelow(false, 8);
						pos[3][2] = 250 + randomBelow(false, 5);
						pos[4][0] = randomBelow(true, 2);
						pos[4][1] = pos[3][1] + randomBelow(false, 8);
						pos[4][2] = 277 + randomBelow(false, 5);

						for (int i = 1; i < pos.length; i++) {
							if (pos[i][0] == 0) {
								break;
							}
							// Each segment is two pixels wide, with an extra two-pixel edge in the
							// second colour on the left when randomBelow(true, 3) gives 0 and on
							// the right when it gives 2.
							g.setColor(16777215); // 设置白色
							g.drawLine(pos[(i - 1)][1], pos[(i - 1)][2],
									pos[i][1], pos[i][2]);
							g.drawLine(pos[(i - 1)][1] + 1, pos[(i - 1)][2],
									pos[i][1] + 1, pos[i][2]);
							g.setColor(128);
							if (randomBelow(true, 3) == 0) {
								g.drawLine(pos[(i - 1)][1] - 1,
										pos[(i - 1)][2], pos[i][1] - 1,
										pos[i][2]);
								g.drawLine(pos[(i - 1)][1] - 2,
										pos[(i - 1)][2], pos[i][1] - 2,
										pos[i][2]);
							}
							if (randomBelow(true, 3) == 2) {
								g.drawLine(pos[(i - 1)][1] + 1,
										pos[(i - 1)][2], pos[i][1] + 1,
										pos[i][2]);
								g.drawLine(pos[(i - 1)][1] + 2,
										pos[(i - 1)][2], pos[i][1] + 2,
										pos[i][2]);
							}
						}
					}

					// 绘制完毕后重新获取坐标
					// Drops get fresh random positions every frame instead of falling.
					for (int i = 0; i < effect.xs.length; i++) {
						effect.xs[i] = (short) Math.abs(random.nextInt()
								% GameUtil.screenWidth);
						effect.ys[i] = (short) Math.abs(random.nextInt()
								% GameUtil.screenHeight);
					}
					break;
				}
			}
		}

		if (fading) {
			g.setColor(fadeColor); // 获取黑屏白屏状态
			g.fillRect(0, 0, GameUtil.screenWidth,
					GameUtil.screenHeight);// 根据黑屏白屏状态绘制屏幕
			switch (fadeColor) {
			case -16777216: // 切换白屏
				fadeColor = -1;
				break;

			case -1:// 切换黑屏
				fadeColor = -16777216;
				break;
			}

			if (fadeFrames > 0) {
				fadeFrames -= 1;// 减少一次次数
			} else {
				fadeFrames = 0;
				fading = false;
			}
		}

		// wipe
		if (wiping) {
			// Row i of the snapshot is exposed by a one-pixel-high clip while the whole image is
			// drawn shifted by off, so only that row shows. The angle rises 10 degrees per row and
			// wraps at 360, so the wave repeats every 36 rows.
			if (wiping) {
				Image image = snapshot;
				int j = 0; // 缓存 x
				int k = 0; // 缓存 y

				int w = image.getWidth(); // 获取屏幕的宽
				int h = image.getHeight(); // 获取屏幕的高

				int y = 0;
				int ang = 0; // 角度

				for (int i = 0; i < h; i += 1) {
					ang += 10;
					if (ang >= 360) {
						ang = 0;
					}

					int[][] table = {
							{ 0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174,
									191, 208, 225, 242, 259, 276, 292, 309, 326,
									342, 358, 375, 391, 407, 423, 438, 454,
									469, 485, 500, 515, 530, 545, 559, 574,
									588, 602, 616, 629, 643, 656, 669, 682,
									695, 707, 719, 731, 743, 755, 766, 777,
									788, 799, 809, 819, 829, 839, 848, 857,
									866, 875, 883, 891, 899, 906, 914, 921,
									927, 934, 940, 946, 951, 956, 961, 966,
									970, 974, 978, 982, 985, 988, 990, 993,
									995, 996, 997, 998, 999, 999, 1000 }, };
					int deg = ang;
					if (deg > 360) {
						deg %= 360;
					}
					// 查表求正弦值（放大1000倍）
					int sin = deg >= 0 && deg <= 90 ? table[0][deg]
							: deg > 90 && deg <= 180 ? table[0][180 - deg]
							: deg > 180 && deg <= 270 ? -table[0][deg - 180]
							: -table[0][360 - deg];
					// The division by 1000 undoes the table's scaling, so each row's shift grows
					// and shrinks with wipeOffset.
					int off = wipeOffset * sin / 1000;

					g.setClip(j + off, i + k, w, 1);
					g.drawImage(image, j + off, k, 0);
				}
				g.setClip(0, 0, GameUtil.screenWidth,
						GameUtil.screenHeight);
			}

			// Direction 0 grows wipeOffset by 2 per frame from 0 to 80, then switches to
			// shrinking. Direction 1 starts at 80 and shrinks to 0, where the snapshot is released
			// and the wave ends. Both start values are even, so the equality tests are reached,
			// and direction 0 lasts 80 frames while direction 1 lasts 40.
			switch (wipeStep) {
			case 0:
				wipeOffset += 2;
				if (wipeOffset == 80) {
					wipeStep = 1;
				}
				break;
			case 1:
				wipeOffset -= 2;
				if (wipeOffset == 0) {
					snapshot = null;
					wiping = false;
				}
				break;
			}
		}

		// ghost 屏幕重影
		if (ghosting) {
			// 重影
			if (pixels != null) {
				// The blurred pixels are redrawn over the whole screen each frame.
				g.drawRGB(pixels, 0, GameUtil.screenWidth, 0, 0,
						GameUtil.screenWidth, GameUtil.screenHeight, false);
			}

			// 设置了重影时间
			if (wipeStep > 0) {
				wipeStep--;// 时间递减
				int[] pa = pixels;
				// Each pixel is averaged per channel with its left neighbour, which this pass has
				// already averaged, so colour smears rightward and across row ends. Repeating this
				// each frame deepens the blur; for example 0x000000 after 0xFF0000 becomes
				// 0x7F0000.
				for (int p = 1; p < (GameUtil.screenWidth * GameUtil.screenHeight); p++) {
					int r = pa[p];
					int r2 = pa[(p - 1)];
					pa[p] = (((r & 0xFF0000) + (r2 & 0xFF0000)) >> 1 & 0xFF0000)
							| (((r & 0xFF00) + (r2 & 0xFF00)) >> 1 & 0xFF00)
							| (((r & 0xFF) + (r2 & 0xFF)) >> 1 & 0xFF);
				}
			} else {
				// When the count runs out, the ghost ends, its buffers are released and wipeStep
				// returns to 20.
				ghosting = false;
				snapshot = null;
				pixels = null;
				wipeStep = 20;
			}
		}
	}

	// 屏幕抖动效果激活
	public static void startShake(short frames) {
		shakeFrames = frames;// 开始屏幕震动
		shaking = true;// 标记屏幕正在震动
	}

	// 屏幕抖动效果
	public static void applyShake(Graphics g) {
		// Each shaking frame offsets drawing by -2..2 horizontally and -3..3 vertically; translate
		// adds to any offset already set on g.
		if (shakeFrames > 0) {
			shakeFrames -= 1;
			g.translate(random.nextInt() % 3, random.nextInt() % 4);
		} else {
			shakeFrames = 0;
			shaking = false;
		}
	}

	// 波动效果
	public static void startWipe(int direction) {
		wiping = true;

		wipeOffset = 0;

		wipeStep = direction;

		// 未创建snapshot使用时进行创建
		if (snapshot == null) {
			snapshot = Image.createImage(GameUtil.screenWidth,
					GameUtil.screenHeight);
		}

		// The current screen is captured by having Resources.instance paint into the snapshot; the
		// wave then draws from this copy, not from the live frame.
		Graphics snapshotGraphics = snapshot.getGraphics();
		Resources.instance.paint(snapshotGraphics);

		switch (wipeStep) {
		case 0:
			wipeOffset = 0;
			return;
		case 1:
			wipeOffset = 80;
			break;
		}
	}

	// 屏幕重影模糊
	public static void startGhost(int frames) {
		// frames sets how many drawEffects calls keep blurring. The captured image is copied into
		// pixels, which the ghost changes in place.
		wipeStep = frames;

		// 未创建snapshot使用时进行创建
		if (snapshot == null) {
			snapshot = Image.createImage(GameUtil.screenWidth,
					GameUtil.screenHeight);
		}

		Graphics snapshotGraphics = snapshot.getGraphics();
		Resources.instance.paint(snapshotGraphics);
		ghosting = true;
		pixels = new int[GameUtil.screenWidth * GameUtil.screenHeight];
		snapshot.getRGB(pixels, 0, GameUtil.screenWidth, 0, 0,
				GameUtil.screenWidth, GameUtil.screenHeight);
	}

}
