/*
 * Plays MIDI tracks loaded as class resources named by track number, keeping at most one Player
 * and its VolumeControl at a time. play refuses while muted or when both arguments are -1,
 * releases any current player, and then builds, realises, prefetches and starts a new one at full
 * volume with the requested loop count. release stops and tears down the current player, and
 * setMuted/isMuted manage the flag that play checks first.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 音乐播放器
 * 用于MIDI音频的播放与控制
 */
public final class MusicPlayer {

    /** 当前音乐播放器实例 */
    private Player player = null;

    /** 音量控制接口 */
    private VolumeControl volume = null;

    /** 为true时play不再开始新的播放 */
    public boolean muted = false;

    /** 循环次数(-1=无限循环) */
    public int loopCount = -1;

    /** 当前音乐编号 */
    public int currentTrack = -1;

    /**
     * 播放指定编号的音乐
     * @param trackId 音乐编号(对应文件 /engine/audio/trackId.mid)
     * @param loops 循环次数(-1=无限循环)
     * @return 提前放弃时为false，否则为true
     */
    public final boolean play(int trackId, int loops) {
        // Kept outside the try so the catch block can close it if no Player took it.
        InputStream inputStream = null;
        try {
            // muted is never set by play itself; only setMuted changes it, and true blocks all
            // new tracks.
            if (this.muted) {
                return false;
            }
            if (trackId == -1 && loops == -1) {
                return false;
            }

            // For example, trackId 3 loads "/engine/audio/3.mid"; a missing resource returns false
            // before the current player is touched.
            inputStream = this.getClass().getResourceAsStream(
                    new StringBuffer().append("/engine/audio/").append(trackId).append(".mid").toString());
            if (inputStream == null) {
                return false;
            }

            // 释放当前播放器和重置状态
            this.release();
            this.currentTrack = -1;
            this.loopCount = -1;

            this.player = Manager.createPlayer(inputStream, "audio/midi");
            this.player.realize();
            this.player.prefetch();

            if (this.player == null) {
                return false;
            }

            this.currentTrack = trackId;
            this.loopCount = loops;
            this.player.setLoopCount(loops);

            this.volume = (VolumeControl) ((Controllable) this.player).getControl("VolumeControl");
            // Volume is forced to the maximum level of 100 on every new track.
            this.volume.setLevel(100);

            // 100 and 200 are the Player UNREALIZED and REALIZED states; these checks raise the
            // state to PREFETCHED before start when the calls above have not already done so.
            if (this.player.getState() == 100) {
                this.player.realize();
            }
            if (this.player.getState() == 200) {
                this.player.prefetch();
            }
            this.player.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Without a player nothing owns the stream, so it is closed here.
            if (this.player == null && inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Reached after a caught exception too, so true means only that play did not stop at one
        // of the early checks.
        return true;
    }

    /**
     * 释放当前播放器占用的资源
     */
    public final void release() throws MediaException {
        if (this.player == null) {
            return;
        }

        // 400 is STARTED and 300 is PREFETCHED; stopping first drops a started player to
        // PREFETCHED, so the following check then deallocates it.
        if (this.player.getState() == 400) {
            this.player.stop();
        }
        if (this.player.getState() == 300) {
            this.player.deallocate();
        }
        this.player.close();
        this.player = null;
        this.volume = null;
    }

    /**
     * @return muted标志
     */
    public final boolean isMuted() {
        return this.muted;
    }

    /**
     * 设置muted标志
     * @param muted 新的标志值
     */
    public final void setMuted(boolean muted) {
        this.muted = muted;
    }
}
