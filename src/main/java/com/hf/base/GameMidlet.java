package com.hf.base;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The MIDlet the host starts. It creates the canvas before any screen reads Scene.canvas,
 * shows it and starts the game thread.
 */
public final class GameMidlet extends MIDlet {
    public static GameMidlet instance;
    public static GameCanvas canvas;

    public GameMidlet() {
        instance = this;
        // Built once here, before startApp, so the canvas exists before the display shows it.
        canvas = new GameCanvas();
    }

    protected void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
        // The host calls startApp again after a pause, so startThread also runs on every resume.
        canvas.startThread();
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
