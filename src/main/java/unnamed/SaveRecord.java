package unnamed;

/**
 * One record of SaveStore, written and read field by field in this order.
 */
public final class SaveRecord
{
    /**
     * Reordering or retyping fields breaks records SaveStore has already written.
     */
    public int version;
    public int score;
    public String name;
    public String tag;
    public String note;
    public int level;
    public String title;
    public String text;
    public boolean flag;
    public int count;
    public long stamp;
}
