package unnamed;

import com.hf.base.GameMidlet;

import javax.microedition.lcdui.Display;

/**
 * Receives the answer of the billing Dialog. A paid purchase gets the reward of the choice
 * passed to ProductDialogs; paid or not, the display goes back to the game canvas, whose
 * showNotify carries on (a declined revive stays on the game over screen, which leads to the
 * title).
 */
public final class PurchaseListener {
    public final void onResult(boolean paid) {
        // The reward is granted before the canvas is made current again.
        if (paid)
            PurchaseMenu.grantReward(ProductDialogs.getLastChoice());
        Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.canvas);
    }
}
