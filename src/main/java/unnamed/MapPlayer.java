/*
 * Holds the loaded tile map in static arrays and draws it through an off-screen image. That image
 * is used as a ring buffer one tile larger than the rounded-up screen on each axis. load reads the
 * tileset name, the tile and map sizes and the tile bytes, derives per-tile flags, sizes the
 * buffer and fills it from the map's top-left corner. reset rebuilds the buffer position from the
 * current offsetX and offsetY. update compares those offsets with the previous call and redraws at
 * most one column and one row per direction as the view crosses a tile boundary. render then
 * copies the visible part of the buffer to the screen in up to four pieces, while the sign of each
 * tile byte doubles as a per-tile flag exposed to other code.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapPlayer extends GameObject {
   /**
    * Single shared instance, created lazily by getInstance.
    */
   private static MapPlayer instance = null;
   /**
    * The buffer size is the view rounded up to whole tiles, plus one margin tile.
    */
   private int bufferWidth;
   private int bufferHeight;
   private int bufferCols;
   private int bufferRows;
   private int viewWidth;
   private int viewHeight;
   /**
    * Equal to one tile. The scroll must pass pixelX by more than this before the next column is
    * drawn, and the same holds for pixelY and rows.
    */
   private int margin;
   /**
    * Set from tileWidth; drawing uses this for both axes, so tiles are drawn as squares.
    */
   public int tileSize;
   private Image buffer;
   private Graphics bufferGraphics;
   /**
    * Number of tileset cells per row in tileImage, used to turn a tile value into a cell position.
    */
   private int imageCols;
   public static int mapWidth;
   private static int mapHeight;
   /**
    * Largest scroll values: the map size in pixels minus the view size. They can be negative for
    * maps smaller than the screen.
    */
   private int maxOffsetX;
   private int maxOffsetY;
   /**
    * Current view position in map pixels. reset sets it to the negated offsets, and update moves
    * it by the change in those offsets.
    */
   private int scrollX = 0;
   private int scrollY = 0;
   /**
    * Map pixel of the buffer's first column and row, always a multiple of tileSize. pixelX %
    * bufferWidth is where that column sits in the ring.
    */
   private int pixelX;
   private int pixelY;
   /**
    * Row-major, with mapWidth bytes per row. The absolute value minus one picks the tileset cell,
    * and at load a non-positive value sets the tile's flag to 1.
    */
   private static byte[] tiles;
   /**
    * One byte per tile: at load it is 0 for positive tile values and 1 otherwise. Afterwards only
    * setFlagLine writes it.
    */
   private static byte[] flags;
   private Image tileImage;
   private static short tileWidth;
   private static short tileHeight;
   private static int mapPixelWidth;
   private static int mapPixelHeight;
   /**
    * Offsets seen on the previous update; their difference from the current ones gives the scroll
    * step.
    */
   private int lastOffsetX = 0;
   private int lastOffsetY = 0;
   /**
    * Set by fillBuffer, so the next update runs even when the offsets are unchanged.
    */
   private boolean dirty = false;

   public static MapPlayer getInstance() {
      if (instance == null) {
         instance = new MapPlayer();
      }

      return instance;
   }

   /**
    * Writes flag to an inclusive run of tiles: along startRow from startCol to endCol when
    * horizontal, otherwise down startCol from startRow to endRow, ignoring the other end argument.
    * Each tile's sign is kept in step: negative for flag 1 and positive for any other flag.
    * Coordinates are not clamped, so callers must pass in-range indices, and nothing is written
    * when the end is below the start.
    */
   public static void setFlagLine(boolean horizontal, int startRow, int startCol, int endRow, int endCol, byte flag) {
      int step;
      if (horizontal) {
         for(step = 0; step <= endCol - startCol; ++step) {
            flags[startRow * mapWidth + startCol + step] = flag;
            tiles[startRow * mapWidth + startCol + step] = flag == 1 ? (byte)(-Math.abs(tiles[startRow * mapWidth + startCol + step])) : (byte)Math.abs(tiles[startRow * mapWidth + startCol + step]);
         }
      } else {
         for(step = 0; step <= endRow - startRow; ++step) {
            flags[(startRow + step) * mapWidth + startCol] = flag;
            tiles[(startRow + step) * mapWidth + startCol] = flag == 1 ? (byte)(-Math.abs(tiles[(startRow + step) * mapWidth + startCol])) : (byte)Math.abs(tiles[(startRow + step) * mapWidth + startCol]);
         }
      }

   }

   /**
    * Replaces each tile in the same inclusive run with value while keeping its old sign. A tile of
    * 0 counts as non-positive and becomes -value, and flags is not touched.
    */
   public static void setSignLine(boolean horizontal, int startRow, int startCol, int endRow, int endCol, byte value) {
      int step;
      if (horizontal) {
         for(step = 0; step <= endCol - startCol; ++step) {
            tiles[startRow * mapWidth + startCol + step] = tiles[startRow * mapWidth + startCol + step] > 0 ? value : (byte)(-value);
         }
      } else {
         for(step = 0; step <= endRow - startRow; ++step) {
            tiles[(startRow + step) * mapWidth + startCol] = tiles[(startRow + step) * mapWidth + startCol] > 0 ? value : (byte)(-value);
         }
      }

   }

   /**
    * Returns early when the offsets have not moved and no refill is pending.
    */
   public final void update() {
      if (this.dirty) {
         this.dirty = false;
      } else if (this.lastOffsetX == offsetX && this.lastOffsetY == offsetY) {
         return;
      }

      // Offsets run opposite to the scroll: offsetX going from -100 to -104 raises scrollX by 4.
      int newScrollX = (this.lastOffsetX - offsetX + this.scrollX);
      int newScrollY = (this.lastOffsetY - offsetY + this.scrollY);
      // A negative result leaves the scroll unchanged, and only the last offsets are recorded.
      // Past the maximum, X is clamped and Y is left for a later call.
      if (newScrollX >= 0 && newScrollY >= 0) {
         if (newScrollX > this.maxOffsetX) {
            this.scrollX = this.maxOffsetX;
         } else if (newScrollY > this.maxOffsetY) {
            this.scrollY = this.maxOffsetY;
         } else {
            try {
               this.scrollY = newScrollY;
               this.scrollX = newScrollX;
               int nextIndex;
               // Example with 16-pixel tiles and bufferWidth 256: scrolling from pixelX 0 to 17
               // draws map column 16 at buffer x 0, the slot of the column that just left on the
               // left, and moves pixelX to 16. Only one column is drawn per call.
               if (newScrollX > this.pixelX + this.margin) {
                  nextIndex = this.getEndCol();
                  if (nextIndex < mapWidth) {
                     this.drawColumn(nextIndex, this.getStartRow(), this.getColSpan(), this.getOffsetX(), this.getOffsetY());
                     this.pixelX += this.tileSize;
                  }
               }

               // Scrolling back lowers pixelX first, so that getStartCol and getOffsetX name the
               // column now entering on the left.
               if (newScrollX < this.pixelX) {
                  this.pixelX -= this.tileSize;
                  this.drawColumn(this.getStartCol(), this.getStartRow(), this.getColSpan(), this.getOffsetX(), this.getOffsetY());
               }

               // The same streaming applies vertically, using rows, pixelY and bufferHeight.
               if (newScrollY > this.pixelY + this.margin) {
                  nextIndex = this.getEndRow();
                  if (nextIndex < mapHeight) {
                     this.drawRow(this.getStartCol(), nextIndex, this.getRowSpan(), this.getOffsetX(), this.getOffsetY());
                     this.pixelY += this.tileSize;
                  }
               }

               if (newScrollY < this.pixelY) {
                  this.pixelY -= this.tileSize;
                  this.drawRow(this.getStartCol(), this.getStartRow(), this.getRowSpan(), this.getOffsetX(), this.getOffsetY());
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

      // Recorded on every path past the early return, including when the new scroll was negative.
      this.lastOffsetX = offsetX;
      this.lastOffsetY = offsetY;
   }

   public final void render(Graphics g) {
      if (tiles == null) {
         System.out.println("MapPlayer.paint(地图数组为空)");
      } else {
         byte originX = 0;
         byte originY = 0;
         // The buffer is used as a ring. For example, with bufferWidth 256 and scrollX 300, the
         // view starts at buffer x 44 and the first slice is 212 pixels wide.
         int srcX = this.scrollX % this.bufferWidth;
         int srcY = this.scrollY % this.bufferHeight;
         int firstWidth = this.bufferWidth - srcX;
         int firstHeight = this.bufferHeight - srcY;
         // the buffer wraps around, so the view is drawn from up to four pieces
         this.drawTileRegion(g, this.buffer, srcX, srcY, firstWidth, firstHeight, originX, originX, originY);
         // A non-positive width here, which happens when the first slice already covers the view,
         // is dropped by drawTileRegion. Example: with bufferWidth 256, viewWidth 240 and srcX 10,
         // firstWidth is 246 and is clamped to 240, and this width is -6.
         this.drawTileRegion(g, this.buffer, 0, srcY, this.viewWidth - firstWidth, firstHeight, originX, originX + firstWidth, originY);
         this.drawTileRegion(g, this.buffer, srcX, 0, firstWidth, this.viewHeight - firstHeight, originX, originX, originY + firstHeight);
         this.drawTileRegion(g, this.buffer, 0, 0, this.viewWidth - firstWidth, this.viewHeight - firstHeight, originX, originX + firstWidth, originY + firstHeight);
      }
   }

   /**
    * Skips empty or negative pieces and clamps each piece to the view size. drawRegion receives
    * transform 0 and anchor 20, which is TOP|LEFT.
    */
   private void drawTileRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y) {
      if (width > 0 && height > 0) {
         if (width > this.viewWidth) {
            width = this.viewWidth;
         }

         if (height > this.viewHeight) {
            height = this.viewHeight;
         }

         g.drawRegion(image, srcX, srcY, width, height, 0, x, y, 20);
      }
   }

   /**
    * Returns the live array itself, so writes by callers change the map state.
    */
   public static byte[] getFlags() {
      return flags;
   }

   public static byte[] getTiles() {
      return tiles;
   }

   public static int getMapWidth() {
      return mapWidth;
   }

   public static int getMapHeight() {
      return mapHeight;
   }

   public static int getMapPixelWidth() {
      return mapPixelWidth;
   }

   public static int getMapPixelHeight() {
      return mapPixelHeight;
   }

   public static int getTileWidth() {
      return tileWidth;
   }

   public static int getTileHeight() {
      return tileHeight;
   }

   /**
    * Stream layout: the UTF tileset name, tile width and height as bytes, map width and height as
    * shorts, then mapWidth*mapHeight tile bytes. Any exception is printed and swallowed, which
    * leaves the fields assigned before the failure in place.
    */
   public final void load(DataInputStream in) {
      try {
         // 读取图片名称
         String imgName = in.readUTF();
         Image cached;
         // 尝试从缓存加载
         if ((cached = (Image)Resources.tileCache.get(imgName)) == null) {
            tileImage = null;
            // Images are loaded from /engine/imData/ and kept in Resources.tileCache by name, so a
            // later map using the same tileset reuses the same image.
            cached = Image.createImage(new StringBuffer().append("/engine/imData/").append(imgName).toString());
            Resources.tileCache.put(imgName, cached);
         }

         // 读取地图信息
         tileImage = cached;
         tileWidth = in.readByte();
         tileHeight = in.readByte();
         mapWidth = in.readShort();
         mapHeight = in.readShort();
         tiles = new byte[mapWidth * mapHeight];
         flags = new byte[mapWidth * mapHeight];
         in.readFully(tiles, 0, tiles.length);

         int i;
         // 分配地形标志
         for(i = 0; i < tiles.length; ++i) {
            // Positive bytes get flag 0; zero and negative bytes get flag 1.
            if (tiles[i] > 0) {
               flags[i] = 0;
            } else {
               flags[i] = 1;
            }
         }

         this.viewWidth = GameUtil.screenWidth;
         this.viewHeight = GameUtil.screenHeight;
         this.tileSize = tileWidth;
         this.margin = tileWidth;

         // round the view size up to a whole number of tiles
         for(i = 0; i < this.viewWidth; i += this.tileSize) {
         }

         // With viewWidth 180 and 16-pixel tiles, i ends at 192, so bufferWidth is 208 and
         // bufferCols is 13. A view of 240 gives a bufferWidth of 256.
         this.bufferWidth = i + this.margin;

         for(i = 0; i < this.viewHeight; i += this.tileSize) {
         }

         this.bufferHeight = i + this.margin;
         this.bufferCols = this.bufferWidth / this.tileSize;
         this.bufferRows = this.bufferHeight / this.tileSize;
         this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
         this.bufferGraphics = this.buffer.getGraphics();
         this.maxOffsetX = mapWidth * this.tileSize - this.viewWidth;
         this.maxOffsetY = mapHeight * this.tileSize - this.viewHeight;
         // getTileOffsetX and getTileOffsetY divide by this value, so the tileset must be at least
         // one tile wide.
         this.imageCols = this.tileImage.getWidth() / this.tileSize;
         mapPixelWidth = tileWidth * mapWidth;
         mapPixelHeight = tileHeight * mapHeight;
         this.fillBuffer();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Draws the map's top-left bufferCols by bufferRows tiles at their own positions in the buffer.
    * The bound on the array index stops the fill at the end of the tile data.
    */
   private void fillBuffer() {
      for(int row = 0; row < this.bufferRows; ++row) {
         for(int col = 0; col < this.bufferCols && row * mapWidth + col < tiles.length; ++col) {
            int srcX = this.getTileOffsetX(row, col);
            int srcY = this.getTileOffsetY(row, col);
            int x = col * this.tileSize;
            int y = row * this.tileSize;
            // The whole tileset is drawn shifted by the wanted cell's position, and the one-tile
            // clip leaves only that cell visible.
            this.bufferGraphics.setClip(x, y, this.tileSize, this.tileSize);
            this.bufferGraphics.drawImage(this.tileImage, x - srcX, y - srcY, 20);
         }
      }

      this.dirty = true;
   }

   /**
    * Rebuilds the buffer for the current camera on the assumption that it holds the map from the
    * top-left tile. Starting from pixelX 0, it streams one column per tile step of -offsetX and
    * one row per tile step of -offsetY, the same way update does. For offsetX -40 with 16-pixel
    * tiles, the loop runs at steps 0, 16 and 32, drawing three columns and ending at pixelX 48.
    */
   public final void reset() {
      this.pixelX = 0;
      this.pixelY = 0;

      int step;
      int nextIndex;
      for(step = 0; step < -offsetX; step += this.tileSize) {
         nextIndex = this.getEndCol();
         if (nextIndex < mapWidth) {
            this.drawColumn(nextIndex, this.getStartRow(), this.getColSpan(), this.getOffsetX(), this.getOffsetY());
            this.pixelX += this.tileSize;
         }
      }

      for(step = 0; step < -offsetY; step += this.tileSize) {
         nextIndex = this.getEndRow();
         if (nextIndex < mapHeight) {
            this.drawRow(this.getStartCol(), nextIndex, this.getRowSpan(), this.getOffsetX(), this.getOffsetY());
            this.pixelY += this.tileSize;
         }
      }

      this.scrollX = -offsetX;
      this.scrollY = -offsetY;
      this.lastOffsetX = offsetX;
      this.lastOffsetY = offsetY;
   }

   /**
    * A tile value t selects tileset cell abs(t)-1, so the sign never affects drawing. Example:
    * with imageCols 8 and tileSize 16, t = -11 gives cell 10, so x is (10%8)*16 = 32 and y is
    * (10/8)*16 = 16.
    */
   private int getTileOffsetX(int row, int col) {
      return (Math.abs(tiles[row * mapWidth + col]) - 1) % this.imageCols * this.tileSize;
   }

   private int getTileOffsetY(int row, int col) {
      return (Math.abs(tiles[row * mapWidth + col]) - 1) / this.imageCols * this.tileSize;
   }

   /**
    * Draws map column col at buffer x. It fills span rows from startRow downward starting at
    * buffer y, then wraps the remaining bufferRows - span rows to the top of the buffer. Example
    * with 13 buffer rows and pixelY 48, so y is 48 and span is 10: map rows 3-12 go to y 48-192,
    * and rows 13-15 go to y 0-32. MIDP treats anchor 0 as TOP|LEFT.
    */
   private void drawColumn(int col, int startRow, int span, int x, int y) {
      int index;
      int drawY;
      int srcX;
      int srcY;
      for(index = 0; index < span && index < mapHeight; ++index) {
         srcX = this.getTileOffsetX(startRow + index, col);
         srcY = this.getTileOffsetY(startRow + index, col);
         drawY = index * this.tileSize + y;
         this.bufferGraphics.setClip(x, drawY, this.tileSize, this.tileSize);
         this.bufferGraphics.drawImage(this.tileImage, x - srcX, drawY - srcY, 0);
      }

      for(index = span; index < this.bufferRows; ++index) {
         srcX = this.getTileOffsetX(startRow + index, col);
         srcY = this.getTileOffsetY(startRow + index, col);
         drawY = (index - span) * this.tileSize;
         this.bufferGraphics.setClip(x, drawY, this.tileSize, this.tileSize);
         this.bufferGraphics.drawImage(this.tileImage, x - srcX, drawY - srcY, 0);
      }

   }

   /**
    * Horizontal counterpart of drawColumn: span columns from startCol go rightward from buffer x,
    * and the remaining bufferCols - span columns wrap to buffer x 0.
    */
   private void drawRow(int startCol, int row, int span, int x, int y) {
      int index;
      int drawX;
      int srcX;
      int srcY;
      for(index = 0; index < span && index < mapWidth; ++index) {
         srcX = this.getTileOffsetX(row, startCol + index);
         srcY = this.getTileOffsetY(row, startCol + index);
         drawX = index * this.tileSize + x;
         this.bufferGraphics.setClip(drawX, y, this.tileSize, this.tileSize);
         this.bufferGraphics.drawImage(this.tileImage, drawX - srcX, y - srcY, 0);
      }

      for(index = span; index < this.bufferCols; ++index) {
         srcX = this.getTileOffsetX(row, startCol + index);
         srcY = this.getTileOffsetY(row, startCol + index);
         drawX = (index - span) * this.tileSize;
         this.bufferGraphics.setClip(drawX, y, this.tileSize, this.tileSize);
         this.bufferGraphics.drawImage(this.tileImage, drawX - srcX, y - srcY, 0);
      }

   }

   private int getStartCol() {
      return this.pixelX / this.tileSize;
   }

   private int getStartRow() {
      return this.pixelY / this.tileSize;
   }

   private int getOffsetX() {
      return this.pixelX % this.bufferWidth;
   }

   private int getOffsetY() {
      return this.pixelY % this.bufferHeight;
   }

   /**
    * First map column just past the buffer's current contents, which is the one drawn next when
    * scrolling right.
    */
   private int getEndCol() {
      return (this.pixelX + this.bufferWidth) / this.tileSize;
   }

   private int getEndRow() {
      return (this.pixelY + this.bufferHeight) / this.tileSize;
   }

   /**
    * Rows from pixelY's ring position to the bottom of the buffer: how many rows drawColumn writes
    * before wrapping.
    */
   private int getColSpan() {
      return (this.bufferHeight - this.pixelY % this.bufferHeight) / this.tileSize;
   }

   private int getRowSpan() {
      return (this.bufferWidth - this.pixelX % this.bufferWidth) / this.tileSize;
   }

   /**
    * Takes pixel coordinates and converts them with a 4-bit shift, which assumes 16-pixel tiles
    * whatever tileWidth says. Points outside the map are clamped to the nearest edge tile, so x -5
    * reads column 0. The raw signed byte is returned.
    */
   public static byte getTile(int x, int y) {
      int row = y >> 4;
      int col = x >> 4;
      int height = mapHeight;
      int width = mapWidth;
      if (row < 0) {
         row = 0;
      }

      if (col < 0) {
         col = 0;
      }

      if (row >= height) {
         row = height - 1;
      }

      if (col >= width) {
         col = width - 1;
      }

      return tiles[row * mapWidth + col];
   }

   /**
    * Clamps like getTile but takes tile indices. flag 0 makes the stored value negative and any
    * other flag makes it positive; flags is left unchanged.
    */
   public static void setTileFlag(int row, int col, byte flag) {
      int height = mapHeight;
      int width = mapWidth;
      if (row < 0) {
         row = 0;
      }

      if (col < 0) {
         col = 0;
      }

      if (row >= height) {
         row = height - 1;
      }

      if (col >= width) {
         col = width - 1;
      }

      if (flag == 0) {
         tiles[row * mapWidth + col] = (byte)(-Math.abs(tiles[row * mapWidth + col]));
      } else {
         tiles[row * mapWidth + col] = (byte)Math.abs(tiles[row * mapWidth + col]);
      }

   }

   /**
    * Writes the raw value, sign included, to the clamped tile; flags is not updated.
    */
   public static void setTile(int row, int col, byte value) {
      int height = mapHeight;
      int width = mapWidth;
      if (row < 0) {
         row = 0;
      }

      if (col < 0) {
         col = 0;
      }

      if (row >= height) {
         row = height - 1;
      }

      if (col >= width) {
         col = width - 1;
      }

      tiles[row * mapWidth + col] = value;
   }

   /**
    * Drops the tile bytes and the tileset image; after this, render only prints its message until
    * load runs again.
    */
   public final void tick() {
      tiles = null;
      this.tileImage = null;
   }

   /**
    * Divides by the loaded tileWidth, and toTileRow by tileHeight, rather than using getTile's
    * fixed shift.
    */
   public static int toTileCol(int x) {
      return x / tileWidth;
   }

   public static int toTileRow(int y) {
      return y / tileHeight;
   }
}
