package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Lightweight script playback state. Parsed {@code short[2n]} for n opcodes
 * (op + arg pairs); cursor advances each tick with a per-frame delay.
 */
public final class ScriptPlayer {

    public short[] data = null;
    public int index;
    public int delay;
    public boolean running = false;
    public boolean waiting = false;

    private boolean ended = false;

    /**
     * Reads {@code count} (op, arg) short pairs from {@code dis} into {@link #data}.
     */
    public final void readPairs(DataInputStream dis, short count) {
        try {
            // Two shorts per opcode: with count 3 the array holds 6 entries, op i at 2i and its
            // arg at 2i+1.
            data = new short[count << 1];
            for (int i = 0; i < count; i++) {
                data[i << 1] = dis.readShort();
                data[(i << 1) + 1] = dis.readShort();
            }
        } catch (IOException ioe) {
            // On a short stream the error is only printed; data keeps its full length and the
            // unread pairs stay 0.
            ioe.printStackTrace();
        }
    }
}
