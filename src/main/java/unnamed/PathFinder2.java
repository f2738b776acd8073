package unnamed;

/**
 * Grid A* search limited to a window around the start cell.
 *
 * <p>Each entry {@code nodes[y][x]} holds {@code {state, g, h, f, parent direction}};
 * state 1 marks a cell on the open list. The node array and the target stay
 * public after a search.
 */
public final class PathFinder2 {

	// Number of cells on the open list.
	private static short openCount = 0;

	// Number of cells on the closed list.
	private static short closedCount = 0;

	// Tile costs for the current window; 1 marks a blocked cell.
	private static byte[][] terrain;

	// Window size.
	private static short windowWidth;
	private static short windowHeight;

	// Window bounds in map coordinates.
	private static short minX;
	private static short maxX;
	private static short minY;
	private static short maxY;
	// Start and target in window coordinates.
	private static short startX;
	private static short startY;
	public static short targetX;
	public static short targetY;

	private static boolean[][] closed;

	public static short[][][] nodes;

	/**
	 * A cell stays closed until the next search allocates a new array.
	 */
	private static void markClosed(short x, short y) {
		closed[y][x] = true;
		closedCount++;
	}

	private static void markOpen(short x, short y) {
		nodes[y][x][0] = 1;
		openCount++;
	}

	private static void removeOpen(short x, short y) {
		nodes[y][x][0] = 0;
		openCount--;
	}

	/**
	 * Blocked-cell predicate.
	 *
	 * <p>A cell at window index {@code (x, y)} is blocked if:
	 * <ol>
	 *   <li>The coordinate is outside the current window.</li>
	 *   <li>It has already been added to the closed list.</li>
	 *   <li>{@code terrain[y][x] == 1}.</li>
	 * </ol>
	 */
	private static boolean isBlocked(short x, short y) {
		if (x >= 0 && x < windowWidth && y >= 0 && y < windowHeight) {
			if (closed[y][x]) return true;
			if (terrain[y][x] == 1) return true;
			return false;
		}
		return true;
	}

	private static void setDirection(short x, short y, short direction) {
		nodes[y][x][4] = direction;
	}

	/**
	 * Recomputes g from the neighbor in the parent direction plus the cell's
	 * terrain cost, h as the Manhattan distance to the goal, and f = g + h.
	 */
	private static void updateCost(short x, short y, short goalX, short goalY) {
		short[] p = nodes[y][x];
		short g;
		switch (nodes[y][x][4]) {
		// Direction names the side the parent lies on, so g is the parent's g plus this cell's
		// terrain value.
		case 1: g = (short) (nodes[y - 1][x][1] + terrain[y][x]); break; // parent up
		case 2: g = (short) (nodes[y + 1][x][1] + terrain[y][x]); break; // parent down
		case 3: g = (short) (nodes[y][x - 1][1] + terrain[y][x]); break; // parent left
		case 4: g = (short) (nodes[y][x + 1][1] + terrain[y][x]); break; // parent right
		default: g = terrain[y][x];                            // root node
		}
		p[1] = g;
		// Manhattan distance, e.g. from (2, 5) to (6, 3) it is 4 + 2 = 6.
		p[2] = (short) (Math.abs(x - goalX) + Math.abs(y - goalY));
		nodes[y][x][3] = (short) (nodes[y][x][1] + nodes[y][x][2]);
	}

	/**
	 * Searches from (fromX, fromY) to (toX, toY) on a mapWidth x mapHeight map,
	 * using only cells within rangeX / rangeY of the start. Always returns true.
	 */
	public static boolean findPath(short mapWidth, short mapHeight, byte[] map,
			int rangeX, int rangeY, short fromX, short fromY, short toX, short toY) {
		closed = null;
		nodes = null;
		terrain = null;
		closedCount = 0;
		openCount = 0;
		// Window bounds: centered on start, clamped to map edges.
		minX = (short) (fromX - rangeX);
		if (minX < 0)
			minX = 0;
		maxX = (short) (fromX + rangeX);
		if (maxX > mapWidth - 1)
			maxX = (short) (mapWidth - 1);
		minY = (short) (fromY - rangeY);
		if (minY < 0)
			minY = 0;
		maxY = (short) (fromY + rangeY);
		if (maxY > mapHeight - 1)
			maxY = (short) (mapHeight - 1);
		windowWidth = (short) (maxX - minX + 1);
		windowHeight = (short) (maxY - minY + 1);
		// Map coordinates to window coordinates.
		startX = (short) (fromX - minX);
		startY = (short) (fromY - minY);
		// The target is not clamped; outside the window it can never be reached, and the loop ends
		// only when the open list empties.
		targetX = (short) (toX - minX);
		targetY = (short) (toY - minY);
		terrain = new byte[windowHeight][windowWidth];
		for (int j = minY; j < maxY + 1; j++)
			for (int k = minX; k < maxX + 1; k++)
				terrain[j - minY][k - minX] = map[j * mapWidth + k];
		closed = new boolean[windowHeight][windowWidth];
		nodes = new short[windowHeight][windowWidth][5];
		short row, col;
		for (row = 0; row < windowHeight; row++) {
			for (col = 0; col < windowWidth; col++) {
				nodes[row][col][0] = 0;
				// Unreached cells start with g 10; the else-branches below only re-parent a cell
				// when the new g is lower.
				nodes[row][col][1] = 10;
				nodes[row][col][2] = (short) (Math.abs(row - targetY) + Math.abs(col - targetX));
				nodes[row][col][3] = (short) (nodes[row][col][1] + nodes[row][col][2]);
				nodes[row][col][4] = 0;
			}
		}
		// Neighbours of the start are opened with the start as root, then the start is closed so
		// it is never re-opened.
		markOpen(startX, startY);
		if (!isBlocked((short) (startX + 1), startY)) {
			markOpen((short) (startX + 1), startY);
			setDirection((short) (startX + 1), startY, (short) 3);
			updateCost((short) (startX + 1), startY, targetX, targetY);
		}
		if (!isBlocked((short) (startX - 1), startY)) {
			markOpen((short) (startX - 1), startY);
			setDirection((short) (startX - 1), startY, (short) 4);
			updateCost((short) (startX - 1), startY, targetX, targetY);
		}
		if (!isBlocked(startX, (short) (startY + 1))) {
			markOpen(startX, (short) (startY + 1));
			setDirection(startX, (short) (startY + 1), (short) 1);
			updateCost(startX, (short) (startY + 1), targetX, targetY);
		}
		if (!isBlocked(startX, (short) (startY - 1))) {
			markOpen(startX, (short) (startY - 1));
			setDirection(startX, (short) (startY - 1), (short) 2);
			updateCost(startX, (short) (startY - 1), targetX, targetY);
		}
		removeOpen(startX, startY);
		markClosed(startX, startY);
		short cellX = startX;
		short cellY = startY;
		// Any open cell can be chosen, whatever its f.
		short lowestCost = Short.MAX_VALUE;
		for (row = 0; row < windowHeight; row++) {
			for (col = 0; col < windowWidth; col++) {
				if (nodes[row][col][0] == 1 && lowestCost > nodes[row][col][3]) {
					lowestCost = nodes[row][col][3];
					cellX = col;
					cellY = row;
				}
			}
		}
		short x = targetX;
		short y = targetY;
		// Stops when the target is picked as the cheapest open cell or when no open cells remain;
		// callers have to check nodes for a parent direction at the target to know which happened.
		while (cellX != x || cellY != y) {
			if (openCount == 0)
				break;
			removeOpen(cellX, cellY);
			markClosed(cellX, cellY);
			if (!isBlocked((short) (cellX + 1), cellY)) {
				if (nodes[cellY][cellX + 1][0] == 0) {
					markOpen((short) (cellX + 1), cellY);
					setDirection((short) (cellX + 1), cellY, (short) 3);
					updateCost((short) (cellX + 1), cellY, x, y);
				} else if (nodes[cellY][cellX + 1][0] == 1
						&& nodes[cellY][cellX][1]
								+ terrain[cellY][cellX + 1] < nodes[cellY][cellX + 1][1]) {
					setDirection((short) (cellX + 1), cellY, (short) 3);
					updateCost((short) (cellX + 1), cellY, x, y);
				}
			}
			if (!isBlocked((short) (cellX - 1), cellY)) {
				if (nodes[cellY][cellX - 1][0] == 0) {
					markOpen((short) (cellX - 1), cellY);
					setDirection((short) (cellX - 1), cellY, (short) 4);
					updateCost((short) (cellX - 1), cellY, x, y);
				} else if (nodes[cellY][cellX - 1][0] == 1
						&& nodes[cellY][cellX][1]
								+ terrain[cellY][cellX - 1] < nodes[cellY][cellX - 1][1]) {
					setDirection((short) (cellX - 1), cellY, (short) 4);
					updateCost((short) (cellX - 1), cellY, x, y);
				}
			}
			if (!isBlocked(cellX, (short) (cellY + 1))) {
				if (nodes[cellY + 1][cellX][0] == 0) {
					markOpen(cellX, (short) (cellY + 1));
					setDirection(cellX, (short) (cellY + 1), (short) 1);
					updateCost(cellX, (short) (cellY + 1), x, y);
				} else if (nodes[cellY + 1][cellX][0] == 1
						&& nodes[cellY][cellX][1]
								+ terrain[cellY + 1][cellX] < nodes[cellY + 1][cellX][1]) {
					setDirection(cellX, (short) (cellY + 1), (short) 1);
					updateCost(cellX, (short) (cellY + 1), x, y);
				}
			}
			if (!isBlocked(cellX, (short) (cellY - 1))) {
				if (nodes[cellY - 1][cellX][0] == 0) {
					markOpen(cellX, (short) (cellY - 1));
					setDirection(cellX, (short) (cellY - 1), (short) 2);
					updateCost(cellX, (short) (cellY - 1), x, y);
				} else if (nodes[cellY - 1][cellX][0] == 1
						&& nodes[cellY][cellX][1]
								+ terrain[cellY - 1][cellX] < nodes[cellY - 1][cellX][1]) {
					setDirection(cellX, (short) (cellY - 1), (short) 2);
					updateCost(cellX, (short) (cellY - 1), x, y);
				}
			}
			lowestCost = Short.MAX_VALUE;
			// Full window scan for the lowest f each step; ties keep the first cell in row order.
			for (row = 0; row < windowHeight; row++) {
				for (col = 0; col < windowWidth; col++)
					if (nodes[row][col][0] == 1 && lowestCost > nodes[row][col][3]) {
						lowestCost = nodes[row][col][3];
						cellX = col;
						cellY = row;
					}
			}
		}
		return true;
	}
}
