/*
 * Plays sleep-aid and alarm audio through one shared MediaPlayer, which is held by a lazily
 * created singleton. Every playback call resets the player, hands it a path or an asset descriptor
 * and prepares it asynchronously. onPrepared then starts it, and each step is reported through
 * onStateChange to the listener given at creation. onStateChange also records the state that
 * replay, pause and stop check. An album Music set by musicListSet holds the track list and the
 * cursor that playPre and playNext move, and the completion listeners installed by play either
 * repeat the track or call playNext.
 */
package com.renledex.xiangshui.devicemanager;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.utils.Constants;
import com.renledex.xiangshui.utils.LogUtil;

import java.io.IOException;

/**
 * 关于周边音乐的播放控制
 */
public class MusicPlayer implements MediaPlayer.OnPreparedListener {

    private MediaPlayer mMediaPlayer;
    private Context mContext;
    private OnStateChangeListener mListener;
    /**
     * Last state passed to onStateChange. It starts at STOP and is not changed when a track
     * finishes on its own, so after natural completion it still reads PLAYING.
     */
    private MusicPlayState mMusicState = MusicPlayState.STOP;
    /**
     * Repeat mode read by both completion listeners. play(String, boolean) overwrites it, so the
     * mode passed there persists for later play(String) calls.
     */
    private boolean isSingle;
    private static MusicPlayer sInstance;
    private String TAG = getClass().getSimpleName();
    private Music music;

    private MusicPlayer(Context mContext, OnStateChangeListener listener) {
        mListener = listener;
        this.mContext = mContext;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(this);
    }

    public void setPlayMode(boolean single) {
        LogUtil.logE(TAG + "  设置播放模式是否单曲循环：" + isSingle);
        isSingle = single;
    }

    public void musicListSet(Music music) {
        this.music = music;
        if (music.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
            setPlayMode(((Music.MusicFromConfigAlbum) music.musicFromConfig).playMode == Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SINGLE);
        }
    }

    /**
     * 音乐的状态
     */
    public enum MusicPlayState {
        /**
         * 准备
         */
        PREPARE,
        /**
         * 播放
         */
        PLAYING,
        /**
         * 暂停
         */
        PAUSE,
        /**
         * 停止
         */
        STOP,
        /**
         * 无效
         */
        INVALID
    }

    /**
     * Only the first call's context and listener are used. Later calls return the existing
     * instance and ignore both arguments until release clears it. This method is synchronized on
     * the class, the same lock as the block in release.
     */
    public synchronized static MusicPlayer getsInstance(Context context, OnStateChangeListener onStateChangeListener) {
        if (sInstance == null) {
            sInstance = new MusicPlayer(context, onStateChangeListener);
        }
        return sInstance;
    }

    /**
     * After this, every other method of this object dereferences a null player; the next
     * getsInstance call builds a new instance.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        synchronized (MusicPlayer.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtil.e(TAG,"=======当前本地音频时长=========："+mp.getDuration());
        LogUtil.e(TAG,"=======当前本地音频当前播放位置=========："+mp.getCurrentPosition());
        // Reached after prepareAsync from either play overload or from replay; starting here is
        // what makes playback begin.
        mp.start();
        onStateChange(MusicPlayState.PLAYING);
    }

    /**
     * 状态更新
     *
     * @param state
     */
    private void onStateChange(MusicPlayState state) {
        // The state is stored before the listener is notified, so a listener calling getPlayState
        // sees the new value. The listener passed at construction must not be null, or every state
        // change throws.
        mMusicState = state;
        mListener.onStateChange(state);
    }

    /**
     * 准备
     *
     * @param path
     * @return
     */
    private boolean prepare(String path) {
        // reset returns the player to idle from any prior state, so a new data source can be set.
        mMediaPlayer.reset();
        try {
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepareAsync();
            onStateChange(MusicPlayState.PREPARE);
            return true;
        } catch (Exception ex) {
            LogUtil.logE(TAG + "播放出错： " + path + ex);
            onStateChange(MusicPlayState.INVALID);
            return false;
        }
    }

    public void removeOnCompleteListener() {
        mMediaPlayer.setOnCompletionListener(null);
    }

    public boolean play(AssetFileDescriptor fileDescriptor) {
        return play(fileDescriptor, null);
    }

    /**
     * 播放新的音乐,如果不传入OnCompletionListenerImpl则播放完后按播放模式单曲重播或播放下一首
     *
     * @param fileDescriptor
     * @param onCompletionListenerImpl
     */
    public boolean play(AssetFileDescriptor fileDescriptor, MediaPlayer.OnCompletionListener onCompletionListenerImpl) {
        // A null descriptor is reported as INVALID without touching the player, so the previous
        // track is left in place.
        if (fileDescriptor == null) {
            LogUtil.logE(TAG + "fileDescriptor为空:");
            onStateChange(MusicPlayState.INVALID);
            return false;
        }
        mMediaPlayer.reset();
        try {
            mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
                    fileDescriptor.getLength());
            //异步准备
            mMediaPlayer.prepareAsync();
            onStateChange(MusicPlayState.PREPARE);
        } catch (Exception ex) {
            LogUtil.logE(TAG + "播放出错： " + ex);
            onStateChange(MusicPlayState.INVALID);
            return false;
        }
        // The completion listener is set after preparation has been requested. That is early
        // enough, because completion can only follow the playback that onPrepared starts.
        if (onCompletionListenerImpl != null) {
            mMediaPlayer.setOnCompletionListener(onCompletionListenerImpl);
        } else {
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    LogUtil.logE(TAG + "  播放完一次，是否单曲循环播：" + isSingle);
                    // In repeat mode the state is still PLAYING here, so replay reports STOP then
                    // PLAYING and restarts from the seeked position. Otherwise the album cursor
                    // advances.
                    if (isSingle) {
                        mp.seekTo(1);
                        replay();
                    } else {
                        playNext();
                    }
                }
            });
        }
        return true;
    }


    public void playPre() {
        // Works only with a sleep-helper album. Anything else reports STOP to the listener without
        // stopping the player.
        if (music != null && music.musicType == Music.MusicType.SLEEP_HELPER && music.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
            Music.MusicFromConfigAlbum musicFromConfigAlbum = (Music.MusicFromConfigAlbum) music.musicFromConfig;
            SleepMusic sleepMusic = null;
            // At the first entry nothing happens; there is no wrap to the end.
            if (musicFromConfigAlbum.curPosition > 0) {
                musicFromConfigAlbum.curPosition = (short) (musicFromConfigAlbum.curPosition - 1);
                sleepMusic = music.sleepMusicList.get(musicFromConfigAlbum.curPosition);
            } else {
                return;
            }
            if (!sleepMusic.isLoaded()) {
                // Scans back toward index 1 and never checks index 0. Example: cursor 3 becomes 2,
                // track 2 is unloaded and track 1 is loaded, so the cursor ends at 1 and track 1
                // plays unless its id is 1.
                for (int i = musicFromConfigAlbum.curPosition; i > 0; i--) {
                    if (music.sleepMusicList.get(i).isLoaded()) {
                        musicFromConfigAlbum.curPosition = (short) i;
                        sleepMusic = music.sleepMusicList.get(i);
                        break;
                    }
                }
            }
            //如果切换到了默认的id
            if (sleepMusic.id == 1 || !sleepMusic.isLoaded()) {
                musicFromConfigAlbum.curPosition = 0;
                playDefaultSleepAidMusic();
            } else {
                play(Constants.MUSIC_DIR + sleepMusic.id);
            }
        } else {
            LogUtil.logE(TAG + "  当前音乐状态不对：" + music);
            onStateChange(MusicPlayState.STOP);
        }
    }

    public void playNext() {
        if (music != null && music.musicType == Music.MusicType.SLEEP_HELPER && music.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
            Music.MusicFromConfigAlbum musicFromConfigAlbum = (Music.MusicFromConfigAlbum) music.musicFromConfig;
            SleepMusic sleepMusic = null;
            LogUtil.logE(TAG + "  playNext,未选前索引：" + musicFromConfigAlbum.curPosition + "   列表音乐个数：" + music.sleepMusicList.size());
            // Advances with wrap-around: with 3 tracks and cursor 2, the cursor becomes 3 % 3 = 0.
            // An empty list makes the modulo divide by zero and throw.
            musicFromConfigAlbum.curPosition += 1;
            musicFromConfigAlbum.curPosition %= music.sleepMusicList.size();
            sleepMusic = music.sleepMusicList.get(musicFromConfigAlbum.curPosition);
            if (!sleepMusic.isLoaded()) {
                boolean isFind = false;
                // The forward scan stops at the list end without wrapping. If no loaded track is
                // found, the cursor drops to 0 and index 0 is used as it is.
                for (int i = musicFromConfigAlbum.curPosition; i < music.sleepMusicList.size(); i++) {
                    if (music.sleepMusicList.get(i).isLoaded()) {
                        musicFromConfigAlbum.curPosition = (short) i;
                        sleepMusic = music.sleepMusicList.get(i);
                        isFind = true;
                        break;
                    }
                }
                if (!isFind) {
                    musicFromConfigAlbum.curPosition = 0;
                    sleepMusic = music.sleepMusicList.get(musicFromConfigAlbum.curPosition);
                }
            }
            LogUtil.logE(TAG + "  playNext,当前选中索引：" + musicFromConfigAlbum.curPosition + "  选中音乐：" + sleepMusic.name);
            //如果切换到了默认的id
            if (sleepMusic.id == 1) {
                playDefaultSleepAidMusic();
            } else if (sleepMusic.isLoaded()) {
                play(Constants.MUSIC_DIR + sleepMusic.id);
            }
        } else {
            LogUtil.logE(TAG + "  当前音乐状态不对：" + music);
            onStateChange(MusicPlayState.STOP);
        }
    }

    public void playDefaultAlarmMusic() throws IOException {
        // openFd failures propagate to the caller as IOException. The descriptor is closed once
        // play returns, even if play throws.
        AssetFileDescriptor afd = mContext.getAssets().openFd("default_alarm.mp3");
        try {
            play(afd, null);
        } finally {
            afd.close();
        }
    }

    public void playDefaultSleepAidMusic() {
        // Unlike the alarm variant, every failure here is only printed, and the descriptor is
        // closed only when play returns normally.
        try {
            AssetFileDescriptor afd = mContext.getAssets().openFd("default_sleepaid.mp3");
            LogUtil.log(TAG + " playDefaultSleepAidMusic afd:" + afd);
            play(afd, null);
            afd.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean play(String musicPath) {
        return play(musicPath, isSingle);
    }

    /**
     * 播放音乐
     */
    public boolean play(String musicPath, boolean isSingle) {
        LogUtil.logE(TAG + "  播放地址：" + musicPath + "  是否循环：" + isSingle);
        // Stored before the empty-path check, so even a rejected call changes the repeat mode used
        // later.
        this.isSingle = isSingle;
        if (TextUtils.isEmpty(musicPath)) {
            LogUtil.logE(TAG + "音乐路径是空的：" + musicPath);
            return false;
        } else {
            // The listener receives INVALID if the source cannot be set. The return value of this
            // method only reflects whether the path was non-empty.
            prepare(musicPath);
            // With looping on, MediaPlayer restarts the track itself and does not report
            // completion. The listener below therefore matters only in list mode, where it
            // advances the cursor.
            mMediaPlayer.setLooping(isSingle);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    LogUtil.logE(TAG + "  播放完一次，是否单曲循环播：" + MusicPlayer.this.isSingle);
                    if (!MusicPlayer.this.isSingle) {
                        playNext();
                    }
                }
            });
            return true;
        }
    }

    /**
     * 重新播放
     */
    public boolean replay() {
        // A player halted by stop() is prepared again and starts from onPrepared. Where STOP was
        // only reported (playPre/playNext without an album), prepareAsync is refused and the
        // track is restarted below.
        if (mMusicState == MusicPlayState.STOP) {
            try {
                mMediaPlayer.prepareAsync();
                onStateChange(MusicPlayState.PREPARE);
                return true;
            } catch (IllegalStateException ex) {
                LogUtil.logE(TAG + " replay prepare: " + ex);
            }
        }
        // An invalid or still preparing track is not started. The listener sees STOP and then
        // PLAYING.
        if (mMusicState == MusicPlayState.INVALID || mMusicState == MusicPlayState.PREPARE) {
            return false;
        }
        onStateChange(MusicPlayState.STOP);
        mMediaPlayer.start();
        onStateChange(MusicPlayState.PLAYING);
        return true;
    }

    /**
     * 暂停播放音乐
     */
    public boolean pause() {
        // Only a playing track is paused; replay later resumes it from the paused position.
        if (mMusicState == MusicPlayState.PLAYING) {
            mMediaPlayer.pause();
            onStateChange(MusicPlayState.PAUSE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 停止播放音乐
     */
    public boolean stop() {
        if (mMusicState == MusicPlayState.PLAYING) {
            // Clearing the completion listener first means a track later restarted by replay
            // neither repeats nor advances when it ends, until a play call installs a new
            // listener.
            removeOnCompleteListener();
            //停止播放
            mMediaPlayer.stop();
            onStateChange(MusicPlayState.STOP);
            return true;
        } else {
            return false;
        }
    }

    public void setVolume(float leftVolume) {
        // The same gain goes to both channels; MediaPlayer expects values from 0.0 to 1.0.
        float rightVolume = leftVolume;
        mMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    public MusicPlayState getPlayState() {
        return mMusicState;
    }

    public interface OnStateChangeListener {
        void onStateChange(MusicPlayState playState);
    }

    /**
     * 设置要播放的音乐位置的位置，单位毫秒
     */
    public void seekToMusic(int position) {
        mMediaPlayer.seekTo(position);
    }

    /**
     * 获取音乐的播放时长
     */
    public int getMusicDuration() {
        return mMediaPlayer.getDuration();
    }

    /**
     * 获取当前音乐的播放时间
     */
    public int getMusicPosition() {
        return mMediaPlayer.getCurrentPosition();
    }
}
