/*
 * Loads the bitmap font resource once into static arrays and finds a character's glyph by binary
 * search over the sorted code list.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 12像素点阵字库.
 * 文件格式: short 字数 n; n 个 char (升序); n 个 18 字节点阵 (12 行, 每行 12 位, 高位在左).
 */
public final class FontData {

    public static boolean loaded = false;

    /** 全部字形的点阵, 每字 18 字节 */
    public static byte[] fontRef;

    private static char[] codes;

    public static void load(String path) throws IOException {
        InputStream in = FontData.class.getResourceAsStream(path);
        if (in == null)
            throw new IOException(path);
        DataInputStream dis = new DataInputStream(in);
        int n = dis.readShort();
        char[] c = new char[n];
        for (int i = 0; i < n; i++)
            c[i] = dis.readChar();
        byte[] bits = new byte[n * 18];
        dis.readFully(bits);
        dis.close();
        // Both arrays are replaced only after the whole file is read, so a read that fails leaves
        // any earlier font in place.
        codes = c;
        fontRef = bits;
        loaded = true;
    }

    /** 字形在 fontRef 中的偏移; 字库里没有的字返回 -1 */
    public static int glyph(char c) {
        int lo = 0;
        // Before load, codes is null and hi starts at -1, so every lookup returns -1.
        int hi = codes == null ? -1 : codes.length - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (codes[mid] < c)
                lo = mid + 1;
            else if (codes[mid] > c)
                hi = mid - 1;
            else
                return mid * 18;
        }
        return -1;
    }
}
