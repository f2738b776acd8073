/*
 * Runs the in-game menus and the map head-up display as one scene. onCreate reads keypad and touch
 * input for the screen held in menuState, paint draws that screen after Resources.instance has
 * drawn the map, and update runs the event engine and advances the animations that screen uses.
 * The screens share the cursor fields selectedIndex, column, row and page, the text scroll in
 * scrollY and the filtered bag list in itemList, so transitions reset the cursors the next screen
 * reads. onShow loads the map named by Resources.lastMapName and restores event states, and onHide
 * writes them back to the "maprecord" store. saveSlot and loadSlot copy the whole game to and from
 * the "record" store, and a load tells the next onShow to use the loaded data; the constructor
 * needs the screen size, and onShow must run before input or drawing because it sets
 * currentSprite.
 */
package unnamed;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStore;

/**
 * Menu scene run as a state machine. getState() picks the screen, and per-screen byte fields pick
 * the sub-step within it. Every key branch also accepts a touch area from ButtonLayout.buttonRects, so
 * a changed branch must keep keypad and touch in step.
 * Draws each in-game screen from the value of getState(). The sub-mode fields choose what a screen
 * overlays, and offsetX/offsetY move the whole layout.
 */
public final class Game implements Scene
{
    /**
     * Current skill id for each of the eleven skill-tree cells; cell id c on state 12 reads entry
     * c - 12. An upgrade overwrites an entry with the next id from that skill's data, so the array
     * records progress as well as position, and saveSlot writes all eleven as shorts in this
     * order.
     */
    private short[] skillTreeIds;
    /**
     * Current spirit id for each of the seven cells on state 13, read at cell id minus 1. An
     * upgrade overwrites the entry with the next id, and the whole array follows the skill ids in
     * every save.
     */
    private short[] spiritTreeIds;
    /**
     * Screen number behind getState and setState. Being static and public, it is shared by all
     * Game instances; 0 is the map with the head-up display, 18 passes input and drawing to
     * battleView, and the other values are the menu screens handled in onCreate and paint.
     */
    public static byte menuState = 0;
    /**
     * Bag entries (Integer item ids) rebuilt by filterByType for the grid on screen. Screens index
     * it as column + row * 7 or column + page * 5, so it has to be refiltered after the hero's
     * items change, or a cell can show an id the bag no longer matches.
     */
    private Vector itemList = new Vector<>();
    /**
     * Item ids for the shop on state 9, one per grid cell, with -1 for an empty cell. It has forty
     * entries, but the onCreate cursor only reaches cells 0 to 27.
     */
    public static short[] menuShopGoods = new short[40];
    /**
     * Goods for state 14, with the same layout and -1 rule as menuShopGoods.
     */
    public static short[] eventShopGoods = new short[40];
    /**
     * Menu frame animation shared by every menu screen. Its action number picks the screen's art,
     * and its points (read through layout) and hit boxes give the positions paint uses, so each
     * setAction call has to match the state set beside it, or layout returns points belonging to
     * another screen.
     */
    public static SpriteAnimation menuAnimation = null;
    /**
     * Backdrop for the help screen in state 19, held at action 3.
     */
    private static SpriteAnimation coverAnimation = null;
    /**
     * Non-null only while the help screen is open. update returns at once while it exists,
     * skipping the event engine and every animation, and drops it on the first call after its
     * dismissed flag becomes true.
     */
    private HelpScreen helpScreen = null;
    /**
     * Actor whose stats, slots and bag the menus read and change. onShow and loadSlot set it to
     * SpriteLayer.hero and reset sets it to null, so it has to be set again before onCreate or
     * paint reach it.
     */
    private Actor currentSprite;
    /**
     * Yellow digit strip shared through Resources.pictureCache; every drawDigits and
     * drawTwoNumbers call with it passes a glyph width of one eleventh of the image width.
     */
    private Image digitImage;
    /**
     * Digit strip state 3 uses for a stat the previewed item would raise above the current total;
     * also passed to drawOptionMenu for the figures in option boxes.
     */
    private Image digitRaisedImage;
    /**
     * Digit strip state 3 uses for a stat the previewed item changes without raising it above the
     * current total.
     */
    private Image digitLoweredImage;
    /**
     * Smaller digit strip, also split into elevenths, for head-up numbers, item counts and tree
     * levels.
     */
    private Image smallDigitImage;
    /**
     * Strip of seven tab headers. A screen clips to one seventh of its width and shifts the image
     * left by n sevenths to show header n: states 1 to 3 use 0, the bag and forge picker 1, state
     * 12 2, state 13 3, the forge form 4, the quest log 5 and the shop 6.
     */
    private Image tabImage;
    /**
     * Cursor drawn centred on a slot or cell; anchor 3 is HCENTER | VCENTER in MIDP Graphics, so
     * the cursor's middle sits on the point.
     */
    private Image cursorImage;
    /**
     * Drawn centred over a tree cell whose level field is 0.
     */
    private Image lockImage;
    /**
     * Highlight frame for the bag category in states 10 and 11, the forge form buttons 3 and 4,
     * and the picker's target slot.
     */
    private Image frameImage;
    /**
     * Cursor for the three save slots in state 8.
     */
    private Image menuCursorImage;
    /**
     * Cursor for the highlighted quest line in state 4.
     */
    private Image questCursorImage;
    /**
     * Cursor for the quest list chosen in state 4.
     */
    private Image tabCursorImage;
    /**
     * Cursor for the five entries of states 7 and 21, drawn at the entry's point.
     */
    private Image optionCursorImage;
    /**
     * Head-up bars for HP, MP and experience; paint clips each to a width proportional to its
     * value, so only the filled part of the full image shows.
     */
    private Image hpBarImage;
    private Image mpBarImage;
    private Image expBarImage;
    /**
     * Strip of square skill icons for the shortcut slots, each one image-height wide;
     * DataTable.getSkillIcon gives the frame number.
     */
    private Image slotIconImage;
    /**
     * Frame art for the option boxes drawn by GameUtil.drawOptionMenu; the field is static but
     * assigned by the constructor.
     */
    static Image menuFrameImage;
    /**
     * Selection art for the option boxes, passed beside menuFrameImage.
     */
    private Image menuSelectImage;
    /**
     * Two arrows side by side; paint clips to half the width and draws either the left half or,
     * shifted left by half the width, the right half.
     */
    private Image arrowImage;
    /**
     * Strip of square item icons, one image-height wide each; the frame is field 0 of an item's
     * values, and frame 30 marks the set-bonus slot.
     */
    private Image itemIconImage;
    /**
     * Vertical strip of eleven status icon rows, each getHeight() / 11 tall.
     */
    private Image statusIconImage;
    /**
     * Sub-step of state 9: 0 on the tab, 1 moving over the goods, 2 the buy box where column 0
     * buys and column 1 cancels.
     */
    private byte menuShopState = 0;
    /**
     * Sub-step of state 14: 0 moving over the goods, 1 the buy box.
     */
    private byte eventShopState = 0;
    /**
     * Sub-step of state 11: 0 moving over the bag grid, 1 the sell box where row 0 sells and row 1
     * cancels.
     */
    private byte confirmState = 0;
    /**
     * Sub-step of state 12: 0 the tab, 1 the cell cursor held in column, 2 the option box on row,
     * 3 the shortcut slot picker on page, 4 the full description.
     */
    private byte skillTreeState = 0;
    /**
     * Sub-step of state 13: 0 the tab, 1 the cell cursor, 2 the option box, 3 the full
     * description.
     */
    private byte spiritTreeState = 0;
    /**
     * Sub-step of state 4: 0 the tab, 1 choosing main (0) or side (1) quests in selectedIndex, 2
     * moving over quest lines.
     */
    private byte scrollState = 0;
    /**
     * Sub-step of state 5: 0 the tab, 1 the form with five buttons in selectedIndex, 2 to 4 an
     * item picker for one of the three picks.
     */
    private byte craftState = 0;
    /**
     * Main cursor, reused by each screen with its own meaning: equipment slot, bag category,
     * option entry, save slot, form button or shop cell. The bounds in onCreate keep it inside the
     * range the current screen's arrays and layout points accept.
     */
    public byte selectedIndex = 0;
    /**
     * Second cursor: grid cell, tree cell id, quest line or buy-box choice depending on the
     * screen.
     */
    private byte column = 0;
    /**
     * First visible row of the item grid or quest list, or the choice in the small option boxes.
     */
    private byte row = 0;
    /**
     * First visible five-wide row in the bag and forge grids, and the shortcut slot 0 to 4 in
     * skillTreeState 3.
     */
    private byte page = 0;
    /**
     * State 0 draws the head-up display and answers the soft and pound keys only while this is 1;
     * reset sets it back to 1.
     */
    public static int menuFlag = 1;
    /**
     * Within this class only reset writes it, setting it back to 1.
     */
    public static int battleMode = 1;
    /**
     * Row of GameCanvas.taozhuangData whose length bounds the list in state 15; reset sets it to
     * 0.
     */
    public static int pauseValue = 0;
    /**
     * Focus flag for states 1 and 10: while false, left and right switch screens; while true, the
     * arrows move inside the screen. A soft right clears it before it can leave the screen, and
     * state 7's soft right also clears it.
     */
    private boolean confirmPending = false;
    /**
     * Set by the quit entry of state 7 and by any key on state 20. The next onHide calls reset and
     * then clears it, so the reset happens as the map is left.
     */
    public static boolean resetRequested = false;
    /**
     * True from a successful loadSlot until the next onShow, which clears it after applying the
     * loaded states.
     */
    private boolean loadedFromSave = false;
    /**
     * Multiplier for the auto-close delay of state 17, counted in paints of that screen.
     */
    private int layerCount = 2;
    /**
     * Paint count for state 17; each of its four close paths sets it back to 0, so every opening
     * starts counting from zero.
     */
    private int idleTicks = 0;
    /**
     * Half the screen width and height, set in the constructor. layout points are relative to the
     * screen centre, so adding these offsets turns a point into screen coordinates.
     */
    public static int offsetX;
    public static int offsetY;
    /**
     * This one field is shared by every scrolling text box in paint.
     * Set to -20 on every cursor move in the grid screens, even when the cursor is at an edge and
     * does not move.
     */
    private int scrollY = 0;
    /**
     * Map name read from open.op at construction; reset makes it Resources.lastMapName again so a
     * new game starts on it.
     */
    private String defaultMapId = null;
    /**
     * Numeric map name loaded by onShow; onHide uses it as the record id in "maprecord", and reset
     * sets it to null.
     */
    private String currentMapId = null;
    /**
     * Refining picks: [0] base item, [1] material, [2] charm; -1 means nothing picked. Must hold
     * three entries before state 5 reaches its form.
     * Holds the item ids in the three forge slots, with -1 for an empty slot.
     */
    private int[] craftSelection = null;
    /**
     * Hero figure drawn on states 1 and 2, created on the first onShow and kept at action 2.
     */
    private SpriteAnimation heroAnimation;
    /**
     * State 8 saves only while this is true; onShow sets it back to true on every map entry.
     */
    public static boolean saveAllowed = true;
    /**
     * Status animations shared through static fields; update advances all three only in state 0.
     */
    public static SpriteAnimation buffIcon;
    public static SpriteAnimation debuffIcon;
    public static SpriteAnimation statusIcon;
    /**
     * Icon shown on the head-up display while the hero holds effect 153, with the count drawn
     * beside it.
     */
    private SpriteAnimation sealAnimation;
    /**
     * Icon shown on the head-up display while the hero holds effect 154, with the count drawn
     * beside it.
     */
    private SpriteAnimation grassAnimation;
    /**
     * Id in the selected slot when confirm was pressed in state 2, or -1 for an empty slot; state
     * 3 compares it with the newly worn id before rechecking the set bonus.
     */
    private int wornPieceId = 0;
    /**
     * Map view that takes over input and drawing in state 18; onShow sets its action and selection
     * to the current map's mapHeight value.
     */
    private MapView battleView = new MapView();
    /**
     * Remaining cooldown overlay height per shortcut slot, counted down from 17 pixels;
     * startCooldownBar fills one entry and drawBar lowers it on each head-up paint. Slots past
     * index 5 have no entry.
     */
    private static short[] barHeights = new short[]{0, 0, 0, 0, 0, 0};
    /**
     * Head-up menu button images; paint picks one of the three on every frame from reward flag 2,
     * system value 0 and whether the hero is active.
     */
    private static Image menuButtonAlertImage = null;
    private static Image menuButtonImage = null;
    private static Image menuButtonActiveImage = null;
    /**
     * Step counter for the blinking minimap marker of sprite type 100, shared by all such markers
     * on screen.
     */
    private int blinkCounter;
    /**
     * Hero position onShow uses after a load, in place of the map's spawn point.
     */
    public static int loadedX = 0;
    public static int loadedY = 0;

	/**
	 * Loads the shared animations and images, reads the starting map name and sets the id tables,
	 * shop goods, forge picks and offsets to their starting values.
	 */
	public Game()
	{
		// 加载缓冲动画
		Game.buffIcon = SpriteAnimation.create("buffer3.ani", (byte)0);
		// Each animation starts at action 0, frame 0; the three static status icons are replaced
		// on every construction, for all instances.
		Game.buffIcon.setAction(0, 0);

		Game.debuffIcon = SpriteAnimation.create("buffer2.ani", (byte)0);
		Game.debuffIcon.setAction(0, 0);

		Game.statusIcon = SpriteAnimation.create("buffer1.ani", (byte)0);
		Game.statusIcon.setAction(0, 0);

		// 加载符印动画
		this.sealAnimation = SpriteAnimation.create("fuyin.ani", (byte)1);
		this.sealAnimation.setAction(0, 0);

		// 加载晶灵草动画
		this.grassAnimation = SpriteAnimation.create("jinglingcao.ani", (byte)1);
		this.grassAnimation.setAction(0, 0);

		// Creates the Resources object that paint, update, onShow and onHide reach through
		// Resources.instance; it has to exist before any of them runs.
		Resources.instance = new Resources();

		// 读取地图配置文件
		final DataInputStream dataInputStream =
				new DataInputStream(getClass().getResourceAsStream("/engine/mapGameData/open.op"));

		// A missing or unreadable open.op prints the error and leaves defaultMapId null; the close
		// call is skipped in that case.
		try
		{
			// The same name becomes the default for reset and the map the first onShow loads.
			this.defaultMapId = Resources.lastMapName = dataInputStream.readUTF();
			dataInputStream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Reads the purchase reward flags before states 0 and 21 check them.
		PurchaseMenu.loadRewardFlags();

		// 加载动画资源
		Game.menuAnimation = SpriteAnimation.create("caidan.ani", (byte)1);
		// Action 11 is the art of state 0, the same action every return to state 0 sets.
		Game.coverAnimation = SpriteAnimation.create("fengmian.ani", (byte)1);
		Game.coverAnimation.setAction(3, 0);
		Game.menuAnimation.setAction(11, 0);

		// The first failing load prints its error and skips every load after it in this block,
		// leaving those images null.
		try
		{
			// 加载数字图片资源
			if (Resources.pictureCache.get("number_yellow.png") == null)
			{
				// The four shared strips go through Resources.pictureCache, so a later
				// construction reuses the same Image objects instead of loading them again.
				this.digitImage = Image.createImage("/engine/systemimg/number_yellow.png");
				Resources.pictureCache.put("number_yellow.png", this.digitImage);
			}
			else
			{
				this.digitImage = (Image)Resources.pictureCache.get("number_yellow.png");
			}
			if (Resources.pictureCache.get("number_red.png") == null)
			{
				this.digitRaisedImage = Image.createImage("/engine/systemimg/number_red.png");
				Resources.pictureCache.put("number_red.png", this.digitRaisedImage);
			}
			else
			{
				this.digitRaisedImage = (Image)Resources.pictureCache.get("number_red.png");
			}
			if (Resources.pictureCache.get("number_blue.png") == null)
			{
				this.digitLoweredImage = Image.createImage("/engine/systemimg/number_blue.png");
				Resources.pictureCache.put("number_blue.png", this.digitLoweredImage);
			}
			else
			{
				this.digitLoweredImage = (Image)Resources.pictureCache.get("number_blue.png");
			}
			if (Resources.pictureCache.get("item_icon.png") == null)
			{
				this.itemIconImage = Image.createImage("/engine/systemimg/item_icon.png");
				Resources.pictureCache.put("item_icon.png", this.itemIconImage);
			}
			else
			{
				this.itemIconImage = (Image)Resources.pictureCache.get("item_icon.png");
			}

			// 加载各种UI图片
			this.smallDigitImage = Image.createImage("/engine/systemimg/ui/09.png");
			// The remaining images bypass the cache and are loaded fresh on each construction.
			this.tabImage = Image.createImage("/engine/systemimg/ui/01.png");
			this.cursorImage = Image.createImage("/engine/systemimg/ui/02.png");
			this.frameImage = Image.createImage("/engine/systemimg/ui/15.png");
			Image.createImage("/engine/systemimg/ui/18.png");
			this.menuCursorImage = Image.createImage("/engine/systemimg/ui/20.png");
			this.tabCursorImage = Image.createImage("/engine/systemimg/ui/05.png");
			this.questCursorImage = Image.createImage("/engine/systemimg/ui/14.png");
			this.optionCursorImage = Image.createImage("/engine/systemimg/ui/19.png");
			this.hpBarImage = Image.createImage("/engine/systemimg/ui/06.png");
			this.mpBarImage = Image.createImage("/engine/systemimg/ui/07.png");
			this.expBarImage = Image.createImage("/engine/systemimg/ui/08.png");
			this.slotIconImage = Image.createImage("/engine/systemimg/ui/16.png");
			this.menuFrameImage = Image.createImage("/engine/systemimg/bianjiao.png");
			this.menuSelectImage = Image.createImage("/engine/systemimg/wenzi.png");
			this.lockImage = Image.createImage("/engine/systemimg/ui/17.png");
			Image.createImage("/engine/systemimg/ui/11.png");
			Image.createImage("/engine/systemimg/ui/12.png");
			this.arrowImage = Image.createImage("/engine/systemimg/ui/jiantou.png");
			this.statusIconImage = Image.createImage("/engine/systemimg/fashuxiaoguotubiao.png");
			// The button images are static, so a later construction replaces them for all
			// instances.
			menuButtonAlertImage = Image.createImage("/engine/systemimg/zuoji.png");
			menuButtonImage = Image.createImage("/engine/systemimg/zuoji2.png");
			menuButtonActiveImage = Image.createImage("/engine/systemimg/zuoji3.png");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// 两组ID数组全部置为-1
		for (int i = 0; i < Game.menuShopGoods.length; i++)
		{
			// Both shops start with every cell empty; reset repeats this and also gives
			// menuShopGoods a new array.
			Game.menuShopGoods[i] = -1;
		}

		for (int i = 0; i < Game.eventShopGoods.length; i++)
		{
			Game.eventShopGoods[i] = -1;
		}

		// 初始化默认顺序表（1起编号）
		if (this.skillTreeIds == null)
		{
			// Eleven cells numbered 1 to 11; saveSlot and loadSlot write and read exactly this
			// many shorts, so the length is part of the save layout.
			this.skillTreeIds = new short[11];
			for (int i = 0; i < this.skillTreeIds.length; i++)
			{
				this.skillTreeIds[i] = (short)(i + 1);
			}
		}

		if (this.spiritTreeIds == null)
		{
			// As with skillTreeIds, this always runs here and yields {1, 2, ..., 7}.
			this.spiritTreeIds = new short[7];
			for (int i = 0; i < this.spiritTreeIds.length; i++)
			{
				this.spiritTreeIds[i] = (short)(i + 1);
			}
		}

		// 三项全部置为-1
		if (this.craftSelection == null)
		{
			// Three picks in the order base item, material, charm, as state 5 reads them; each
			// starts at -1.
			this.craftSelection = new int[3];
			for (int i = 0; i < this.craftSelection.length; i++)
			{
				this.craftSelection[i] = -1;
			}
		}

		// Integer division rounds down for odd sizes, e.g. a width of 175 gives offsetX 87.
		// GameUtil.screenWidth and screenHeight must be set before construction.
		Game.offsetX = GameUtil.screenWidth / 2;
		Game.offsetY = GameUtil.screenHeight / 2;

	}

    /**
     * Handles one input step for the current screen. Each branch tests a key through
     * InputState.isKeyPressed or a touch area through consumePointerInRect, then changes cursor
     * fields or the state, and most branches return at once so one press does one thing. Branches
     * that change the state also set menuAnimation's action, because paint reads its layout points
     * for the new screen.
     */
    public final void onCreate() {
        switch (getState()) {
            case 0: {
                // Soft right opens state 1 and soft left opens state 7 with the cursor preset to
                // entry 4. Both work only while menuFlag is 1.
                if ((InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[2])) && menuFlag == 1) {
                    // The soft right opens the equipment summary, state 1, with animation action
                    // 0.
                    setState((byte) 1);
                    menuAnimation.setAction(0, 0);
                    return;
                }
                if ((InputState.isKeyPressed(InputState.KEY_SOFT_LEFT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[0])) && menuFlag == 1) {
                    // selectedIndex 4 puts the cursor on the last of the five options, the entry
                    // that opens the purchase list.
                    setState((byte) 7);
                    selectedIndex = 4;
                    menuAnimation.setAction(6, 0);
                    return;
                }
                // The pound key or touch area 1 opens state 18, where battleView takes all input,
                // unless the star key is also reported as pressed.
                if (!InputState.isKeyPressed(InputState.KEY_STAR) && (InputState.isKeyPressed(InputState.KEY_POUND) || InputState.consumePointerInRect(ButtonLayout.buttonRects[1])) && menuFlag == 1) {
                    setState((byte) 18);
                    return;
                }
                break;
            }
            // Equipment summary. Without slot focus, left opens the shop (9) and right the bag
            // (10); with focus, the arrows move over slots 0 to 3 and confirm on slots 0 to 2
            // opens the item list of state 2.
            case 1: {
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                    // The first soft right only leaves slot focus and puts the cursor back on slot
                    // 0; a second one returns to state 0.
                    if (confirmPending) {
                        selectedIndex = 0;
                        column = 0;
                        confirmPending = false;
                        return;
                    }
                    menuAnimation.setAction(11, 0);
                    setState((byte) 0);
                } else if ((InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) && selectedIndex != 3) {
                    // the first confirm only activates the slot cursor
                    if (!confirmPending) {
                        // Nothing else happens on this press; the next confirm acts on the focused
                        // slot.
                        confirmPending = true;
                        return;
                    }
                    // The list for slot n is itemList filtered to item type n, so slots 0, 1 and 2
                    // list types 0, 1 and 2.
                    setState((byte) 2);
                    menuAnimation.setAction(1, 0);
                    filterByType(selectedIndex);
                } else if ((InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) && selectedIndex == 3
                        && currentSprite.slots[3] != -1) {
                    // Slot 3 holds the set bonus rather than an item, so confirm there opens the
                    // set details of state 16, and only while a set is active.
                    setState((byte) 16);
                    menuAnimation.setAction(16, 0);
                }

                if (!confirmPending) {
                    // Left and right switch screens only while no slot is focused; with focus the
                    // same keys move between slots below.
                    if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.consumePointerInRect(ButtonLayout.buttonRects[9])) {
                        // Resetting menuShopState makes the shop open at its tab level.
                        menuShopState = 0;
                        setState((byte) 9);
                        menuAnimation.setAction(8, 0);
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.consumePointerInRect(ButtonLayout.buttonRects[10])) {
                        // confirmState is reset so the sell box of state 11 starts closed, and the
                        // bag opens listing category 0.
                        confirmState = 0;
                        setState((byte) 10);
                        filterByType(0);
                        menuAnimation.setAction(9, 0);
                        return;
                    }
                    break;
                }

                // slots are laid out 2 x 2
                switch (selectedIndex) {
                    // Slot 0 is top left: right goes to 1, down to 2.
                    case 0: {
                        if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.consumePointerInRect(ButtonLayout.buttonRects[10])) {
                            selectedIndex = 1;
                        } else if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.consumePointerInRect(ButtonLayout.buttonRects[8])) {
                            selectedIndex = 2;
                        }
                        break;
                    }
                    // Slot 1 is top right: left goes to 0, down to 3.
                    case 1: {
                        if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.consumePointerInRect(ButtonLayout.buttonRects[9])) {
                            selectedIndex = 0;
                        } else if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.consumePointerInRect(ButtonLayout.buttonRects[8])) {
                            selectedIndex = 3;
                        }
                        break;
                    }
                    // Slot 2 is bottom left: up goes to 0, right to 3.
                    case 2: {
                        if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.consumePointerInRect(ButtonLayout.buttonRects[7])) {
                            selectedIndex = 0;
                        } else if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.consumePointerInRect(ButtonLayout.buttonRects[10])) {
                            selectedIndex = 3;
                        }
                        break;
                    }
                    // Slot 3 is bottom right: up goes to 1, left to 2.
                    case 3: {
                        if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.consumePointerInRect(ButtonLayout.buttonRects[7])) {
                            selectedIndex = 1;
                        } else if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.consumePointerInRect(ButtonLayout.buttonRects[9])) {
                            selectedIndex = 2;
                        }
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            // Item list for slot selectedIndex: a seven-wide grid with two visible rows. column 0
            // to 13 is the cell on screen and row the first visible row of itemList, so the item
            // is column + row * 7.
            case 2: {
                // Back to the summary with the grid cursor reset; selectedIndex keeps the slot.
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                    menuAnimation.setAction(0, 0);
                    setState((byte) 1);
                    column = 0;
                    row = 0;
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                    // Taken before anything changes, so state 3 can tell whether the piece in the
                    // slot really changed.
                    wornPieceId = currentSprite.slots[selectedIndex];
                    // Example: column 9 with row 2 is entry 9 + 14 = 23, which needs at least 24
                    // entries in itemList to open the preview of state 3.
                    if (column + row * 7 < itemList.size()) {
                        menuAnimation.setAction(2, 0);
                        setState((byte) 3);
                        return;
                    }
                    // no item picked: take off what the slot holds
                    if (currentSprite.slots[selectedIndex] != -1) {
                        // Hands the worn id back through setEffect with +1, the same call the shop
                        // uses to add a bought item, before the list is rebuilt so that it
                        // includes the piece.
                        currentSprite.setEffect(currentSprite.slots[selectedIndex], 1, true);
                        filterByType(selectedIndex);
                        // equipItem with the negated id undoes the piece; state 3 passes the
                        // positive id when wearing one.
                        currentSprite.equipItem(-currentSprite.slots[selectedIndex]);
                        currentSprite.slots[selectedIndex] = -1;
                        // Removing any piece breaks a full set, so the ten values of taozhuangData
                        // row slots[3] are applied negated to props 0 to 9 and slot 3 is cleared.
                        if (currentSprite.slots[3] != -1) {
                            currentSprite.setProp(false, true, 0, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][0]));
                            currentSprite.setProp(false, true, 1, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][1]));
                            currentSprite.setProp(false, true, 2, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][2]));
                            currentSprite.setProp(false, true, 3, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][3]));
                            currentSprite.setProp(false, true, 4, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][4]));
                            currentSprite.setProp(false, true, 5, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][5]));
                            currentSprite.setProp(false, true, 6, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][6]));
                            currentSprite.setProp(false, true, 7, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][7]));
                            currentSprite.setProp(false, true, 8, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][8]));
                            currentSprite.setProp(false, true, 9, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][9]));
                            currentSprite.slots[3] = -1;
                            return;
                        }
                    }
                    break;
                }
                if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.consumePointerInRect(ButtonLayout.buttonRects[7])) {
                    // Up moves from the lower visible row to the upper one, and only scrolls back
                    // once on the upper row. Example: column 10 becomes 3; column 3 with row 2
                    // keeps column 3 and sets row 1.
                    if (column > 6) {
                        column -= 7;
                    } else if (row > 0) {
                        row--;
                    }
                    scrollY = -20;
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.consumePointerInRect(ButtonLayout.buttonRects[8])) {
                    // Down moves to the lower visible row and then scrolls; row stops at 10, so
                    // entries up to 83 of itemList can be reached.
                    if (column < 7) {
                        column += 7;
                    } else if (row < 10) {
                        row++;
                    }
                    scrollY = -20;
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.consumePointerInRect(ButtonLayout.buttonRects[9])) {
                    // Left and right stop at 0 and 13 without scrolling; right from 6 reaches 7,
                    // the first cell of the lower row.
                    if (column > 0) {
                        column--;
                    }
                    scrollY = -20;
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.consumePointerInRect(ButtonLayout.buttonRects[10])) {
                    if (column < 13) {
                        column++;
                    }
                    scrollY = -20;
                    return;
                }
                break;
            }
            // Preview of the item at column + row * 7 for slot selectedIndex; confirm wears it and
            // soft right returns to the list.
            case 3: {
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                    menuAnimation.setAction(1, 0);
                    setState((byte) 2);
                    return;
                }

                if (!InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) && !InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) && !InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                    break;
                }

                // money holds prop 12, the value the head-up display uses as the level to index
                // expTable, and cost holds field 17, the value the shop shows as the required
                // level.
                int money = currentSprite.getProp(12, false);
                int cost = DataTable.getItemValues(((Integer) itemList.elementAt(column + row * 7)).intValue(), 1)[17];
                if (money < cost) {
                    // Event -26 is inserted at index 0 of activeEvents, so it runs before any
                    // event already queued; the other menu messages use the same pattern.
                    EventEngine.activeEvents.insertElementAt(Event.getEventById(-26), 0);
                    return;
                }

                // The piece being replaced returns to the bag before the new one is worn.
                if (currentSprite.slots[selectedIndex] != -1) {
                    currentSprite.setEffect(currentSprite.slots[selectedIndex], 1, true);
                }
                currentSprite.equipItem(((Integer) itemList.elementAt(column + row * 7)).intValue());

                // newItemId stays 0 for an empty list; wornPieceId is compared against it below.
                int newItemId = 0;
                if (itemList.size() > 0) {
                    newItemId = ((Integer) itemList.elementAt(column + row * 7)).intValue();
                }

                // The newly worn item leaves the bag through setEffect with -1.
                currentSprite.setEffect(((Integer) itemList.elementAt(column + row * 7)).intValue(), -1, true);
                // Rebuilt after both bag changes so the list matches the bag; column is reset
                // below while row is kept.
                filterByType(selectedIndex);
                setState((byte) 1);
                menuAnimation.setAction(0, 0);
                column = 0;

                // Distinct defaults -1, -2 and -3 keep an empty slot from matching any other, so
                // the set test passes only with all three slots filled by items sharing one field
                // 19.
                short taozhuangId1 = -1;
                short taozhuangId2 = -2;
                short taozhuangId3 = -3;

                // Field 19 of an item's values is its set number, which is also the row of
                // taozhuangData holding the bonus.
                if (currentSprite.slots[0] != -1) {
                    taozhuangId1 = DataTable.getItemValues(currentSprite.slots[0], 1)[19];
                }
                if (currentSprite.slots[1] != -1) {
                    taozhuangId2 = DataTable.getItemValues(currentSprite.slots[1], 1)[19];
                }
                if (currentSprite.slots[2] != -1) {
                    taozhuangId3 = DataTable.getItemValues(currentSprite.slots[2], 1)[19];
                }

                // Only a change of piece rechecks the set; wearing the same id again leaves slot 3
                // and the bonus as they were.
                if (wornPieceId != newItemId) {
                    // set bonus applies when all three pieces belong to one set
                    if ((taozhuangId1 == taozhuangId2) && (taozhuangId2 == taozhuangId3) && (taozhuangId1 == taozhuangId3)) {
                        // Slot 3 keeps the set number so that taking a piece off later subtracts
                        // the same row. Example: three pieces whose field 19 is 2 apply row 2 of
                        // taozhuangData and store 2 in slot 3.
                        currentSprite.slots[3] = DataTable.getItemValues(currentSprite.slots[0], 1)[19];
                        currentSprite.setProp(false, true, 0, Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][0]));
                        currentSprite.setProp(false, true, 1, Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][1]));
                        currentSprite.setProp(false, true, 2, Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][2]));
                        currentSprite.setProp(false, true, 3, Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][3]));
                        currentSprite.setProp(false, true, 4, Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][4]));
                        currentSprite.setProp(false, true, 5, Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][5]));
                        currentSprite.setProp(false, true, 6, Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][6]));
                        currentSprite.setProp(false, true, 7, Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][7]));
                        currentSprite.setProp(false, true, 8, Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][8]));
                        currentSprite.setProp(false, true, 9, Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][9]));
                        return;
                    }
                    // The three pieces no longer match, so an active bonus is subtracted and slot
                    // 3 cleared.
                    if (currentSprite.slots[3] != -1) {
                        currentSprite.setProp(false, true, 0, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][0]));
                        currentSprite.setProp(false, true, 1, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][1]));
                        currentSprite.setProp(false, true, 2, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][2]));
                        currentSprite.setProp(false, true, 3, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][3]));
                        currentSprite.setProp(false, true, 4, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][4]));
                        currentSprite.setProp(false, true, 5, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][5]));
                        currentSprite.setProp(false, true, 6, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][6]));
                        currentSprite.setProp(false, true, 7, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][7]));
                        currentSprite.setProp(false, true, 8, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][8]));
                        currentSprite.setProp(false, true, 9, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][9]));
                        currentSprite.slots[3] = -1;
                    }
                }
                return;
            }
            case 4: {
                // At the tab level left goes to the forge (5), right to the shop (9), and confirm
                // enters the choice between the two lists.
                if (scrollState == 0) {
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                        menuAnimation.setAction(11, 0);
                        setState((byte) 0);
                    } else if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                        scrollState = 1;
                        return;
                    } else if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.consumePointerInRect(ButtonLayout.buttonRects[9])) {
                        setState((byte) 5);
                        menuAnimation.setAction(4, 0);
                    } else if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.consumePointerInRect(ButtonLayout.buttonRects[10])) {
                        setState((byte) 9);
                        menuAnimation.setAction(8, 0);
                    }
                }

                if (scrollState == 1) {
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                        // Leaving resets every cursor, so the log reopens on the main list at the
                        // top.
                        scrollState = 0;
                        selectedIndex = 0;
                        column = 0;
                        row = 0;
                        page = 0;
                    } else if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                        scrollState = 2;
                        return;
                    } else if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.consumePointerInRect(ButtonLayout.buttonRects[7])) {
                        // Up and down wrap between the two lists, 0 and 1.
                        if (--selectedIndex < 0) {
                            selectedIndex = 1;
                        }
                    } else if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.consumePointerInRect(ButtonLayout.buttonRects[8])) {
                        if (++selectedIndex > 1) {
                            selectedIndex = 0;
                        }
                    }
                }

                if (scrollState == 2) {
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                        // Back to the list choice with the highlight and scroll reset.
                        scrollState = 1;
                        column = 0;
                        row = 0;
                        return;
                    }
                    // Confirm on a quest line has no effect; the description of the highlighted
                    // quest is drawn by paint.
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                        break;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.consumePointerInRect(ButtonLayout.buttonRects[7])) {
                        if (--column < 0) {
                            column = 0;
                            if (row > 0) {
                                row--;
                            }
                        }
                        scrollY = -20;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.consumePointerInRect(ButtonLayout.buttonRects[8])) {
                        if (++column > 4) {
                            column = 4;
                            if (row + column < Task.count(selectedIndex) - 1) {
                                row++;
                            }
                        }
                        scrollY = -20;
                        return;
                    }
                    break;
                }
                break;
            }
            // Forge. The arrows treat the form buttons as 0 on top, 1 and 2 in the middle, 3 and 4
            // at the bottom; 0 to 2 open a picker, 3 forges and 4 leaves the form.
            case 5: {
                if (craftState == 0) {
                    // At the tab level left opens the spirit tree (13), right the quest log (4),
                    // and confirm opens the form.
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                        menuAnimation.setAction(11, 0);
                        setState((byte) 0);
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                        craftState = 1;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.consumePointerInRect(ButtonLayout.buttonRects[9])) {
                        setState((byte) 13);
                        menuAnimation.setAction(12, 0);
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.consumePointerInRect(ButtonLayout.buttonRects[10])) {
                        setState((byte) 4);
                        menuAnimation.setAction(3, 0);
                        return;
                    }
                    break;
                }
                if (craftState == 1) {
                    // Leaving the form clears all three picks, so nothing carries over to the next
                    // visit.
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                        craftState = 0;
                        craftSelection[0] = -1;
                        craftSelection[1] = -1;
                        craftSelection[2] = -1;
                        selectedIndex = 0;
                        column = 0;
                        row = 0;
                        page = 0;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                        // Each picker filters itemList first: buttons 0 and 2 to type 3, button 1
                        // to type 0. The picker later stores the choice by the same selectedIndex:
                        // 0 into the charm, 1 into the base, 2 into the material.
                        switch (selectedIndex) {
                            case 0: {
                                menuAnimation.setAction(9, 0);
                                craftState = 2;
                                filterByType(3);
                                return;
                            }
                            case 1: {
                                menuAnimation.setAction(9, 0);
                                craftState = 3;
                                filterByType(0);
                                return;
                            }
                            case 2: {
                                menuAnimation.setAction(9, 0);
                                craftState = 4;
                                filterByType(3);
                                return;
                            }
                            case 3: {
                                // The checks run in order: base picked (else event -19), material
                                // matching (else -20), prop 11 at least 300 (else -21), base not
                                // refused by its fields 13 and 14 (else -13); only then is the
                                // chance rolled.
                                if (craftSelection[0] == -1) {
                                    EventEngine.activeEvents.insertElementAt(Event.getEventById(-19), 0);
                                    return;
                                }
                                // the material must match the item's refine material (ids 180..183)
                                if (craftSelection[1] == DataTable.getItemValues(craftSelection[0], 1)[16] + 180 && craftSelection[1] != -1) {
                                    // Prop 11 is the amount the shops take prices from, and 300
                                    // matches the figure the form draws beside it.
                                    if (currentSprite.getProp(11, false) < 300) {
                                        EventEngine.activeEvents.insertElementAt(Event.getEventById(-21), 0);
                                        return;
                                    }
                                    // Field 13 equal to field 14 refuses the base with event -13,
                                    // the same event the skill tree sends when its two level
                                    // fields match.
                                    if (DataTable.getItemValues(craftSelection[0], 1)[13] == DataTable.getItemValues(craftSelection[0], 1)[14]) {
                                        EventEngine.activeEvents.insertElementAt(Event.getEventById(-13), 0);
                                        return;
                                    }
                                    // Field 18 is the success chance out of 1000 and field 15 the
                                    // id the forged item becomes.
                                    short percentage = DataTable.getItemValues(craftSelection[0], 1)[18];
                                    short newItemId = DataTable.getItemValues(craftSelection[0], 1)[15];
                                    // an extra charm guarantees success
                                    if (craftSelection[2] != -1) {
                                        percentage = 1000;
                                    }
                                    // Success needs a roll below the chance. Example: chance 600
                                    // succeeds on rolls 0 to 599; with a charm the chance is 1000,
                                    // above every roll from 0 to 999.
                                    if (GameUtil.randomBetween(0, 999) < percentage) {
                                        // On success the new id is added and the material and
                                        // charm are used up; on failure they stay in the bag and
                                        // only the base is lost.
                                        currentSprite.setEffect(newItemId, 1, true);
                                        currentSprite.setEffect(craftSelection[1], -1, true);
                                        if (craftSelection[2] != -1) {
                                            currentSprite.setEffect(craftSelection[2], -1, true);
                                        }
                                        EventEngine.activeEvents.insertElementAt(Event.getEventById(-9), 0);
                                    } else {
                                        EventEngine.activeEvents.insertElementAt(Event.getEventById(-10), 0);
                                    }
                                    // The base leaves the bag either way, and the picks are
                                    // cleared so the form starts empty.
                                    currentSprite.setEffect(craftSelection[0], -1, true);
                                    craftSelection[0] = -1;
                                    craftSelection[1] = -1;
                                    craftSelection[2] = -1;
                                    return;
                                }
                                EventEngine.activeEvents.insertElementAt(Event.getEventById(-20), 0);
                                return;
                            }
                            case 4: {
                                // Same reset as the soft right; the return after the switch ends
                                // the step.
                                craftState = 0;
                                selectedIndex = 0;
                                column = 0;
                                row = 0;
                                page = 0;
                                craftSelection[0] = -1;
                                craftSelection[1] = -1;
                                craftSelection[2] = -1;
                                break;
                            }
                            default:
                                break;
                        }
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.consumePointerInRect(ButtonLayout.buttonRects[7])) {
                        // Up: 1 and 2 go to 0, 3 to 1, 4 to 2; button 0 has nothing above it.
                        if (selectedIndex == 1 || selectedIndex == 2) {
                            selectedIndex = 0;
                            return;
                        }
                        if (selectedIndex == 3) {
                            selectedIndex = 1;
                            return;
                        }
                        if (selectedIndex == 4) {
                            selectedIndex = 2;
                            return;
                        }
                        break;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.consumePointerInRect(ButtonLayout.buttonRects[8])) {
                        // Down: 0 goes to 1, 1 to 3, 2 to 4; buttons 3 and 4 form the bottom row.
                        if (selectedIndex == 0) {
                            selectedIndex = 1;
                            return;
                        }
                        if (selectedIndex == 1) {
                            selectedIndex = 3;
                            return;
                        }
                        if (selectedIndex == 2) {
                            selectedIndex = 4;
                            return;
                        }
                        break;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.consumePointerInRect(ButtonLayout.buttonRects[9])) {
                        // Left and right only move within the middle row (1, 2) and the bottom row
                        // (3, 4).
                        if (selectedIndex == 2) {
                            selectedIndex = 1;
                            return;
                        }
                        if (selectedIndex == 4) {
                            selectedIndex = 3;
                            return;
                        }
                        break;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.consumePointerInRect(ButtonLayout.buttonRects[10])) {
                        if (selectedIndex == 1) {
                            selectedIndex = 2;
                            return;
                        }
                        if (selectedIndex == 3) {
                            selectedIndex = 4;
                            return;
                        }
                        break;
                    }
                    break;
                }
                // Only the picker sub-steps 2 to 4 go on from here.
                if (craftState != 2 && craftState != 3 && craftState != 4) {
                    break;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                    // Back to the form without changing the pick; page is kept, so reopening a
                    // picker can start scrolled.
                    menuAnimation.setAction(4, 0);
                    craftState = 1;
                    column = 0;
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                    // The picker is five wide with four visible rows: column 0 to 19 is the cell
                    // on screen and page the first row shown, so the item is column + page * 5. An
                    // empty cell ignores confirm.
                    if (itemList.size() > column + page * 5) {
                        switch (selectedIndex) {
                            case 0: {
                                // The charm slot takes only an item whose id is 0; any other id is
                                // refused with event -22 and the pick cleared.
                                craftSelection[2] = ((Integer) itemList.elementAt(column + page * 5)).intValue();
                                if (craftSelection[2] != 0) {
                                    EventEngine.activeEvents.insertElementAt(Event.getEventById(-22), 0);
                                    craftSelection[2] = -1;
                                    return;
                                }
                                break;
                            }
                            case 1: {
                                // The base takes any item from the type-0 list.
                                craftSelection[0] = ((Integer) itemList.elementAt(column + page * 5)).intValue();
                                break;
                            }
                            case 2: {
                                craftSelection[1] = ((Integer) itemList.elementAt(column + page * 5)).intValue();
                                // Material must be one of ids 180 to 183, the range the forge
                                // check reaches by adding 180 to the base's field 16.
                                if (craftSelection[1] != 180 && craftSelection[1] != 181 && craftSelection[1] != 182 && craftSelection[1] != 183) {
                                    EventEngine.activeEvents.insertElementAt(Event.getEventById(-22), 0);
                                    craftSelection[1] = -1;
                                    return;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        // A kept pick returns to the form with action 4.
                        menuAnimation.setAction(4, 0);
                        craftState = 1;
                        return;
                    }
                    break;
                }
                if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.consumePointerInRect(ButtonLayout.buttonRects[7])) {
                    // Up leaves the top visible row by scrolling page back one row, stopping at
                    // page 0.
                    if (column > 4) {
                        column -= 5;
                    } else if (page > 0) {
                        page--;
                    }
                    scrollY = -20;
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.consumePointerInRect(ButtonLayout.buttonRects[8])) {
                    // Down moves a row at a time until column is on the fourth row (15 to 19),
                    // then scrolls, up to page 7. Example: column 17 at page 2 is item 27.
                    if (column < 15) {
                        column += 5;
                    } else if (page < 7) {
                        page++;
                    }
                    scrollY = -20;
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.consumePointerInRect(ButtonLayout.buttonRects[9])) {
                    // Left and right stop at 0 and 19; right from the end of a row reaches the
                    // start of the next one.
                    if (column > 0) {
                        column--;
                    }
                    scrollY = -20;
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.consumePointerInRect(ButtonLayout.buttonRects[10])) {
                    if (column < 19) {
                        column++;
                    }
                    scrollY = -20;
                    return;
                }
                break;
            }
            case 6: {
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                    // Soft left, while sound is off (muted flag set), clears the flag and replays
                    // the stored track. Soft right sets the flag and frees the player. Both return to
                    // state 7 even when the media call throws, since the exception is only
                    // printed.
                    if (Scene.canvas.audioPlayer.isMuted()) {
                        try {
                            Scene.canvas.audioPlayer.setMuted(false);
                            Scene.canvas.audioPlayer.play(Scene.canvas.audioPlayer.currentTrack, Scene.canvas.audioPlayer.loopCount);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    setState((byte) 7);
                    menuAnimation.setAction(6, 0);
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                    // The muted flag is set before the player is released.
                    Scene.canvas.audioPlayer.setMuted(true);
                    try {
                        Scene.canvas.audioPlayer.release();
                    } catch (MediaException ex) {
                        ex.printStackTrace();
                    }
                    setState((byte) 7);
                    menuAnimation.setAction(6, 0);
                    return;
                }
                break;
            }
            // Options screen with five entries 0 to 4; up and down wrap at both ends.
            case 7: {
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                    // Soft right only clears a pending focus; otherwise it resets every cursor and
                    // returns to state 0.
                    if (confirmPending) {
                        confirmPending = false;
                        return;
                    }
                    selectedIndex = 0;
                    column = 0;
                    row = 0;
                    page = 0;
                    menuAnimation.setAction(11, 0);
                    setState((byte) 0);
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_NUM5 | InputState.KEY_FIRE) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                    // Entries: 0 save (state 8), 1 sound (6), 2 help (19), 3 quit, 4 purchases
                    // (21).
                    switch (selectedIndex) {
                        case 0: {
                            setState((byte) 8);
                            menuAnimation.setAction(7, 0);
                            return;
                        }
                        case 1: {
                            setState((byte) 6);
                            menuAnimation.setAction(5, 0);
                            return;
                        }
                        case 2: {
                            setState((byte) 19);
                            // A new help screen each time; update drops it once it reports
                            // dismissed.
                            helpScreen = new HelpScreen(true);
                            coverAnimation.setAction(3, 0);
                            return;
                        }
                        case 3: {
                            // Entry 3 shows tip 1, clears common events and raises resetRequested without
                            // changing the state here.
                            GameCanvas.showTip(1);
                            EventEngine.INSTANCE.clearCommonEvents();
                            EventEngine.showNumber = false;
                            resetRequested = true;
                            return;
                        }
                        case 4: {
                            // The purchase list needs system value 0 of at least 4 and
                            // PurchaseMenu enabled, else event -29; on entry
                            // PurchaseMenu.mainState receives 21.
                            if (EventEngine.systemIntValues[0] >= 4 && PurchaseMenu.enabled) {
                                setState((byte) 21);
                                PurchaseMenu.mainState = getState();
                                selectedIndex = 0;
                                menuAnimation.setAction(19, 0);
                                return;
                            }
                            EventEngine.activeEvents.insertElementAt(Event.getEventById(-29), 0);
                            break;
                        }
                        default:
                            break;
                    }
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.consumePointerInRect(ButtonLayout.buttonRects[7])) {
                    if (selectedIndex > 0) {
                        selectedIndex--;
                        return;
                    }
                    selectedIndex = 4;
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.consumePointerInRect(ButtonLayout.buttonRects[8])) {
                    if (selectedIndex < 4) {
                        selectedIndex++;
                        return;
                    }
                    selectedIndex = 0;
                    return;
                }
                break;
            }
            // Save screen with slots 0 to 2; up and down wrap.
            case 8: {
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                    selectedIndex = 0;
                    setState((byte) 7);
                    menuAnimation.setAction(6, 0);
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_NUM5 | InputState.KEY_FIRE) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                    if (saveAllowed) {
                        // saveSlot receives slot 0, 1 or 2. With saveAllowed false nothing is
                        // saved and event -24 is queued.
                        saveSlot(selectedIndex);
                        // Event -25 is queued after saveSlot returns, since saveSlot only prints
                        // its failures and returns true.
                        EventEngine.activeEvents.insertElementAt(Event.getEventById(-25), 0);
                        return;
                    }
                    EventEngine.activeEvents.insertElementAt(Event.getEventById(-24), 0);
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.consumePointerInRect(ButtonLayout.buttonRects[7])) {
                    // Up wraps from 0 to 2.
                    if (--selectedIndex < 0) {
                        selectedIndex = 2;
                        return;
                    }
                    break;
                }
                // The increment sits after the &&, so it runs only when down was pressed; it wraps
                // from 2 to 0.
                if ((InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.consumePointerInRect(ButtonLayout.buttonRects[8])) && ++selectedIndex > 2) {
                    selectedIndex = 0;
                    return;
                }
                break;
            }
            // Shop. At the tab level left goes to the quest log (4), right to the summary (1), and
            // confirm enters the grid.
            case 9: {
                if (menuShopState == 0) {
                    if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.consumePointerInRect(ButtonLayout.buttonRects[9])) {
                        setState((byte) 4);
                        menuAnimation.setAction(3, 0);
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.consumePointerInRect(ButtonLayout.buttonRects[10])) {
                        setState((byte) 1);
                        menuAnimation.setAction(0, 0);
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                        menuAnimation.setAction(11, 0);
                        setState((byte) 0);
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                        menuShopState = 1;
                        return;
                    }
                    break;
                }
                if (menuShopState == 1) {
                    // 7 x 4 grid of goods
                    if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.consumePointerInRect(ButtonLayout.buttonRects[7])) {
                        // Up and down move by seven cells, one grid row, and stop rather than
                        // wrap.
                        if (selectedIndex > 6) {
                            selectedIndex -= 7;
                        }
                        scrollY = -20;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.consumePointerInRect(ButtonLayout.buttonRects[8])) {
                        // Down stops on cells 21 to 27, the fourth row.
                        if (selectedIndex < 21) {
                            selectedIndex += 7;
                        }
                        scrollY = -20;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.consumePointerInRect(ButtonLayout.buttonRects[9])) {
                        if (selectedIndex > 0) {
                            selectedIndex--;
                        }
                        scrollY = -20;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.consumePointerInRect(ButtonLayout.buttonRects[10])) {
                        // Left and right stop at 0 and 27 and cross row ends; right from 6 reaches
                        // 7.
                        if (selectedIndex < 27) {
                            selectedIndex++;
                        }
                        scrollY = -20;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                        // Confirm on an empty cell, -1, is ignored.
                        if (menuShopGoods[selectedIndex] != -1) {
                            menuShopState = 2;
                            return;
                        }
                        break;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                        // Back to the tab with the cursor on cell 0.
                        menuShopState = 0;
                        selectedIndex = 0;
                        return;
                    }
                    break;
                }
                if (menuShopState == 2) {
                    // The buy box has two choices in column, 0 and 1, wrapping.
                    if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.consumePointerInRect(ButtonLayout.buttonRects[7])) {
                        if (--column < 0) {
                            column = 1;
                            return;
                        }
                        break;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.consumePointerInRect(ButtonLayout.buttonRects[8])) {
                        if (++column > 1) {
                            column = 0;
                            return;
                        }
                        break;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                        switch (column) {
                            case 0: {
                                // Field 11 is the price. Prop 11 must cover it; it is taken off
                                // before the item is added, and the box closes with event -23.
                                // Example: money 500 and price 120 leave 380.
                                short price = DataTable.getItemValues(menuShopGoods[selectedIndex], 1)[11];
                                if (currentSprite.getProp(11, false) >= price) {
                                    currentSprite.setProp(false, true, 11, -price);
                                    currentSprite.setEffect(menuShopGoods[selectedIndex], 1, true);
                                    menuShopState = 1;
                                    EventEngine.activeEvents.insertElementAt(Event.getEventById(-23), 0);
                                    return;
                                }
                                // Too little money keeps the box open and queues event -21.
                                EventEngine.activeEvents.insertElementAt(Event.getEventById(-21), 0);
                                return;
                            }
                            case 1: {
                                // Cancel closes the box with the choice back on 0.
                                menuShopState = 1;
                                column = 0;
                                break;
                            }
                            default:
                                break;
                        }
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                        menuShopState = 1;
                        column = 0;
                        return;
                    }
                }
                break;
            }
            // Bag. selectedIndex is one of four categories 0 to 3, and itemList lists that item
            // type.
            case 10: {
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                    // Soft right resets every cursor first, then either leaves category focus or,
                    // without focus, returns to state 0.
                    selectedIndex = 0;
                    column = 0;
                    row = 0;
                    page = 0;
                    if (confirmPending) {
                        confirmPending = false;
                        return;
                    }
                    menuAnimation.setAction(11, 0);
                    setState((byte) 0);
                } else if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                    // The first confirm enters category focus and lists the type in selectedIndex;
                    // the second opens the sell view of state 11 on the same list.
                    if (!confirmPending) {
                        confirmPending = true;
                        itemList.removeAllElements();
                        filterByType(selectedIndex);
                        return;
                    }
                    confirmState = 0;
                    setState((byte) 11);
                }
                if (confirmPending) {
                    // Up and down stop at 0 and 3 and refilter on each press, so the grid follows
                    // the highlighted category.
                    if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.consumePointerInRect(ButtonLayout.buttonRects[7])) {
                        if (selectedIndex > 0) {
                            selectedIndex--;
                        }
                        filterByType(selectedIndex);
                    } else if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.consumePointerInRect(ButtonLayout.buttonRects[8])) {
                        if (selectedIndex < 3) {
                            selectedIndex++;
                        }
                        filterByType(selectedIndex);
                    }
                }
                if (!confirmPending) {
                    // Left and right switch screens only without focus: left to the summary (1),
                    // right to the skill tree (12).
                    if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.consumePointerInRect(ButtonLayout.buttonRects[9])) {
                        setState((byte) 1);
                        menuAnimation.setAction(0, 0);
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.consumePointerInRect(ButtonLayout.buttonRects[10])) {
                        setState((byte) 12);
                        menuAnimation.setAction(10, 0);
                        return;
                    }
                    break;
                }
                break;
            }
            // Bag grid with selling, using the same five-wide grid and scrolling as the forge
            // picker.
            case 11: {
                if (confirmState == 0) {
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                        // Back to the bag with category focus still on, since confirmPending is
                        // left unchanged.
                        setState((byte) 10);
                        column = 0;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                        // Selling needs an item under the cursor and a category other than 3.
                        if (itemList.size() > column + page * 5 && selectedIndex != 3) {
                            confirmState = 1;
                            row = 0;
                            return;
                        }
                        break;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.consumePointerInRect(ButtonLayout.buttonRects[7])) {
                        // Up scrolls back a row from the top visible row, stopping at page 0.
                        if (column > 4) {
                            column -= 5;
                        } else if (page > 0) {
                            page--;
                        }
                        scrollY = -20;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.consumePointerInRect(ButtonLayout.buttonRects[8])) {
                        // Down scrolls once the cursor is on the fourth row, up to page 7.
                        if (column < 15) {
                            column += 5;
                        } else if (page < 7) {
                            page++;
                        }
                        scrollY = -20;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.consumePointerInRect(ButtonLayout.buttonRects[9])) {
                        // Left and right stop at 0 and 19.
                        if (column > 0) {
                            column--;
                        }
                        scrollY = -20;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.consumePointerInRect(ButtonLayout.buttonRects[10])) {
                        if (column < 19) {
                            column++;
                        }
                        scrollY = -20;
                        return;
                    }
                    break;
                }
                if (confirmState == 1) {
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                        confirmState = 0;
                        row = 0;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                        // Row 0 sells and row 1 cancels.
                        switch (row) {
                            case 0: {
                                if (column + page * 5 < itemList.size()) {
                                    // selling returns a quarter of the price
                                    short equipId = DataTable.getItemValues(((Integer) itemList.elementAt(column + page * 5)).intValue(), 1)[11];
                                    // Integer division of the price by 4: a price of 150 gives 37,
                                    // and a price below 4 gives nothing.
                                    currentSprite.setProp(false, true, 11, equipId / 4);
                                    currentSprite.setEffect(((Integer) itemList.elementAt(column + page * 5)).intValue(), -1, true);
                                    confirmState = 0;
                                    // Rebuilt so counts and positions match the bag after the
                                    // sale.
                                    filterByType(selectedIndex);
                                    return;
                                }
                                break;
                            }
                            case 1: {
                                confirmState = 0;
                                row = 0;
                                break;
                            }
                            default:
                                break;
                        }
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.consumePointerInRect(ButtonLayout.buttonRects[7])) {
                        // The two choices wrap.
                        if (--row < 0) {
                            row = 1;
                            return;
                        }
                        break;
                    }
                    if ((InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.consumePointerInRect(ButtonLayout.buttonRects[8])) && ++row > 1) {
                        row = 0;
                        return;
                    }
                    break;
                }
                break;
            }
            // Skill tree. At the tab level left goes to the bag (10), right to the spirit tree
            // (13), and confirm starts the cell cursor.
            case 12: {
                if (skillTreeState == 0) {
                    if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.consumePointerInRect(ButtonLayout.buttonRects[9])) {
                        confirmState = 0;
                        setState((byte) 10);
                        filterByType(0);
                        menuAnimation.setAction(9, 0);
                    } else if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.consumePointerInRect(ButtonLayout.buttonRects[10])) {
                        spiritTreeState = 0;
                        setState((byte) 13);
                        menuAnimation.setAction(12, 0);
                    } else if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                        menuAnimation.setAction(11, 0);
                        setState((byte) 0);
                    } else if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                        skillTreeState = 1;
                        // The cursor starts on cell id 12, the top of the left column, which reads
                        // entry 0 of skillTreeIds.
                        column = 12;
                        return;
                    }
                }
                if (skillTreeState == 1) {
                    // cell ids by column
                    byte[] leftColumn = {12, 14, 17, 20};
                    byte[] middleColumn = {13, 15, 18, 21, 22};
                    // Entry 0 of the right column is never reached: up there stops at index 1, and
                    // right from the middle column skips index 0, so the other entries keep their
                    // rows.
                    byte[] rightColumn = {0, 16, 19};
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                        // Leaving the tree resets every cursor.
                        skillTreeState = 0;
                        selectedIndex = 0;
                        column = 0;
                        row = 0;
                        page = 0;
                    } else if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                        // Cell ids 12 to 22 map to skillTreeIds[0] to [10]. A cell whose entry has
                        // no attribute data ignores confirm.
                        if (DataTable.getSkillValues(skillTreeIds[column - 12]) != null) {
                            skillTreeState = 2;
                            return;
                        }
                        break;
                    } else if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.consumePointerInRect(ButtonLayout.buttonRects[7])) {
                        // Up and down look for the cell in each column list and move to its
                        // neighbour in the same list; a cell at either end stays. Example: 18,
                        // middle index 2, goes up to 15 and down to 21.
                        for (int h = 0; h < leftColumn.length; h++) {
                            if (column == leftColumn[h] && h > 0) {
                                column = leftColumn[h - 1];
                                return;
                            }
                        }
                        for (int h = 0; h < middleColumn.length; h++) {
                            if (column == middleColumn[h] && h > 0) {
                                column = middleColumn[h - 1];
                                return;
                            }
                        }
                        for (int h = 0; h < rightColumn.length; h++) {
                            if (column == rightColumn[h] && h > 1) {
                                column = rightColumn[h - 1];
                                return;
                            }
                        }
                    } else if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.consumePointerInRect(ButtonLayout.buttonRects[8])) {
                        for (int h = 0; h < leftColumn.length; h++) {
                            if (column == leftColumn[h] && h < leftColumn.length - 1) {
                                column = leftColumn[h + 1];
                                return;
                            }
                        }
                        for (int h = 0; h < middleColumn.length; h++) {
                            if (column == middleColumn[h] && h < middleColumn.length - 1) {
                                column = middleColumn[h + 1];
                                return;
                            }
                        }
                        for (int h = 0; h < rightColumn.length; h++) {
                            if (column == rightColumn[h] && h < rightColumn.length - 1) {
                                column = rightColumn[h + 1];
                                return;
                            }
                        }
                    } else if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.consumePointerInRect(ButtonLayout.buttonRects[9])) {
                        // Left and right move to the same index in the neighbouring list when it
                        // exists. Example: 18, middle index 2, goes left to 17 and right to 19;
                        // 22, middle index 4, has no left partner because the left list holds four
                        // entries.
                        for (int h = 0; h < middleColumn.length; h++) {
                            if (column == middleColumn[h] && h < leftColumn.length) {
                                column = leftColumn[h];
                                return;
                            }
                        }
                        for (int h = 0; h < rightColumn.length; h++) {
                            if (column == rightColumn[h] && h < middleColumn.length) {
                                column = middleColumn[h];
                                return;
                            }
                        }
                    } else if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.consumePointerInRect(ButtonLayout.buttonRects[10])) {
                        for (int h = 0; h < leftColumn.length; h++) {
                            if (column == leftColumn[h] && h < middleColumn.length) {
                                column = middleColumn[h];
                                return;
                            }
                        }
                        for (int h = 0; h < middleColumn.length; h++) {
                            if (column == middleColumn[h] && h < rightColumn.length && h > 0) {
                                column = rightColumn[h];
                                return;
                            }
                        }
                    }
                }
                // Option box on the chosen cell: row 0 upgrades, 1 puts it into a shortcut slot, 2
                // shows the full description, 3 closes.
                if (skillTreeState == 2) {
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                        skillTreeState = 1;
                        row = 0;
                    } else if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                        switch (row) {
                            case 0: {
                                // mp holds Actor.queryEffect(153), the amount the upgrade cost in
                                // field 10 is taken from; money holds prop 12, the level value,
                                // compared with field 6.
                                int mp = Actor.queryEffect(153);
                                int money = currentSprite.getProp(12, false);
                                short[] cellTemplate = DataTable.getSkillValues(skillTreeIds[column - 12]);
                                // Fields 8 and 9 are the pair drawn beside the cell; equal values
                                // refuse the upgrade with event -13.
                                if (cellTemplate[9] == cellTemplate[8]) {
                                    EventEngine.activeEvents.insertElementAt(Event.getEventById(-13), 0);
                                    break;
                                }
                                // A level value below field 6 refuses with event -16.
                                if (money >= cellTemplate[6]) {
                                    // a prerequisite cell must be active first
                                    if (cellTemplate[12] != -1) {
                                        // Field 12 names the prerequisite with a 1-based index
                                        // into skillTreeIds, unlike the cursor's column - 12. It
                                        // counts as met when the prerequisite's field 8 is not 0.
                                        if (DataTable.getSkillValues(skillTreeIds[cellTemplate[12] - 1])[8] != 0) {
                                            // Enough of effect 153 upgrades the cell; too little
                                            // queues -14, and an unmet prerequisite -15.
                                            if (mp >= cellTemplate[10]) {
                                                short nextSkillId = cellTemplate[14];
                                                // The cell now holds the next id, field 14, so the
                                                // tree and later saves use the new entry; effect 153
                                                // is lowered by field 10 through setEffect.
                                                skillTreeIds[column - 12] = nextSkillId;
                                                currentSprite.setEffect(153, -cellTemplate[10], true);
                                                skillTreeState = 1;
                                                EventEngine.activeEvents.insertElementAt(Event.getEventById(-11), 0);
                                                break;
                                            }
                                            EventEngine.activeEvents.insertElementAt(Event.getEventById(-14), 0);
                                            break;
                                        }
                                        EventEngine.activeEvents.insertElementAt(Event.getEventById(-15), 0);
                                        break;
                                    }
                                    // The same upgrade for a cell without a prerequisite, where
                                    // field 12 is -1.
                                    if (mp >= cellTemplate[10]) {
                                        short nextSkillId = cellTemplate[14];
                                        skillTreeIds[column - 12] = nextSkillId;
                                        currentSprite.setEffect(153, -cellTemplate[10], true);
                                        skillTreeState = 1;
                                        EventEngine.activeEvents.insertElementAt(Event.getEventById(-11), 0);
                                        break;
                                    }
                                    EventEngine.activeEvents.insertElementAt(Event.getEventById(-14), 0);
                                    break;
                                }
                                EventEngine.activeEvents.insertElementAt(Event.getEventById(-16), 0);
                                break;
                            }
                            case 1: {
                                short[] cellTemplate = DataTable.getSkillValues(skillTreeIds[column - 12]);
                                // A cell whose field 8 is 0, the value that draws the lock, cannot
                                // go into a shortcut slot (event -17).
                                if (cellTemplate[8] == 0) {
                                    EventEngine.activeEvents.insertElementAt(Event.getEventById(-17), 0);
                                    break;
                                }
                                skillTreeState = 3;
                                // page now serves as the shortcut slot cursor, 0 to 4.
                                page = 0;
                                return;
                            }
                            case 2:
                                // Full description, shown with animation action 15.
                                skillTreeState = 4;
                                menuAnimation.setAction(15, 0);
                                return;
                            case 3:
                                skillTreeState = 1;
                                break;
                            default:
                                break;
                        }
                    } else if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.consumePointerInRect(ButtonLayout.buttonRects[7])) {
                        if (--row < 0) {
                            // Four choices, wrapping.
                            row = 3;
                        }
                    } else if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.consumePointerInRect(ButtonLayout.buttonRects[8])) {
                        if (++row > 3) {
                            row = 0;
                        }
                    }
                }
                if (skillTreeState == 3) {
                    // Back to the option box with action 10 restored.
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                        skillTreeState = 2;
                        page = 0;
                        menuAnimation.setAction(10, 0);
                    } else if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                        // a cell sits in at most one shortcut slot
                        for (int h = 0; h < SpriteLayer.hero.skillIds.length; h++) {
                            if (SpriteLayer.hero.skillIds[h] == skillTreeIds[column - 12]) {
                                SpriteLayer.hero.skillIds[h] = -1;
                            }
                        }
                        // Slot page receives the cell's current id, replacing whatever it held.
                        SpriteLayer.hero.skillIds[page] = skillTreeIds[column - 12];
                        skillTreeState = 2;
                        page = 0;
                    } else if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.consumePointerInRect(ButtonLayout.buttonRects[7])) {
                        if (--page < 0) {
                            // Five slots, wrapping.
                            page = 4;
                        }
                    } else if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.consumePointerInRect(ButtonLayout.buttonRects[8])) {
                        if (++page > 4) {
                            page = 0;
                        }
                    }
                }
                if (skillTreeState == 4) {
                    // Either key closes the description and restores action 10.
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                        skillTreeState = 1;
                        menuAnimation.setAction(10, 0);
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                        skillTreeState = 1;
                        menuAnimation.setAction(10, 0);
                        return;
                    }
                    break;
                }
                break;
            }
            case 13: {
                // Spirit tree. At the tab level left goes to the skill tree (12), right to the
                // forge (5), and confirm starts the cell cursor.
                if (spiritTreeState == 0) {
                    if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.consumePointerInRect(ButtonLayout.buttonRects[9])) {
                        skillTreeState = 0;
                        setState((byte) 12);
                        menuAnimation.setAction(10, 0);
                    } else if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.consumePointerInRect(ButtonLayout.buttonRects[10])) {
                        setState((byte) 5);
                        menuAnimation.setAction(4, 0);
                    } else if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                        menuAnimation.setAction(11, 0);
                        setState((byte) 0);
                    } else if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                        // The cursor needs system value 0 of at least 15 (event -27 otherwise) and
                        // starts on cell 1.
                        if (EventEngine.systemIntValues[0] < 15) {
                            EventEngine.activeEvents.insertElementAt(Event.getEventById(-27), 0);
                            return;
                        }
                        spiritTreeState = 1;
                        column = 1;
                        return;
                    }
                }
                if (spiritTreeState == 1) {
                    // Cell ids by column, aligned by row: left 1, 3, 5 and right 2, 4, 6, 7. Ids 1
                    // to 7 map to spiritTreeIds[0] to [6]; 7 has no left neighbour.
                    byte[] leftColumn = {1, 3, 5};
                    byte[] rightColumn = {2, 4, 6, 7};
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                        spiritTreeState = 0;
                        selectedIndex = 0;
                        column = 0;
                        row = 0;
                        page = 0;
                    } else if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                        // Confirm needs spirit data for the cell's current id.
                        if (DataTable.getSpiritValues(spiritTreeIds[column - 1]) != null) {
                            spiritTreeState = 2;
                            return;
                        }
                        break;
                    } else if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.consumePointerInRect(ButtonLayout.buttonRects[7])) {
                        // Same search as the skill tree: up and down move within a list, and left
                        // and right move to the same index in the other list.
                        for (int h = 0; h < leftColumn.length; h++) {
                            if (column == leftColumn[h] && h > 0) {
                                column = leftColumn[h - 1];
                                return;
                            }
                        }
                        for (int h = 0; h < rightColumn.length; h++) {
                            if (column == rightColumn[h] && h > 0) {
                                column = rightColumn[h - 1];
                                return;
                            }
                        }
                    } else if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.consumePointerInRect(ButtonLayout.buttonRects[8])) {
                        for (int h = 0; h < leftColumn.length; h++) {
                            if (column == leftColumn[h] && h < leftColumn.length - 1) {
                                column = leftColumn[h + 1];
                                return;
                            }
                        }
                        for (int h = 0; h < rightColumn.length; h++) {
                            if (column == rightColumn[h] && h < rightColumn.length - 1) {
                                column = rightColumn[h + 1];
                                return;
                            }
                        }
                    } else if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.consumePointerInRect(ButtonLayout.buttonRects[9])) {
                        for (int h = 0; h < rightColumn.length; h++) {
                            if (column == rightColumn[h] && h < leftColumn.length) {
                                column = leftColumn[h];
                                return;
                            }
                        }
                    } else if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.consumePointerInRect(ButtonLayout.buttonRects[10])) {
                        for (int h = 0; h < leftColumn.length; h++) {
                            if (column == leftColumn[h] && h < rightColumn.length) {
                                column = rightColumn[h];
                                return;
                            }
                        }
                    }
                }
                if (spiritTreeState == 2) {
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                        spiritTreeState = 1;
                        row = 0;
                    } else if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                        switch (row) {
                            // Same checks as the skill tree on spirit fields: 10 and 11 the level
                            // pair, 15 the required level value, 13 the prerequisite (1-based), 12
                            // the cost in effect 154, 14 the next id; too little of effect 154
                            // gives event -18 instead of -14.
                            case 0: {
                                int mp = Actor.queryEffect(154);
                                int money = currentSprite.getProp(12, false);
                                short[] cellTemplate = DataTable.getSpiritValues(spiritTreeIds[column - 1]);
                                if (cellTemplate[11] == cellTemplate[10]) {
                                    EventEngine.activeEvents.insertElementAt(Event.getEventById(-13), 0);
                                    break;
                                }
                                if (money >= cellTemplate[15]) {
                                    if (cellTemplate[13] != -1) {
                                        if (DataTable.getSpiritValues(spiritTreeIds[cellTemplate[13] - 1])[10] != 0) {
                                            if (mp >= cellTemplate[12]) {
                                                short nextSpiritId = cellTemplate[14];
                                                short[] nextValues = DataTable.getSpiritValues(nextSpiritId);
                                                spiritTreeIds[column - 1] = nextSpiritId;
                                                // The next entry's fields 0 to 9 are percentages of
                                                // the hero's base values in propertyTable[k][0], and
                                                // integer division drops the fraction. Example: 5
                                                // percent of a base of 130 applies 6.
                                                currentSprite.setProp(false, true, 0, nextValues[0] * currentSprite.propertyTable[0][0] / 100);
                                                currentSprite.setProp(false, true, 1, nextValues[1] * currentSprite.propertyTable[1][0] / 100);
                                                currentSprite.setProp(false, true, 2, nextValues[2] * currentSprite.propertyTable[2][0] / 100);
                                                currentSprite.setProp(false, true, 3, nextValues[3] * currentSprite.propertyTable[3][0] / 100);
                                                currentSprite.setProp(false, true, 4, nextValues[4] * currentSprite.propertyTable[4][0] / 100);
                                                currentSprite.setProp(false, true, 5, nextValues[5] * currentSprite.propertyTable[5][0] / 100);
                                                currentSprite.setProp(false, true, 6, nextValues[6] * currentSprite.propertyTable[6][0] / 100);
                                                currentSprite.setProp(false, true, 7, nextValues[7] * currentSprite.propertyTable[7][0] / 100);
                                                currentSprite.setProp(false, true, 8, nextValues[8] * currentSprite.propertyTable[8][0] / 100);
                                                currentSprite.setProp(false, true, 9, nextValues[9] * currentSprite.propertyTable[9][0] / 100);
                                                currentSprite.setEffect(154, -cellTemplate[12], true);
                                                spiritTreeState = 1;
                                                EventEngine.activeEvents.insertElementAt(Event.getEventById(-11), 0);
                                                break;
                                            }
                                            EventEngine.activeEvents.insertElementAt(Event.getEventById(-18), 0);
                                            break;
                                        }
                                        EventEngine.activeEvents.insertElementAt(Event.getEventById(-15), 0);
                                        break;
                                    }
                                    if (mp >= cellTemplate[12]) {
                                        short nextSpiritId = cellTemplate[14];
                                        short[] nextValues = DataTable.getSpiritValues(nextSpiritId);
                                        spiritTreeIds[column - 1] = nextSpiritId;
                                        currentSprite.setProp(false, true, 0, nextValues[0] * currentSprite.propertyTable[0][0] / 100);
                                        currentSprite.setProp(false, true, 1, nextValues[1] * currentSprite.propertyTable[1][0] / 100);
                                        currentSprite.setProp(false, true, 2, nextValues[2] * currentSprite.propertyTable[2][0] / 100);
                                        currentSprite.setProp(false, true, 3, nextValues[3] * currentSprite.propertyTable[3][0] / 100);
                                        currentSprite.setProp(false, true, 4, nextValues[4] * currentSprite.propertyTable[4][0] / 100);
                                        currentSprite.setProp(false, true, 5, nextValues[5] * currentSprite.propertyTable[5][0] / 100);
                                        currentSprite.setProp(false, true, 6, nextValues[6] * currentSprite.propertyTable[6][0] / 100);
                                        currentSprite.setProp(false, true, 7, nextValues[7] * currentSprite.propertyTable[7][0] / 100);
                                        currentSprite.setProp(false, true, 8, nextValues[8] * currentSprite.propertyTable[8][0] / 100);
                                        currentSprite.setProp(false, true, 9, nextValues[9] * currentSprite.propertyTable[9][0] / 100);
                                        currentSprite.setEffect(154, -cellTemplate[12], true);
                                        spiritTreeState = 1;
                                        EventEngine.activeEvents.insertElementAt(Event.getEventById(-11), 0);
                                        break;
                                    }
                                    EventEngine.activeEvents.insertElementAt(Event.getEventById(-18), 0);
                                    break;
                                }
                                EventEngine.activeEvents.insertElementAt(Event.getEventById(-16), 0);
                                break;
                            }
                            case 1:
                                // Row 1 opens the full description with action 15.
                                spiritTreeState = 3;
                                menuAnimation.setAction(15, 0);
                                row = 0;
                                return;
                            case 2:
                                // Row 2 closes the box.
                                row = 0;
                                spiritTreeState = 1;
                                break;
                            default:
                                break;
                        }
                    } else if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.consumePointerInRect(ButtonLayout.buttonRects[7])) {
                        // Three choices, wrapping.
                        if (--row < 0) {
                            row = 2;
                        }
                    } else if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.consumePointerInRect(ButtonLayout.buttonRects[8])) {
                        if (++row > 2) {
                            row = 0;
                        }
                    }
                }
                if (spiritTreeState == 3) {
                    // Either key closes the description and restores action 12.
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                        spiritTreeState = 1;
                        menuAnimation.setAction(12, 0);
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                        spiritTreeState = 1;
                        menuAnimation.setAction(12, 0);
                        return;
                    }
                    break;
                }
                break;
            }
            case 14: {
                // Same 7 x 4 goods grid as state 9, read from eventShopGoods.
                if (eventShopState == 0) {
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                        menuAnimation.setAction(11, 0);
                        setState((byte) 0);
                        // Leaving resets the cursor so the next visit starts on cell 0.
                        selectedIndex = 0;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                        // Confirm on an empty cell, -1, is ignored.
                        if (eventShopGoods[selectedIndex] != -1) {
                            eventShopState = 1;
                            return;
                        }
                        break;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.consumePointerInRect(ButtonLayout.buttonRects[7])) {
                        // Same movement bounds as state 9: rows of seven, cells 0 to 27, no
                        // wrapping.
                        if (selectedIndex > 6) {
                            selectedIndex -= 7;
                        }
                        scrollY = -20;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.consumePointerInRect(ButtonLayout.buttonRects[8])) {
                        if (selectedIndex < 21) {
                            selectedIndex += 7;
                        }
                        scrollY = -20;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.consumePointerInRect(ButtonLayout.buttonRects[9])) {
                        if (selectedIndex > 0) {
                            selectedIndex--;
                        }
                        scrollY = -20;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.consumePointerInRect(ButtonLayout.buttonRects[10])) {
                        if (selectedIndex < 27) {
                            selectedIndex++;
                        }
                        scrollY = -20;
                        return;
                    }
                    break;
                }
                if (eventShopState == 1) {
                    if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.consumePointerInRect(ButtonLayout.buttonRects[7])) {
                        // Two choices in column, wrapping.
                        if (--column < 0) {
                            column = 1;
                            return;
                        }
                        break;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.consumePointerInRect(ButtonLayout.buttonRects[8])) {
                        if (++column > 1) {
                            column = 0;
                            return;
                        }
                        break;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                        // Price field 11 against prop 11 as in state 9; after a purchase the box
                        // closes back to the grid with event -23.
                        short price = DataTable.getItemValues(eventShopGoods[selectedIndex], 1)[11];
                        if (currentSprite.getProp(11, false) >= price) {
                            currentSprite.setProp(false, true, 11, -price);
                            currentSprite.setEffect(eventShopGoods[selectedIndex], 1, true);
                            eventShopState = 0;
                            EventEngine.activeEvents.insertElementAt(Event.getEventById(-23), 0);
                            break;
                        }
                        EventEngine.activeEvents.insertElementAt(Event.getEventById(-21), 0);
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                        // Cancel closes the box with column back on 0.
                        eventShopState = 0;
                        column = 0;
                        return;
                    }
                }
                break;
            }
            case 15: {
                // Set list: either soft key returns to state 0.
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                    setState((byte) 0);
                    menuAnimation.setAction(11, 0);
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                    setState((byte) 0);
                    menuAnimation.setAction(11, 0);
                    break;
                }
                break;
            }
            case 16: {
                // Set details: soft right or confirm returns to the summary.
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                    setState((byte) 1);
                    menuAnimation.setAction(0, 0);
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                    setState((byte) 1);
                    menuAnimation.setAction(0, 0);
                    return;
                }
                break;
            }
            // Level-up panel. It closes on a soft key, when the message window is enabled or an
            // event is active, or after 15 * layerCount paints.
            case 17: {
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                    menuAnimation.setAction(11, 0);
                    setState((byte) 0);
                    idleTicks = 0;
                } else if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                    menuAnimation.setAction(11, 0);
                    setState((byte) 0);
                    idleTicks = 0;
                } else if (EventEngine.INSTANCE.messageWindow.enabled || EventEngine.hasActiveEvents()) {
                    menuAnimation.setAction(11, 0);
                    setState((byte) 0);
                    idleTicks = 0;
                }

                // close on its own after a while
                if (idleTicks >= 15 * layerCount) {
                    // Example: with the default layerCount of 2, the panel closes on the first
                    // step after its 30th paint.
                    menuAnimation.setAction(11, 0);
                    setState((byte) 0);
                    idleTicks = 0;
                    return;
                }
                break;
            }
            case 18: {
                // battleView.update handles every key in state 18; nothing in this method leaves
                // it.
                battleView.update();
                return;
            }
            case 19: {
                // The soft keys or touch rectangle menuRects[3] mark the help as dismissed and
                // return to the options with action 6; update drops the help object on its next
                // call.
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT) || InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.menuRects[3])) {
                    helpScreen.dismissed = true;
                    setState((byte) 7);
                    menuAnimation.setAction(6, 0);
                    return;
                }
                break;
            }
            case 20: {
                // Any key, or a touch anywhere on screen, shows tip 1 and raises resetRequested; the state
                // is left as it is.
                if (InputState.anyKeyPressed() || InputState.consumePointerInBounds(0, 0, GameUtil.screenWidth, GameUtil.screenHeight)) {
                    GameCanvas.showTip(1);
                    resetRequested = true;
                    return;
                }
                break;
            }
            // Purchase list with five entries, wrapping. Soft right returns to the options with
            // the cursor on entry 4, the entry that opened this list.
            case 21: {
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.consumePointerInRect(ButtonLayout.buttonRects[6])) {
                    selectedIndex = 4;
                    setState((byte) 7);
                    menuAnimation.setAction(6, 0);
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.consumePointerInRect(ButtonLayout.buttonRects[7])) {
                    if (selectedIndex > 0) {
                        selectedIndex--;
                        return;
                    }
                    selectedIndex = 4;
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.consumePointerInRect(ButtonLayout.buttonRects[8])) {
                    if (selectedIndex < 4) {
                        selectedIndex++;
                        return;
                    }
                    selectedIndex = 0;
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_NUM5 | InputState.KEY_FIRE) || InputState.consumePointerInRect(ButtonLayout.buttonRects[5]) || InputState.consumePointerInRect(ButtonLayout.buttonRects[11])) {
                    // one-time rewards can be bought only once
                    switch (selectedIndex) {
                        // Entries 0, 2 and 4 refuse with event -28 once their reward flag is
                        // non-zero; entries 1 and 3 open their dialog on every confirm.
                        case 0:
                            if (PurchaseMenu.rewardFlags[0] == 0) {
                                ProductDialogs.showPurchaseDialog(0, 0, 0, 0, (byte) 1);
                                return;
                            }
                            EventEngine.activeEvents.insertElementAt(Event.getEventById(-28), 0);
                            return;
                        case 1:
                            ProductDialogs.showPurchaseDialog(1, 0, 1, 1, (byte) 3);
                            return;
                        case 2:
                            if (PurchaseMenu.rewardFlags[2] == 0) {
                                ProductDialogs.showPurchaseDialog(2, 0, 2, 2, (byte) 5);
                                return;
                            }
                            EventEngine.activeEvents.insertElementAt(Event.getEventById(-28), 0);
                            return;
                        case 3:
                            ProductDialogs.showPurchaseDialog(3, 0, 3, 3, (byte) 7);
                            return;
                        case 4:
                            if (PurchaseMenu.rewardFlags[4] == 0) {
                                ProductDialogs.showPurchaseDialog(4, 0, 4, 4, (byte) 9);
                                return;
                            }
                            EventEngine.activeEvents.insertElementAt(Event.getEventById(-28), 0);
                            return;
                        default:
                            return;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    // Draws the screen for the current UI state
    public final void paint(Graphics graphics) {
        // The map is painted first in every state, so each screen draws over it, and the message
        // window is painted last, over everything.
        Resources.instance.paint(graphics);
        // Description text for the screen being drawn; it stays null when nothing applies, which
        // skips the text box.
        String text = null;
        switch (getState()) {
            case 0:
                // When menuFlag is not 1, this state shows only the title bar and message box.
                if (menuFlag == 1) {
                    // The frame is drawn centred; the bars and numbers below use its points
                    // relative to the centre.
                    menuAnimation.paint(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                    int level = currentSprite.getProp(12, false);
                    short[] hpBarPos = layout(1);
                    // The bar width is worked out through a whole percent, so it moves in 1%
                    // steps. For example, HP 37 of 120 on a 60-pixel bar gives 37*100/120 = 30,
                    // then 30*60/100 = 18 pixels. getProp(0, false) must not be 0, or the division
                    // throws ArithmeticException.
                    int hpWidth = currentSprite.getProp(0, true) * 100 / currentSprite.getProp(0, false) * hpBarImage.getWidth() / 100;
                    // The clip keeps only hpWidth pixels of the full bar, so the bar is the full
                    // image cut short.
                    graphics.setClip(hpBarPos[0] + offsetX, hpBarPos[1] + offsetY, hpWidth, hpBarImage.getHeight());
                    graphics.drawImage(hpBarImage, hpBarPos[0] + offsetX, hpBarPos[1] + offsetY, 20);
                    // MP follows the same whole-percent rule with prop 1.
                    short[] mpBarPos = layout(2);
                    int mpWidth = currentSprite.getProp(1, true) * 100 / currentSprite.getProp(1, false) * mpBarImage.getWidth() / 100;
                    graphics.setClip(mpBarPos[0] + offsetX, mpBarPos[1] + offsetY, mpWidth, mpBarImage.getHeight());
                    graphics.drawImage(mpBarImage, mpBarPos[0] + offsetX, mpBarPos[1] + offsetY, 20);
                    short[] expBarPos = layout(5);
                    // The level read above indexes GameUtil.expTable, so the level must be a valid
                    // index into that table and that entry must not be 0.
                    int expWidth = currentSprite.getProp(10, false) * 100 / GameUtil.expTable[level] * this.expBarImage.getWidth() / 100;
                    graphics.setClip(expBarPos[0] + offsetX, expBarPos[1] + offsetY, expWidth, this.expBarImage.getHeight());
                    graphics.drawImage(this.expBarImage, expBarPos[0] + offsetX, expBarPos[1] + offsetY, 20);
                    short[] hpTextPos = layout(3);
                    // Current and maximum HP drawn as a pair, with a glyph width of one eleventh
                    // of the strip.
                    GameUtil.drawTwoNumbers(graphics, smallDigitImage, currentSprite.getProp(0, true), currentSprite.getProp(0, false), offsetX + hpTextPos[0], offsetY + hpTextPos[1],
                            smallDigitImage.getWidth() / 11, smallDigitImage.getHeight());
                    short[] mpTextPos = layout(4);
                    GameUtil.drawTwoNumbers(graphics, smallDigitImage, currentSprite.getProp(1, true), currentSprite.getProp(1, false), offsetX + mpTextPos[0], offsetY + mpTextPos[1],
                            smallDigitImage.getWidth() / 11, smallDigitImage.getHeight());
                    short[] levelPos = layout(0);
                    GameUtil.drawDigits(graphics, smallDigitImage, currentSprite.getProp(12, false), offsetX + levelPos[0], offsetY + levelPos[1], smallDigitImage.getWidth() / 11,
                            smallDigitImage.getHeight(), 20);
                    short[] pos = layout(6);
                    GameUtil.drawTwoNumbers(graphics, smallDigitImage, currentSprite.getProp(10, false), GameUtil.expTable[currentSprite.getProp(12, false)], offsetX + pos[0], offsetY + pos[1],
                            smallDigitImage.getWidth() / 11, smallDigitImage.getHeight());
                    // One icon per shortcut slot at points 7 onwards, each followed by its
                    // cooldown overlay.
                    for (int slot = 0; slot < SpriteLayer.hero.skillIds.length; slot++) {
                        if (SpriteLayer.hero.skillIds[slot] != -1) {
                            pos = layout(slot + 7);
                            byte frame = DataTable.getSkillIcon(SpriteLayer.hero.skillIds[slot]);
                            graphics.setClip(offsetX + pos[0] - slotIconImage.getHeight() / 2, offsetY + pos[1] - slotIconImage.getHeight() / 2,
                                    slotIconImage.getHeight(), slotIconImage.getHeight());
                            // Shifting the strip left by frame icons while clipping to one icon
                            // shows only that frame. Example: with 16-pixel icons, frame 3 is
                            // drawn 48 pixels to the left of the slot.
                            graphics.drawImage(slotIconImage, offsetX + pos[0] - slotIconImage.getHeight() / 2 - frame * slotIconImage.getHeight(),
                                    offsetY + pos[1] - slotIconImage.getHeight() / 2, 20);
                        }
                        drawBar(graphics, offsetX + pos[0] - slotIconImage.getHeight() / 2, offsetY + pos[1] - slotIconImage.getHeight() / 2, slot);
                    }
                    // Minimap markers, drawn before the map name and the counters.
                    drawMarkers(graphics);
                    // The map name is centred at the top of the screen.
                    GameUtil.drawTextStyled(graphics, Resources.instance.mapName, GameUtil.screenWidth / 2, 0, 17, 16777215, 16777215);
                    // The seal and grass icons show only while the hero holds effect 153 or 154,
                    // each with its count from DataTable.getItemCount beside it.
                    if (Hero.queryEffect(153) > 0) {
                        short[] itemPos = layout(13);
                        sealAnimation.advanceFrame();
                        sealAnimation.paint(graphics, offsetX + itemPos[0], offsetY + itemPos[1]);
                        int count = DataTable.getItemCount(153);
                        GameUtil.drawDigits(graphics, smallDigitImage, count, offsetX + itemPos[0] + itemIconImage.getHeight() / 2 + 5,
                                offsetY + itemPos[1] + itemIconImage.getHeight() / 2, smallDigitImage.getWidth() / 11, smallDigitImage.getHeight(), 40);
                    }
                    if (Hero.queryEffect(154) > 0) {
                        short[] itemPos = layout(14);
                        grassAnimation.advanceFrame();
                        grassAnimation.paint(graphics, offsetX + itemPos[0], offsetY + itemPos[1]);
                        int count = DataTable.getItemCount(154);
                        GameUtil.drawDigits(graphics, smallDigitImage, count, offsetX + itemPos[0] + itemIconImage.getHeight() / 2 + 5,
                                offsetY + itemPos[1] + itemIconImage.getHeight() / 2, smallDigitImage.getWidth() / 11, smallDigitImage.getHeight(), 40);
                    }
                    // Active status entries are stacked downward from point 15, one row each;
                    // shown counts only filled entries, so the list has no gaps.
                    short[] statusPos = layout(15);
                    int shown = 0;
                    short statusX = statusPos[0];
                    short statusY = statusPos[1];
                    for (int effect = 0; effect < currentSprite.skillSlots.length; effect++) {
                        if (currentSprite.skillSlots[effect][0] != -1) {
                            byte frame = DataTable.getSkillIcon(currentSprite.skillSlots[effect][3]);
                            int rowHeight = statusIconImage.getHeight() / 11;
                            graphics.setClip(statusX, statusY + shown * rowHeight, statusIconImage.getWidth(), rowHeight);
                            // Shifting the strip up by frame rows while clipping to one row shows
                            // the icon for field 3 of the entry.
                            graphics.drawImage(statusIconImage, statusX, statusY - frame * rowHeight + shown * rowHeight, 20);
                            shown++;
                        }
                    }
                    Image button = menuButtonImage;
                    // The alert art shows while reward flag 2 is 1 or system value 0 is from 4 to
                    // 11, and becomes the third image while the hero is also active.
                    if (PurchaseMenu.rewardFlags[2] == 1 || EventEngine.systemIntValues[0] >= 4 && EventEngine.systemIntValues[0] < 12) {
                        button = menuButtonAlertImage;
                        if (SpriteLayer.hero.active) {
                            button = menuButtonActiveImage;
                        }
                    }
                    // The x position is fixed at 189, and y puts the button the alert image's
                    // height plus 3 pixels above the bottom.
                    graphics.drawImage(button, 189, GameUtil.screenHeight - menuButtonAlertImage.getHeight() - 3, 0);
                }
                break;
            // Equipment summary: props 2 to 7 at points 1 to 6, prop 9 at point 7, prop 8 at point
            // 8, level at 9, HP and MP pairs at 10 and 11, experience at 12 and money at 13.
            case 1:
                {
                    menuAnimation.paint(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                    // Full-screen clip so the hero figure is not cut by an earlier clip.
                    graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                    short[] pos = layout(18);
                    heroAnimation.paint(graphics, offsetX + pos[0], offsetY + pos[1]);
                    pos = layout(0);
                    graphics.setClip(offsetX + pos[0], offsetY + pos[1], tabImage.getWidth() / 7, tabImage.getHeight());
                    graphics.drawImage(tabImage, offsetX + pos[0], offsetY + pos[1], 20);
                    graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                    pos = layout(1);
                    GameUtil.drawDigits(graphics, digitImage, currentSprite.getProp(2, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(2);
                    GameUtil.drawDigits(graphics, digitImage, currentSprite.getProp(3, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(3);
                    GameUtil.drawDigits(graphics, digitImage, currentSprite.getProp(4, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(4);
                    GameUtil.drawDigits(graphics, digitImage, currentSprite.getProp(5, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(5);
                    GameUtil.drawDigits(graphics, digitImage, currentSprite.getProp(6, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(6);
                    GameUtil.drawDigits(graphics, digitImage, currentSprite.getProp(7, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(7);
                    GameUtil.drawDigits(graphics, digitImage, currentSprite.getProp(9, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(8);
                    GameUtil.drawDigits(graphics, digitImage, currentSprite.getProp(8, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(9);
                    GameUtil.drawDigits(graphics, digitImage, currentSprite.getProp(12, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(10);
                    GameUtil.drawTwoNumbers(graphics, digitImage, currentSprite.getProp(0, true), currentSprite.getProp(0, false), offsetX + pos[0], offsetY + pos[1],
                            digitImage.getWidth() / 11, digitImage.getHeight());
                    pos = layout(11);
                    GameUtil.drawTwoNumbers(graphics, digitImage, currentSprite.getProp(1, true), currentSprite.getProp(1, false), offsetX + pos[0], offsetY + pos[1],
                            digitImage.getWidth() / 11, digitImage.getHeight());
                    pos = layout(12);
                    GameUtil.drawTwoNumbers(graphics, digitImage, currentSprite.getProp(10, false), GameUtil.expTable[currentSprite.getProp(12, false)], offsetX + pos[0], offsetY + pos[1],
                            digitImage.getWidth() / 11, digitImage.getHeight());
                    pos = layout(13);
                    GameUtil.drawDigits(graphics, digitImage, currentSprite.getProp(11, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    // The slot cursor shows only with slot focus; slots 0 to 3 sit at points 14 to
                    // 17.
                    if (confirmPending) {
                        pos = layout(14 + selectedIndex);
                        graphics.drawImage(cursorImage, offsetX + pos[0], offsetY + pos[1], 3);
                    }
                    // Icons of the three worn pieces at points 14 to 16, each using field 0 as its
                    // frame.
                    for (int i = 0; i < 3; i++) {
                        if (currentSprite.slots[i] != -1) {
                            pos = layout(i + 14);
                            short frame = DataTable.getItemValues(currentSprite.slots[i], 1)[0];
                            graphics.setClip(offsetX + pos[0] - itemIconImage.getHeight() / 2, offsetY + pos[1] - itemIconImage.getHeight() / 2,
                                    itemIconImage.getHeight(), itemIconImage.getHeight());
                            graphics.drawImage(itemIconImage, offsetX + pos[0] - itemIconImage.getHeight() / 2 - frame * itemIconImage.getHeight(),
                                    offsetY + pos[1] - itemIconImage.getHeight() / 2, 20);
                        }
                    }
                    // The set-bonus slot shows icon frame 30 at point 17 while a set is active.
                    if (currentSprite.slots[3] != -1) {
                        pos = layout(17);
                        graphics.setClip(offsetX + pos[0] - itemIconImage.getHeight() / 2, offsetY + pos[1] - itemIconImage.getHeight() / 2,
                                itemIconImage.getHeight(), itemIconImage.getHeight());
                        graphics.drawImage(itemIconImage, offsetX + pos[0] - itemIconImage.getHeight() / 2 - 30 * itemIconImage.getHeight(),
                                offsetY + pos[1] - itemIconImage.getHeight() / 2, 20);
                    }
                    break;
                }
            case 2:
                {
                    // Item list: stats for props 2 to 5, money at point 11, slots at points 5 to 8
                    // and the grid from point 9; the cell size is the x distance from point 9 to
                    // point 10.
                    menuAnimation.paint(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                    short[] pos = layout(12);
                    heroAnimation.paint(graphics, offsetX + pos[0], offsetY + pos[1]);
                    pos = layout(0);
                    graphics.setClip(offsetX + pos[0], offsetY + pos[1], tabImage.getWidth() / 7, tabImage.getHeight());
                    graphics.drawImage(tabImage, offsetX + pos[0], offsetY + pos[1], 20);
                    graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                    pos = layout(1);
                    GameUtil.drawDigits(graphics, digitImage, currentSprite.getProp(2, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(2);
                    GameUtil.drawDigits(graphics, digitImage, currentSprite.getProp(3, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(3);
                    GameUtil.drawDigits(graphics, digitImage, currentSprite.getProp(4, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(4);
                    GameUtil.drawDigits(graphics, digitImage, currentSprite.getProp(5, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(11);
                    GameUtil.drawDigits(graphics, digitImage, currentSprite.getProp(11, false), offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(5 + selectedIndex);
                    graphics.drawImage(cursorImage, offsetX + pos[0], offsetY + pos[1], 3);
                    for (int i = 0; i < 3; i++) {
                        if (currentSprite.slots[i] != -1) {
                            pos = layout(i + 5);
                            short frame = DataTable.getItemValues(currentSprite.slots[i], 1)[0];
                            graphics.setClip(offsetX + pos[0] - itemIconImage.getHeight() / 2, offsetY + pos[1] - itemIconImage.getHeight() / 2,
                                    itemIconImage.getHeight(), itemIconImage.getHeight());
                            graphics.drawImage(itemIconImage, offsetX + pos[0] - itemIconImage.getHeight() / 2 - frame * itemIconImage.getHeight(),
                                    offsetY + pos[1] - itemIconImage.getHeight() / 2, 20);
                        }
                    }
                    if (currentSprite.slots[3] != -1) {
                        pos = layout(8);
                        graphics.setClip(offsetX + pos[0] - itemIconImage.getHeight() / 2, offsetY + pos[1] - itemIconImage.getHeight() / 2,
                                itemIconImage.getHeight(), itemIconImage.getHeight());
                        graphics.drawImage(itemIconImage, offsetX + pos[0] - itemIconImage.getHeight() / 2 - 30 * itemIconImage.getHeight(),
                                offsetY + pos[1] - itemIconImage.getHeight() / 2, 20);
                    }
                    short firstX = layout(9)[0];
                    int cell = layout(10)[0] - firstX;
                    short[] gridPos = layout(9);
                    // Two visible rows of seven: cell n shows item n + row * 7. Example: row 3 and
                    // n 9 give item 30, drawn in the second row, third column.
                    for (int n = 0; n < 14; n++) {
                        if (n + row * 7 < itemList.size()) {
                            short frame = DataTable.getItemValues((Integer) itemList.elementAt(n + row * 7), 1)[0];
                            int count = DataTable.getItemCount((Integer) itemList.elementAt(n + row * 7));
                            graphics.setClip(offsetX + gridPos[0] + n % 7 * cell - itemIconImage.getHeight() / 2,
                                    offsetY + gridPos[1] + n / 7 * cell - itemIconImage.getHeight() / 2, itemIconImage.getHeight(), itemIconImage.getHeight());
                            graphics.drawImage(itemIconImage, offsetX + gridPos[0] + n % 7 * cell - itemIconImage.getHeight() / 2 - frame * itemIconImage.getHeight(),
                                    offsetY + gridPos[1] + n / 7 * cell - itemIconImage.getHeight() / 2, 20);
                            // The count is drawn at the icon's lower right corner.
                            GameUtil.drawDigits(graphics, smallDigitImage, count, offsetX + gridPos[0] + n % 7 * cell + itemIconImage.getHeight() / 2,
                                    offsetY + gridPos[1] + n / 7 * cell + itemIconImage.getHeight() / 2, smallDigitImage.getWidth() / 11, smallDigitImage.getHeight(),
                                    40);
                        }
                    }
                    graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                    // The cursor centre is the cell's point, matching the icons centred on it.
                    graphics.drawImage(cursorImage, offsetX + gridPos[0] + column % 7 * cell, offsetY + gridPos[1] + column / 7 * cell, 3);
                    // Hit box 0 of the current frame is the text area; perLine allows 12 pixels
                    // per character.
                    short[] rect = menuAnimation.findHitBox(0);
                    int textX = offsetX + rect[0];
                    int textY = offsetY + rect[1];
                    short textWidth = rect[2];
                    short textHeight = rect[3];
                    int perLine = textWidth / 12;
                    String name = null;
                    if (column + row * 7 < itemList.size()) {
                        text = DataTable.getItemDescription(((Integer) itemList.elementAt(column + row * 7)).intValue());
                        name = DataTable.getItemName(((Integer) itemList.elementAt(column + row * 7)).intValue());
                    }
                    if (text != null) {
                        int lines;
                        // lines is the character count divided by perLine, rounded up. When more
                        // lines exist than fit at 20 pixels each, scrollY climbs one pixel per
                        // paint and drops to -20 after passing lines * 20 - height + 20. Example:
                        // 50 characters, perLine 10, height 60: 5 lines exceed 3, so scrollY
                        // climbs past 60 and restarts.
                        if ((lines = text.length() % perLine == 0 ? text.length() / perLine : text.length() / perLine + 1) > textHeight / 20) {
                            // Post-increment: the comparison sees the value before the step.
                            if (scrollY++ > lines * 20 - textHeight + 20) {
                                scrollY = -20;
                            }
                        } else {
                            // Text that fits is pinned at scrollY 0, overriding the -20 the cursor
                            // moves set.
                            scrollY = 0;
                        }
                        // Field 16 is the quality that qualityColor turns into the text colour.
                        short quality = DataTable.getItemValues((Integer) itemList.elementAt(column + row * 7), 1)[16];
                        graphics.setClip(textX, textY, textWidth, textHeight);
                        GameUtil.setTextStyle(qualityColor(quality), -1);
                        // The name is drawn at the top of the box and moves with scrollY like the
                        // text.
                        GameUtil.drawText(graphics, new StringBuffer().append(name).append("\uff1a").toString(), textX, textY - scrollY, 36);
                        for (int ch = 0; ch < text.length(); ch++) {
                            // Characters are placed on a fixed 12-pixel grid: character ch goes to
                            // column ch % perLine and line ch / perLine.
                            GameUtil.drawChar(graphics, text.charAt(ch), textX + ch % perLine * 12, textY + ch / perLine * 12 - scrollY, 20);
                        }
                        GameUtil.setTextStyle(0, 0);
                    }
                    break;
                }
            case 3:
                {
                    // Preview of the item under the grid cursor: each stat shows the value it
                    // would have after wearing that item.
                    menuAnimation.paint(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                    short[] pos = layout(0);
                    graphics.setClip(offsetX + pos[0], offsetY + pos[1], tabImage.getWidth() / 7, tabImage.getHeight());
                    graphics.drawImage(tabImage, offsetX + pos[0], offsetY + pos[1], 20);
                    graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                    int attack = currentSprite.getProp(2, false);
                    int defense = currentSprite.getProp(3, false);
                    int magicAttack = currentSprite.getProp(4, false);
                    int magicDefense = currentSprite.getProp(5, false);
                    int accuracy = currentSprite.getProp(6, false);
                    int dodge = currentSprite.getProp(7, false);
                    int critDodge = currentSprite.getProp(8, false);
                    int critical = currentSprite.getProp(9, false);
                    short attackBonus = DataTable.getItemValues((Integer) itemList.elementAt(column + row * 7), 1)[3];
                    short defenseBonus = DataTable.getItemValues((Integer) itemList.elementAt(column + row * 7), 1)[4];
                    short magicAttackBonus = DataTable.getItemValues((Integer) itemList.elementAt(column + row * 7), 1)[5];
                    short magicDefenseBonus = DataTable.getItemValues((Integer) itemList.elementAt(column + row * 7), 1)[6];
                    short accuracyBonus = DataTable.getItemValues((Integer) itemList.elementAt(column + row * 7), 1)[7];
                    short dodgeBonus = DataTable.getItemValues((Integer) itemList.elementAt(column + row * 7), 1)[8];
                    short critDodgeBonus = DataTable.getItemValues((Integer) itemList.elementAt(column + row * 7), 1)[9];
                    short criticalBonus = DataTable.getItemValues((Integer) itemList.elementAt(column + row * 7), 1)[10];
                    // New values add the item's fields 3 to 10 to the base values in
                    // propertyTable[k][0], not to the current totals from getProp.
                    int newAttack = currentSprite.propertyTable[2][0] + DataTable.getItemValues((Integer) itemList.elementAt(column + row * 7), 1)[3];
                    int newDefense = currentSprite.propertyTable[3][0] + DataTable.getItemValues((Integer) itemList.elementAt(column + row * 7), 1)[4];
                    int newMagicAttack = currentSprite.propertyTable[4][0] + DataTable.getItemValues((Integer) itemList.elementAt(column + row * 7), 1)[5];
                    int newMagicDefense = currentSprite.propertyTable[5][0] + DataTable.getItemValues((Integer) itemList.elementAt(column + row * 7), 1)[6];
                    int newAccuracy = currentSprite.propertyTable[6][0] + DataTable.getItemValues((Integer) itemList.elementAt(column + row * 7), 1)[7];
                    int newDodge = currentSprite.propertyTable[7][0] + DataTable.getItemValues((Integer) itemList.elementAt(column + row * 7), 1)[8];
                    int newCritDodge = currentSprite.propertyTable[8][0] + DataTable.getItemValues((Integer) itemList.elementAt(column + row * 7), 1)[9];
                    int newCritical = currentSprite.propertyTable[9][0] + DataTable.getItemValues((Integer) itemList.elementAt(column + row * 7), 1)[10];
                    pos = layout(1);
                    // Raised digits when the new value beats the current total, plain digits when
                    // the item gives nothing to the stat, lowered digits otherwise; with no bonus
                    // the current total is shown. Example: total 50 and base 40: bonus 15 shows 55
                    // raised, bonus 5 shows 45 lowered.
                    GameUtil.drawDigits(graphics, newAttack > attack ? digitRaisedImage : attackBonus == 0 ? digitImage : digitLoweredImage, attackBonus == 0 ? attack : newAttack,
                            offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11, digitImage.getHeight(), 20);
                    pos = layout(2);
                    GameUtil.drawDigits(graphics, newDefense > defense ? digitRaisedImage : defenseBonus == 0 ? digitImage : digitLoweredImage, defenseBonus == 0 ? defense : newDefense,
                            offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11, digitImage.getHeight(), 20);
                    pos = layout(3);
                    GameUtil.drawDigits(graphics, newMagicAttack > magicAttack ? digitRaisedImage : magicAttackBonus == 0 ? digitImage : digitLoweredImage,
                            magicAttackBonus == 0 ? magicAttack : newMagicAttack, offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(4);
                    GameUtil.drawDigits(graphics, newMagicDefense > magicDefense ? digitRaisedImage : magicDefenseBonus == 0 ? digitImage : digitLoweredImage,
                            magicDefenseBonus == 0 ? magicDefense : newMagicDefense, offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(5);
                    GameUtil.drawDigits(graphics, newAccuracy > accuracy ? digitRaisedImage : accuracyBonus == 0 ? digitImage : digitLoweredImage,
                            accuracyBonus == 0 ? accuracy : newAccuracy, offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(6);
                    GameUtil.drawDigits(graphics, newDodge > dodge ? digitRaisedImage : dodgeBonus == 0 ? digitImage : digitLoweredImage, dodgeBonus == 0 ? dodge : newDodge,
                            offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11, digitImage.getHeight(), 20);
                    pos = layout(7);
                    // Point 7 shows prop 9 and point 8 prop 8, the same order as state 1.
                    GameUtil.drawDigits(graphics, newCritical > critical ? digitRaisedImage : criticalBonus == 0 ? digitImage : digitLoweredImage,
                            criticalBonus == 0 ? critical : newCritical, offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    pos = layout(8);
                    GameUtil.drawDigits(graphics, newCritDodge > critDodge ? digitRaisedImage : critDodgeBonus == 0 ? digitImage : digitLoweredImage,
                            critDodgeBonus == 0 ? critDodge : newCritDodge, offsetX + pos[0], offsetY + pos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    break;
                }
            case 4:
                {
                    menuAnimation.paint(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                    short[] pos = layout(0);
                    graphics.setClip(offsetX + pos[0], offsetY + pos[1], tabImage.getWidth() / 7, tabImage.getHeight());
                    // Tab header 5 of the strip.
                    graphics.drawImage(tabImage, offsetX + pos[0] - tabImage.getWidth() / 7 * 5, offsetY + pos[1], 20);
                    graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                    if (scrollState == 0 || scrollState == 1 || scrollState == 2) {
                        // Up to five quests from row on, drawn at points 3 to 7.
                        for (int i = 0; i < Task.count(selectedIndex) && i < 5; i++) {
                            Task quest = null;
                            if (selectedIndex == 0) {
                                quest = (Task) Task.mainQuests.elementAt(i + row);
                            }
                            if (selectedIndex == 1) {
                                quest = (Task) Task.sideQuests.elementAt(i + row);
                            }
                            if (quest == null) {
                                System.out.println("Stage_Scene.paint(\u7ed8\u5236\u4efb\u52a1\u754c\u9762    \u83b7\u53d6\u5230\u7684\u4efb\u52a1\u4e3a\u7a7a11)");
                            } else {
                                short[] linePos = layout(i + 3);
                                String title;
                                // A quest in state 0 shows a fixed string in place of its title.
                                if (quest.state == 0) {
                                    title = "\uff1f\uff1f\uff1f\uff1f";
                                } else {
                                    title = quest.title;
                                }
                                GameUtil.setTextStyle(16711680, 16776960);
                                GameUtil.drawText(graphics, title, offsetX + linePos[0], offsetY + linePos[1], 20);
                                GameUtil.setTextStyle(0, 0);
                            }
                        }
                        // Scroll arrows: row 0 shows only the one at point 10, a list scrolled to
                        // its end only the one at point 9, and anything between both.
                        if (row == 0) {
                            short[] arrowPos = layout(10);
                            graphics.setClip(offsetX + arrowPos[0], offsetY + arrowPos[1], arrowImage.getWidth() / 2, arrowImage.getHeight());
                            graphics.drawImage(arrowImage, offsetX + arrowPos[0] - arrowImage.getWidth() / 2, offsetY + arrowPos[1], 20);
                        } else if (row + 5 >= Task.count(selectedIndex)) {
                            short[] arrowPos = layout(9);
                            graphics.setClip(offsetX + arrowPos[0], offsetY + arrowPos[1], arrowImage.getWidth() / 2, arrowImage.getHeight());
                            graphics.drawImage(arrowImage, offsetX + arrowPos[0], offsetY + arrowPos[1], 20);
                        } else {
                            short[] upArrowPos = layout(9);
                            graphics.setClip(offsetX + upArrowPos[0], offsetY + upArrowPos[1], arrowImage.getWidth() / 2, arrowImage.getHeight());
                            graphics.drawImage(arrowImage, offsetX + upArrowPos[0], offsetY + upArrowPos[1], 20);
                            short[] downArrowPos = layout(10);
                            graphics.setClip(offsetX + downArrowPos[0], offsetY + downArrowPos[1], arrowImage.getWidth() / 2, arrowImage.getHeight());
                            graphics.drawImage(arrowImage, offsetX + downArrowPos[0] - arrowImage.getWidth() / 2, offsetY + downArrowPos[1], 20);
                        }
                        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                        // The list cursor shows from level 1 and the line cursor from level 2.
                        if (scrollState == 1 || scrollState == 2) {
                            short[] tabPos = layout(selectedIndex + 1);
                            graphics.drawImage(tabCursorImage, offsetX + tabPos[0], offsetY + tabPos[1], 20);
                        }
                        if (scrollState == 2) {
                            short[] linePos = layout(column + 3);
                            graphics.drawImage(questCursorImage, offsetX + linePos[0], offsetY + linePos[1], 20);
                        }
                    }
                    // Description box for the highlighted quest: states 2 and 3 show its
                    // description, states 0, 1 and 4 a fixed string, and other states nothing.
                    if (scrollState == 2) {
                        Task quest = null;
                        if (selectedIndex == 0) {
                            quest = (Task) Task.mainQuests.elementAt(column + row);
                        }
                        if (selectedIndex == 1) {
                            quest = (Task) Task.sideQuests.elementAt(column + row);
                        }
                        if (quest == null) {
                            System.out.println("Stage_Scene.paint(\u7ed8\u5236\u4efb\u52a1\u754c\u9762    \u83b7\u53d6\u5230\u7684\u4efb\u52a1\u4e3a\u7a7a)");
                            return;
                        }
                        short[] rect = menuAnimation.findHitBox(2);
                        int textX = offsetX + rect[0];
                        int textY = offsetY + rect[1];
                        short textWidth = rect[2];
                        short textHeight = rect[3];
                        int perLine = textWidth / 12;
                        if (quest.state == 0) {
                            text = "\u672a\u63a5\u53d7\u4efb\u52a1";
                        } else if (quest.state == 1) {
                            text = "\u53ef\u63a5\u4efb\u52a1";
                        } else if (quest.state == 2) {
                            text = quest.description;
                        } else if (quest.state == 3) {
                            text = quest.description;
                        } else if (quest.state == 4) {
                            text = "\u5b8c\u6210\uff01\uff01\uff01";
                        }
                        if (text != null) {
                            int lines;
                            if ((lines = text.length() % perLine == 0 ? text.length() / perLine : text.length() / perLine + 1) > textHeight / 20) {
                                if (scrollY++ > lines * 20 - textHeight + 20) {
                                    scrollY = -20;
                                }
                            } else {
                                scrollY = 0;
                            }
                            graphics.setColor(16777215);
                            graphics.setClip(textX, textY, textWidth, textHeight);
                            GameUtil.setTextStyle(16776960, -1);
                            for (int ch = 0; ch < text.length(); ch++) {
                                GameUtil.drawChar(graphics, text.charAt(ch), textX + ch % perLine * 12, textY + ch / perLine * 12 - scrollY, 20);
                            }
                            GameUtil.setTextStyle(0, 0);
                        }
                    }
                    // Money, prop 11, at point 8.
                    short[] moneyPos = layout(8);
                    GameUtil.drawDigits(graphics, digitImage, currentSprite.getProp(11, false), offsetX + moneyPos[0], offsetY + moneyPos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    break;
                }
            case 5:
                {
                    // Forge. Picker sub-steps 2 to 4 draw a five-wide grid; steps 0 and 1 draw the
                    // form.
                    if (craftState != 0 && craftState != 1) {
                        if (craftState != 2 && craftState != 3 && craftState != 4) {
                            break;
                        }
                        menuAnimation.paint(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                        short[] pos = layout(0);
                        graphics.setClip(offsetX + pos[0], offsetY + pos[1], tabImage.getWidth() / 7, tabImage.getHeight());
                        graphics.drawImage(tabImage, offsetX + pos[0] - tabImage.getWidth() / 7, offsetY + pos[1], 20);
                        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                        short firstX = layout(5)[0];
                        int cell = layout(6)[0] - firstX;
                        short[] gridPos = layout(5);
                        // Four rows of five from page on: cell n shows item n + page * 5, and the
                        // loop also stops at the end of itemList.
                        for (int n = 0; n < 20 && n + page * 5 < itemList.size(); n++) {
                            short frame = DataTable.getItemValues((Integer) itemList.elementAt(n + page * 5), 1)[0];
                            graphics.setClip(offsetX + gridPos[0] + n % 5 * cell - itemIconImage.getHeight() / 2,
                                    offsetY + gridPos[1] + n / 5 * cell - itemIconImage.getHeight() / 2, itemIconImage.getHeight(), itemIconImage.getHeight());
                            graphics.drawImage(itemIconImage, offsetX + gridPos[0] + n % 5 * cell - itemIconImage.getHeight() / 2 - frame * itemIconImage.getHeight(),
                                    offsetY + gridPos[1] + n / 5 * cell - itemIconImage.getHeight() / 2, 20);
                            int count = DataTable.getItemCount((Integer) itemList.elementAt(n + page * 5));
                            GameUtil.drawDigits(graphics, smallDigitImage, count, offsetX + gridPos[0] + n % 5 * cell + itemIconImage.getHeight() / 2,
                                    offsetY + gridPos[1] + n / 5 * cell + itemIconImage.getHeight() / 2, smallDigitImage.getWidth() / 11, smallDigitImage.getHeight(),
                                    40);
                        }
                        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                        graphics.drawImage(cursorImage, offsetX + gridPos[0] + column % 5 * cell, offsetY + gridPos[1] + column / 5 * cell, 3);
                        // The frame highlights point 1 while picking the base (step 3) and point 4
                        // otherwise.
                        short[] framePos = layout(craftState == 3 ? 1 : 4);
                        graphics.drawImage(frameImage, framePos[0] + offsetX, framePos[1] + offsetY, 20);
                        short[] rect = menuAnimation.findHitBox(1);
                        int textX = offsetX + rect[0];
                        int textY = offsetY + rect[1];
                        short textWidth = rect[2];
                        short textHeight = rect[3];
                        int perLine = textWidth / 12;
                        String name = null;
                        if (column + page * 5 < itemList.size()) {
                            text = DataTable.getItemDescription(((Integer) itemList.elementAt(column + page * 5)).intValue());
                            name = DataTable.getItemName(((Integer) itemList.elementAt(column + page * 5)).intValue());
                        }
                        if (text != null) {
                            int lines;
                            if ((lines = text.length() % perLine == 0 ? text.length() / perLine : text.length() / perLine + 1) > textHeight / 20) {
                                if (scrollY++ > lines * 20 - textHeight + 20) {
                                    scrollY = -20;
                                }
                            } else {
                                scrollY = 0;
                            }
                            GameUtil.setTextStyle(qualityColor(DataTable.getItemValues(((Integer) itemList.elementAt(column + page * 5)).intValue(), 1)[16]), -1);
                            graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                            // The name is drawn under a full-screen clip so the text box does not
                            // cut it, and the text starts 15 pixels lower to leave room for it.
                            GameUtil.drawText(graphics, new StringBuffer().append(name).append("\uff1a").toString(), textX, textY, 36);
                            graphics.setClip(textX, textY, textWidth, textHeight);
                            for (int ch = 0; ch < text.length(); ch++) {
                                GameUtil.drawChar(graphics, text.charAt(ch), textX + ch % perLine * 12, textY + ch / perLine * 12 - scrollY + 15, 20);
                            }
                            GameUtil.setTextStyle(16777215, 16777215);
                        }
                        short[] moneyPos = layout(7);
                        GameUtil.drawDigits(graphics, digitImage, currentSprite.getProp(11, false), offsetX + moneyPos[0], offsetY + moneyPos[1], digitImage.getWidth() / 11,
                                digitImage.getHeight(), 20);
                        break;
                    }
                    menuAnimation.paint(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                    short[] pos = layout(0);
                    graphics.setClip(offsetX + pos[0], offsetY + pos[1], tabImage.getWidth() / 7, tabImage.getHeight());
                    // << 2 multiplies by 4, selecting tab header 4.
                    graphics.drawImage(tabImage, offsetX + pos[0] - (tabImage.getWidth() / 7 << 2), offsetY + pos[1], 20);
                    graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                    short[] pricePos = layout(6);
                    // The 300 is drawn as a constant, the same figure the forge check compares
                    // with prop 11.
                    GameUtil.drawDigits(graphics, digitImage, 300, offsetX + pricePos[0], offsetY + pricePos[1], digitImage.getWidth() / 11, digitImage.getHeight(), 20);
                    short[] moneyPos = layout(7);
                    GameUtil.drawDigits(graphics, digitImage, currentSprite.getProp(11, false), offsetX + moneyPos[0], offsetY + moneyPos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    if (craftState == 1) {
                        short[] cursorPos = layout(selectedIndex + 1);
                        // Buttons 3 and 4 are marked with the frame image, buttons 0 to 2 with the
                        // cursor.
                        if (selectedIndex > 2) {
                            graphics.drawImage(frameImage, offsetX + cursorPos[0], offsetY + cursorPos[1], 3);
                        } else {
                            graphics.drawImage(cursorImage, offsetX + cursorPos[0], offsetY + cursorPos[1], 3);
                        }
                        // Slot 1 sits at layout(3), slot 0 at layout(2) and slot 2 at layout(1).
                        // craftSelection must be non-null in mode 1, and -1 marks an empty slot.
                        short[] secondSlotPos = layout(3);
                        // Each filled pick draws its icon, field 0 as the frame, centred on its
                        // point.
                        if (craftSelection[1] != -1) {
                            short frame = DataTable.getItemValues(craftSelection[1], 1)[0];
                            graphics.setClip(offsetX + secondSlotPos[0] - itemIconImage.getHeight() / 2, offsetY + secondSlotPos[1] - itemIconImage.getHeight() / 2,
                                    itemIconImage.getHeight(), itemIconImage.getHeight());
                            graphics.drawImage(itemIconImage, offsetX + secondSlotPos[0] - itemIconImage.getHeight() / 2 - frame * itemIconImage.getHeight(),
                                    offsetY + secondSlotPos[1] - itemIconImage.getHeight() / 2, 20);
                        }
                        short[] firstSlotPos = layout(2);
                        if (craftSelection[0] != -1) {
                            short frame = DataTable.getItemValues(craftSelection[0], 1)[0];
                            graphics.setClip(offsetX + firstSlotPos[0] - itemIconImage.getHeight() / 2, offsetY + firstSlotPos[1] - itemIconImage.getHeight() / 2,
                                    itemIconImage.getHeight(), itemIconImage.getHeight());
                            graphics.drawImage(itemIconImage, offsetX + firstSlotPos[0] - itemIconImage.getHeight() / 2 - frame * itemIconImage.getHeight(),
                                    offsetY + firstSlotPos[1] - itemIconImage.getHeight() / 2, 20);
                        }
                        short[] thirdSlotPos = layout(1);
                        if (craftSelection[2] != -1) {
                            short frame = DataTable.getItemValues(craftSelection[2], 1)[0];
                            graphics.setClip(offsetX + thirdSlotPos[0] - itemIconImage.getHeight() / 2, offsetY + thirdSlotPos[1] - itemIconImage.getHeight() / 2,
                                    itemIconImage.getHeight(), itemIconImage.getHeight());
                            graphics.drawImage(itemIconImage, offsetX + thirdSlotPos[0] - itemIconImage.getHeight() / 2 - frame * itemIconImage.getHeight(),
                                    offsetY + thirdSlotPos[1] - itemIconImage.getHeight() / 2, 20);
                        }
                        // A help box for buttons 0 to 2, fixed at 40, 160 on screen with the text
                        // clipped to 145 by 60.
                        if (selectedIndex < 3) {
                            GameUtil.drawFrame(graphics, Assets.translucentFrame.getWidth(), Assets.translucentFrame.getHeight(), 40, 160, 155, 70);
                            if (selectedIndex == 0) {
                                // One fixed string per button, chosen by selectedIndex.
                                text = "\u653e\u5165\u953b\u9020\u77f3\uff0c\u953b\u9020\u6b66\u5668\u6210\u529f\u7387\u8fbe\u5230\u767e\u5206\u4e4b\u767e\u3002\u5426\u5219\uff0c\u953b\u9020\u6b66\u5668\u4f1a\u6709\u5931\u8d25\u7684\u53ef\u80fd\u3002\u6ce8\uff0c\u4e0d\u653e\u5165\u953b\u9020\u77f3\u4e5f\u53ef\u953b\u9020\u3002";
                            } else if (selectedIndex == 1) {
                                text = "\u53ea\u80fd\u953b\u9020\u6b66\u5668\u3002\u953b\u9020\u6b66\u5668\u6210\u529f\u540e\uff0c\u80fd\u529b\u4f1a\u5927\u5927\u63d0\u5347\u3002\u5931\u8d25\u5219\u6b66\u5668\u7834\u635f\u6d88\u5931\u3002";
                            } else if (selectedIndex == 2) {
                                text = "\u4e0d\u540c\u989c\u8272\u7684\u88c5\u5907\u53ea\u80fd\u5bf9\u5e94\u4e0d\u540c\u989c\u8272\u7684\u70bc\u5316\u77f3\u3002";
                            }
                            if (text != null) {
                                int lines;
                                // Fixed-box version of the scroll rule: 12 characters per line and
                                // three lines fit, so text scrolls from four lines and restarts
                                // after lines * 20 - 40. Example: 30 characters make 3 lines and
                                // stay still; 40 make 4 lines and scroll up to 40.
                                if ((lines = text.length() % 12 == 0 ? text.length() / 12 : text.length() / 12 + 1) > 3) {
                                    if (scrollY++ > lines * 20 - 60 + 20) {
                                        scrollY = -20;
                                    }
                                } else {
                                    scrollY = 0;
                                }
                                graphics.setColor(16777215);
                                graphics.setClip(45, 165, 145, 60);
                                GameUtil.setTextStyle(16776960, -1);
                                for (int ch = 0; ch < text.length(); ch++) {
                                    GameUtil.drawChar(graphics, text.charAt(ch), 45 + ch % 12 * 12, 165 + ch / 12 * 12 - scrollY, 20);
                                }
                                GameUtil.setTextStyle(0, 0);
                            }
                        }
                    }
                    break;
                }
            case 6:
                menuAnimation.paint(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                break;
            case 7:
                {
                    // Options: the cursor sits at point selectedIndex, entries 0 to 4.
                    menuAnimation.paint(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                    short[] pos = layout(0 + selectedIndex);
                    graphics.drawImage(optionCursorImage, pos[0] + offsetX, pos[1] + offsetY, 20);
                    break;
                }
            case 8:
                {
                    // Save slots: each shows its saved date from GameUtil.savedDates, 6 pixels
                    // above its point.
                    menuAnimation.paint(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                    graphics.setColor(16777215);
                    short[] pos = layout(0);
                    GameUtil.setTextStyle(16776960, -1);
                    GameUtil.drawText(graphics, GameUtil.savedDates[0], offsetX + pos[0], offsetY + pos[1] - 6, 17);
                    pos = layout(1);
                    GameUtil.drawText(graphics, GameUtil.savedDates[1], offsetX + pos[0], offsetY + pos[1] - 6, 17);
                    pos = layout(2);
                    GameUtil.drawText(graphics, GameUtil.savedDates[2], offsetX + pos[0], offsetY + pos[1] - 6, 17);
                    GameUtil.setTextStyle(0, 0);
                    pos = layout(selectedIndex);
                    // The cursor uses only the y of the slot's point and is centred on offsetX,
                    // the middle of the screen.
                    graphics.drawImage(this.menuCursorImage, offsetX, offsetY + pos[1], 3);
                    break;
                }
            case 9:
                {
                    // Shop: tab header 6 and a seven-wide grid from point 1; the cell size is the
                    // x distance from point 1 to point 2.
                    menuAnimation.paint(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                    short[] pos = layout(0);
                    graphics.setClip(offsetX + pos[0], offsetY + pos[1], tabImage.getWidth() / 7, tabImage.getHeight());
                    graphics.drawImage(tabImage, offsetX + pos[0] - tabImage.getWidth() / 7 * 6, offsetY + pos[1], 20);
                    graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                    short firstX = layout(1)[0];
                    int cell = layout(2)[0] - firstX;
                    short[] gridPos = layout(1);
                    // The shop has 40 fixed slots, 7 per row, and -1 marks an empty slot. There is
                    // no paging, so cursor indexes menuShopGoods directly.
                    for (int n = 0; n < menuShopGoods.length; n++) {
                        // Empty cells are left blank; cells 28 to 39 would fall on grid rows 4 and
                        // 5.
                        if (menuShopGoods[n] != -1) {
                            short frame = DataTable.getItemValues(menuShopGoods[n], 1)[0];
                            graphics.setClip(offsetX + gridPos[0] + n % 7 * cell - itemIconImage.getHeight() / 2,
                                    offsetY + gridPos[1] + n / 7 * cell - itemIconImage.getHeight() / 2, itemIconImage.getHeight(), itemIconImage.getHeight());
                            graphics.drawImage(itemIconImage, offsetX + gridPos[0] + n % 7 * cell - itemIconImage.getHeight() / 2 - frame * itemIconImage.getHeight(),
                                    offsetY + gridPos[1] + n / 7 * cell - itemIconImage.getHeight() / 2, 20);
                        }
                    }
                    // The cursor and description show only in menuShopState 1 and 2.
                    if (menuShopState == 1 || menuShopState == 2) {
                        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                        // Cursor centred on cell selectedIndex.
                        graphics.drawImage(cursorImage, offsetX + gridPos[0] + selectedIndex % 7 * cell, offsetY + gridPos[1] + selectedIndex / 7 * cell, 3);
                        short[] rect = menuAnimation.findHitBox(3);
                        int textX = offsetX + rect[0];
                        int textY = offsetY + rect[1];
                        short textWidth = rect[2];
                        short textHeight = rect[3];
                        int perLine = textWidth / 12;
                        String description;
                        if ((description = DataTable.getItemDescription(menuShopGoods[selectedIndex])) != null) {
                            String name = DataTable.getItemName(menuShopGoods[selectedIndex]);
                            // Field 17, drawn as the required level after the name when above 0.
                            short requiredLevel = DataTable.getItemValues(menuShopGoods[selectedIndex], 1)[17];
                            int lines;
                            if ((lines = description.length() % perLine == 0 ? description.length() / perLine : description.length() / perLine + 1) > textHeight / 20) {
                                if (scrollY++ > lines * 20 - textHeight + 20) {
                                    scrollY = -20;
                                }
                            } else {
                                scrollY = 0;
                            }
                            short quality;
                            GameUtil.setTextStyle(qualityColor(quality = DataTable.getItemValues(menuShopGoods[selectedIndex], 1)[16]), -1);
                            graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                            GameUtil.drawText(graphics, new StringBuffer().append(name).append(":").toString(), textX, textY, 36);
                            if (requiredLevel > 0) {
                                GameUtil.drawText(graphics, "(\u6240\u9700\u7b49\u7ea7:", textX + name.length() * 12, textY, 36);
                                GameUtil.setTextStyle(16711680, -1);
                                GameUtil.drawText(graphics, String.valueOf(requiredLevel), textX + (name.length() + 5) * 12, textY, 36);
                                GameUtil.setTextStyle(qualityColor(quality), -1);
                                // The closing bracket goes one or two em widths past the number:
                                // one for levels below 10, two from 10 up.
                                GameUtil.drawText(graphics, ")", textX + (name.length() + 5) * 12 + (requiredLevel > 9 ? 2 : 1) * GameUtil.emWidth - 3, textY, 36);
                            }
                            graphics.setClip(textX, textY, textWidth, textHeight);
                            // Shop text is wrapped by GameUtil.wrapText to the screen width minus
                            // 96 and drawn 14 pixels per line, while scrollY still follows the
                            // 12-per-character line count above.
                            String[] lineTexts = GameUtil.wrapText(description, GameUtil.screenWidth - 96, 0);
                            for (int n = 0; n < lineTexts.length; n++) {
                                GameUtil.drawText(graphics, lineTexts[n], textX, textY + n * 14 - scrollY + 15, 20);
                            }
                            GameUtil.setTextStyle(16777215, 16777215);
                        }
                    }
                    if (menuShopState == 2) {
                        // Buy box with the price, field 11; column is the highlighted choice.
                        GameUtil.drawOptionMenu(graphics, DataTable.getItemValues(menuShopGoods[selectedIndex], 1)[11], 11, new int[]{12, 5}, column, menuFrameImage, menuSelectImage, digitRaisedImage);
                    }
                    short[] moneyPos = layout(3);
                    GameUtil.drawDigits(graphics, digitImage, currentSprite.getProp(11, false), offsetX + moneyPos[0], offsetY + moneyPos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    break;
                }
            case 10:
                {
                    // Bag: tab header 1 and a five-wide grid from point 5.
                    menuAnimation.paint(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                    short[] pos = layout(0);
                    graphics.setClip(offsetX + pos[0], offsetY + pos[1], tabImage.getWidth() / 7, tabImage.getHeight());
                    graphics.drawImage(tabImage, offsetX + pos[0] - tabImage.getWidth() / 7, offsetY + pos[1], 20);
                    graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                    short firstX = layout(5)[0];
                    int cell = layout(6)[0] - firstX;
                    short[] gridPos = layout(5);
                    // Same four visible rows of five as the forge picker.
                    for (int n = 0; n < 20 && n + page * 5 < itemList.size(); n++) {
                        short frame = DataTable.getItemValues((Integer) itemList.elementAt(n + page * 5), 1)[0];
                        graphics.setClip(offsetX + gridPos[0] + n % 5 * cell - itemIconImage.getHeight() / 2,
                                offsetY + gridPos[1] + n / 5 * cell - itemIconImage.getHeight() / 2, itemIconImage.getHeight(), itemIconImage.getHeight());
                        graphics.drawImage(itemIconImage, offsetX + gridPos[0] + n % 5 * cell - itemIconImage.getHeight() / 2 - frame * itemIconImage.getHeight(),
                                offsetY + gridPos[1] + n / 5 * cell - itemIconImage.getHeight() / 2, 20);
                        int count = DataTable.getItemCount((Integer) itemList.elementAt(n + page * 5));
                        GameUtil.drawDigits(graphics, smallDigitImage, count, offsetX + gridPos[0] + n % 5 * cell + itemIconImage.getHeight() / 2,
                                offsetY + gridPos[1] + n / 5 * cell + itemIconImage.getHeight() / 2, smallDigitImage.getWidth() / 11, smallDigitImage.getHeight(), 40);
                    }
                    graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                    // The chosen category is framed at point 1 + selectedIndex while category
                    // focus is on.
                    if (confirmPending) {
                        short[] framePos = layout(1 + selectedIndex);
                        graphics.drawImage(frameImage, framePos[0] + offsetX, framePos[1] + offsetY, 20);
                    }
                    // page 0 shows one arrow, page 7, the furthest state 11 scrolls, shows the
                    // other, and pages between show both.
                    if (page == 0) {
                        short[] arrowPos = layout(9);
                        graphics.setClip(offsetX + arrowPos[0], offsetY + arrowPos[1], arrowImage.getWidth() / 2, arrowImage.getHeight());
                        graphics.drawImage(arrowImage, offsetX + arrowPos[0] - arrowImage.getWidth() / 2, offsetY + arrowPos[1], 20);
                    } else if (page >= 7) {
                        short[] arrowPos = layout(8);
                        graphics.setClip(offsetX + arrowPos[0], offsetY + arrowPos[1], arrowImage.getWidth() / 2, arrowImage.getHeight());
                        graphics.drawImage(arrowImage, offsetX + arrowPos[0], offsetY + arrowPos[1], 20);
                    } else {
                        short[] upArrowPos = layout(8);
                        graphics.setClip(offsetX + upArrowPos[0], offsetY + upArrowPos[1], arrowImage.getWidth() / 2, arrowImage.getHeight());
                        graphics.drawImage(arrowImage, offsetX + upArrowPos[0], offsetY + upArrowPos[1], 20);
                        short[] downArrowPos = layout(9);
                        graphics.setClip(offsetX + downArrowPos[0], offsetY + downArrowPos[1], arrowImage.getWidth() / 2, arrowImage.getHeight());
                        graphics.drawImage(arrowImage, offsetX + downArrowPos[0] - arrowImage.getWidth() / 2, offsetY + downArrowPos[1], 20);
                    }
                    short[] moneyPos = layout(7);
                    GameUtil.drawDigits(graphics, digitImage, currentSprite.getProp(11, false), offsetX + moneyPos[0], offsetY + moneyPos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    break;
                }
            case 11:
                {
                    // Sell view: the bag grid with cursor, description, required level and, on
                    // sub-step 1, the sell box.
                    menuAnimation.paint(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                    short[] pos = layout(0);
                    graphics.setClip(offsetX + pos[0], offsetY + pos[1], tabImage.getWidth() / 7, tabImage.getHeight());
                    graphics.drawImage(tabImage, offsetX + pos[0] - tabImage.getWidth() / 7, offsetY + pos[1], 20);
                    short firstX = layout(5)[0];
                    int cell = layout(6)[0] - firstX;
                    short[] gridPos = layout(5);
                    // Loop counter, later reused for the required level
                    int n;
                    for (n = 0; n < 20 && n + page * 5 < itemList.size(); n++) {
                        short frame = DataTable.getItemValues((Integer) itemList.elementAt(n + page * 5), 1)[0];
                        graphics.setClip(offsetX + gridPos[0] + n % 5 * cell - itemIconImage.getHeight() / 2,
                                offsetY + gridPos[1] + n / 5 * cell - itemIconImage.getHeight() / 2, itemIconImage.getHeight(), itemIconImage.getHeight());
                        graphics.drawImage(itemIconImage, offsetX + gridPos[0] + n % 5 * cell - itemIconImage.getHeight() / 2 - frame * itemIconImage.getHeight(),
                                offsetY + gridPos[1] + n / 5 * cell - itemIconImage.getHeight() / 2, 20);
                        int count = DataTable.getItemCount((Integer) itemList.elementAt(n + page * 5));
                        GameUtil.drawDigits(graphics, smallDigitImage, count, offsetX + gridPos[0] + n % 5 * cell + itemIconImage.getHeight() / 2,
                                offsetY + gridPos[1] + n / 5 * cell + itemIconImage.getHeight() / 2, smallDigitImage.getWidth() / 11, smallDigitImage.getHeight(), 40);
                    }
                    graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                    graphics.drawImage(cursorImage, offsetX + gridPos[0] + column % 5 * cell, offsetY + gridPos[1] + column / 5 * cell, 3);
                    short[] framePos = layout(1 + selectedIndex);
                    graphics.drawImage(frameImage, framePos[0] + offsetX, framePos[1] + offsetY, 20);
                    short[] rect = menuAnimation.findHitBox(1);
                    int textX = offsetX + rect[0];
                    int textY = offsetY + rect[1];
                    short textWidth = rect[2];
                    short textHeight = rect[3];
                    int perLine = textWidth / 12;
                    String name = null;
                    if (column + page * 5 < itemList.size()) {
                        text = DataTable.getItemDescription(((Integer) itemList.elementAt(column + page * 5)).intValue());
                        name = DataTable.getItemName(((Integer) itemList.elementAt(column + page * 5)).intValue());
                        n = DataTable.getItemValues((Integer) itemList.elementAt(column + page * 5), 1)[17];
                    }
                    if (text != null) {
                        int lines;
                        if ((lines = text.length() % perLine == 0 ? text.length() / perLine : text.length() / perLine + 1) > textHeight / 20) {
                            if (scrollY++ > lines * 20 - textHeight + 20) {
                                scrollY = -20;
                            }
                        } else {
                            scrollY = 0;
                        }
                        short quality;
                        GameUtil.setTextStyle(qualityColor(quality = DataTable.getItemValues(((Integer) itemList.elementAt(column + page * 5)).intValue(), 1)[16]), -1);
                        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                        // The name is drawn without the colon the shop and item list add.
                        GameUtil.drawText(graphics, name, textX, textY, 36);
                        // With no item under the cursor, n keeps the loop's end value, but text is
                        // then null and this block is skipped.
                        if (n > 0) {
                            GameUtil.drawText(graphics, "(\u6240\u9700\u7b49\u7ea7:", textX + name.length() * 12, textY, 36);
                            GameUtil.setTextStyle(16711680, -1);
                            GameUtil.drawText(graphics, String.valueOf(n), textX + (name.length() + 5) * 12, textY, 36);
                            GameUtil.setTextStyle(qualityColor(quality), -1);
                            GameUtil.drawText(graphics, ")", textX + (name.length() + 5) * 12 + (n > 9 ? 2 : 1) * GameUtil.emWidth - 3, textY, 36);
                        }
                        graphics.setClip(textX, textY, textWidth, textHeight);
                        String[] lineTexts = GameUtil.wrapText(text, GameUtil.screenWidth - 96, 0);
                        for (int line = 0; line < lineTexts.length; line++) {
                            GameUtil.drawText(graphics, lineTexts[line], textX, textY + line * 14 - scrollY + 15, 20);
                        }
                        GameUtil.setTextStyle(16777215, 16777215);
                    }
                    if (confirmState == 1) {
                        // Sell box; row is the highlighted choice.
                        GameUtil.drawOptionMenu(graphics, -1, -1, new int[]{4, 5}, row, menuFrameImage, menuSelectImage, digitRaisedImage);
                    }
                    if (page == 0) {
                        short[] arrowPos = layout(9);
                        graphics.setClip(offsetX + arrowPos[0], offsetY + arrowPos[1], arrowImage.getWidth() / 2, arrowImage.getHeight());
                        graphics.drawImage(arrowImage, offsetX + arrowPos[0] - arrowImage.getWidth() / 2, offsetY + arrowPos[1], 20);
                    } else if (page >= 7) {
                        short[] arrowPos = layout(8);
                        graphics.setClip(offsetX + arrowPos[0], offsetY + arrowPos[1], arrowImage.getWidth() / 2, arrowImage.getHeight());
                        graphics.drawImage(arrowImage, offsetX + arrowPos[0], offsetY + arrowPos[1], 20);
                    } else {
                        short[] upArrowPos = layout(8);
                        graphics.setClip(offsetX + upArrowPos[0], offsetY + upArrowPos[1], arrowImage.getWidth() / 2, arrowImage.getHeight());
                        graphics.drawImage(arrowImage, offsetX + upArrowPos[0], offsetY + upArrowPos[1], 20);
                        short[] downArrowPos = layout(9);
                        graphics.setClip(offsetX + downArrowPos[0], offsetY + downArrowPos[1], arrowImage.getWidth() / 2, arrowImage.getHeight());
                        graphics.drawImage(arrowImage, offsetX + downArrowPos[0] - arrowImage.getWidth() / 2, offsetY + downArrowPos[1], 20);
                    }
                    short[] moneyPos = layout(7);
                    GameUtil.drawDigits(graphics, digitImage, currentSprite.getProp(11, false), offsetX + moneyPos[0], offsetY + moneyPos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    break;
                }
            case 12:
                // Skill tree: level pairs (fields 8 and 9) at points 1 to 11 and locks on cells 12
                // to 22 whose field 8 is 0.
                menuAnimation.paint(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                if (skillTreeState == 0 || skillTreeState == 1 || skillTreeState == 2 || skillTreeState == 3) {
                    short[] pos = layout(0);
                    graphics.setClip(offsetX + pos[0], offsetY + pos[1], tabImage.getWidth() / 7, tabImage.getHeight());
                    // << 1 multiplies by 2, selecting tab header 2.
                    graphics.drawImage(tabImage, offsetX + pos[0] - (tabImage.getWidth() / 7 << 1), offsetY + pos[1], 20);
                    graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                    for (int i = 0; i < skillTreeIds.length; i++) {
                        short[] levelPos = layout(i + 1);
                        short[] info;
                        if ((info = DataTable.getSkillValues(skillTreeIds[i])) != null) {
                            GameUtil.drawTwoNumbers(graphics, smallDigitImage, info[8], info[9], offsetX + levelPos[0], offsetY + levelPos[1], smallDigitImage.getWidth() / 11,
                                    smallDigitImage.getHeight());
                        }
                    }
                    graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                    for (int i = 0; i < skillTreeIds.length; i++) {
                        short[] iconPos = layout(i + 12);
                        short[] info;
                        if ((info = DataTable.getSkillValues(skillTreeIds[i])) != null && info[8] == 0) {
                            graphics.drawImage(lockImage, offsetX + iconPos[0], offsetY + iconPos[1], 3);
                        }
                    }
                }
                if (skillTreeState == 1) {
                    // The cursor's point id is the cell id itself.
                    short[] pos = layout(column);
                    graphics.drawImage(cursorImage, offsetX + pos[0], offsetY + pos[1], 3);
                    // Cells above 16 put the name and text boxes near the top (y 60 and 80); the
                    // others put them lower (140 and 160).
                    if (column > 16) {
                        GameUtil.drawFrame(graphics, Assets.translucentFrame.getWidth(), Assets.translucentFrame.getHeight(), 40, 60, 70, 20);
                        GameUtil.drawFrame(graphics, Assets.translucentFrame.getWidth(), Assets.translucentFrame.getHeight(), 40, 80, 155, 70);
                    } else {
                        GameUtil.drawFrame(graphics, Assets.translucentFrame.getWidth(), Assets.translucentFrame.getHeight(), 40, 140, 70, 20);
                        GameUtil.drawFrame(graphics, Assets.translucentFrame.getWidth(), Assets.translucentFrame.getHeight(), 40, 160, 155, 70);
                    }
                    int textTop = column > 16 ? 85 : 165;
                    String skillName = DataTable.getSkillName(skillTreeIds[column - 12]);
                    GameUtil.setTextStyle(16776960, -1);
                    // The name sits 22 pixels above the text.
                    GameUtil.drawText(graphics, skillName, 45, textTop - 22, 20);
                    String description;
                    if ((description = DataTable.getSkillDescription(skillTreeIds[column - 12])) != null) {
                        int lines;
                        // Same fixed-box scroll rule as the forge help.
                        if ((lines = description.length() % 12 == 0 ? description.length() / 12 : description.length() / 12 + 1) > 3) {
                            if (scrollY++ > lines * 20 - 60 + 20) {
                                scrollY = -20;
                            }
                        } else {
                            scrollY = 0;
                        }
                        graphics.setColor(16777215);
                        graphics.setClip(45, textTop, 145, 60);
                        GameUtil.setTextStyle(16776960, -1);
                        for (int ch = 0; ch < description.length(); ch++) {
                            GameUtil.drawChar(graphics, description.charAt(ch), 45 + ch % 12 * 12, textTop + ch / 12 * 12 - scrollY, 20);
                        }
                        GameUtil.setTextStyle(0, 0);
                    }
                }
                if (skillTreeState == 2) {
                    // Option box showing field 10, the cost in effect 153.
                    GameUtil.drawOptionMenu(graphics, DataTable.getSkillValues(skillTreeIds[column - 12])[10], 10, new int[]{13, 14, 21, 5}, row, menuFrameImage, menuSelectImage, digitRaisedImage);
                }
                if (skillTreeState == 3) {
                    // Shortcut slot picker; page is the highlighted slot.
                    GameUtil.drawOptionMenu(graphics, -1, -1, new int[]{15, 16, 17, 18, 19}, page, menuFrameImage, menuSelectImage, digitRaisedImage);
                }
                if (skillTreeState == 4) {
                    // Full description in hit box 6, using the box-sized scroll rule.
                    short[] rect = menuAnimation.findHitBox(6);
                    int textX = offsetX + rect[0];
                    int textY = offsetY + rect[1];
                    short textWidth = rect[2];
                    short textHeight = rect[3];
                    int perLine = textWidth / 12;
                    String description;
                    if ((description = DataTable.getSkillDescription(skillTreeIds[column - 12])) != null) {
                        int lines;
                        if ((lines = description.length() % perLine == 0 ? description.length() / perLine : description.length() / perLine + 1) > textHeight / 20) {
                            if (scrollY++ > lines * 20 - textHeight + 20) {
                                scrollY = -20;
                            }
                        } else {
                            scrollY = 0;
                        }
                        graphics.setColor(16777215);
                        graphics.setClip(textX, textY, textWidth, textHeight);
                        GameUtil.setTextStyle(16776960, -1);
                        for (int ch = 0; ch < description.length(); ch++) {
                            GameUtil.drawChar(graphics, description.charAt(ch), textX + ch % perLine * 12, textY + ch / perLine * 12 - scrollY, 20);
                        }
                        GameUtil.setTextStyle(0, 0);
                    }
                }
                // Money shows on every sub-step except the full description.
                if (skillTreeState != 4) {
                    short[] moneyPos = layout(23);
                    GameUtil.drawDigits(graphics, digitImage, currentSprite.getProp(11, false), offsetX + moneyPos[0], offsetY + moneyPos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                }
                break;
            case 13:
                // Spirit tree: level pairs (fields 10 and 11) at points 8 to 14, locks on cells 1
                // to 7, money at point 15.
                menuAnimation.paint(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                if (spiritTreeState == 0 || spiritTreeState == 1 || spiritTreeState == 2) {
                    short[] pos = layout(0);
                    graphics.setClip(offsetX + pos[0], offsetY + pos[1], tabImage.getWidth() / 7, tabImage.getHeight());
                    graphics.drawImage(tabImage, offsetX + pos[0] - tabImage.getWidth() / 7 * 3, offsetY + pos[1], 20);
                    graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                    for (int i = 0; i < spiritTreeIds.length; i++) {
                        short[] levelPos = layout(i + 8);
                        short[] info;
                        if ((info = DataTable.getSpiritValues(spiritTreeIds[i])) != null) {
                            GameUtil.drawTwoNumbers(graphics, smallDigitImage, info[10], info[11], offsetX + levelPos[0], offsetY + levelPos[1], smallDigitImage.getWidth() / 11,
                                    smallDigitImage.getHeight());
                        }
                    }
                    graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                    for (int i = 0; i < spiritTreeIds.length; i++) {
                        short[] iconPos = layout(i + 1);
                        short[] info;
                        if ((info = DataTable.getSpiritValues(spiritTreeIds[i])) != null && info[10] == 0) {
                            graphics.drawImage(lockImage, offsetX + iconPos[0], offsetY + iconPos[1], 3);
                        }
                    }
                    short[] moneyPos = layout(15);
                    GameUtil.drawDigits(graphics, digitImage, currentSprite.getProp(11, false), offsetX + moneyPos[0], offsetY + moneyPos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                }
                if (spiritTreeState == 1) {
                    short[] pos = layout(column);
                    graphics.drawImage(cursorImage, offsetX + pos[0], offsetY + pos[1], 3);
                    // Cells above 4 put the text box near the top, the others lower.
                    if (column > 4) {
                        GameUtil.drawFrame(graphics, Assets.translucentFrame.getWidth(), Assets.translucentFrame.getHeight(), 42, 80, 155, 70);
                    } else {
                        GameUtil.drawFrame(graphics, Assets.translucentFrame.getWidth(), Assets.translucentFrame.getHeight(), 42, 160, 155, 70);
                    }
                    int textTop = column > 4 ? 85 : 165;
                    String description;
                    if ((description = DataTable.getSpiritDescription(spiritTreeIds[column - 1])) != null) {
                        int lines;
                        if ((lines = description.length() % 12 == 0 ? description.length() / 12 : description.length() / 12 + 1) > 3) {
                            if (scrollY++ > lines * 20 - 60 + 20) {
                                scrollY = -20;
                            }
                        } else {
                            scrollY = 0;
                        }
                        graphics.setColor(16777215);
                        graphics.setClip(45, textTop, 145, 60);
                        // The first three characters are drawn in their own colour
                        GameUtil.setTextStyle(65314, -1);
                        // Positions keep the 12-per-line grid and start 5 pixels below textTop;
                        // the description needs at least three characters, since the first three
                        // are read without a length check.
                        for (int ch = 0; ch < 3; ch++) {
                            GameUtil.drawChar(graphics, description.charAt(ch), 45 + ch % 12 * 12, textTop + 5 + ch / 12 * 12 - scrollY, 20);
                        }
                        GameUtil.setTextStyle(16776960, -1);
                        for (int ch = 3; ch < description.length(); ch++) {
                            GameUtil.drawChar(graphics, description.charAt(ch), 45 + ch % 12 * 12, textTop + 5 + ch / 12 * 12 - scrollY, 20);
                        }
                        GameUtil.setTextStyle(0, 0);
                    }
                }
                if (spiritTreeState == 2) {
                    // Option box showing field 12, the cost in effect 154.
                    GameUtil.drawOptionMenu(graphics, DataTable.getSpiritValues(spiritTreeIds[column - 1])[12], 22, new int[]{13, 21, 5}, row, menuFrameImage, menuSelectImage, digitRaisedImage);
                }
                if (spiritTreeState == 3) {
                    // Full description in hit box 6.
                    short[] rect = menuAnimation.findHitBox(6);
                    int textX = offsetX + rect[0];
                    int textY = offsetY + rect[1];
                    short textWidth = rect[2];
                    short textHeight = rect[3];
                    int perLine = textWidth / 12;
                    String description;
                    if ((description = DataTable.getSpiritDescription(spiritTreeIds[column - 1])) != null) {
                        int lines;
                        if ((lines = description.length() % perLine == 0 ? description.length() / perLine : description.length() / perLine + 1) > textHeight / 20) {
                            if (scrollY++ > lines * 20 - textHeight + 20) {
                                scrollY = -20;
                            }
                        } else {
                            scrollY = 0;
                        }
                        graphics.setColor(16777215);
                        graphics.setClip(textX, textY, textWidth, textHeight);
                        GameUtil.setTextStyle(16776960, -1);
                        for (int ch = 0; ch < description.length(); ch++) {
                            GameUtil.drawChar(graphics, description.charAt(ch), textX + ch % perLine * 12, textY + ch / perLine * 12 - scrollY, 20);
                        }
                        GameUtil.setTextStyle(0, 0);
                    }
                }
                break;
            case 14:
                {
                    // Event shop: seven-wide grid from point 0, cell size from point 0 to point 1,
                    // description in hit box 4 and money at point 2.
                    menuAnimation.paint(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                    short firstX = layout(0)[0];
                    int cell = layout(1)[0] - firstX;
                    short[] gridPos = layout(0);
                    // The shop list ends at the first -1 or after 40 entries, laid out 7 per row.
                    // cursor indexes eventShopGoods directly.
                    for (int n = 0; n < eventShopGoods.length && eventShopGoods[n] != -1; n++) {
                        // Each icon uses field 0 as its frame.
                        short frame = DataTable.getItemValues(eventShopGoods[n], 1)[0];
                        graphics.setClip(offsetX + gridPos[0] + n % 7 * cell - itemIconImage.getHeight() / 2,
                                offsetY + gridPos[1] + n / 7 * cell - itemIconImage.getHeight() / 2, itemIconImage.getHeight(), itemIconImage.getHeight());
                        graphics.drawImage(itemIconImage, offsetX + gridPos[0] + n % 7 * cell - itemIconImage.getHeight() / 2 - frame * itemIconImage.getHeight(),
                                offsetY + gridPos[1] + n / 7 * cell - itemIconImage.getHeight() / 2, 20);
                    }
                    graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                    // Cursor centred on cell selectedIndex.
                    graphics.drawImage(cursorImage, offsetX + gridPos[0] + selectedIndex % 7 * cell, offsetY + gridPos[1] + selectedIndex / 7 * cell, 3);
                    short[] rect = menuAnimation.findHitBox(4);
                    int textX = offsetX + rect[0];
                    int textY = offsetY + rect[1];
                    short textWidth = rect[2];
                    short textHeight = rect[3];
                    int perLine = textWidth / 12;
                    String description;
                    if ((description = DataTable.getItemDescription(eventShopGoods[selectedIndex])) != null) {
                        int lines;
                        if ((lines = description.length() % perLine == 0 ? description.length() / perLine : description.length() / perLine + 1) > textHeight / 20) {
                            if (scrollY++ > lines * 20 - textHeight + 20) {
                                scrollY = -20;
                            }
                        } else {
                            scrollY = 0;
                        }
                        graphics.setColor(16777215);
                        graphics.setClip(textX, textY, textWidth, textHeight);
                        GameUtil.setTextStyle(16776960, -1);
                        for (int ch = 0; ch < description.length(); ch++) {
                            GameUtil.drawChar(graphics, description.charAt(ch), textX + ch % perLine * 12, textY + ch / perLine * 12 - scrollY, 20);
                        }
                        GameUtil.setTextStyle(0, 0);
                    }
                    if (eventShopState == 1) {
                        // Buy box with the price, field 11.
                        GameUtil.drawOptionMenu(graphics, DataTable.getItemValues(eventShopGoods[selectedIndex], 1)[11], 11, new int[]{12, 5}, column, menuFrameImage, menuSelectImage, digitRaisedImage);
                    }
                    short[] moneyPos = layout(2);
                    GameUtil.drawDigits(graphics, digitImage, currentSprite.getProp(11, false), offsetX + moneyPos[0], offsetY + moneyPos[1], digitImage.getWidth() / 11,
                            digitImage.getHeight(), 20);
                    break;
                }
            case 15:
                {
                    // Set list in hit box 5, one name per 12 pixels.
                    menuAnimation.paint(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                    short[] rect = menuAnimation.findHitBox(5);
                    int textX = offsetX + rect[0];
                    int textY = offsetY + rect[1];
                    graphics.setClip(textX, textY, rect[2], rect[3]);
                    graphics.setColor(16777215);
                    for (int n = 0; n < GameCanvas.taozhuangData[pauseValue].length && GameCanvas.taozhuangData[0][n] != null; n++) {
                        // Entries of row 0 hold item ids as strings, turned into names here.
                        String name = DataTable.getItemName(Integer.parseInt(GameCanvas.taozhuangData[0][n]));
                        GameUtil.setTextStyle(16776960, -1);
                        GameUtil.drawText(graphics, name, textX, textY + n * 12, 20);
                        GameUtil.setTextStyle(0, 0);
                    }
                    break;
                }
            case 16:
                {
                    // Set details: the ten values of the set named by slot 0's field 19, 15 pixels
                    // apart in hit box 7, each after a fixed label.
                    menuAnimation.paint(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                    short[] rect = menuAnimation.findHitBox(7);
                    int textX = offsetX + rect[0];
                    int textY = offsetY + rect[1];
                    short suit = DataTable.getItemValues(currentSprite.slots[0], 1)[19];
                    GameUtil.setTextStyle(16776960, -1);
                    GameUtil.drawText(graphics, new StringBuffer().append("\u751f\u547d").append(GameCanvas.taozhuangData[suit][0]).toString(), textX, textY,
                            0);
                    GameUtil.drawText(graphics, new StringBuffer().append("\u9b54\u6cd5").append(GameCanvas.taozhuangData[suit][1]).toString(), textX,
                            textY + 15, 0);
                    GameUtil.drawText(graphics, new StringBuffer().append("\u653b\u51fb").append(GameCanvas.taozhuangData[suit][2]).toString(), textX,
                            textY + 30, 0);
                    GameUtil.drawText(graphics, new StringBuffer().append("\u9632\u5fa1").append(GameCanvas.taozhuangData[suit][3]).toString(), textX,
                            textY + 45, 0);
                    GameUtil.drawText(graphics, new StringBuffer().append("\u9b54\u653b").append(GameCanvas.taozhuangData[suit][4]).toString(), textX,
                            textY + 60, 0);
                    GameUtil.drawText(graphics, new StringBuffer().append("\u9b54\u9632").append(GameCanvas.taozhuangData[suit][5]).toString(), textX,
                            textY + 75, 0);
                    GameUtil.drawText(graphics, new StringBuffer().append("\u547d\u4e2d").append(GameCanvas.taozhuangData[suit][6]).toString(), textX,
                            textY + 90, 0);
                    GameUtil.drawText(graphics, new StringBuffer().append("\u8eb2\u95ea").append(GameCanvas.taozhuangData[suit][7]).toString(), textX,
                            textY + 105, 0);
                    GameUtil.drawText(graphics, new StringBuffer().append("\u66b4\u95ea").append(GameCanvas.taozhuangData[suit][8]).toString(), textX,
                            textY + 120, 0);
                    GameUtil.drawText(graphics, new StringBuffer().append("\u66b4\u51fb").append(GameCanvas.taozhuangData[suit][9]).toString(), textX,
                            textY + 135, 0);
                    break;
                }
            case 17:
                {
                    // Level-up panel in hit box 8, centred horizontally on the screen.
                    menuAnimation.paint(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                    short[] rect = menuAnimation.findHitBox(8);
                    int centerX = GameUtil.screenWidth >> 1;
                    int textY = offsetY + rect[1];
                    // The bonuses for the current level are listed centred on the screen, 15
                    // pixels apart. getLevelUpGains must return at least 10 entries.
                    int level = currentSprite.getProp(12, false);
                    GameUtil.setTextStyle(16776960, -1);
                    GameUtil.drawText(graphics, new StringBuffer().append("\u751f\u547d + ").append(DataTable.getLevelUpGains(level)[0]).toString(), centerX, textY,
                            17);
                    GameUtil.drawText(graphics, new StringBuffer().append("\u9b54\u6cd5 + ").append(DataTable.getLevelUpGains(level)[1]).toString(), centerX,
                            textY + 15, 17);
                    GameUtil.drawText(graphics, new StringBuffer().append("\u653b\u51fb + ").append(DataTable.getLevelUpGains(level)[2]).toString(), centerX,
                            textY + 30, 17);
                    GameUtil.drawText(graphics, new StringBuffer().append("\u9632\u5fa1 + ").append(DataTable.getLevelUpGains(level)[3]).toString(), centerX,
                            textY + 45, 17);
                    GameUtil.drawText(graphics, new StringBuffer().append("\u9b54\u653b + ").append(DataTable.getLevelUpGains(level)[4]).toString(), centerX,
                            textY + 60, 17);
                    GameUtil.drawText(graphics, new StringBuffer().append("\u9b54\u9632 + ").append(DataTable.getLevelUpGains(level)[5]).toString(), centerX,
                            textY + 75, 17);
                    GameUtil.drawText(graphics, new StringBuffer().append("\u547d\u4e2d + ").append(DataTable.getLevelUpGains(level)[6]).toString(), centerX,
                            textY + 90, 17);
                    GameUtil.drawText(graphics, new StringBuffer().append("\u8eb2\u95ea + ").append(DataTable.getLevelUpGains(level)[7]).toString(), centerX,
                            textY + 105, 17);
                    GameUtil.drawText(graphics, new StringBuffer().append("\u66b4\u95ea + ").append(DataTable.getLevelUpGains(level)[8]).toString(), centerX,
                            textY + 120, 17);
                    GameUtil.drawText(graphics, new StringBuffer().append("\u66b4\u51fb + ").append(DataTable.getLevelUpGains(level)[9]).toString(), centerX,
                            textY + 135, 17);
                    // idleTicks only counts paints of this screen.
                    idleTicks++;
                    break;
                }
            case 18:
                // battleView draws the whole screen; the message window is still drawn on top.
                battleView.render(graphics);
                break;
            case 19:
                if (this.helpScreen != null) {
                    // The cover backdrop is drawn under the help text.
                    coverAnimation.paint(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                    this.helpScreen.paint(graphics);
                }
                break;
            case 20:
                // A 60-pixel band across the middle of the screen, with a fixed message 5 pixels
                // inside it.
                GameUtil.drawFrame(graphics, Assets.translucentFrame.getWidth(), Assets.translucentFrame.getHeight(), 0, GameUtil.screenHeight / 2 - 30, GameUtil.screenWidth, 60);
                GameUtil.drawTextStyled(graphics, "\u6e38\u620f\u7ed3\u675f\uff0c\u4efb\u610f\u952e\u9000\u51fa\u3002", 5,
                        GameUtil.screenHeight / 2 - 30 + 5, 20, 16777215, 16777215);
                break;
            case 21:
                {
                    menuAnimation.paint(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                    short[] pos = layout(0 + selectedIndex);
                    graphics.drawImage(optionCursorImage, pos[0] + offsetX, pos[1] + offsetY, 20);
                    break;
                }
            case 30:
                // PurchaseMenu draws this state itself; onCreate has no case for 30.
                PurchaseMenu.render(graphics);
                break;
            default:
                break;
        }
        // Drawn last so messages cover any screen.
        EventEngine.INSTANCE.messageWindow.drawWindow(graphics);
    }

    /**
     * Starts a full 17-pixel cooldown overlay on shortcut slot index; drawBar lowers it on each
     * head-up paint. An index above 5 throws, since barHeights has six entries.
     */
    public static void startCooldownBar(int index) {
        barHeights[index] = 17;
    }

    /**
     * Draws the cooldown overlay of slot index as a hatched box clipped to the remaining height.
     * While the slot's cooldown is above zero, each call lowers the height by 17 / cooldown in
     * integer division, so a cooldown of 5 takes 3 pixels per paint and empties the bar after 6
     * paints; a cooldown above 17 gives a step of 0.
     */
    private void drawBar(Graphics g, int x, int y, int index) {
        g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        g.setColor(0);
        if (SpriteLayer.hero.skillCooldowns[index] > 0) {
            barHeights[index] -= 17 / SpriteLayer.hero.skillCooldowns[index];
        }

        short height = barHeights[index];
        g.setClip(x, y, 16, height);
        g.drawRect(x, y, 15, height);

        int i;
        // Lines every 2 pixels in both directions form a grid, which the clip cuts to the
        // remaining height.
        for (i = 0; i < 16; i += 2) {
            g.drawLine(x, y + i, x + 15, y + i);
        }

        for (i = 0; i < 16; i += 2) {
            g.drawLine(x + i, y, x + i, y + height);
        }

        // The clip is reset so later drawing is not cut.
        g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
    }

    /**
     * Advances one frame. While a help screen is open nothing else runs; otherwise it runs the
     * event engine, settles the hero's action during events, and advances the animations the
     * current screen draws.
     */
    public final void update(long deltaTime) {
        if (this.helpScreen != null) {
            if (this.helpScreen.dismissed) {
                this.helpScreen = null;
            }
            return;
        }

        EventEngine.INSTANCE.update();
        // Only when no search or move is awaited and the hero's action is other than 0, 1 and 2.
        // actionType % 3 gives the base action, and base 1 while facing 1 is flipped. Example:
        // actionType 4 with facing 1 becomes action 1, flipped.
        if ((EventEngine.hasActiveEvents() || EventEngine.INSTANCE.messageWindow.enabled)
                && !EventEngine.waitingSearch
                && !EventEngine.waitingMove
                && this.currentSprite.actionType != 0
                && this.currentSprite.actionType != 1
                && this.currentSprite.actionType != 2) {
            // while an event runs, fall back to the base action of the current one
            int baseAction = this.currentSprite.actionType % 3;
            int flip = baseAction == 1 && this.currentSprite.facing == 1 ? 1 : 0;
            this.currentSprite.setAction((byte) baseAction, (byte) flip);
        }

        // State 0 also updates the map through Resources and the three status icons; the other
        // states advance only their own frames, so the map behind a menu stands still.
        switch (menuState) {
            case 0:
                Resources.instance.update(0L);
                menuAnimation.advanceFrame();
                debuffIcon.advanceFrame();
                buffIcon.advanceFrame();
                statusIcon.advanceFrame();
                return;
            case 1:
            case 2:
                menuAnimation.advanceFrame();
                this.heroAnimation.advanceFrame();
                return;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
                menuAnimation.advanceFrame();
                return;
            case 14:
                // On the first update after the event shop opens, the frame is switched to action
                // 13; advancing starts on the next call.
                if (menuAnimation.getAction() != 13) {
                    menuAnimation.setAction(13, 0);
                    return;
                }
                menuAnimation.advanceFrame();
                return;
            case 15:
            case 16:
            case 17:
            case 19:
            case 21:
                menuAnimation.advanceFrame();
                return;
            // State 20 advances nothing.
            case 20:
                return;
            default:
                break;
        }
    }

    /**
     * Returns the first menuAnimation point whose fourth value equals id; its first two values are
     * x and y relative to the screen centre. The search is linear and runs on every call, and an
     * id the current action lacks returns null.
     */
    private static short[] layout(int id) {
        for (int i = 0; i < menuAnimation.getPointCount(); ++i) {
            if (menuAnimation.getPoint(i)[3] == id) {
                return menuAnimation.getPoint(i);
            }
        }

        return null;
    }

    /**
     * Fills itemList with the hero's effect ids whose field 12 equals type, in effectIds order;
     * types outside 0 to 3 leave the list empty. Example: effectIds 5, 9, 12 with types 0, 3, 0
     * give 5 and 12 for type 0.
     */
    private void filterByType(int type) {
        this.itemList.removeAllElements();
        int i;
        short itemType;
        switch (type) {
            case 0:
                for (i = 0; i < SpriteLayer.hero.effectIds.size(); ++i) {
                    itemType = DataTable.getItemValues(((Integer) SpriteLayer.hero.effectIds.elementAt(i)).intValue(), 1)[12];
                    if (itemType == 0) {
                        this.itemList.addElement(SpriteLayer.hero.effectIds.elementAt(i));
                    }
                }

                return;
            case 1:
                for (i = 0; i < SpriteLayer.hero.effectIds.size(); ++i) {
                    itemType = DataTable.getItemValues(((Integer) SpriteLayer.hero.effectIds.elementAt(i)).intValue(), 1)[12];
                    if (itemType == 1) {
                        this.itemList.addElement(SpriteLayer.hero.effectIds.elementAt(i));
                    }
                }

                return;
            case 2:
                for (i = 0; i < SpriteLayer.hero.effectIds.size(); ++i) {
                    itemType = DataTable.getItemValues(((Integer) SpriteLayer.hero.effectIds.elementAt(i)).intValue(), 1)[12];
                    if (itemType == 2) {
                        this.itemList.addElement(SpriteLayer.hero.effectIds.elementAt(i));
                    }
                }

                return;
            case 3:
                for (i = 0; i < SpriteLayer.hero.effectIds.size(); ++i) {
                    itemType = DataTable.getItemValues(((Integer) SpriteLayer.hero.effectIds.elementAt(i)).intValue(), 1)[12];
                    if (itemType == 3) {
                        this.itemList.addElement(SpriteLayer.hero.effectIds.elementAt(i));
                    }
                }
        }

    }

    /**
     * Draws a 60-pixel-wide minimap at the top right: every sprite in SpriteLayer.sprites and
     * pendingSprites is placed by dividing its position by a scale of map size over 60.
     */
    private void drawMarkers(Graphics g) {
        g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        g.setColor(16777215);
        int mapWidth = MapPlayer.getMapWidth();
        int mapHeight = MapPlayer.getMapHeight();
        // fixed-point scale from the map size to the 60-pixel minimap
        int scaleX = GameUtil.fixedDiv(mapWidth << 12, 60 << 12);
        // The scale keeps 12 fraction bits, as the shifts by 12 here and in drawSprite show;
        // drawSprite divides each position by it and shifts the result back down.
        int scaleY = GameUtil.fixedDiv(mapHeight << 12, 60 << 12);
        int count = SpriteLayer.sprites.size();

        for (int i = 0; i < count; ++i) {
            this.drawSprite(g, (Actor) SpriteLayer.sprites.elementAt(i), scaleX, scaleY);
        }

        int pendingCount = SpriteLayer.pendingSprites.size();

        for (int i = 0; i < pendingCount; ++i) {
            this.drawSprite(g, (Actor) SpriteLayer.pendingSprites.elementAt(i), scaleX, scaleY);
        }
    }

    /**
     * Places one marker. An attached extraSprite is advanced and drawn instead of a dot; otherwise
     * only live, not stopped sprites of types 1, 2, 100 and 101 to 107 get a mark, and type 0 gets
     * none.
     */
    private void drawSprite(Graphics g, Actor sprite, int scaleX, int scaleY) {
        int spriteWorldX = sprite.sprite.pivotX / 16;
        int spriteWorldY = sprite.sprite.pivotY / 16;
        int minimapX = GameUtil.fixedDiv(spriteWorldX << 12, scaleX) >> 12;
        int startY = GameUtil.fixedDiv(spriteWorldY << 12, scaleY) >> 12;
        if (sprite.extraSprite != null) {
            sprite.extraSprite.advanceFrame();
            sprite.extraSprite.paint(g, GameUtil.screenWidth - 60 + minimapX, startY);
            return;
        }
        if (sprite.type != 0 && !sprite.dead && !sprite.state.stopped) {
            int startX = GameUtil.screenWidth - 60 + minimapX;

            switch (sprite.type) {
                case 1:
                    // Type 1 gets a 1-pixel square, type 2 a 2-pixel square in another colour.
                    g.setColor(65280);
                    g.drawRect(startX, startY, 1, 1);
                    return;
                case 2:
                    g.setColor(65535);
                    g.drawRect(startX, startY, 2, 2);
                    return;
                case 100:
                    // Post-increment inside the test: the counter runs 1 to 18 and then 0, one
                    // step per type-100 marker drawn. Odd values draw the dot in one colour and
                    // even values in another, and the ring around it shrinks by one pixel per step
                    // while staying centred.
                    this.blinkCounter = this.blinkCounter++ < 18 ? this.blinkCounter : 0;
                    if (this.blinkCounter % 2 != 0) {
                        g.setColor(16776960);
                    } else {
                        g.setColor(16711680);
                    }

                    g.drawRect(startX, startY, 1, 1);
                    g.setColor(16776960);
                    g.drawArc(startX - 6 + this.blinkCounter / 2, startY - 6 + this.blinkCounter / 2, 12 - this.blinkCounter, 12 - this.blinkCounter, 0, 360);
                    return;
                case 101:
                case 102:
                case 103:
                case 104:
                case 105:
                case 106:
                case 107:
                    // Types 101 to 107 share one colour and size.
                    g.setColor(16711680);
                    g.drawRect(startX, startY, 1, 1);
                    return;
                default:
            }
        }
    }

    /**
     * Enters the map named by Resources.lastMapName. It loads the map, sets its MapView.flags
     * entry to 1, returns the menu to state 0, places the hero and restores event states from this
     * map's maprecord entry or, after a load, from the states loadSlot read.
     */
    public final void onShow() {
        if (Resources.blackout) {
            Resources.blackout = false;
        }

        // Loaded first; the hero placement below reads the map's tile size and layers.
        Resources.instance.loadMap(Resources.lastMapName);
        this.currentMapId = Resources.lastMapName;
        this.battleView.anim.setAction(Resources.instance.mapHeight, 0);
        this.battleView.selected = Resources.instance.mapHeight;
        // The map name has to parse as an int: it indexes MapView.flags here and names the
        // maprecord entry in onHide.
        MapView.flags[Integer.parseInt(this.currentMapId)] = 1;
        // Each map entry allows saving again and closes any open menu.
        saveAllowed = true;
        menuState = 0;
        menuAnimation.setAction(11, 0);
        if (SpriteLayer.hero != null) {
            // After a load the saved position is used; otherwise the map's spawn point.
            if (this.loadedFromSave) {
                SpriteLayer.hero.setX(loadedX, false);
                SpriteLayer.hero.setY(loadedY, false);
            } else {
                SpriteLayer.hero.setX(Resources.spawnX, false);
                SpriteLayer.hero.setY(Resources.spawnY, false);
            }

            Actor hero = SpriteLayer.hero;
            // The camera starts at the type-0 anchor offset plus the pivot. The tile position
            // is the pivot divided by the tile size.
            SpriteLayer.cameraX = hero.sprite.findAnchor(0)[0] + SpriteLayer.hero.sprite.pivotX;
            // findAnchor(0) gives an offset from the pivot, and the camera starts at their sum.
            SpriteLayer.cameraY = hero.sprite.findAnchor(0)[1] + SpriteLayer.hero.sprite.pivotY;
            hero.tileX = hero.sprite.pivotX / MapPlayer.getTileWidth();
            hero.tileY = hero.sprite.pivotY / MapPlayer.getTileHeight();
            Resources.centerView(SpriteLayer.hero.sprite.pivotX, SpriteLayer.hero.sprite.pivotY);
            // The layer of type 1 is taken as the MapPlayer and reset after the view is centred.
            MapPlayer mapPlayer = (MapPlayer) Resources.instance.getLayerByType((byte) 1);
            mapPlayer.reset();
            // spawnFlag is the starting action, except that 3 becomes action 4 with flip 1.
            SpriteLayer.hero.setAction((byte) (Resources.spawnFlag == 3 ? 4 : Resources.spawnFlag), (byte) (Resources.spawnFlag == 3 ? 1 : 0));
        }

        // Set only when null: on the first entry and after a reset, since loadSlot sets it itself.
        if (this.currentSprite == null) {
            this.currentSprite = SpriteLayer.hero;
        }

        // The hero figure for the menus is created once and then kept.
        if (this.heroAnimation == null) {
            this.heroAnimation = SpriteAnimation.create("zhujiaodongzuo.ani", (byte) 0);
            this.heroAnimation.setAction(2, 0);
        }
        // On a normal map entry, the event states come from this map's record in "maprecord",
        // whose id is the numeric map name. After a save load, Event.savedStates was already filled by
        // loadSlot.
        if (!this.loadedFromSave) {
            // openRecordStore with false requires the store to exist, and getRecord throws for an
            // id that was never added; both land in the catch, which only prints.
            try {
                RecordStore rs = RecordStore.openRecordStore("maprecord", false);
                // getRecord gives null for a record that exists but holds no data.
                byte[] data = rs.getRecord(Integer.parseInt(Resources.lastMapName));
                rs.closeRecordStore();
                if(data == null){
                    System.out.println("关卡rms读取出错   ");
                    // Returning here still runs the finally block, so whatever Event.savedStates holds
                    // is applied anyway.
                    return;
                }
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                // A short record is only reported. Reading continues, and loadSavedStates may then throw
                // into the catch below.
                if (bais.available() <= 4) {
                    System.out.println("关卡rms读取出错！");
                }
                DataInputStream dis = new DataInputStream(bais);
                Event.loadSavedStates(dis);
                dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                // States from Event.savedStates are copied onto each event in ItemLayer.items and
                // each actor's event by eventId; an id missing from the table leaves that event's
                // state as it is.
                Vector list = ItemLayer.items;
                int len = list.size();

                for (int i = 0; i < len; ++i) {
                    Event event = (Event) list.elementAt(i);
                    Object value = null;
                    if (event != null) {
                        value = (Byte) Event.savedStates.get(new Integer(event.eventId));
                        if (value != null) {
                            event.state = ((Byte) value).byteValue();
                        }
                    }
                }

                list = SpriteLayer.sprites;
                len = list.size();

                for (int i = 0; i < len; ++i) {
                    Actor actor = (Actor) list.elementAt(i);
                    Object value = null;
                    if (actor.event != null) {
                        value = (Byte) Event.savedStates.get(new Integer(actor.event.eventId));
                        if (value != null) {
                            actor.event.state = ((Byte) value).byteValue();
                        }
                    }
                }
            }
        } else {
            // After a load the same copy uses the states loadSlot read; the flag is then cleared
            // so the next map entry reads maprecord again.
            Vector list = ItemLayer.items;
            int len = list.size();

            for (int i = 0; i < len; ++i) {
                Event event = (Event) list.elementAt(i);
                Object value = null;
                if (event != null) {
                    value = (Byte) Event.savedStates.get(new Integer(event.eventId));
                    if (value != null) {
                        event.state = ((Byte) value).byteValue();
                    }
                }
            }

            list = SpriteLayer.sprites;
            len = list.size();

            for (int i = 0; i < len; ++i) {
                Actor actor = (Actor) list.elementAt(i);
                Object value = null;
                if (actor.event != null) {
                    value = (Byte) Event.savedStates.get(new Integer(actor.event.eventId));
                    if (value != null) {
                        actor.event.state = ((Byte) value).byteValue();
                    }
                }
            }

            this.loadedFromSave = false;
        }
    }

    /**
     * Returns the game to a fresh state. The slots are renumbered 1..n, the goods of both shops are
     * emptied to -1, and the map goes back to defaultMapId. menuShopGoods is replaced by a new array,
     * so any outside reference to the old one goes stale.
     */
    private void reset() {
        // The hero and the shared actor are dropped; onShow skips hero placement until a new hero
        // exists.
        Actor.sharedInstance = null;
        SpriteLayer.hero.dispose();
        SpriteLayer.hero = null;
        SpriteLayer.sprites.removeAllElements();
        EventEngine.activeEvents.removeAllElements();

        for (int i = 0; i < this.skillTreeIds.length; ++i) {
            this.skillTreeIds[i] = (short) (i + 1);
        }

        for (int i = 0; i < spiritTreeIds.length; ++i) {
            spiritTreeIds[i] = (short) (i + 1);
        }

        menuState = 0;
        this.itemList.removeAllElements();
        menuShopGoods = new short[40];

        for (int i = 0; i < eventShopGoods.length; ++i) {
            eventShopGoods[i] = -1;
        }

        for (int i = 0; i < menuShopGoods.length; ++i) {
            menuShopGoods[i] = -1;
        }

        this.menuShopState = 0;
        this.eventShopState = 0;
        this.confirmState = 0;
        this.skillTreeState = 0;
        this.spiritTreeState = 0;
        this.selectedIndex = 0;
        this.column = 0;
        this.row = 0;
        this.page = 0;
        menuFlag = 1;
        battleMode = 1;
        pauseValue = 0;
        Resources.lastMapName = this.defaultMapId;
        menuAnimation.setAction(11, 0);
        this.currentSprite = null;
        this.currentMapId = null;
        // A fresh array of 200 zeros replaces the system values, so every check on system value 0
        // starts from 0.
        EventEngine.systemIntValues = null;
        EventEngine.systemIntValues = new int[200];
        // Item counts and task states are cleared by their owning classes.
        DataTable.resetItemCounts();
        Task.clearStates();
    }

    /**
     * The event states must be saved to this map's record before Event.savedStates is cleared below.
     * Otherwise re-entering the map would lose them.
     */
    public final void onHide() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

        try {
            // The store has to exist and currentMapId has to name an existing record, or the write
            // throws; the error is only printed and the cleanup below still runs.
            RecordStore rs = RecordStore.openRecordStore("maprecord", false);
            Event.saveEvents(dataOutputStream);
            byte[] data = byteArrayOutputStream.toByteArray();
            rs.setRecord(Integer.parseInt(this.currentMapId), data, 0, data.length);
            dataOutputStream.close();
            byteArrayOutputStream.close();
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // After the write the name map, the saved states and the map itself are released.
        SpriteLayer.spriteNameMap.clear();
        Event.savedStates.clear();
        Resources.instance.unloadMap();
        // A reset asked for by the quit entry or state 20 runs here, after the map's states are
        // written and before the next onShow.
        if (resetRequested) {
            this.reset();
            resetRequested = false;
        }

    }

    /**
     * Serialises the whole game into record slot + 1 of "record", because RMS record ids start at
     * 1. The layout is: map name, music track and loop count, hero, sprite (spawnId, hidden)
     * pairs, system ints, skill and spirit tree ids, task states, item counts, events, then every
     * "maprecord" entry. loadSlot depends on this exact order. Failures are only printed, and the
     * method always returns true.
     */
    private boolean saveSlot(int slot) {
        // The date is recorded before writing, so it changes even when the write fails.
        GameUtil.saveDate(slot);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

        try {
            RecordStore recordStore = RecordStore.openRecordStore("record", false);
            dataOutputStream.writeUTF(Resources.lastMapName);

            // Track and loop count let loadSlot restart the same music.
            MusicPlayer player = Scene.canvas.audioPlayer;
            dataOutputStream.writeInt(player.currentTrack);
            dataOutputStream.writeInt(player.loopCount);
            System.out.println(player.muted + "si:" + player.currentTrack + "sl:" + player.loopCount);

            SpriteLayer.hero.save(dataOutputStream);
            // Each sprite is written as its spawnId and 1 or 0 for stopped; loadSlot stores these
            // pairs as strings in SpriteLayer.spriteIdMap.
            dataOutputStream.writeInt(SpriteLayer.sprites.size());

            for (int i = 0; i < SpriteLayer.sprites.size(); i++) {
                dataOutputStream.writeInt(((Actor) SpriteLayer.sprites.elementAt(i)).spawnId);
                dataOutputStream.writeByte(((Actor) SpriteLayer.sprites.elementAt(i)).state.stopped ? 1 : 0);
            }

            EventEngine.saveSystemInts(dataOutputStream);
            // Written without a length, so loadSlot has to use arrays of the same size.
            for (int i = 0; i < this.skillTreeIds.length; i++) {
                dataOutputStream.writeShort(this.skillTreeIds[i]);
            }
            for (int i = 0; i < spiritTreeIds.length; i++) {
                dataOutputStream.writeShort(spiritTreeIds[i]);
            }
//任务状态写入
            for (int i = 0; i < Task.mainQuests.size(); i++) {
                // Main quest states, then side quest states, one int each, with no count.
                dataOutputStream.writeInt(((Task) Task.mainQuests.elementAt(i)).state);
            }
            for (int i = 0; i < Task.sideQuests.size(); i++) {
                dataOutputStream.writeInt(((Task) Task.sideQuests.elementAt(i)).state);
            }
//任务写完

//存装备数据
            DataTable.saveItemCounts(dataOutputStream);
            Event.saveEvents(dataOutputStream);
//存装备数据of结束

            RecordStore mapRecordStore = RecordStore.openRecordStore("maprecord", false);
            // Writes the number of maprecord entries, then each id from 1 to getNextRecordID() - 1
            // with its length and bytes. For an id that no longer exists getRecordSize throws
            // before anything is written, so the count matches the entries written.
            dataOutputStream.writeInt(mapRecordStore.getNumRecords());

            int numRecords = mapRecordStore.getNextRecordID();//存记录组的id个数
            byte[] temp = null;//按记录组的id创建新的存记录的数组并分配空间为该记录组的长度
            for (int i = 1; i < numRecords; i++) //遍历记录组
            {
                try {
                    int len = mapRecordStore.getRecordSize(i);//每个记录组的长度写入缓存
                    dataOutputStream.writeInt(i);
                    dataOutputStream.writeInt(len);
                    // An empty record writes only its id and a length of 0.
                    if (len != 0)
                    {
                        temp = new byte[len];
                        mapRecordStore.getRecord(i, temp, 0);
                        dataOutputStream.write(temp);
                    }
                } catch (Exception e) {
                    System.out.println("保存所有地图事件开关");
                }
            }
            mapRecordStore.closeRecordStore();
            byte[] slotData = byteArrayOutputStream.toByteArray();
            // Record slot + 1 has to exist in "record" already; setRecord only replaces a record.
            recordStore.setRecord(slot + 1, slotData, 0, slotData.length);
            dataOutputStream.close();
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Reads a slot written by saveSlot, field for field in the same order. It returns false for a
     * missing record, one of 4 bytes or fewer, or any exception, which is printed; state read
     * before the exception stays replaced.
     */
    public final boolean loadSlot(int slot) {
        try {
            // The store has to exist; openRecordStore with false does not create it.
            RecordStore recordStore = RecordStore.openRecordStore("record", false);
            byte[] slotData = recordStore.getRecord(slot + 1);
            recordStore.closeRecordStore();
            if (slotData == null) {
                return false;
            } else {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(slotData);
                // A slot of 4 bytes or fewer counts as empty.
                if (byteArrayInputStream.available() <= 4) {
                    return false;
                } else {
                    DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                    Resources.lastMapName = dataInputStream.readUTF();
                    System.out.println(Resources.lastMapName);
                    MusicPlayer player = Scene.canvas.audioPlayer;
                    player.currentTrack = dataInputStream.readInt();
                    player.loopCount = dataInputStream.readInt();
                    System.out.println(player.muted + "si:" + player.currentTrack + "sl:" + player.loopCount);

                    // The saved music restarts before the rest is read.
                    player.play(player.currentTrack,player.loopCount);

                    // A new Hero replaces SpriteLayer.hero and becomes Actor.sharedInstance and
                    // Resources.viewSprite before its saved fields are read into it.
                    SpriteLayer.hero = new Hero((short) 100, -100);
                    Actor.sharedInstance =SpriteLayer.hero;
                    Resources.viewSprite = SpriteLayer.hero;
                    SpriteLayer.hero.load(dataInputStream);
                    SpriteLayer.sprites.addElement(SpriteLayer.hero);
                    int spriteCount = dataInputStream.readInt();
                    System.out.println("spriteCount:"+spriteCount);
                    for (int i = 0; i < spriteCount; i++) {
                        // Java evaluates arguments left to right, so the spawnId int is read
                        // before the stopped byte, matching saveSlot.
                        SpriteLayer.spriteIdMap.put(String.valueOf(dataInputStream.readInt()), String.valueOf(dataInputStream.readByte()));
                    }

                    EventEngine.loadSystemInts(dataInputStream);
                    // Lengths come from the arrays and quest lists in memory, so they have to
                    // equal those at save time.
                    for (int i = 0; i < this.skillTreeIds.length; i++) {
                        this.skillTreeIds[i] = dataInputStream.readShort();
                    }
                    for (int i = 0; i < spiritTreeIds.length; i++) {
                        spiritTreeIds[i] = dataInputStream.readShort();
                    }
                    for (int i = 0; i < Task.mainQuests.size(); i++) {
                        Task task = (Task) Task.mainQuests.elementAt(i);
                        task.state = dataInputStream.readInt();
                    }
                    for (int i = 0; i < Task.sideQuests.size(); i++) {
                        Task task = (Task) Task.sideQuests.elementAt(i);
                        task.state = dataInputStream.readInt();
                    }

                    //取装备
                    DataTable.loadItemCounts(dataInputStream);
                    Event.loadSavedStates(dataInputStream);
                    //取装备结束

                    RecordStore mapRecordStore = RecordStore.openRecordStore("maprecord", false);
                    byte[] temp = null;//按记录组的id创建新的存记录的数组并分配空间为该记录组的长度
                    int recordCount = dataInputStream.readInt();
                    // Each saved entry overwrites the maprecord entry with the same id; an id
                    // missing from the store makes setRecord throw and the load returns false.
                    for (int i = 1; i <= recordCount; i++) {
                        int recordId = dataInputStream.readInt();
                        int len = dataInputStream.readInt();
                        if (len == 0) {
                            mapRecordStore.setRecord(recordId, new byte[0], 0, 0);
                        } else {
                            temp = new byte[len];//按记录组id的len长度分配temp的空间,
                            // A ByteArrayInputStream fills temp completely whenever that many
                            // bytes remain.
                            dataInputStream.read(temp);
                            mapRecordStore.setRecord(recordId, temp, 0, temp.length);
                        }
                    }

                    mapRecordStore.closeRecordStore();
                    SpriteLayer.spriteIdCheck = true;
                    dataInputStream.close();
                    // The menus act on the loaded hero from here on.
                    this.currentSprite = SpriteLayer.hero;
                    this.loadedFromSave = true;
                    // loadedFromSave makes the next onShow use loadedX/loadedY and the Event.savedStates
                    // just loaded, instead of the per-map record.
                    GameCanvas.showTip(2);
                    byteArrayInputStream.close();
                    dataInputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Maps item quality, field 16, to an RGB text colour: 1, 2 and 3 have their own colours, and 0
     * or any other value gives 0xFFFFFF.
     */
    private static int qualityColor(short type) {
        int color;
        switch (type) {
            case 0:
                color = 16777215;
                break;
            case 1:
                color = 585338;
                break;
            case 2:
                color = 54766;
                break;
            case 3:
                color = 16750891;
                break;
            default:
                color = 16777215;
        }

        return color;
    }

    /**
     * Static, so all instances and outside callers see one screen number.
     */
    public static byte getState() {
        return menuState;
    }

    /**
     * Changes only the number; callers set menuAnimation's action and reset the cursors
     * themselves.
     */
    public static void setState(byte state) {
        menuState = state;
    }
}
