package unnamed;
import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class Game implements Scene
{
	private short[] slotOrder;
	private short[] subSlotOrder;

	public static byte menuState = 0;

	private Vector entries = new Vector<>();

	public static short[] recipeIds = new short[40];
	public static short[] bagItems = new short[40];

	public static SpriteAnimation meditationSender = null;
	private static SpriteAnimation judgeSender = null;

	private Overlay overlay = null;
	private Element currentElement;

	private Image iconSheet;
	private Image orangeIcon;
	private Image altIconImage;
	private Image tileSheet;
	private Image frameImage;
	private Image cursorImage;
	private Image selectImage;
	private Image slotImage;
	private Image frameImage2;
	private Image effectImage;
	private Image markImage;
	private Image iconImage;
	private Image barImage;
	private Image lockImage;
	private Image pointerImage;
	private Image gemImage;
	private Image cornerImage;
	private Image wordImage;
	private Image arrowImage;
	private Image tabImage;
	private Image buttonImage;

	private byte lifeCount = 0;
	private byte craftMode = 0;
	private byte confirmState = 0;
	private byte comboCount = 0;
	private byte comboTimer = 0;
	private byte scrollState = 0;
	private byte craftState = 0;
	public byte selectedIndex = 0;
	private byte pageIndex = 0;
	private byte tabIndex = 0;
	private byte focusIndex = 0;

	public static int gridWidth = 1;
	public static int gridHeight = 1;
	public static int currentRow = 0;

	private boolean confirmPending = false;
	public static boolean menuOpen = false;
	private boolean refreshPending = false;
	private int layerCount = 2;
	private int idleTicks = 0;

	public static int centerX;
	public static int centerY;

	private int tickCounter = 0;

	private String defaultMapId = null;
	private String currentMapId = null;
	private int[] myNpcControlCallback = null;

	private SpriteAnimation sideSender;

	public static boolean enabledFlag = true;

	public static SpriteAnimation bgAnimation;
	public static SpriteAnimation buffer2Animation;
	public static SpriteAnimation buffer1Animation;

	private SpriteAnimation formationSender;
	private SpriteAnimation grassAnimation;
	private int stepCounter = 0;

	private MapView battleView = new MapView();

	private static short[] barHeights = new short[]{0, 0, 0, 0, 0, 0};

	private static Image frameNormal = null;
	private static Image frameSelected = null;
	private static Image frameActive = null;

	private int cursorPos;

	public static int offsetX = 0;
	public static int offsetY = 0;

	public Game()
	{
		// 加载缓冲动画
		Game.bgAnimation = SpriteAnimation.create("buffer3.ani", (byte)0);
		// These animations are static and are replaced on every construction.
		Game.bgAnimation.setAction(0, 0);

		Game.buffer2Animation = SpriteAnimation.create("buffer2.ani", (byte)0);
		Game.buffer2Animation.setAction(0, 0);

		Game.buffer1Animation = SpriteAnimation.create("buffer1.ani", (byte)0);
		Game.buffer1Animation.setAction(0, 0);

		// 加载符印动画
		this.formationSender = SpriteAnimation.create("fuyin.ani", (byte)1);
		this.formationSender.setAction(0, 0);

		// 加载晶灵草动画
		this.grassAnimation = SpriteAnimation.create("jinglingcao.ani", (byte)1);
		this.grassAnimation.setAction(0, 0);

		Resources.instance = new Resources();

		// 读取地图配置文件
		final DataInputStream dataInputStream =
				new DataInputStream(getClass().getResourceAsStream("/engine/mapGameData/open.op"));

		try
		{
			// readUTF expects a length-prefixed string. If the resource is missing or the read
			// fails, neither defaultMapId nor Resources.lastMapName is assigned, and close is
			// skipped.
			this.defaultMapId = Resources.lastMapName = dataInputStream.readUTF();
			dataInputStream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		PurchaseMenu.loadRewardFlags();

		// 加载动画资源
		Game.meditationSender = SpriteAnimation.create("caidan.ani", (byte)1);
		Game.judgeSender = SpriteAnimation.create("fengmian.ani", (byte)1);
		Game.judgeSender.setAction(3, 0);
		Game.meditationSender.setAction(11, 0);

		// One try covers every image load, so the first failure skips all later loads in this
		// block and leaves those fields null.
		try
		{
			// 加载数字图片资源
			if ((Image)Resources.pictureCache.get("number_yellow.png") == null)
			{
				// The image is cached under the bare file name, not its path, so later Game
				// instances reuse it instead of loading it again.
				this.iconSheet = Image.createImage("/engine/systemimg/number_yellow.png");
				Resources.pictureCache.put("number_yellow.png", this.iconSheet);
			}
			else
			{
				this.iconSheet = (Image)Resources.pictureCache.get("number_yellow.png");
			}
			if ((Image)Resources.pictureCache.get("number_red.png") == null)
			{
				this.orangeIcon = Image.createImage("/engine/systemimg/number_red.png");
				Resources.pictureCache.put("number_red.png", this.orangeIcon);
			}
			else
			{
				this.orangeIcon = (Image)Resources.pictureCache.get("number_red.png");
			}
			if ((Image)Resources.pictureCache.get("number_blue.png") == null)
			{
				this.altIconImage = Image.createImage("/engine/systemimg/number_blue.png");
				Resources.pictureCache.put("number_blue.png", this.altIconImage);
			}
			else
			{
				this.altIconImage = (Image)Resources.pictureCache.get("number_blue.png");
			}
			if ((Image)Resources.pictureCache.get("item_icon.png") == null)
			{
				this.tabImage = Image.createImage("/engine/systemimg/item_icon.png");
				Resources.pictureCache.put("item_icon.png", this.tabImage);
			}
			else
			{
				this.tabImage = (Image)Resources.pictureCache.get("item_icon.png");
			}

			// 加载各种UI图片
			this.tileSheet = Image.createImage("/engine/systemimg/ui/09.png");
			this.frameImage = Image.createImage("/engine/systemimg/ui/01.png");
			this.cursorImage = Image.createImage("/engine/systemimg/ui/02.png");
			this.slotImage = Image.createImage("/engine/systemimg/ui/15.png");
			Image.createImage("/engine/systemimg/ui/18.png");
			this.frameImage2 = Image.createImage("/engine/systemimg/ui/20.png");
			this.markImage = Image.createImage("/engine/systemimg/ui/05.png");
			this.effectImage = Image.createImage("/engine/systemimg/ui/14.png");
			this.iconImage = Image.createImage("/engine/systemimg/ui/19.png");
			this.barImage = Image.createImage("/engine/systemimg/ui/06.png");
			this.lockImage = Image.createImage("/engine/systemimg/ui/07.png");
			this.pointerImage = Image.createImage("/engine/systemimg/ui/08.png");
			this.gemImage = Image.createImage("/engine/systemimg/ui/16.png");
			this.cornerImage = Image.createImage("/engine/systemimg/bianjiao.png");
			this.wordImage = Image.createImage("/engine/systemimg/wenzi.png");
			this.selectImage = Image.createImage("/engine/systemimg/ui/17.png");
			Image.createImage("/engine/systemimg/ui/11.png");
			Image.createImage("/engine/systemimg/ui/12.png");
			this.arrowImage = Image.createImage("/engine/systemimg/ui/jiantou.png");
			this.buttonImage = Image.createImage("/engine/systemimg/fashuxiaoguotubiao.png");
			// These static frames are reloaded and overwritten by each new Game.
			frameNormal = Image.createImage("/engine/systemimg/zuoji.png");
			frameSelected = Image.createImage("/engine/systemimg/zuoji2.png");
			frameActive = Image.createImage("/engine/systemimg/zuoji3.png");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// 两组ID数组全部置为-1
		for (int i = 0; i < Game.recipeIds.length; i++)
		{
			// These arrays are static and shared, so every new Game resets what any earlier
			// instance stored in them.
			Game.recipeIds[i] = -1;
		}

		for (int i = 0; i < Game.bagItems.length; i++)
		{
			Game.bagItems[i] = -1;
		}

		// 初始化默认顺序表（1起编号）
		if (this.slotOrder == null)
		{
			// The field has no initializer, so this check always passes in the constructor.
			// Entries are numbered from 1, giving {1, 2, ..., 11}.
			this.slotOrder = new short[11];
			for (int i = 0; i < this.slotOrder.length; i++)
			{
				this.slotOrder[i] = (short)(i + 1);
			}
		}

		if (this.subSlotOrder == null)
		{
			// As with slotOrder, this always runs here and yields {1, 2, ..., 7}.
			this.subSlotOrder = new short[7];
			for (int i = 0; i < this.subSlotOrder.length; i++)
			{
				this.subSlotOrder[i] = (short)(i + 1);
			}
		}

		// 三项全部置为-1
		if (this.myNpcControlCallback == null)
		{
			// This field starts as null, so all three entries are always set to -1 here.
			this.myNpcControlCallback = new int[3];
			for (int i = 0; i < this.myNpcControlCallback.length; i++)
			{
				this.myNpcControlCallback[i] = -1;
			}
		}

		// Integer division rounds down for odd sizes, e.g. a width of 175 gives centerX 87.
		// GameUtil.screenWidth and screenHeight must be set before construction.
		Game.centerX = GameUtil.screenWidth / 2;
		Game.centerY = GameUtil.screenHeight / 2;

	}
}
