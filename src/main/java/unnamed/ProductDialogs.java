/*
 * Shows a purchase screen. showPurchaseDialog picks a product id, price tier, title and
 * description from four static tables by separate indices and builds a Dialog from them. It then
 * records the caller's choice byte, attaches a new PurchaseListener and makes the dialog the
 * current Display screen. getLastChoice reads that recorded byte back.
 */
package unnamed;

import com.hf.base.GameMidlet;

import javax.microedition.lcdui.Display;

/**
 * Purchase dialog catalog. {@link #showPurchaseDialog} builds a {@code Dialog}
 * from the product id, price tier, title and description tables below and
 * attaches a {@link PurchaseListener} to it.
 *
 * <p>The choice passed with the last dialog is kept in {@link #lastChoice}.
 */
public final class ProductDialogs {

    // 7 product ids.
    private static String[] productIds = new String[] { "01", "02", "03", "04", "05", "06", "07" };

    // 4 tiers (index 0..3): 2, 4, 10, 12.
    private static byte[] productTiers = new byte[] { 2, 4, 10, 12 };

    // 7 product titles (Chinese, with brackets).
    private static String[] productTitles = new String[] {
        "\u3010\u53cc\u500d\u7ecf\u9a8c\u3011",   // [Double Experience]
        "\u3010\u8fde\u53473\u7ea7\u3011",        // [Boost 3 Levels]
        "\u3010\u7f57\u76d8\u5750\u9a91\u3011",   // [Compass Mount]
        "\u3010\u798f\u97f3\u793c\u5305\u3011",   // [Gospel Package]
        "\u3010\u51e4\u69c3\u5957\u88c5\u3011",   // [Phoenix Set]
        "\u3010\u539f\u5730\u590d\u6d3b\u3011",   // [Revive in Place]
        "\u3010\u6fc0\u6d3b\u6e38\u620f\u3011"    // [Activate Game]
    };

    // 7 long descriptions (Chinese marketing copy).
    private static String[] productDescriptions = new String[] {
        "\u53cc\u500d\u7ecf\u9a8c\uff1a\u5237\u602a\u5347\u7ea7\u592a\u70e6\u4eba\uff1f\u4e0a\u9501\u5b9d\u7bb1\u62ff\u4e0d\u5230\uff1f\u8d2d\u4e70\u3010\u53cc\u500d\u7ecf\u9a8c\u3011\uff0c\u53ef\u4eab\u53d7\u53cc\u500d\u5347\u7ea7\u901f\u5ea6\uff0c\u72ec\u6b65\u6c5f\u6e56\u6307\u65e5\u53ef\u5f85\uff01\u73b0\u5728\u8d2d\u4e70\uff0c\u8d60\u90013000\u91d1\u5e01\uff0c\u540c\u65f6\u9644\u8d60\u5b9d\u7bb1\u5f00\u9501\u6280\u80fd\uff0c\u9ad8\u6863\u88c5\u5907\u3001\u7269\u54c1\u5c3d\u6536\u56ca\u4e2d\uff01",
        "\u8fde\u5347\u4e09\u7ea7\uff1a\u5c0f\u602a\u592a\u7f20\u4eba\uff1fBoss\u6253\u4e0d\u8fc7\uff1f\u8d2d\u4e70\u672c\u9879\u5373\u53ef\u89e3\u9664\u70e6\u607c\uff0c\u65e0\u9700\u5237\u602a\uff0c\u5c31\u53ef\u76f4\u63a5\u8fde\u5347\u4e09\u7ea7\uff01\u73b0\u5728\u8d2d\u4e70\uff0c\u8fd8\u5c06\u9644\u8d60\u91d1\u94b11000\u54df\u3002",
        "\u51cc\u7a7a\u98de\u884c\uff1a\u4f7f\u7528\u7279\u6280\u51cc\u7a7a\u98de\u884c\uff0c\u53ef\u65e0\u89c6\u5730\u5f62\uff0c\u65e5\u884c\u5343\u91cc\uff0c\u4fef\u77b0\u5929\u4e0b\uff0c\u6709\u5982\u795e\u52a9\u3002\u73b0\u5728\u8d2d\u4e70\uff0c\u8fd8\u5c06\u83b7\u8d60\u7a00\u6709\u7269\u54c1\u7cbe\u7075\u83495\u682a\uff0c\u53ca\u91d1\u94b13000\u3002\u662f\u5426\u8d2d\u4e70\uff1f",
        "\u798f\u97f3\u793c\u5305\uff1a\u6bcf\u4e00\u4e2a\u4e3e\u4e16\u65e0\u53cc\u7684\u82f1\u96c4\uff0c\u90fd\u6709\u51e0\u4e2a\u72ec\u6b65\u5929\u4e0b\u7684\u7edd\u6280\u3002\u82e5\u60a8\u8fd8\u5728\u4e3a\u5347\u7ea7\u6280\u80fd\u800c\u70e6\u607c\uff0c\u73b0\u5728\u5927\u53ef\u4e0d\u5fc5\u62c5\u5fc3\u3002\u672c\u5e97\u7279\u4f9b\u798f\u97f3\u00d710+\u7cbe\u7075\u8349\u00d710\u7279\u7ea7\u793c\u5305\uff0c\u8ba9\u60a8\u5f39\u6307\u4e4b\u95f4\u50b2\u89c6\u7fa4\u96c4\uff01",
        "\u51e4\u69c3\u5957\u88c5\uff1a\u4e1c\u65b9\u6709\u795e\u9e1f\uff0c\u7fbd\u4e07\u8272\u6d41\u5149\u3002\u96c4\u4e3a\u51e4\u96cc\u4e3a\u51f0\uff0c\u6d74\u706b\u53ef\u91cd\u751f\u3002\u53d6\u51e4\u4e4b\u8840\u51f0\u4e4b\u9aa8\u7cbe\u70bc\uff0c\u51fa\u706b\u5b9b\u82e5\u6d85\u69c3\uff0c\u971e\u5149\u4e07\u9053\uff0c\u9e23\u52a8\u4e5d\u9704\u3002\u5f97\u88c5\u5907\u4e00\u5957\uff0c\u7edd\u4e16\u7f55\u6709\uff0c\u4f7f\u7528\u8005\u5929\u4e0b\u65e0\u654c\u3002",
        "\u5c31\u8fd9\u6837\u88ab\u6253\u8d25\u4e86\u600e\u80fd\u7518\u5fc3\uff01\u8f93\u7ed9\u8fd9\u6837\u7684\u654c\u4eba\u600e\u80fd\u7518\u5fc3\uff01\u4e00\u5207\u91cd\u65b0\u518d\u6765\u8017\u65f6\u53c8\u8d39\u529b\u3002\u70b9\u51fb\u786e\u5b9a\uff0c\u539f\u5730\u590d\u6d3b\u53ea\u9700\u82b1\u8d39\u4e24\u5143\uff0c\u540c\u65f6\u8fd8\u80fd\u83b7\u5f971000\u4e2a\u91d1\u5e01\u54e6\u3002",
        "\u60a8\u662f\u5426\u8d2d\u4e70\u6fc0\u6d3b\u6e38\u620f\uff1f"
    };

    // Choice passed with the most recently shown purchase dialog.
    private static byte lastChoice = 0;

    /**
     * Returns 0 until showPurchaseDialog has run, and afterwards the choice passed with its most
     * recent call.
     */
    public static byte getLastChoice() {
        return lastChoice;
    }

    /**
     * Each index selects from its own table independently: channelTag, nameIndex and bodyIndex
     * must be 0..6 and tierIndex 0..3. For example, tierIndex 2 yields tier 10 while nameIndex 2
     * yields the third title. An index outside those ranges throws ArrayIndexOutOfBoundsException
     * while the Dialog arguments are evaluated.
     */
    public static void showPurchaseDialog(int channelTag, int tierIndex, int nameIndex,
                                          int bodyIndex, byte choice) {
        Dialog dlg = new Dialog(GameMidlet.instance, GameMidlet.canvas,
                "194",
                "001",
                productIds[channelTag],
                "212",
                productTiers[tierIndex],
                productTitles[nameIndex],
                productDescriptions[bodyIndex],
                "000-00000000");
        // Set only after the Dialog is built, so a failing lookup above leaves the previous choice
        // in place.
        lastChoice = choice;
        // A fresh listener is attached to every dialog; this class keeps no reference to it.
        dlg.setListener(new PurchaseListener());
        // setCurrent makes the dialog the displayed screen and returns at once, without waiting
        // for the user's answer.
        Display.getDisplay(GameMidlet.instance).setCurrent(dlg);
    }

}
