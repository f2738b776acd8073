/*
 * Holds the loaded map as an array of layers and drives its camera. loadMap reads a map resource
 * into layers of four kinds. update moves the shared GameObject offsets toward a focus point and
 * updates each layer, and paint draws the layers, pending sprites and effects on a black screen.
 * The focus comes from a followed sprite in viewMode 0 or from a fixed position in viewMode 1, and
 * the focus and setView methods set it. Static ObjectMap caches are created at class load.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Resources {
    public static Resources instance;
    /**
     * Indexed by the layer type byte read in loadMap, with one entry per type 0 to 3; it is used
     * only in the load log line.
     */
    private static String[] layerTypeNames = {
        "\u5207\u7247", "\u683c\u5b50", "\u4e8b\u4ef6", "\u7cbe\u7075"
    };
    public String mapName;
    public int mapWidth;
    public int mapHeight;
    public static String lastMapName;
    public static int spawnX;
    public static int spawnY;
    public static int spawnFlag;
    private GameObject[] layers;
    public static boolean scrollActive = true;
    public boolean ready = false;
    /**
     * Focus point in map pixels; update adds the current offset to get its screen position.
     */
    private static int focusX;
    private static int focusY;
    public static Actor viewSprite;
    private byte viewMode; // 0 = follow sprite, 1 = fixed position
    public static ObjectMap tileCache;
    public static ObjectMap pictureCache;
    public static ObjectMap spriteCache;
    public static ObjectMap effectCache;
    public static ObjectMap eventCache;

    public final void paint(Graphics g) {
        if (blackout) {
            g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
            g.setColor(0x000000);
            g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        }
        g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        if (Effect.shaking) {
            Effect.applyShake(g);
        }

        // height of the unused strip below a map shorter than the screen
        int bottomBar = 0;
        // Example: a map 200 pixels high on a 320-pixel screen leaves a 120-pixel strip, which is
        // filled black after everything else is drawn.
        if (MapPlayer.getMapPixelHeight() < GameUtil.screenHeight) {
            bottomBar = GameUtil.screenHeight - MapPlayer.getMapPixelHeight();
        }
        bottomBarHeight = bottomBar;

        int i = 0;
        for (int len = layers.length; i < len; ++i) {
            // In blackout, layer types 0, 1 and 2 are skipped, so only type 3 layers and what is
            // drawn after them appear on the black screen.
            if (blackout && (layers[i].layerType == 0 || layers[i].layerType == 1 || layers[i].layerType == 2)) {
                continue;
            }
            final GameObject obj = layers[i];
            obj.render(g);
        }
        int s = 0;
        // Each pending sprite is updated, ticked and rendered here in paint, so its AI advances
        // once per paint call rather than in update.
        for (int sCount = SpriteLayer.pendingSprites.size(); s < sCount; ++s) {
            final Actor sprite = (Actor)SpriteLayer.pendingSprites.elementAt(s);
            sprite.updateAi();
            sprite.tick();
            sprite.render(g);
        }
        Effect.drawEffects(g);
        SpriteLayer.paintHeroBar(g);
        
        // The clip is reset to the full screen before the strip below the map is covered, so
        // anything drawn there is painted over.
        g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        g.setColor(0);
        g.fillRect(0, GameUtil.screenHeight - bottomBarHeight, GameUtil.screenWidth, bottomBarHeight);
    }

    public final void update(long timeElapsed) {
        // Only mode 0 refreshes the focus, and only while a sprite is followed. In mode 1 the
        // focus stays where setViewPosition or moveViewToSprite put it.
        switch (viewMode) {
            case 0:
                if (viewSprite != null) {
                    Resources.focusX = viewSprite.sprite.pivotX;
                    Resources.focusY = viewSprite.sprite.pivotY;
                }
                break;
        }
        int focusX = Resources.focusX + GameObject.offsetX;
        int focusY = Resources.focusY + GameObject.offsetY;
        int mapW = MapPlayer.getMapPixelWidth();
        int mapH = MapPlayer.getMapPixelHeight();
        // This is the maximum scroll per call in pixels on each axis. Example: screen width 240
        // and a screen focus x of 200 give delta 80, capped to 15, so offsetX drops by 15 and the
        // view catches up over several calls.
        final int speed = 15;
        boolean left = focusX > GameUtil.screenWidth >> 1;
        int delta = 0;
        scrollActive = true;
        
        // move left
        if (left && (delta = focusX - (GameUtil.screenWidth >> 1)) > 0) {
            if (delta > speed) {
                delta = speed;
            }
            if ((GameObject.offsetX -= delta) >= GameUtil.screenWidth - mapW) {
                scrollActive = false;
            }
        }
        
        // move right
        final boolean centered = focusX > (GameUtil.screenWidth >> 1);
        // This tests the same comparison as the branch above, so at most one horizontal branch
        // runs per call; with the focus exactly at the centre, delta is 0 and neither moves.
        if (!centered && (delta = (GameUtil.screenWidth >> 1) - focusX) > 0) {
            if (delta > speed) {
                delta = speed;
            }
            if ((GameObject.offsetX += delta) <= 0) {
                scrollActive = false;
            }
        }
        
        // move up
        final boolean top = focusY > GameUtil.screenHeight >> 1;
        if (top && (delta = focusY - (GameUtil.screenHeight >> 1)) > 0) {
            if (delta > speed) {
                delta = speed;
            }
            if ((GameObject.offsetY -= delta) >= GameUtil.screenHeight - mapH) {
                scrollActive = false;
            }
        }
        
        // move down
        final boolean bottom = focusY > (GameUtil.screenHeight >> 1);
        // Same comparison as the upward branch, so at most one vertical branch runs per call.
        if (!bottom && (delta = (GameUtil.screenHeight >> 1) - focusY) > 0) {
            if (delta > speed) {
                delta = speed;
            }
            if ((GameObject.offsetY += delta) <= 0) {
                scrollActive = false;
            }
        }
        // The clamps keep each offset between screen size minus map size and 0, so the view never
        // shows past the map edges. For a map narrower than the screen the second clamp wins and
        // the offset ends at 0.
        if (GameObject.offsetX <= GameUtil.screenWidth - mapW) {
            GameObject.offsetX = GameUtil.screenWidth - mapW;
        }
        if (GameObject.offsetX >= 0) {
            GameObject.offsetX = 0;
        }
        if (GameObject.offsetY <= GameUtil.screenHeight - mapH) {
            GameObject.offsetY = GameUtil.screenHeight - mapH;
        }
        if (GameObject.offsetY >= 0) {
            GameObject.offsetY = 0;
        }
        // Layers are updated after the offsets are final, so they see this call's scroll.
        for (int i = 0, len = layers.length; i < len; ++i) {
            layers[i].update();
        }
    }

    public final void focusMainRole() {
        this.viewMode = 0;
        // The main role is looked up by the fixed id -100. If it is absent, viewMode is still set
        // to 0 and the previous viewSprite is kept.
        final Actor mainRole = SpriteLayer.findSprite(-100);
        if (mainRole != null) {
            Resources.viewSprite = mainRole;
            return;
        }
        System.out.println("Map.setViewRole(\u5c4f\u5e55\u6eda\u52a8\u7ed1\u5b9a\u4e3b\u89d2 \u65f6  \u6ca1\u627e\u5230 id \u4e3a\uff1a-100\u7684\u7cbe\u7075)");
    }

    public final void focusSpriteById(final int id) {
        this.viewMode = 0;
        final Actor sprite = SpriteLayer.findSprite(id);
        if (sprite != null) {
            Resources.viewSprite = sprite;
            return;
        }
        System.out.println("Map.setViewSpriteXY(\u5c4f\u5e55\u6eda\u52a8\u7ed1\u5b9a\u7ed9\u6307\u5b9adi\u7cbe\u7075 \u65f6  \u6ca1\u6709\u627e\u5230  id\u4e3a\uff1a[" + id + "]\u7684\u7cbe\u7075");
    }

    public final void setViewPosition(int x, int y) {
        viewMode = 1;
        focusX = x;
        focusY = y;
    }

    public final void moveViewToSprite(final int id) {
        // Copies the sprite's pivot once and switches to fixed mode, so the view scrolls to where
        // the sprite is now and does not follow it later. An unknown id leaves the mode and the
        // focus unchanged.
        final Actor sprite = SpriteLayer.findSprite(id);
        if (sprite != null) {
            this.viewMode = 1;
            focusX = sprite.sprite.pivotX;
            focusY = sprite.sprite.pivotY;
            return;
        }
        System.out.println("Map.setViewSpriteXY(\u5c4f\u5e55\u6eda\u52a8 \u79fb\u52a8\u5230\u6307\u5b9a\u4e00\u4e2a\u7cbe\u7075\u5750\u6807 \u65f6  \u6ca1\u6709\u627e\u5230  id\u4e3a\uff1a[" + id + "]\u7684\u7cbe\u7075");
    }

    public final void loadMap(String name) {
        // Map files are read from /engine/mapGameData/ followed by the name and the .M extension.
        final DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/engine/mapGameData/" + name + ".M"));
        try {
            // The old map is unloaded inside the try, after the new stream is opened.
            unloadMap();
            mapName = in.readUTF();
            mapWidth = in.readShort();
            mapHeight = in.readShort();
            // Header: UTF name, short width, short height and short layer count. Each layer then
            // has a type byte, an int id and its own data, which the layer's load reads.
            short layerCount = in.readShort();
            layers = new GameObject[layerCount];
            
            GameObject[] array = layers;
            for (int i = 0; i < layerCount; ++i) {
                final byte type = in.readByte();
                final int layerId = in.readInt();
                System.out.println("\u6b63\u5728\u52a0\u8f7d\u5730\u56fe\u7684\u540d\u5b57\u4e3a\uff1a[" + mapName + "]          \u5c42\u7c7b\u578b\uff1a[" + layerTypeNames[type] + "]             \u5c42id:[" + layerId + "]");
                switch (type) {
                    case 0:
                        array[i] = new SpriteSet();
                        array[i].layerType = 0;
                        final SpriteSet spriteSet = (SpriteSet)array[i];
                        spriteSet.load(in);
                        break;
                    case 1:
                        array[i] = new MapPlayer();
                        array[i].layerType = 1;
                        final MapPlayer mapPlayer = (MapPlayer)array[i];
                        mapPlayer.load(in);
                        break;
                    case 2:
                        array[i] = new ItemLayer();
                        array[i].layerType = 2;
                        final ItemLayer itemLayer = (ItemLayer)array[i];
                        itemLayer.load(in);
                        break;
                    case 3:
                        array[i] = new SpriteLayer();
                        array[i].layerType = 3;
                        // Sprite data is read through the static SpriteLayer.loadSprites, not
                        // through a method of the new layer object.
                        SpriteLayer.loadSprites(in);
                        break;
                }
                // The layer id from the file is kept in layerId, which getLayerById matches against.
                array[i].layerId = layerId;
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                in.close();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Runs after the finally block, so loop events are triggered even when reading the map
        // failed.
        EventEngine.INSTANCE.triggerLoopEvents();
    }

    /**
     * Returns the first layer of that type, or prints a message and returns null.
     */
    public final GameObject getLayerByType(final byte type) {
        for (int i = 0, length = layers.length; i < length; ++i) {
            if (layers[i].layerType == type) {
                return layers[i];
            }
        }
        System.out.println("Map.getLayteID(xxxxxxxxxxxx\u6ca1\u6709\u627e\u5230 \u4f60\u8f93\u5165\u7684 \u7c7b\u578b   \u7684\u683c\u5b50\u5c42)");
        return null;
    }

    public final GameObject getLayerById(final byte id) {
        for (int i = 0, length = layers.length; i < length; ++i) {
            // Matches the id that loadMap stored from the file; the first match wins.
            if (layers[i].layerId == id) {
                return layers[i];
            }
        }
        System.out.println("xxxxxxxxxxxxMap.getLayteID(\u6ca1\u6709\u627e\u5230 \u4f60\u8f93\u5165\u7684 id\u7684\u683c\u5b50\u5c42)");
        return null;
    }

    public final void unloadMap() {
        Resources.tileCache.clear();
        Resources.spriteCache.clear();
        if (layers != null) {
            for (int i = 0; i < layers.length; ++i) {
                if (layers[i] != null) {
                    // Each layer's tick is called once before its slot is dropped. Only the tile
                    // and sprite caches are cleared above, so the picture, effect and event caches
                    // survive a map change.
                    layers[i].tick();
                    layers[i] = null;
                }
            }
        }
        layers = null;
        System.gc();
    }

    public static void centerView(int x, int y) {
        // Places (x, y) at the screen centre, then clamps the offsets as update does. Example:
        // screen width 240 and x 100 give offsetX 20, which the clamp lowers to 0 so the view
        // stays inside the left edge.
        GameObject.offsetX = -(x - GameUtil.screenWidth / 2);
        GameObject.offsetY = -(y - GameUtil.screenHeight / 2);
        if (GameObject.offsetX < GameUtil.screenWidth - MapPlayer.getMapPixelWidth()) {
            GameObject.offsetX = GameUtil.screenWidth - MapPlayer.getMapPixelWidth();
        }
        if (GameObject.offsetX > 0) {
            GameObject.offsetX = 0;
        }
        if (GameObject.offsetY < GameUtil.screenHeight - MapPlayer.getMapPixelHeight()) {
            GameObject.offsetY = GameUtil.screenHeight - MapPlayer.getMapPixelHeight();
        }
        if (GameObject.offsetY > 0) {
            GameObject.offsetY = 0;
        }
    }

    public final boolean isBlockedPixel(int pixelX, int pixelY) {
        // Negative pixels count as not blocked; other pixels become a tile row and column by
        // integer division.
        if (pixelX < 0 || pixelY < 0) {
            return false;
        }
        return isBlockedTile(pixelY / MapPlayer.getTileHeight(), pixelX / MapPlayer.getTileWidth());
    }

    public final boolean isBlockedTile(int row, int col) {
        // Any tile outside the map counts as not blocked.
        if (col >= MapPlayer.getMapWidth() || row >= MapPlayer.getMapHeight() || col < 0 || row < 0) {
            return false;
        }
        // Tiles are stored row by row, map width per row, and any value above 0 blocks. Example:
        // width 20, row 2, col 3 reads index 43.
        return MapPlayer.getTiles()[MapPlayer.getMapWidth() * row + col] > 0;
    }
	
	/**
	 * Height of the strip below the map, recomputed on each paint.
	 */
	private static int bottomBarHeight;
	public static boolean blackout = false;
	static {
		Resources.tileCache = new ObjectMap();
		Resources.pictureCache = new ObjectMap();
		Resources.spriteCache = new ObjectMap();
		Resources.effectCache = new ObjectMap();
        Resources.eventCache = new ObjectMap();
	}
}
