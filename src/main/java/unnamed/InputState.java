/*
 * Collects key and pointer input from event callbacks and turns it into per-frame state that game
 * code polls. pressKey and releaseKey map a key code to one bit through keyToBit and OR it into
 * pending masks. advanceFrame then makes those masks the pressed and released masks for the frame
 * and folds them into the held mask, so it must run once per frame before any isKey query. The
 * pointer is a single shared point: the rect checks test it and the consume methods reset it.
 */
package unnamed;

public final class InputState
{
    public static final int KEY_UP; 
    public static final int KEY_DOWN; 
    public static final int KEY_LEFT; 
    public static final int KEY_RIGHT; 
    public static final int KEY_FIRE; 
    public static final int KEY_SOFT_LEFT; 
    public static final int KEY_SOFT_RIGHT; 
    public static final int KEY_NUM0; 
    public static final int KEY_NUM1; 
    public static final int KEY_NUM2; 
    public static final int KEY_NUM3; 
    public static final int KEY_NUM4; 
    public static final int KEY_NUM5; 
    public static final int KEY_NUM6; 
    public static final int KEY_NUM7; 
    public static final int KEY_NUM8; 
    public static final int KEY_NUM9; 
    public static final int KEY_STAR; 
    public static final int KEY_POUND;
    /**
     * These masks use the KEY_ bits. pressedKeys and releasedKeys hold only what changed before
     * the latest advanceFrame, while heldKeys carries over from frame to frame.
     */
    private static int heldKeys;
    private static int pressedKeys;
    private static int releasedKeys;
    /**
     * The event methods fill these between frames, and advanceFrame empties them.
     */
    private static int pendingPress;
    private static int pendingRelease;
    private static int pointerX;
    private static int pointerY;
    
    private static int bitIndex = -1;

    static
    {
        // the first shift is by -1, so KEY_UP is the sign bit and KEY_DOWN is bit 0
        KEY_UP = 1 << bitIndex++;
        KEY_DOWN = 1 << bitIndex++;
        KEY_LEFT = 1 << bitIndex++;
        KEY_RIGHT = 1 << bitIndex++;
        KEY_FIRE = 1 << bitIndex++;
        KEY_SOFT_LEFT = 1 << bitIndex++;
        KEY_SOFT_RIGHT = 1 << bitIndex++;
        // KEY_NUM0 lands on bit 6 and the nine keys after it fill bits 7 to 15 in order, which the
        // shift in keyToBit relies on. KEY_STAR and KEY_POUND follow at bits 16 and 17.
        KEY_NUM0 = 1 << bitIndex++;
        KEY_NUM1 = 1 << bitIndex++;
        KEY_NUM2 = 1 << bitIndex++;
        KEY_NUM3 = 1 << bitIndex++;
        KEY_NUM4 = 1 << bitIndex++;
        KEY_NUM5 = 1 << bitIndex++;
        KEY_NUM6 = 1 << bitIndex++;
        KEY_NUM7 = 1 << bitIndex++;
        KEY_NUM8 = 1 << bitIndex++;
        KEY_NUM9 = 1 << bitIndex++;
        KEY_STAR = 1 << bitIndex++;
        KEY_POUND = 1 << bitIndex++;
		InputState.pointerX = 0;
		InputState.pointerY = 0;
    }

    /**
     * Returns the single bit for a key code, or 0 for any code not listed, so an unknown key makes
     * pressKey and releaseKey no-ops. A negative code is treated as its magnitude, so -1 and 1
     * both give KEY_UP.
     */
    private static final int keyToBit(final int code)
    {
        int keyCode = code > 0 ? code : -code;
        // letter key codes are mapped onto the digit, '#' and '*' keys
        switch(keyCode)
        {
        case 114: 
            keyCode = 49;
            break;
        case 116: 
            keyCode = 50;
            break;
        case 121: 
            keyCode = 51;
            break;
        case 102: 
            keyCode = 52;
            break;
        case 103: 
            keyCode = 53;
            break;
        case 104: 
            keyCode = 54;
            break;
        case 118: 
            keyCode = 55;
            break;
        case 98: 
            keyCode = 56;
            break;
        case 110: 
            keyCode = 57;
            break;
        case 109: 
            keyCode = 48;
            break;
        case 106: 
            keyCode = 35;
            break;
        case 117: 
            keyCode = 42;
            break;
        }
        // Codes 1 to 7 select the direction, fire and soft keys, and 35 and 42 select pound and
        // star.
        switch(keyCode)
        {
        default: 
            return 0;

        case 1: 
            return InputState.KEY_UP;

        case 2: 
            return InputState.KEY_DOWN;

        case 3: 
            return InputState.KEY_LEFT;

        case 4: 
            return InputState.KEY_RIGHT;

        case 5: 
            return InputState.KEY_FIRE;

        case 6: 
            return InputState.KEY_SOFT_LEFT;

        case 7: 
            return InputState.KEY_SOFT_RIGHT;

        case 35: 
            return InputState.KEY_POUND;

        case 42: 
            return InputState.KEY_STAR;

        case 48: 
        case 49: 
        case 50: 
        case 51: 
        case 52: 
        case 53: 
        case 54: 
        case 55: 
        case 56: 
        case 57: 
            // The digits 0 to 9 take ten bits in a row starting at KEY_NUM0, so '0' (48) gives
            // KEY_NUM0 and '9' (57) gives KEY_NUM0 << 9, which equals KEY_NUM9.
            return InputState.KEY_NUM0 << keyCode - 48;
        }
    }
    
    public static final void pressKey(final int code)
    {
        pendingPress |= keyToBit(code);
    }

    public static final void releaseKey(final int code)
    {
        pendingRelease |= keyToBit(code);
    }

    public static final void setPointer(final int x,final int y)
    {
        InputState.pointerX = x;
        InputState.pointerY = y;
    }

    public static final void clearPointer(final int x,final int y)
    {
        // Sets the same (-1, -1) that the consume methods leave behind.
        pointerX = -1;
        pointerY = -1;
    }
    
    /**
     * Release is applied after press, so a key both pressed and released since the last frame ends
     * up not held. Even so, isKeyPressed and isKeyReleased both report it for this one frame.
     * Calling this twice with no events in between clears the pressed and released masks.
     */
    public static final void advanceFrame()
    {
        pressedKeys = pendingPress;
        releasedKeys = pendingRelease;
        heldKeys |= pressedKeys;
        heldKeys &= ~releasedKeys;
        pendingPress = 0;
        pendingRelease = 0;
    }    
    
    // the box is (x, y, w, h), checked as consumePointerInRect checks its rect
    public static final boolean consumePointerInBounds(final int x, final int y, final int w, final int h)
    {
        // The comparisons are strict, so a point on the edge is a miss; with w or h of 1 or less
        // nothing can match.
        if(x < pointerX && pointerX < x + w && y < pointerY && pointerY < y + h)
        {
            // Resetting to (-1, -1) stops a later check in the same frame from matching this tap
            // again, for any box whose left and top edges are at -1 or more.
            pointerX = -1;
            pointerY = -1;
            return true;
        }
        return false;
    }
    
    /**
     * rect holds x, y, width and height at indices 0 to 3, and the edges are excluded. With rect
     * {10, 20, 30, 40}, the point (10, 25) misses and (11, 21) hits. Unlike consumePointerInRect,
     * this leaves the pointer as it is.
     */
    public static final boolean isPointerInRect(final int rect[])
    {
        if(rect[0] < pointerX && pointerX < rect[0] + rect[2] && rect[1] < pointerY && pointerY < rect[1] + rect[3])
        {
            return true;
        }
        return false;
    }   
    
    public static final boolean consumePointerInRect(final int rect[])
    {
        if(rect[0] < pointerX && pointerX < rect[0] + rect[2] && rect[1] < pointerY && pointerY < rect[1] + rect[3])
        {
            pointerX = -1;
            pointerY = -1;
            return true;
        }
        return false;
    }   
    
    /**
     * bit may combine several KEY_ constants, and the result is true when any of them was pressed
     * this frame. The same holds for isKeyHeld and isKeyReleased.
     */
    public static final boolean isKeyPressed(final int bit)
    {
    	if((pressedKeys & bit) != 0)
    	{
    		return true;
    	}
    	return false;

    }

    public static final boolean isKeyHeld(final int bit)
    {
    	if((heldKeys & bit) != 0)
    	{
    		return true;
    	}
    	return false;  
    }

    public static final boolean isKeyReleased(final int bit)
    {
    	if((releasedKeys & bit) != 0)
    	{
    		return true;    		
    	}
        return false;  
    }

    public static final boolean anyKeyPressed()
    {
    	if(pressedKeys != 0)
    	{
    		return true;   
    	}
    	return false;
    }

    /**
     * The pending masks and the pointer are kept, so presses queued before this call still show up
     * at the next advanceFrame.
     */
    public static void clearState()
    {
        InputState.pressedKeys = InputState.releasedKeys = InputState.heldKeys = 0;
    }
}
