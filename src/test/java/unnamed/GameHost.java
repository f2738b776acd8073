package unnamed;

import java.awt.image.BufferedImage;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts a MIDlet the way MicroEmulator's Headless launcher does (its MIDlet class loader, a 240 x 320 device,
 * record stores in memory and new for each start) and drives it with the device's keys and pointer.
 */
public final class GameHost {
    /**
     * Also the last Headless argument, which the constructor checks against.
     */
    public static final String MIDLET = "com.hf.base.GameMidlet";
    /**
     * The one time-out of every wait.
     */
    private static final long TIMEOUT = 10000;
    private final MIDlet midlet;
    /**
     * Counted on the display thread, read on the test thread.
     */
    private volatile int frames;

    /** Starts the game. */
    public GameHost() throws Exception {
        this(MIDLET);
    }

    /** Starts a MIDlet; args are Headless's command line, the MIDlet class name last. */
    public GameHost(String... args) throws Exception {
        Common common = common(args);
        // The listener is added before the MIDlet starts, so its first paints are counted.
        DeviceImpl.getEmulatorContext().getDisplayComponent().addDisplayRepaintListener(image -> frames++);
        common.initMIDlet(true);
        midlet = MIDletBridge.getCurrentMIDlet();
        // No current MIDlet, or another one, means the start failed.
        if (midlet == null || !midlet.getClass().getName().equals(args[args.length - 1]))
            throw new IllegalStateException("MIDlet did not start: " + args[args.length - 1]);
    }

    /** A MIDlet class loader set up as the host's, with a device and no MIDlet, for classes and resources alone. */
    public static ClassLoader loader() throws Exception {
        // The method is private in Common, hence the reflection.
        Method create = Common.class.getDeclaredMethod("createMIDletClassLoader", boolean.class);
        create.setAccessible(true);
        return (ClassLoader) create.invoke(common(), false);
    }

    private static Common common(String... args) throws Exception {
        // Headless keeps its Common in a private field; taking it reuses Headless's own set-up.
        Field emulator = Headless.class.getDeclaredField("emulator");
        emulator.setAccessible(true);
        Common common = (Common) emulator.get(new Headless());
        // Record stores in memory are new for each start, so no save data carries over between
        // tests.
        List<String> params = new ArrayList<>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320",
                "--logCallLocation", "false"));
        params.addAll(Arrays.asList(args));
        common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
        return common;
    }

    /** Waits until the display has been painted n more times, or the MIDlet has ended. */
    public void frames(int n) throws InterruptedException {
        // Counted from the paints so far, so only paints after this call count.
        int target = frames + n;
        await(() -> frames >= target, "no frame painted");
    }

    /** Presses the device's key with that key code (Canvas.KEY_NUM0.., -1..-7: UP DOWN LEFT RIGHT FIRE SOFT1 SOFT2). */
    public void press(int keyCode) throws Exception {
        // No character goes with the key; sync waits until the press has been handled.
        input().buttonPressed(button(keyCode), '\0');
        sync();
    }

    /** Releases the key; the device delivers key releases 50 ms late. */
    public void release(int keyCode) throws Exception {
        input().buttonReleased(button(keyCode), '\0');
        // 100 ms is longer than the 50 ms delay, so the release is delivered before sync.
        Thread.sleep(100);
        sync();
    }

    /** Presses the key, holds it for two frames (so a game polling keys once a frame sees it) and releases it. */
    public void key(int keyCode) throws Exception {
        press(keyCode);
        frames(2);
        release(keyCode);
    }

    /** The key code of a Canvas game action (Canvas.UP, Canvas.FIRE, ...). */
    public static int keyOf(int gameAction) {
        return input().getKeyCode(gameAction);
    }

    /** Presses the pointer at a point of the screen, holds it for two frames and releases it. */
    public void tap(int x, int y) throws Exception {
        input().pointerPressed(x, y);
        frames(2);
        input().pointerReleased(x, y);
        // Waits until the release has been handled, as press and release do.
        sync();
    }

    /** The Displayable shown once the events queued so far have been handled. */
    public Displayable current() throws Exception {
        // Pending key and paint events are handled first, so a screen change they cause is seen.
        sync();
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Whether the MIDlet is still the running one (false once it called notifyDestroyed). */
    public boolean running() {
        return MIDletBridge.getCurrentMIDlet() == midlet;
    }

    /** A copy of the screen as last painted. */
    public BufferedImage screen() throws Exception {
        BufferedImage copy = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        // Copied on the event thread, so a paint does not change the image during the copy.
        onEventThread(() -> copy.getGraphics().drawImage(((J2SEMutableImage) DeviceImpl.getEmulatorContext()
                .getDisplayComponent().getDisplayImage()).getImage(), 0, 0, null));
        return copy;
    }

    /** A class of the MIDlet, loaded by its class loader. */
    public Class<?> type(String name) throws ClassNotFoundException {
        // A class loaded by the test's own loader would be a separate type with its own static
        // fields.
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    /** The value of a field; target is a Class for a static field, else the object. */
    public static Object get(Object target, String name) throws Exception {
        // A Class target means a static field, read with a null receiver.
        return ((Field) member(target, name, -1)).get(target instanceof Class ? null : target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        ((Field) member(target, name, -1)).set(target instanceof Class ? null : target, value);
    }

    /** Calls the method of that name and number of arguments; target as for get. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        return ((Method) member(target, name, args.length)).invoke(target instanceof Class ? null : target, args);
    }

    /** The field (args < 0) or method of that name in the target's class or a superclass. */
    private static AccessibleObject member(Object target, String name, int args) throws NoSuchFieldException {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        // The most derived class is searched first. Methods are matched by name and argument count
        // only, and getDeclaredMethods has no fixed order, so among overloads of equal count any
        // one may be taken.
        for (; c != null; c = c.getSuperclass())
            for (Member m : args < 0 ? c.getDeclaredFields() : c.getDeclaredMethods())
                if (m.getName().equals(name) && (args < 0 || ((Method) m).getParameterCount() == args)) {
                    ((AccessibleObject) m).setAccessible(true);
                    return (AccessibleObject) m;
                }
        // Thrown for a missing method as well as a missing field.
        throw new NoSuchFieldException(name);
    }

    /** The game's canvas (GameMidlet.canvas). */
    public Object canvas() throws Exception {
        return get(type(MIDLET), "canvas");
    }

    /** Waits until the condition holds, or fails after the time-out. */
    public void until(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polled every 20 ms; unlike await, a MIDlet that has ended fails the wait at once.
        for (long end = System.currentTimeMillis() + TIMEOUT; !done.call(); Thread.sleep(20))
            if (!running() || System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in " + TIMEOUT + " ms");
    }

    /** Answers the sound prompt with the left soft key and waits for the title screen. */
    public void toTitle() throws Exception {
        frames(5);
        // -6 is the left soft key.
        key(-6);
        until(() -> get(canvas(), "currentScreen") == get(canvas(), "titleScreen") && (Integer) get(canvas(), "screenState") == 3);
        frames(5);
    }

    /** From the title, starts a new game and waits until the first map is shown with the hero. */
    public void newGame() throws Exception {
        toTitle();
        // -5 is FIRE.
        key(-5);
        until(() -> get(canvas(), "currentScreen") == get(canvas(), "gameState") && (Integer) get(canvas(), "screenState") == 3
                && get(type("unnamed.SpriteLayer"), "hero") != null);
        frames(5);
    }

    /** Destroys the MIDlet as the host does, unless it ended itself; its threads get 5 s, then an interrupt. */
    public void stop() throws Exception {
        // A MIDlet that ended itself has no context left, and destroyApp is not called again.
        if (MIDletBridge.getMIDletContext(midlet) != null)
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
    }

    private static J2SEInputMethod input() {
        return (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
    }

    private static J2SEButton button(int keyCode) {
        for (Object b : DeviceFactory.getDevice().getButtons())
            if (((J2SEButton) b).getKeyCode() == keyCode)
                return (J2SEButton) b;
        throw new IllegalArgumentException("no key " + keyCode);
    }

    private void sync() throws Exception {
        // An empty task queued behind the pending events; once it has run, those have been
        // handled.
        onEventThread(() -> { });
    }

    /** Runs r on the host's event thread, where keys, pointer and paints are handled, unless the MIDlet ends first. */
    private void onEventThread(Runnable r) throws Exception {
        FutureTask<Void> task = new FutureTask<>(r, null);
        // Once the MIDlet has ended, nothing is queued and await returns at once.
        if (running())
            Display.getDisplay(midlet).callSerially(task);
        await(task::isDone, "event thread busy");
        // get rethrows whatever r threw; a task that never ran is not waited on.
        if (task.isDone())
            task.get();
    }

    private void await(BooleanSupplier done, String failure) throws InterruptedException {
        // Returns without error when the MIDlet ends; only a running MIDlet can time out.
        for (long end = System.currentTimeMillis() + TIMEOUT; running() && !done.getAsBoolean(); Thread.sleep(5))
            if (System.currentTimeMillis() > end)
                throw new AssertionError(failure + " for " + TIMEOUT + " ms");
    }
}
