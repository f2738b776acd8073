package unnamed;

import java.util.Vector;

/**
 * Finds a walk from (startX, startY) to (goalX, goalY), in tile columns and rows of the loaded map,
 * with the A* search of PathFinder2.
 */
public final class PathFinder {
    public int startX;
    public int startY;
    public int goalX;
    public int goalY;

    /**
     * Returns the cells {col, row} to walk through, the start excluded and the goal last. The
     * result is empty when the goal cannot be reached or is the start.
     */
    public final int[][] findPath() {
        // Sizes are cast to short, so the map must stay within 32767 columns and rows.
        short w = (short) MapPlayer.getMapWidth();
        short h = (short) MapPlayer.getMapHeight();
        // The search runs from the goal back to the start over the whole map (window = map), so
        // each parent direction, from the start on, points one step nearer the goal.
        PathFinder2.findPath(w, h, MapPlayer.getFlags(), w, h, (short) goalX, (short) goalY, (short) startX, (short) startY);
        Vector steps = new Vector();
        int x = startX;
        int y = startY;
        // Nodes are indexed by row, then column, and entry 4 is the parent direction. 0 ends the
        // walk: it marks the goal and any cell the search never reached.
        int dir = PathFinder2.nodes[y][x][4];
        while (dir != 0) {
            switch (dir) {
                case 1: y--; break; // parent up
                case 2: y++; break; // parent down
                case 3: x--; break; // parent left
                default: x++; break; // parent right
            }
            // Stored as {col, row}, which is the reverse of the nodes index order.
            steps.addElement(new int[] { x, y });
            dir = PathFinder2.nodes[y][x][4];
        }
        int[][] path = new int[steps.size()][];
        steps.copyInto(path);
        return path;
    }
}
