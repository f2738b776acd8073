package unnamed;

/**
 * Stand-in for the SMS sender of the billing SDK, which is not part of this project: it sends
 * nothing. It prints what would be sent and reports failure (port 1) to MessageSender; only a
 * test that sets answerPaid makes it report success (port 2).
 */
public class SmsSender {
    public static boolean answerPaid = false;

    public SmsSender(String destination, String message) {
        System.out.println("SmsSender stand-in: to " + destination + ": " + message);
        MessageSender.setPort(answerPaid ? (short) 2 : (short) 1);
    }
}
