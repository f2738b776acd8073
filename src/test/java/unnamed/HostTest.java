package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Vector;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;

/** Starts the game for each test (and, unless the subclass passes false, plays New Game to map 1) and stops it after;
 * the keys and readings the game tests share. */
public abstract class HostTest {
    /**
     * Key codes as the device reports them: negative for the direction and soft keys, 35 for '#'
     * (its character code).
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7, POUND = 35;
    private final boolean newGame;
    protected GameHost host;

    protected HostTest() {
        this(true);
    }

    protected HostTest(boolean newGame) {
        this.newGame = newGame;
    }

    @Before
    public void start() throws Exception {
        host = new GameHost();
        if (newGame)
            host.newGame();
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    int state() throws Exception {
        // Read as a Number, so this works whatever integer type menuState has.
        return ((Number) GameHost.get(host.type("unnamed.Game"), "menuState")).intValue();
    }

    Object hero() throws Exception {
        return GameHost.get(host.type("unnamed.SpriteLayer"), "hero");
    }

    /** A field of the hero's sprite (pivotX, pivotY). */
    int hero(String field) throws Exception {
        return (Integer) GameHost.get(GameHost.get(hero(), "sprite"), field);
    }

    /** The hero's property k, base plus bonus (11: money). */
    int prop(int k) throws Exception {
        int[] p = ((int[][]) GameHost.get(hero(), "propertyTable"))[k];
        // Each property is a pair of base and bonus. The reading is their sum, so a change to
        // either one shows up.
        return p[0] + p[1];
    }

    int count(int item) throws Exception {
        return ((Number) GameHost.call(host.type("unnamed.Actor"), "queryEffect", item)).intValue();
    }

    /** Presses the keys one after another. */
    void keys(int... codes) throws Exception {
        for (int code : codes) {
            host.key(code);
            // Two frames after each key let the game take in the press before the next key
            // arrives.
            host.frames(2);
        }
    }

    /** The text of the message box that the last key opened, closed with fire; then waits until no event runs. */
    String message() throws Exception {
        Object box = window();
        // Waits for the box to open first, so the text read belongs to the message this key
        // opened.
        host.until(() -> (Boolean) GameHost.get(box, "enabled"));
        String text = new String((char[]) GameHost.get(box, "chars")).trim();
        // Fire is pressed until the box closes, however many presses the message needs.
        while ((Boolean) GameHost.get(box, "enabled"))
            keys(FIRE);
        // Returning only when no event runs means the next step starts from an idle map.
        host.until(((Vector<?>) GameHost.get(host.type("unnamed.EventEngine"), "activeEvents"))::isEmpty);
        return text;
    }

    /** Holds the direction key until the condition holds. */
    void walk(int key, Callable<Boolean> there) throws Exception {
        host.press(key);
        try {
            host.until(there);
        } finally {
            host.release(key);
        }
    }

    /** Walks from the spawn to the quest giver, talks, sees its message with the avatar and closes it. */
    Object talk() throws Exception {
        Object giver = GameHost.call(host.type("unnamed.SpriteLayer"), "findSprite", 1);
        assertEquals(1, questState());
        assertNotNull(GameHost.get(giver, "nameTag"));          // the question mark over the giver
        walk(LEFT, () -> hero("pivotX") <= 108);
        walk(UP, () -> hero("pivotY") <= 156);
        host.key(FIRE);
        // Window type 3 together with this colour at (24, 233) is the giver's message with its
        // avatar shown.
        host.until(() -> (Byte) GameHost.get(window(), "windowType") == 3
                && (host.screen().getRGB(24, 233) & 0xFFFFFF) == 0xF0C83C);      // the avatar beside the window
        confirm();
        return giver;
    }

    /** Waits until the open window has drawn all its text, then presses fire. */
    void confirm() throws Exception {
        // The wait covers both the window opening and every character being drawn; only then is
        // fire pressed.
        host.until(() -> (Boolean) GameHost.get(window(), "enabled")
                && (Integer) GameHost.get(window(), "drawnChars") >= (Integer) GameHost.get(window(), "totalChars"));
        host.key(FIRE);
    }

    /** The message window. */
    Object window() throws Exception {
        return GameHost.get(GameHost.get(host.type("unnamed.EventEngine"), "INSTANCE"), "messageWindow");
    }

    int questState() throws Exception {
        return (Integer) GameHost.get(((Vector<?>) GameHost.get(host.type("unnamed.Task"), "mainQuests")).get(0), "state");
    }
}
