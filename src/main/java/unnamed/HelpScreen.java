package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Help (true) or about (false) text, drawn over the title or game background. The owner scrolls
 * textPanel and sets dismissed to close it.
 */
public final class HelpScreen {
    private static final String helpText = "方向键或2、4、6、8键：移动\n5键或确认键：攻击、对话\n1、3、7、9、*键：快捷技能\n0键：坐骑\n#键：地图\n左软键：系统菜单\n右软键：人物\n上下键：翻看本说明";
    private static final String aboutText = "MIDP 2.0 动作角色扮演游戏。\n按右软键返回。";

    // TextPager does not use its owner.
    public TextPager textPanel = new TextPager(null);
    public boolean dismissed = false;

    public HelpScreen(boolean help) {
        textPanel.setText(help ? helpText : aboutText, 20, 60, 220, GameUtil.screenHeight - 100, 1, 16777215, 0, false);
    }

    public final void paint(Graphics g) {
        GameUtil.setTextStyle(textPanel.fontColor, -1);
        // Stops at visibleLines or at the last line, whichever comes first, so a short text leaves
        // blank rows.
        for (int i = 0; i < textPanel.visibleLines && textPanel.scrollOffset + i < textPanel.lineCount; i++) {
            int k = (textPanel.scrollOffset + i) * 2;
            GameUtil.drawText(g, textPanel.text.substring(textPanel.lineOffsets[k], textPanel.lineOffsets[k + 1]),
                    textPanel.originX, textPanel.originY + textPanel.textOffsetY + i * (textPanel.lineSpacing + 12), 20);
        }
        GameUtil.drawText(g, "返回", GameUtil.screenWidth - 24, GameUtil.screenHeight - 12, 0);
    }
}
