package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A quest. Record in /engine/mapGameData/task.TK (after the file's short count): byte list
 * (0 main, 1 side), short giver (spawn id of the sprite that gives it, -1 none), UTF title, UTF
 * description. A task is named by its list and its index in that list, in file order.
 * state: 0 unknown, 1 can be taken, 2 and 3 taken, 4 done.
 */
public final class Task {
    /**
     * Position in the Vector is the task's index in its list, as setState and the scripts address
     * it; add appends, so file order is kept.
     */
    public static Vector mainQuests = new Vector();
    public static Vector sideQuests = new Vector();
    // orange question mark drawn over a giver while its task can be taken
    private static final String ICON = "wenhao.ani";

    public byte list;
    public short giver;
    public String title;
    public String description;
    public int state;

    public final void load(DataInputStream in) throws IOException {
        this.list = in.readByte();
        this.giver = in.readShort();
        this.title = in.readUTF();
        this.description = in.readUTF();
    }

    /**
     * Any list value other than 0 goes to the side quests.
     */
    public static void add(Task task) {
        (task.list == 0 ? mainQuests : sideQuests).addElement(task);
    }

    public static int count(int list) {
        return (list == 0 ? mainQuests : sideQuests).size();
    }

    /**
     * Script command 5000.
     */
    public static void setState(int list, int index, int state) {
        ((Task) (list == 0 ? mainQuests : sideQuests).elementAt(index)).state = state;
    }

    /**
     * Every task goes back to 0, both lists alike.
     */
    public static void clearStates() {
        for (int i = 0; i < mainQuests.size(); i++) {
            ((Task) mainQuests.elementAt(i)).state = 0;
        }
        for (int i = 0; i < sideQuests.size(); i++) {
            ((Task) sideQuests.elementAt(i)).state = 0;
        }
    }

    /**
     * Puts the question mark (Actor.nameTag) over each giver on the map whose task is in state 1,
     * and takes it away in any other state.
     */
    public static void refreshIcons() {
        // One index runs over both lists: below mainQuests.size() it is a main quest, above it the
        // side index is i minus that size.
        for (int i = 0; i < mainQuests.size() + sideQuests.size(); i++) {
            Task task = (Task) (i < mainQuests.size() ? mainQuests.elementAt(i) : sideQuests.elementAt(i - mainQuests.size()));
            Actor giver = SpriteLayer.findSprite(task.giver);
            // A giver that findSprite does not return on this map is skipped; its task state is
            // left as it is.
            if (giver == null) {
                continue;
            }
            if (task.state != 1) {
                giver.nameTag = null;
            } else if (giver.nameTag == null) {
                giver.nameTag = SpriteAnimation.create(ICON, (byte) 1);
            }
        }
    }
}
