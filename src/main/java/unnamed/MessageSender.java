/*
 * Builds a text-message payload in static fields and hands it to SmsSender. sendMessage maps a
 * code to a service code, reads the midlet's "key" property and joins fixed fields into message.
 * connect() then sets port to 0 and passes the destination and message to SmsSender.
 */
package unnamed;

import com.hf.base.GameMidlet;

/**
 * 短信发送工具类
 */
public final class MessageSender {

    private static String destinationId = "";
    private static String message = "";
    /**
     * Stays -1 until connect() or setPort() changes it.
     */
    private static short port = -1;
    private static String[] serviceCodes = {
            "", "", "", ""
    };
    private static String appKey = "";

    public static void setPort(short port) {
        MessageSender.port = port;
    }

    public static short getPort() {
        return port;
    }

    public static void connect() {
        port = 0;
        new SmsSender(destinationId, message);

    }

    public static void sendMessage(byte code) {
        String serviceCode = "";
        // Codes 1, 3, 5 and 7 select entries 0 to 3. Any other code leaves the service code empty.
        switch (code) {
            case 1: /* '\001' */
                serviceCode = serviceCodes[0];
                break;

            case 3: /* '\003' */
                serviceCode = serviceCodes[1];
                break;

            case 5: /* '\005' */
                serviceCode = serviceCodes[2];
                break;

            case 7: /* '\007' */
                serviceCode = serviceCodes[3];
                break;
        }
        String appProperty;
        // A missing or empty property resets the key to empty rather than keeping an earlier
        // value.
        if ((appProperty = GameMidlet.instance.getAppProperty("key")) != null && !"".equals(appProperty))
            appKey = appProperty;
        else
            appKey = "";
        // The payload joins the fixed prefix, the service code, fixed filler fields and the key,
        // in that order.
        MessageSender.message = new StringBuffer().append("12C00001").append(serviceCode).append("1000")
                .append("000000000000").append("").append("0000000000000000").append(appKey).toString();
        System.out.println(new StringBuffer().append("messageCnt:=").append(MessageSender.message).toString());
        System.out.println(new StringBuffer().append("destID:=").append(destinationId).toString());
    }

}
