package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class Game implements Scene {
    private short[] armorSlots;
    private short[] accessorySlots;
    public static byte menuState = 0;
    private Vector entries = new Vector();
    public static short[] recipeIds = new short[40];
    public static short[] bagItems = new short[40];
    public static SpriteAnimation inputSender = null;
    private HelpScreen menu = null;
    private Actor currentSprite;
    private Image backImage;
    private Image cursorImage;
    private Image frameImage2;
    private Image frameImage3;
    private Image buttonImage;
    private byte lifeCount = 0;
    private byte craftMode = 0;
    private byte confirmState = 0;
    private byte comboCount = 0;
    private byte comboTimer = 0;
    public byte selectedIndex = 0;
    private byte column = 0;
    private byte row = 0;
    private byte page = 0;
    public static int gridWidth = 1;
    public static int gridHeight = 1;
    public static int currentRow = 0;
    public static boolean resetPending = false;
    private boolean loadedFromSave = false;
    private String defaultMapId = null;
    private String currentMapId = null;
    private SpriteAnimation heroAnimation;
    public static boolean enabledFlag = true;
    public static SpriteAnimation bgAnimation;
    public static SpriteAnimation buffer2Animation;
    public static SpriteAnimation buffer1Animation;
    private MapView battleView = new MapView();
    private static short[] barHeights = new short[]{0, 0, 0, 0, 0, 0};
    private int blinkCounter;
    public static int savedX = 0;
    public static int savedY = 0;

    /**
     * 17 is the full bar height that drawBar shrinks from.
     */
    public static void resetBar(int index) {
        barHeights[index] = 17;
    }

    private void drawBar(Graphics g, int x, int y, int index) {
        g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        g.setColor(0);
        // Each frame removes 17 / cooldown pixels, using integer division. For example, a cooldown
        // of 5 takes 3 per frame (17, 14, 11, ...), and a cooldown over 17 removes nothing.
        if (SpriteLayer.hero.skillCooldowns[index] > 0) {
            barHeights[index] -= 17 / SpriteLayer.hero.skillCooldowns[index];
        }

        short height = barHeights[index];
        // The clip limits the 16-pixel hatch grid below to the remaining bar height.
        g.setClip(x, y, 16, height);
        g.drawRect(x, y, 15, height);

        int i;
        for (i = 0; i < 16; i += 2) {
            g.drawLine(x, y + i, x + 15, y + i);
        }

        for (i = 0; i < 16; i += 2) {
            g.drawLine(x + i, y, x + i, y + height);
        }

        g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
    }

    public final void update(long deltaTime) {
        // While a help menu is open, the game does not advance. The frame that finds it dismissed
        // only clears it.
        if (this.menu != null) {
            if (this.menu.dismissed) {
                this.menu = null;
            }
            return;
        }

        EventEngine.INSTANCE.update();
        if ((EventEngine.hasActiveEvents() || EventEngine.INSTANCE.messageSender.active)
                && !EventEngine.waitingSearch
                && !EventEngine.waitingMove
                && this.currentSprite.action != 0
                && this.currentSprite.action != 1
                && this.currentSprite.action != 2) {
            // while an event runs, fall back to the base action of the current one
            int baseAction = this.currentSprite.action % 3;
            int flip = baseAction == 1 && this.currentSprite.facing == 1 ? 1 : 0;
            this.currentSprite.setAction((byte) baseAction, (byte) flip);
        }

        switch (menuState) {
            case 0:
                Resources.instance.update(0L);
                inputSender.advanceFrame();
                buffer2Animation.advanceFrame();
                bgAnimation.advanceFrame();
                buffer1Animation.advanceFrame();
                return;
            case 1:
            case 2:
                inputSender.advanceFrame();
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
                inputSender.advanceFrame();
                return;
            case 14:
                // The first frame in state 14 switches to action 13, and later frames animate it.
                // States 11, 18 and others not listed advance nothing.
                if (inputSender.getAction() != 13) {
                    inputSender.setAction(13, 0);
                    return;
                }
                inputSender.advanceFrame();
                return;
            case 15:
            case 16:
            case 17:
            case 19:
            case 21:
                inputSender.advanceFrame();
                return;
            case 20:
                return;
            default:
                break;
        }
    }

    /**
     * Column 3 of each frame holds the id. The first match is returned, or null if none matches.
     */
    private static short[] findRecord(int id) {
        for (int i = 0; i < inputSender.getFrameCount(); ++i) {
            if (inputSender.getFrame(i)[3] == id) {
                return inputSender.getFrame(i);
            }
        }

        return null;
    }

    /**
     * Column 12 of an item's slot data is its type. Only types 0-3 fill the list, and any other
     * type leaves it empty.
     */
    private void filterByType(int type) {
        this.entries.removeAllElements();
        int i;
        short itemType;
        switch (type) {
            case 0:
                for (i = 0; i < SpriteLayer.hero.bagList.size(); ++i) {
                    itemType = DataTable.getItemSlots(((Integer) SpriteLayer.hero.bagList.elementAt(i)).intValue(), 1)[12];
                    if (itemType == 0) {
                        this.entries.addElement(SpriteLayer.hero.bagList.elementAt(i));
                    }
                }

                return;
            case 1:
                for (i = 0; i < SpriteLayer.hero.bagList.size(); ++i) {
                    itemType = DataTable.getItemSlots(((Integer) SpriteLayer.hero.bagList.elementAt(i)).intValue(), 1)[12];
                    if (itemType == 1) {
                        this.entries.addElement(SpriteLayer.hero.bagList.elementAt(i));
                    }
                }

                return;
            case 2:
                for (i = 0; i < SpriteLayer.hero.bagList.size(); ++i) {
                    itemType = DataTable.getItemSlots(((Integer) SpriteLayer.hero.bagList.elementAt(i)).intValue(), 1)[12];
                    if (itemType == 2) {
                        this.entries.addElement(SpriteLayer.hero.bagList.elementAt(i));
                    }
                }

                return;
            case 3:
                for (i = 0; i < SpriteLayer.hero.bagList.size(); ++i) {
                    itemType = DataTable.getItemSlots(((Integer) SpriteLayer.hero.bagList.elementAt(i)).intValue(), 1)[12];
                    if (itemType == 3) {
                        this.entries.addElement(SpriteLayer.hero.bagList.elementAt(i));
                    }
                }
        }

    }

    private void drawMarkers(Graphics g) {
        g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        g.setColor(16777215);
        int mapWidth = MapPlayer.getMapWidth();
        int mapHeight = MapPlayer.getMapHeight();
        // fixed-point scale from the map size to the 60-pixel minimap
        int scaleX = FixedMath.divide(FixedMath.toFixed(mapWidth), FixedMath.toFixed(60));
        int scaleY = FixedMath.divide(FixedMath.toFixed(mapHeight), FixedMath.toFixed(60));
        int count = SpriteLayer.sprites.size();

        for (int i = 0; i < count; ++i) {
            this.drawSprite(g, (Actor) SpriteLayer.sprites.elementAt(i), scaleX, scaleY);
        }

        int pendingCount = SpriteLayer.pendingSprites.size();

        for (int i = 0; i < pendingCount; ++i) {
            this.drawSprite(g, (Actor) SpriteLayer.pendingSprites.elementAt(i), scaleX, scaleY);
        }
    }

    private void drawSprite(Graphics g, Actor sprite, int scaleX, int scaleY) {
        // Sprite positions are divided by 16 before scaling to the minimap.
        int spriteWorldX = sprite.sprite.pivotX / 16;
        int spriteWorldY = sprite.sprite.pivotY / 16;
        int offsetX = FixedMath.toInt(FixedMath.divide(FixedMath.toFixed(spriteWorldX), scaleX));
        int startY = FixedMath.toInt(FixedMath.divide(FixedMath.toFixed(spriteWorldY), scaleY));
        // A sprite with its own marker animation is always drawn, even when dead or hidden.
        if (sprite.extraSprite != null) {
            sprite.extraSprite.advanceFrame();
            sprite.extraSprite.draw(g, GameUtil.screenWidth - 60 + offsetX, startY);
            return;
        }
        if (sprite.type != 0 && !sprite.dead && !sprite.status.hidden) {
            int startX = GameUtil.screenWidth - 60 + offsetX;

            switch (sprite.type) {
                case 1:
                    g.setColor(65280);
                    g.drawRect(startX, startY, 1, 1);
                    return;
                case 2:
                    g.setColor(65535);
                    g.drawRect(startX, startY, 2, 2);
                    return;
                case 100:
                    // The post-increment makes the counter climb 0..18 and then wrap to 0. Its
                    // parity alternates the marker between yellow and red on each frame.
                    this.blinkCounter = this.blinkCounter++ < 18 ? this.blinkCounter : 0;
                    if (this.blinkCounter % 2 != 0) {
                        g.setColor(16776960);
                    } else {
                        g.setColor(16711680);
                    }

                    g.drawRect(startX, startY, 1, 1);
                    g.setColor(16776960);
                    // The ring shrinks by one pixel per step while its origin moves half a pixel,
                    // so it stays centered on the marker.
                    g.drawArc(startX - 6 + this.blinkCounter / 2, startY - 6 + this.blinkCounter / 2, 12 - this.blinkCounter, 12 - this.blinkCounter, 0, 360);
                    return;
                case 101:
                case 102:
                case 103:
                case 104:
                case 105:
                case 106:
                case 107:
                    g.setColor(16711680);
                    g.drawRect(startX, startY, 1, 1);
                    return;
                default:
            }
        }
    }

    public final void onShow() {
        if (Resources.blackout) {
            Resources.blackout = false;
        }

        Resources.instance.loadMap(Resources.lastMapName);
        this.currentMapId = Resources.lastMapName;
        this.battleView.anim.setAction(Resources.instance.mapHeight, 0);
        this.battleView.selected = Resources.instance.mapHeight;
        // Map names must parse as integers. They index MapView.flags here, and they are record ids
        // in "maprecord".
        MapView.flags[Integer.parseInt(this.currentMapId)] = 1;
        enabledFlag = true;
        menuState = 0;
        inputSender.setAction(11, 0);
        if (SpriteLayer.hero != null) {
            if (this.loadedFromSave) {
                SpriteLayer.hero.setX(savedX, false);
                SpriteLayer.hero.setY(savedY, false);
            } else {
                SpriteLayer.hero.setX(Resources.spawnX, false);
                SpriteLayer.hero.setY(Resources.spawnY, false);
            }

            Actor hero = SpriteLayer.hero;
            // The camera starts at the first frame rect offset plus the pivot. The tile position
            // is the pivot divided by the tile size.
            SpriteLayer.cameraX = hero.sprite.findFrameRect(0)[0] + SpriteLayer.hero.sprite.pivotX;
            hero = SpriteLayer.hero;
            SpriteLayer.cameraY = hero.sprite.findFrameRect(0)[1] + SpriteLayer.hero.sprite.pivotY;
            hero = SpriteLayer.hero;
            hero.tileX = hero.sprite.pivotX / MapPlayer.getTileWidth();
            hero = SpriteLayer.hero;
            hero.tileY = hero.sprite.pivotY / MapPlayer.getTileHeight();
            Resources.centerView(SpriteLayer.hero.sprite.pivotX, SpriteLayer.hero.sprite.pivotY);
            MapPlayer mapPlayer = (MapPlayer) Resources.instance.getLayerByType((byte) 1);
            mapPlayer.reset();
            // Spawn flag 3 becomes action 4 with the flip set. Any other flag is used directly as
            // the action, unflipped.
            SpriteLayer.hero.setAction((byte) (Resources.spawnFlag == 3 ? 4 : Resources.spawnFlag), (byte) (Resources.spawnFlag == 3 ? 1 : 0));
        }

        if (this.currentSprite == null) {
            this.currentSprite = SpriteLayer.hero;
        }

        if (this.heroAnimation == null) {
            this.heroAnimation = SpriteAnimation.create("zhujiaodongzuo.ani", (byte) 0);
            this.heroAnimation.setAction(2, 0);
        }
        // On a normal map entry, the event states come from this map's record in "maprecord",
        // whose id is the numeric map name. After a save load, Event.table was already filled by
        // loadSlot.
        if (!this.loadedFromSave) {
            try {
                RecordStore rs = RecordStore.openRecordStore("maprecord", false);
                byte[] data = rs.getRecord(Integer.parseInt(Resources.lastMapName));
                if(data == null){
                    System.out.println("关卡rms读取出错   ");
                    // Returning here still runs the finally block, so whatever Event.table holds
                    // is applied anyway.
                    return;
                }
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                // A short record is only reported. Reading continues, and loadTable may then throw
                // into the catch below.
                if (bais.available() <= 4) {
                    System.out.println("关卡rms读取出错！");
                }
                DataInputStream dis = new DataInputStream(bais);
                Event.loadTable(dis);
                dis.close();
                rs.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                Vector list = ItemLayer.items;
                int len = list.size();

                for (int i = 0; i < len; ++i) {
                    Event event = (Event) list.elementAt(i);
                    Object value = null;
                    if (event != null) {
                        value = (Byte) Event.table.get(new Integer(event.eventId));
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
                    if (actor.animator != null) {
                        value = (Byte) Event.table.get(new Integer(actor.animator.eventId));
                        if (value != null) {
                            actor.animator.state = ((Byte) value).byteValue();
                        }
                    }
                }
            }
        } else {
            Vector list = ItemLayer.items;
            int len = list.size();

            for (int i = 0; i < len; ++i) {
                Event event = (Event) list.elementAt(i);
                Object value = null;
                if (event != null) {
                    value = (Byte) Event.table.get(new Integer(event.eventId));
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
                if (actor.animator != null) {
                    value = (Byte) Event.table.get(new Integer(actor.animator.eventId));
                    if (value != null) {
                        actor.animator.state = ((Byte) value).byteValue();
                    }
                }
            }

            // The flag is cleared so that only the first onShow after a load skips the per-map
            // record.
            this.loadedFromSave = false;
        }
    }

    /**
     * Returns the game to a fresh state. The slots are renumbered 1..n, the bag and recipes are
     * emptied to -1, and the map goes back to defaultMapId. recipeIds is replaced by a new array,
     * so any outside reference to the old one goes stale.
     */
    private void reset() {
        Actor.sharedInstance = null;
        SpriteLayer.hero.dispose();
        SpriteLayer.hero = null;
        SpriteLayer.sprites.removeAllElements();
        EventEngine.activeEvents.removeAllElements();

        for (int i = 0; i < this.armorSlots.length; ++i) {
            this.armorSlots[i] = (short) (i + 1);
        }

        for (int i = 0; i < accessorySlots.length; ++i) {
            accessorySlots[i] = (short) (i + 1);
        }

        menuState = 0;
        this.entries.removeAllElements();
        recipeIds = new short[40];

        for (int i = 0; i < bagItems.length; ++i) {
            bagItems[i] = -1;
        }

        for (int i = 0; i < recipeIds.length; ++i) {
            recipeIds[i] = -1;
        }

        this.lifeCount = 0;
        this.craftMode = 0;
        this.confirmState = 0;
        this.comboCount = 0;
        this.comboTimer = 0;
        this.selectedIndex = 0;
        this.column = 0;
        this.row = 0;
        this.page = 0;
        gridWidth = 1;
        gridHeight = 1;
        currentRow = 0;
        Resources.lastMapName = this.defaultMapId;
        inputSender.setAction(11, 0);
        this.currentSprite = null;
        this.currentMapId = null;
        EventEngine.systemIntValues = null;
        EventEngine.systemIntValues = new int[200];
        DataTable.resetItemCounts();
        Task.clearStates();
    }

    /**
     * The event states must be saved to this map's record before Event.table is cleared below.
     * Otherwise re-entering the map would lose them.
     */
    public final void onHide() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

        try {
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

        SpriteLayer.backdrop.clear();
        Event.table.clear();
        Resources.instance.unloadMap();
        // A full reset happens only once the map is unloaded, and only when it was requested.
        if (resetPending) {
            this.reset();
            resetPending = false;
        }

    }

    /**
     * Serialises the whole game into record slot + 1 of "record", because RMS record ids start at
     * 1. The layout is: map name, music track and loop count, hero, sprite (spawnId, hidden)
     * pairs, system ints, armor and accessory slots, task states, item counts, events, then every
     * "maprecord" entry. loadSlot depends on this exact order. Failures are only printed, and the
     * method always returns true.
     */
    private boolean saveSlot(int slot) {
        GameUtil.saveDate(slot);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

        try {
            RecordStore recordStore = RecordStore.openRecordStore("record", false);
            dataOutputStream.writeUTF(Resources.lastMapName);

            MusicPlayer player = Scene.app.musicPlayer;
            dataOutputStream.writeInt(player.currentTrack);
            dataOutputStream.writeInt(player.loopCount);
            System.out.println(player.playing + "si:" + player.currentTrack + "sl:" + player.loopCount);

            SpriteLayer.hero.save(dataOutputStream);
            dataOutputStream.writeInt(SpriteLayer.sprites.size());

            for (int i = 0; i < SpriteLayer.sprites.size(); i++) {
                dataOutputStream.writeInt(((Actor) SpriteLayer.sprites.elementAt(i)).spawnId);
                dataOutputStream.writeByte(((Actor) SpriteLayer.sprites.elementAt(i)).status.hidden ? 1 : 0);
            }

            EventEngine.saveSystemInts(dataOutputStream);
            for (int i = 0; i < this.armorSlots.length; i++) {
                dataOutputStream.writeShort(this.armorSlots[i]);
            }
            for (int i = 0; i < accessorySlots.length; i++) {
                dataOutputStream.writeShort(accessorySlots[i]);
            }
//任务状态写入
            for (int i = 0; i < Task.zeroList.size(); i++) {
                dataOutputStream.writeInt(((Task) Task.zeroList.elementAt(i)).state);
            }
            for (int i = 0; i < Task.oneList.size(); i++) {
                dataOutputStream.writeInt(((Task) Task.oneList.elementAt(i)).state);
            }
//任务写完

//存装备数据
            DataTable.saveItemCounts(dataOutputStream);
            Event.saveEvents(dataOutputStream);
//存装备数据of结束

            RecordStore recordStore2 = RecordStore.openRecordStore("maprecord", false);
            // loadSlot reads exactly this many (id, length, bytes) entries back.
            dataOutputStream.writeInt(recordStore2.getNumRecords());

            // Record ids run from 1 up to getNextRecordID() - 1. getRecordSize throws for a
            // deleted id, so that id is skipped before its id or length is written.
            int numRecords = recordStore2.getNextRecordID();//存记录组的id个数
            byte[] temp = null;//按记录组的id创建新的存记录的数组并分配空间为该记录组的长度
            for (int i = 1; i < numRecords; i++) //遍历记录组
            {
                try {
                    int len = recordStore2.getRecordSize(i);//每个记录组的长度写入缓存
                    dataOutputStream.writeInt(i);
                    dataOutputStream.writeInt(len);
                    // A zero length writes no payload bytes, and loadSlot restores it as an empty
                    // record.
                    if (len != 0)
                    {
                        temp = new byte[len];
                        recordStore2.getRecord(i, temp, 0);
                        dataOutputStream.write(temp);
                    }
                } catch (Exception e) {
                    System.out.println("保存所有地图事件开关");
                }
            }
            byte[] slotData = byteArrayOutputStream.toByteArray();
            recordStore.setRecord(slot + 1, slotData, 0, slotData.length);
            dataOutputStream.close();
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Reads a slot written by saveSlot, field for field in the same order. It returns false only
     * for a missing record or one of 4 bytes or fewer. Any exception is printed and still yields
     * true.
     */
    public final boolean loadSlot(int slot) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("record", false);
            byte[] slotData = recordStore.getRecord(slot + 1);
            if (slotData == null) {
                return false;
            } else {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(slotData);
                if (byteArrayInputStream.available() <= 4) {
                    return false;
                } else {
                    DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                    Resources.lastMapName = dataInputStream.readUTF();
                    System.out.println(Resources.lastMapName);
                    MusicPlayer player = Scene.app.musicPlayer;
                    player.currentTrack = dataInputStream.readInt();
                    player.loopCount = dataInputStream.readInt();
                    System.out.println(player.playing + "si:" + player.currentTrack + "sl:" + player.loopCount);

                    player.play(player.currentTrack,player.loopCount);

                    SpriteLayer.hero = new Hero((short) 100, -100);
                    Actor.sharedInstance =SpriteLayer.hero;
                    Resources.viewSprite = SpriteLayer.hero;
                    SpriteLayer.hero.load(dataInputStream);
                    SpriteLayer.sprites.addElement(SpriteLayer.hero);
                    int spriteCount = dataInputStream.readInt();
                    System.out.println("spriteCount:"+spriteCount);
                    for (int i = 0; i < spriteCount; i++) {
                        // Only the spawn id and hidden flag are kept here, both as strings.
                        // spriteIdCheck is set after the whole stream is read, so they can be
                        // matched up later.
                        SpriteLayer.spriteIdMap.put(String.valueOf(dataInputStream.readInt()), String.valueOf(dataInputStream.readByte()));
                    }

                    EventEngine.loadSystemInts(dataInputStream);
                    for (int i = 0; i < this.armorSlots.length; i++) {
                        this.armorSlots[i] = dataInputStream.readShort();
                    }
                    for (int i = 0; i < accessorySlots.length; i++) {
                        accessorySlots[i] = dataInputStream.readShort();
                    }
                    for (int i = 0; i < Task.zeroList.size(); i++) {
                        Task task = (Task) Task.zeroList.elementAt(i);
                        task.state = dataInputStream.readInt();
                    }
                    for (int i = 0; i < Task.oneList.size(); i++) {
                        Task task = (Task) Task.oneList.elementAt(i);
                        task.state = dataInputStream.readInt();
                    }

                    //取装备
                    DataTable.loadItemCounts(dataInputStream);
                    Event.loadTable(dataInputStream);
                    //取装备结束

                    RecordStore recordStore2 = RecordStore.openRecordStore("maprecord", false);
                    byte[] temp = null;//按记录组的id创建新的存记录的数组并分配空间为该记录组的长度
                    int recordCount = dataInputStream.readInt();
                    for (int i = 1; i <= recordCount; i++) {
                        int recordId = dataInputStream.readInt();
                        int len = dataInputStream.readInt();
                        if (len == 0) {
                            recordStore2.setRecord(recordId, null, 0, 0);
                        } else {
                            temp = new byte[len];//按记录组id的len长度分配temp的空间,
                            dataInputStream.read(temp);
                            recordStore2.setRecord(recordId, temp, 0, temp.length);
                        }
                    }

                    SpriteLayer.spriteIdCheck = true;
                    dataInputStream.close();
                    recordStore.closeRecordStore();
                    this.currentSprite = SpriteLayer.hero;
                    this.loadedFromSave = true;
                    // loadedFromSave makes the next onShow use savedX/savedY and the Event.table
                    // just loaded, instead of the per-map record.
                    Scene.app.showTip(2);
                    byteArrayInputStream.close();
                    dataInputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Types outside 0-3 fall back to the same white as type 0.
     */
    private static int typeColor(short type) {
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

    public static byte getState() {
        return menuState;
    }

    public static void setState(byte state) {
        menuState = state;
    }
}
