package unnamed;

/**
 * UI按钮与触点布局常量
 */
public final class ButtonLayout {
  /** 矩形 [x, y, width, height] */
  public static final int[][] frameRects = {
    {57, 297, 22, 22},
    {79, 297, 22, 22},
    {100, 297, 22, 22},
    {120, 297, 22, 22},
    {142, 297, 22, 22},
    {25, 318, 28, 35},
    {24, 369, 33, 33},
    {0, 347, 31, 31},
    {47, 346, 35, 27},
    {178, 334, 62, 62},
    {187, 292, 27, 27}
  };

  /** 各按钮的屏幕触点区域 [x, y, width, height] */
  public static final int[][] buttonRects = {
    {0, GameUtil.screenHeight - 50, 50, 50},
    {163, 298, 22, 22},
    {GameUtil.screenWidth - 30, GameUtil.screenHeight - 50, 30, 50},
    {28, 244, 38, 19},
    {174, 244, 38, 19},
    {22, 237, 52, 37},
    {170, 237, 52, 37},
    {25, 318, 28, 35},                                                    // 方向：上
    {24, 369, 33, 33},                                                    // 方向：下
    {0, 347, 31, 31},                                                     // 方向：左
    {47, 346, 35, 27},                                                    // 方向：右
    {178, 334, 62, 62},
    {GameUtil.screenWidth - 50, GameUtil.screenHeight - 50, 50, 50}       // 右下角返回区域
  };

  /** 触点区域 [x, y, width, height] */
  public static final int[][] exitRects = {
    {0, GameUtil.screenHeight - 50, 50, 50},
    {GameUtil.screenWidth - 50, GameUtil.screenHeight - 50, 50, 50}
  };

  /** 触点区域 [x, y, width, height] */
  public static final int[][] menuRects = {
    {74, 346, 99, 31},
    {28, 338, 50, 50},
    {174, 339, 50, 50},
    {GameUtil.screenWidth - 50, GameUtil.screenHeight - 50, 50, 50},
    {0, GameUtil.screenHeight - 50, 50, 50},
    {GameUtil.screenWidth - 50, GameUtil.screenHeight - 50, 50, 50},
    {62, 66, 120, 55},
    {62, 126, 120, 55},
    {62, 190, 120, 55}
  };
}
