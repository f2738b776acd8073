/*
 * Plays frame animations from an AnimationData shared through per-file caches: create and loadInto
 * fetch or load the data, and setData resets playback to action 0 looping from frame 0. On each
 * tick, advanceFrame holds a frame for its keyframe tick count and then steps or loops, while play
 * and tickDelay time a sequence and then switch to a follow-up action. paint and the bounds
 * methods read the current frame's parts, mirrored by flip. Box and point lookups copy into reused
 * buffers, so each result is overwritten by the next lookup.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 精灵帧动画播放器.
 * 从 .ani 文件加载帧序列、碰撞盒、锚点数据并渲染到屏幕.
 */
public final class SpriteAnimation {

    public String name;
    public AnimationData data;
    public int pivotX;
    public int pivotY;

    public int frameIndex = 0;
    public int[] bounds = new int[2];

    // current playback state
    private int action;       // action (row) index
    private int frame;        // local frame index within current action
    private int flip;         // 0=none, 1=H-flip, 2=V-flip
    private int frameCount;   // total frames in current action
    private int loopStart;    // frame index to loop back to (negative = no loop)
    private int tick;         // hold counter for multi-tick keyframes

    // action queue
    private int delay = 0;    // total ticks remaining
    private int nextAction = 0;
    private int savedFlip = 0;

    private boolean finished;
    private boolean stopped;

    /**
     * Shared by findAnchor, findHitBox and findBoxOfType, so callers must copy a result before the
     * next lookup.
     */
    private short[] boxBuffer = new short[6]; // temp buffer (x,y,w,h,type,index)
    private short[] pointBuffer = new short[6]; // temp buffer for point reads

    private static int[] defaultValues = new int[] {
        0, 0x00FF, 200, 0x00FF, 200, 0x00FF, 200, 0x00FF, 200,
        0x00FF, 200, 0x00FF, 200, 0x00FF, 200
    };

    private void setData(AnimationData d) {
        data     = d;
        setAction(0, 0);
        loopStart = 0;
    }

    public final void setFlip(byte f) {
        flip = f;
    }

    public final void setAction(int action, int newFlip) {
        if (action < getActionCount() && action >= 0) {
            this.action = action;
            flip     = newFlip;
            // frameStarts holds a [start, end) pair of global frame indices per action, so action
            // 2 reads entries 4 and 5; with 10 and 14 there the action has 4 frames.
            frameCount       = data.frameStarts[this.action * 2 + 1]
                             - data.frameStarts[this.action * 2];
            setFrame(0);
        } else {
            // An out-of-range action only prints this message and leaves the previous action, flip
            // and frame in place.
            System.err.println("["+ name + "] 这个精灵   动作  设置  的状态  超出精灵  状态个数   [" + action + "大于动作总数" + getActionCount() + "]");
        }
    }

    public final void setFrame(int frame) {
        this.frame  = frame;
        tick = 0;
        // frameIndex is the global index into the per-frame tables. There is no range check, which
        // is why TextLayout can set -1 and step forward from it.
        frameIndex  = data.frameStarts[this.action * 2] + this.frame;
    }

    public final void setLoopStart(int frame) {
        loopStart = frame;
    }

    public final int getFrameCount() {
        return frameCount;
    }

    public final int getPointCount() {
        // sequenceStarts has four entries per frame: the part range start and end at +0 and +1,
        // the point range start and end at +2 and +3.
        return data.sequenceStarts[(frameIndex << 2) + 3]
             - data.sequenceStarts[(frameIndex << 2) + 2];
    }

    public final int getMoveX() {
        // keyframes has three entries per frame: x step, y step and hold ticks.
        return data.keyframes[frameIndex * 3];
    }

    public final int getMoveY() {
        return data.keyframes[frameIndex * 3 + 1];
    }

    public final int getFlip() {
        return flip;
    }

    public final AnimationData getData() {
        return data;
    }

    public final int getAction() {
        return action;
    }

    public final int getFrame() {
        return frame;
    }

    public final int getActionCount() {
        // Two frameStarts entries per action.
        return data.frameStarts.length / 2;
    }

    /**
     * 推进动画到下一帧, 处理 loop/hold timing.
     */
    public final void advanceFrame() {
        boolean holdTick = false;

        // A frame whose hold value is h is shown for h+1 calls: h calls only count tick up, and
        // the next one moves on. stopped is true only on that moving call.
        if (tick < data.keyframes[frameIndex * 3 + 2]) {
            tick++;
            stopped = false;
            holdTick  = true;
        } else {
            stopped = true;
            holdTick  = false;
        }

        if (holdTick)
            return;

        // finished is reset only on calls that get past the hold, so after a wrap it stays true
        // through the held calls of the first looped frame.
        finished = false;
        // At the last frame finished is set. A negative loopStart keeps the last frame; otherwise
        // frame becomes loopStart - 1 so setFrame(frame + 1) lands on loopStart. Example: 4 frames
        // with loopStart 1 play 0,1,2,3,1,2,3.
        if (frame >= frameCount - 1) {
            finished = true;
            if (loopStart < 0) return;
            frame = loopStart - 1;
        }
        setFrame(frame + 1);
    }

    public final boolean isFinished() {
        return finished;
    }

    public final boolean isStopped() {
        return stopped;
    }

    public final short[] findAnchor(int type) {
        // Anchors are four shorts each, matched on the third. The search covers the whole data
        // set, not only the current frame, and writes only the first four buffer slots.
        for (int k = 0; k < data.anchors.length / 4; k++)
            if (data.anchors[(k << 2) + 2] == type) {
                boxBuffer[0] = data.anchors[k << 2];
                boxBuffer[1] = data.anchors[(k << 2) + 1];
                boxBuffer[2] = data.anchors[(k << 2) + 2];
                boxBuffer[3] = data.anchors[(k << 2) + 3];
                return boxBuffer;
            }
        return null;
    }

    /** Find the last HitBox with the given index. */
    public final short[] findHitBox(int findIdx) {
        int cnt = data.collisions.length / 6;
        for (int k = 0; k < cnt; k++) {
            // Collisions are six shorts per box with the index in the sixth; each match overwrites
            // the buffer, so the last one wins.
            if (data.collisions[k * 6 + 5] != findIdx)
                continue;
            boxBuffer[0] = data.collisions[k * 6];
            boxBuffer[1] = data.collisions[k * 6 + 1];
            boxBuffer[2] = data.collisions[k * 6 + 2];
            boxBuffer[3] = data.collisions[k * 6 + 3];
            boxBuffer[4] = data.collisions[k * 6 + 4];
            boxBuffer[5] = data.collisions[k * 6 + 5];
        }
        return boxBuffer;
    }

    /** Find the first collision box of the given type. */
    public final short[] findBoxOfType(int type) {
        int cnt = data.collisions.length / 6;
        for (int k = 0; k < cnt; k++)
            if (data.collisions[k * 6 + 4] == type) {
                boxBuffer[0] = data.collisions[k * 6];
                boxBuffer[1] = data.collisions[k * 6 + 1];
                boxBuffer[2] = data.collisions[k * 6 + 2];
                boxBuffer[3] = data.collisions[k * 6 + 3];
                boxBuffer[4] = data.collisions[k * 6 + 4];
                boxBuffer[5] = data.collisions[k * 6 + 5];
                return boxBuffer;
            }
        return null;
    }

    public final short[] getPoint(int i) {
        // hitRects holds four shorts per point; point i of the current frame starts at (pointStart
        // + i) * 4, valid for i below getPointCount().
        int ptr0 = (data.sequenceStarts[(frameIndex << 2) + 2] + i) << 2;
        pointBuffer[0] = data.hitRects[ptr0];
        pointBuffer[1] = data.hitRects[ptr0 + 1];
        pointBuffer[2] = data.hitRects[ptr0 + 2];
        pointBuffer[3] = data.hitRects[ptr0 + 3];
        return pointBuffer;
    }

    /**
     * 绘制当前帧到屏幕
     */
    public final void paint(Graphics g, int dstX, int dstY) {
        int start = data.sequenceStarts[frameIndex << 2];
        int end   = data.sequenceStarts[(frameIndex << 2) + 1];

        // Parts are drawn from last to first, so the first-listed part ends up on top.
        for (int i = end - 1; i >= start; i--) {
            int base = i * 9;
            int srcX   = data.frameRects[base];
            int srcY   = data.frameRects[base + 1];
            int w      = data.frameRects[base + 2];
            int h     = data.frameRects[base + 3];
            int drawX    = data.frameRects[base + 4];
            int drawY   = data.frameRects[base + 5];
            int imgIdx    = data.frameRects[base + 6];
            int rotation  = data.frameRects[base + 7];
            int visible   = data.frameRects[base + 8];

            int t = 0;
            // Rotation 1 maps to transform code 2, rotation 2 to code 1, and any other value to 0.
            if (rotation == 1) t = 2;
            else if (rotation == 2) t = 1;

            if (flip == 1) {
                switch (t) {
                case 0: t = 2; break;
                case 2: t = 0; break;
                }
                // H-flip toggles transform codes 0 and 2 and mirrors the part about the pivot:
                // drawX 5 with width 10 becomes -15, spanning -15..-5 instead of 5..15.
                drawX = -drawX - w;
            } else if (flip == 2) {
                switch (t) {
                case 0: t = 1; break;
                case 1: t = 0; break;
                }
                // V-flip toggles codes 0 and 1 and mirrors drawY in the same way.
                drawY = -drawY - h;
            }
            // Only parts with a negative visibility value are drawn, using the image looked up by
            // name in imageCache.
            if (visible < 0)
                GameUtil.drawRegionFlipped(g,
                    (Image) data.imageCache.get(data.imageNames[imgIdx]),
                    srcX, srcY, w, h, drawX + dstX, drawY + dstY, t);
        }
    }

    /* ---- static factory methods ---- */

    public static SpriteAnimation create(String fileName, byte type) {
        switch (type) {
        case 1:
            // Type 1 caches decoded data in effectCache and all other types in spriteCache.
            // Instances with the same file and cache share one AnimationData.
            AnimationData data = (AnimationData) Resources.effectCache.get(fileName);
            if (data == null) {
                data = AnimationData.load(fileName, type);
                Resources.effectCache.put(fileName, data);
            }
            SpriteAnimation anim = new SpriteAnimation();
            anim.setData(data);
            return anim;
        default:
            AnimationData data1 = (AnimationData)  Resources.spriteCache.get(fileName);
            if (data1 == null) {
                data1 = AnimationData.load(fileName, type);
                Resources.spriteCache.put(fileName, data1);
            }
            SpriteAnimation anim1 = new SpriteAnimation();
            anim1.setData(data1);
            return anim1;
        }
    }

    public static SpriteAnimation loadInto(String fileName, byte type,
                                              SpriteAnimation target) {
        AnimationData data = (AnimationData) Resources.spriteCache.get(fileName);
        if (data == null) {
            // The type argument is ignored here. Data always loads as type 0 into spriteCache.
            data = AnimationData.load(fileName, (byte) 0);
            Resources.spriteCache.put(fileName, data);
        }
        target.setData(data);
        return target;
    }

    /** 当前帧可见部件的水平跨度. */
    public final int getBoundsWidth() {
        // This returns the horizontal extent (max right minus min left) of
        // the current frame's visible parts. With no visible parts the sentinels give a large
        // negative number.
        int start = data.sequenceStarts[frameIndex << 2];
        int end   = data.sequenceStarts[(frameIndex << 2) + 1];
        int maxRight = -10000000;
        int minLeft = 10000000;
        for (int i = end - 1; i >= start; i--) {
            int base = i * 9;
            int w      = data.frameRects[base + 2];
            int x   = data.frameRects[base + 4];
            int visible   = data.frameRects[base + 8];
            // Only H-flip changes x here. Example: parts at x -10 width 20 and x 0 width 30 give
            // 30 - (-10) = 40.
            if (flip == 1)
                x = -x - w;
            if (visible < 0) {
                if (x < minLeft)
                    minLeft = x;
                if (x + w > maxRight)
                    maxRight = x + w;
            }
        }
        return maxRight - minLeft;
    }

    /** 当前帧可见部件的垂直跨度. */
    public final int getBoundsHeight() {
        // This returns the vertical extent of the visible parts.
        int start = data.sequenceStarts[frameIndex << 2];
        int end   = data.sequenceStarts[(frameIndex << 2) + 1];
        int maxBottom = -1000000;
        int minTop = 1000000;
        for (int i = end - 1; i >= start; i--) {
            int base = i * 9;
            int h     = data.frameRects[base + 3];
            int y   = data.frameRects[base + 5];
            int visible   = data.frameRects[base + 8];
            // Only V-flip changes y here; with no visible part the result is -2000000.
            if (flip == 2)
                y = -y - h;
            if (visible < 0) {
                if (y < minTop)
                    minTop = y;
                if (y + h > maxBottom)
                    maxBottom = y + h;
            }
        }
        return maxBottom - minTop;
    }

    /** 当前帧可见部件的左上角 (最小 x, 最小 y). */
    public final int[] getBoundsOrigin() {
        // bounds is this instance's own array, reset and overwritten on each call; with no visible
        // part both entries stay 1000000.
        int start = data.sequenceStarts[frameIndex << 2];
        int end   = data.sequenceStarts[(frameIndex << 2) + 1];
        bounds[0] = 1000000;
        bounds[1] = 1000000;
        for (int i = end - 1; i >= start; i--) {
            int base = i * 9;
            int w      = data.frameRects[base + 2];
            int h     = data.frameRects[base + 3];
            int x   = data.frameRects[base + 4];
            int y   = data.frameRects[base + 5];
            int visible   = data.frameRects[base + 8];
            if (flip == 1)
                x = -x - w;
            else if (flip == 2)
                y = -y - h;
            if (visible < 0) {
                if (x < bounds[0])
                    bounds[0] = x;
                if (y < bounds[1])
                    bounds[1] = y;
            }
        }
        return bounds;
    }

    public final int getFirstFrameWidth() {
        // Measures frame frameStarts[0], the first frame of action 0, whatever action is playing.
        int s = data.sequenceStarts[(data.frameStarts[0] << 2)];
        int e   = data.sequenceStarts[(data.frameStarts[0] << 2) + 1];
        int maxRight = -1000000;
        int minLeft = 1000000;
        int refX  = 0;
        int refW  = 0;
        for (int i = e - 1; i >= s; i--) {
            int base = i * 9;
            int w      = data.frameRects[base + 2];
            int x   = data.frameRects[base + 4];
            int visible   = data.frameRects[base + 8];
            if (flip == 1)
                x = -x - w;
            if (visible < 0) {
                if (x < minLeft)
                    minLeft = x;
                if (x + w > maxRight) {
                    maxRight = x + w;
                    refX = x;
                    refW = w;
                }
            }
        }
        // The part with the greatest right edge gives refX + refW, which equals maxRight, so this
        // is maxRight - minLeft; with no visible part it is -1000000.
        return refX - minLeft + refW;
    }

    public final int getFirstFrameHeight() {
        int s = data.sequenceStarts[(data.frameStarts[0] << 2)];
        int e   = data.sequenceStarts[(data.frameStarts[0] << 2) + 1];
        int maxBottom = -1000000;
        int minTop = 1000000;
        int refY  = 0;
        int refH  = 0;
        for (int i = e - 1; i >= s; i--) {
            int base = i * 9;
            int h     = data.frameRects[base + 3];
            int y   = data.frameRects[base + 5];
            int visible   = data.frameRects[base + 8];
            // H-flip leaves y unchanged; only V-flip mirrors it.
            if (flip == 1) {
            } else if (flip == 2) {
                y = -y - h;
            }
            if (visible < 0) {
                if (y < minTop)
                    minTop = y;
                if (y + h > maxBottom) {
                    maxBottom = y + h;
                    refY = y;
                    refH = h;
                }
            }
        }
        return refY - minTop + refH;
    }

    /**
     * 播放动作序列, 计算总延迟 (各帧时长之和 * 重复次数).
     */
    public final void play(int act, int repeatCount, int next, int newFlip) {
        nextAction = next;
        // The flip in effect before the switch is saved and restored when tickDelay starts the
        // follow-up action.
        savedFlip  = flip;
        setAction(act, newFlip);
        delay = 0;
        int idx = this.action << 1;
        // Uses this.action, which stays the previous action if setAction rejected act.
        for (int i = this.data.frameStarts[idx]; i < this.data.frameStarts[idx + 1]; i++) {
            short holdTicks = this.data.keyframes[i * 3 + 2];
            // A frame with hold h adds h+1 ticks, the number of advanceFrame calls it is shown
            // for. Example: holds 0, 2, 1 sum to 1+3+2 = 6, and repeatCount 2 gives 12.
            delay += holdTicks == 0 ? 1 : holdTicks + 1;
        }
        delay *= repeatCount;
    }

    public final boolean tickDelay() {
        // Counts down only a positive delay. When it reaches zero it starts nextAction with
        // savedFlip and returns true that one time, so calling it alongside each advanceFrame
        // switches once the frames have played repeatCount times.
        if (delay != 0 && delay > 0) {
            delay--;
            if (delay == 0) {
                delay = 0;
                setAction((byte) nextAction, (byte) savedFlip);
                return true;
            }
        }
        return false;
    }

    public final boolean isReady() {
        // True whenever no timed sequence is pending, including before any play.
        if (delay == 0)
            return true;
        return false;
    }

}
