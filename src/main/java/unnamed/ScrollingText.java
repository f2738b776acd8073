/*
 * Keeps lines of text rising from the bottom of the screen and drops each line once it has risen
 * 100 pixels.
 */
package unnamed;

import java.util.Vector;

public final class ScrollingText
{
    public Vector lines = new Vector();
    public final void addLine(final String content)
    {
        if (lines.size() == 0)
        {
            lines.addElement(new Frame(this, content, GameUtil.screenWidth / 2, GameUtil.screenHeight));
        } else
        {
            int last = ((Frame)lines.lastElement()).offsetY;
            // Keeps a 20-pixel gap: on a 320-pixel screen a last line at 310 puts the new one at
            // 330, while one at 290 lets it start at 320.
            if (last < (GameUtil.screenHeight - 20))
            {
                lines.addElement(new Frame(this, content, GameUtil.screenWidth / 2, GameUtil.screenHeight));
            } else
            {
                lines.addElement(new Frame(this, content, GameUtil.screenWidth / 2, last + 20));
            }
        }
    }

    public final void scroll()
    {
        if (lines.size() == 0)
        {
            return;
        }
        for (int i = 0; i < lines.size(); ++i)
        {
            ((Frame)lines.elementAt(i)).offsetY -= 2;
            if (((Frame)lines.elementAt(i)).offsetY < GameUtil.screenHeight - 100)
            {
                lines.removeElementAt(i);
                // Steps back so the element shifted into this index is not skipped.
                --i;
            }
        }
    }
}
