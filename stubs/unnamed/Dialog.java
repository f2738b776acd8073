package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the billing SDK's purchase dialog, which is not part of this project. It shows
 * the product and its price; any key answers the listener "unpaid". Only a test that sets
 * answerPaid makes it answer "paid".
 */
public class Dialog extends Canvas {
    public static boolean answerPaid = false;

    private final String title;
    private final int price;
    private PurchaseListener listener;

    public Dialog(MIDlet midlet, Displayable game, String channel, String version, String productId,
                  String company, int price, String title, String description, String phone) {
        setFullScreenMode(true);
        this.title = title;
        this.price = price;
        System.out.println("billing Dialog stand-in: " + productId + " " + title + " " + price);
    }

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xFFFFFF);
        g.drawString(title, 10, 40, Graphics.TOP | Graphics.LEFT);
        g.drawString(price + " 元", 10, 60, Graphics.TOP | Graphics.LEFT);
        g.drawString("stand-in: any key = unpaid", 10, 80, Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode) {
        if (listener != null)
            listener.onResult(answerPaid);
    }
}
