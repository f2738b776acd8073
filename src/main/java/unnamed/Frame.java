package unnamed;

// 存储一段文字及其偏移
public final class Frame
{
    public int offsetX;

    public int offsetY;

    /**
     * The ScrollingText argument is not kept; only the text and its offset are stored.
     */
    public String label;

    /**
     * 构造函数
     *
     * @param scrollingText 未使用
     * @param str 文字
     * @param offsetX X偏移
     * @param offsetY Y偏移
     */
    public Frame(ScrollingText scrollingText, String str, int offsetX, int offsetY)
    {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.label = str;
    }
}
