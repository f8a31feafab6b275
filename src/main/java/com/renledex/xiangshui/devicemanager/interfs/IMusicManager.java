/*
 * Extends the device contract with music control. Most operations take a Music object, download
 * takes a SleepMusic, and next, previous and play-state queries take no argument. It also defines
 * integer operation codes.
 */
package com.renledex.xiangshui.devicemanager.interfs;

import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.devicemanager.Music;

public interface IMusicManager extends IDeviceManager{

    public void musicStart(Music music);

    public void musicStop(Music music);

    public void musicPause(Music music);

    public void musicDownload(SleepMusic music);

    public void musicVolumeSet(Music music);

    /**
     * Queries by music type alone, not by a particular Music instance.
     */
    public boolean musicIsPlaying(Music.MusicType type);

    /**
     * Overload of musicStop that adds a boolean flag beside the Music argument.
     */
    public void musicStop(Music music,boolean isUnlock);

    public void musicListSet(Music music);

    public void musicPlayNext();

    public void musicPlayPre();

    public void musicDelete(Music music);

    void musicPlayModeSet(Music music);

    void musicPlayStateGet();

    void musicSeekTo(Music music);

    /**
     * Codes run consecutively in hex from 0x2329 to 0x2334, so each constant is distinct.
     */
    public int TYPE_METHOD_MUSIC_START = 0x2329;

    public int TYPE_METHOD_MUSIC_STOP = 0x232A;

    public int TYPE_METHOD_MUSIC_VOLOUME_SET = 0x232B;

    public int TYPE_METHOD_MUSIC_DOWNLOAD = 0x232C;

    public int TYPE_METHOD_MUSIC_PAUSE = 0x232D;

    public int TYPE_METHOD_MUSIC_LIST_GET = 0x232E;

    public int TYPE_METHOD_MUSIC_LIST_SET = 0x232F;

    public int TYPE_METHOD_MUSIC_PLAYMODE_SET = 0x2330;

    public int TYPE_METHOD_MUSIC_OUTPUTTYPE_GET = 0x2331;

    public int TYPE_METHOD_MUSIC_PLAY_STATE_GET = 0x2332;

    public int TYPE_METHOD_MUSIC_SEEK_TO_SET = 0x2333;
    public int TYPE_METHOD_MUSIC_SOUND_SWITCH = 0x2334;

}
