/*
 * Shows the sleep-aid album music that CentralManager currently holds: a bar with the track title,
 * the announcer, a circular cover progress view and play and next buttons, or a no-music label
 * when there is nothing to play. refressView pulls the music from CentralManager and rebuilds the
 * display. It runs on creation, whenever the view becomes visible, and on each update broadcast
 * received while visible. The receiver is registered on attach and unregistered on detach, so the
 * two must stay paired. A click on the bar opens SleepActivity, while the buttons start, stop or
 * skip through CentralManager.
 */
package com.renledex.xiangshui.scenes.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.scenes.activitys.SleepActivity;
import com.renledex.xiangshui.scenes.utils.MusicUtils;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.ximalaya.ting.android.opensdk.model.track.Track;

/**
 * 音乐工具条,用于显示音乐播放状态，音乐播放进度，及音乐播放控制
 */
public class MusicBarView extends LinearLayout implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();

    /**
     * Holds the last visibility reported to onVisibilityChanged; the broadcast receiver refreshes
     * only while it is true.
     */
    private boolean visible;
    private Context mContext;
    private CentralManager mCentralManager;
    /**
     * Music last read by refressView; onClick acts on this object, so it reflects the state at the
     * latest refresh rather than at the moment of the click.
     */
    private Music music;
    private Music.MusicFromConfigAlbum mAlbumConfig;
    @InjectView(R.id.music_controller_tv_state_no_music)
    TextView mTvStateNoMusic;
    @InjectView(R.id.music_controller_pv)
    PortraitProgressView mPv;
    @InjectView(R.id.music_controller_tv_title)
    TextView mTvTitle;
    @InjectView(R.id.music_controller_tv_singer)
    TextView mTvSinger;
    @InjectView(R.id.music_controller_rl_state_singing)
    RelativeLayout mRlStateSinging;
    @InjectView(R.id.music_controller_im_next)
    ImageView mImNext;
    @InjectView(R.id.music_controller_im_play)
    ImageView mImPlay;

    public static final String BROCAST_XIMALAYA_MUSIC_UPDATE = "brocast_ximalaya_music_update";

    /**
     * 播放完当前专辑不再切换到下一个专辑标志
     */
    private boolean mNoMoreMusic;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BROCAST_XIMALAYA_MUSIC_UPDATE) && visible) {
                refressView();
            }
        }
    };

    public MusicBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MusicBarView(Context context) {
        super(context);
        init(context);
    }


    private void init(Context context) {
        this.mContext = context;
        // The manager supplies the current music, the play state and the start, stop and next
        // commands used throughout this view.
        mCentralManager = SceneUtils.getCenteralManager(mContext, 100);
        this.setBackgroundColor(Color.WHITE);
        // Inflating with this as the parent attaches the layout to the bar. Injection must follow
        // so the fields exist before setOnClickListener and refressView touch them.
        ViewGroup rootView = (ViewGroup) inflate(mContext, R.layout.view_discovery_music_bar, this);
        ButterKnife.inject(this, rootView);
        // The bar itself is a click target too; onClick recognises that case by comparing the view
        // with this.
        setOnClickListener(this);
        refressView();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            visible = true;
            refressView();
        } else {
            visible = false;
        }
    }


    private void setNomoreMusic() {
        mNoMoreMusic = true;
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        //若有音乐：显示播放按钮，播放下一首按钮，显示音乐播放进度
        if (enabled) {
            mImNext.setEnabled(true);
            mImPlay.setEnabled(true);
            mTvStateNoMusic.setVisibility(GONE);
            mRlStateSinging.setVisibility(VISIBLE);
        } else {//无音乐：只显示没有音乐状态
            mImNext.setEnabled(false);
            mImPlay.setEnabled(false);
            mTvStateNoMusic.setVisibility(VISIBLE);
            mRlStateSinging.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mContext.registerReceiver(mReceiver, new IntentFilter(BROCAST_XIMALAYA_MUSIC_UPDATE));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mContext.unregisterReceiver(mReceiver);
    }

    /**
     * 刷新界面
     */
    public void refressView() {
        //获取音乐
        music = mCentralManager.getCurSleepAidAlbumMusic();
        if (music != null) {
            //获取播放列表
            int size = music.sleepMusicList == null ? 0 : music.sleepMusicList.size();
            //音乐是否在播放
            boolean playing = mCentralManager.musicIsPlaying(null);
            LogUtil.logE(TAG + "  播放器中歌曲数量：" + size + "   音乐是否在播：" + playing);
            //显示播放按钮
            mImPlay.setSelected(playing);
            // An empty or null list disables the bar, which switches to the no-music label;
            // otherwise the singing layout shows.
            setEnabled(size != 0);
            //播放列表是否已包含当前专辑所有歌曲
            if (GlobalInfo.sCurPlayingAlbum != null) {
                // Example: an album with 12 tracks and a list of 12 or more entries sets the
                // no-more-music flag.
                if (size >= GlobalInfo.sCurPlayingAlbum.getIncludeTrackCount()) {
                    setNomoreMusic();
                }
            }
            //音乐及播放进度显示
            if (music.musicFromConfig instanceof Music.MusicFromConfigAlbum && size > 0) {
                mAlbumConfig = (Music.MusicFromConfigAlbum) music.musicFromConfig;
                // The index is bounds-checked, so a curPosition of -1 or one past the list end
                // leaves the title, singer and progress view as they were.
                if (mAlbumConfig.curPosition >= 0 && mAlbumConfig.curPosition < music.sleepMusicList.size()) {
                    SleepMusic localSleepMusic = music.sleepMusicList.get(mAlbumConfig.curPosition);
                    mTvTitle.setText(localSleepMusic.name);
                    String imgUrl;
                    int duration;
                    // Only music for which isXMLYMusic is true reads duration and announcer from
                    // its Track and updates the singer text. Other music leaves the singer text
                    // unchanged and uses the SleepMusic duration.
                    if (music.isXMLYMusic()) {
                        Track track = localSleepMusic.track;
                        String nickName = track.getAnnouncer() == null ? "" : track.getAnnouncer().getNickname();
                        imgUrl = localSleepMusic.imgUrl;
                        duration = track.getDuration();
                        mTvSinger.setText(nickName);
                    } else {
                        imgUrl = localSleepMusic.imgUrl;
                        duration = localSleepMusic.duration;
                    }
                    // An empty image URL skips reset, so the progress view keeps its previous
                    // cover and maximum.
                    if (!TextUtils.isEmpty(imgUrl)) {
                        mPv.reset(imgUrl, duration);//显示进度条
                    }
                }
            }
        } else {
            setEnabled(false);
        }
    }

    /**
     * 点击事件
     */
    @Override
    @OnClick({R.id.music_controller_im_next, R.id.music_controller_im_play})
    public void onClick(final View v) {
        // The bar click is tested first, then a click on a selected play button, which stops
        // playback; only the remaining cases start or skip music.
        if (v == this) {
            if (music != null) {//记录打开页面时音乐是否在播放
                // The flag is a byte: 1 for playing, 0 otherwise.
                music.musicOpenFlag = (byte) (mCentralManager.musicIsPlaying(null) ? 1 : 0);
            }
            Intent intent = new Intent(getContext(), SleepActivity.class);
            intent.putExtra("extra_from", TAG);
            // With CLEAR_TOP, if SleepActivity is already in the task, the activities above it are
            // closed instead of a new instance being stacked on them.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getContext().startActivity(intent);
        } else if (v.getId() == R.id.music_controller_im_play && v.isSelected()) {
            mCentralManager.musicStop(music);
            // A selected play button means playing; refressView sets it again from the manager on
            // the next refresh.
            v.setSelected(false);
        } else if (!Nox2WManager.checkNox2WSsid(mContext)) {
            if (music.isXMLYMusic()) {
                // Music for which isXMLYMusic is true waits for confirmation in a dialog, and
                // cancelling does nothing. The confirm callback runs later, so it acts on whatever
                // music holds at that time.
                DialogUtil.showTipsPlayOnlineMusic(getContext(), new DialogUtil.LiuliangOperation() {
                    @Override
                    public void onConfirm() {
                        switch (v.getId()) {
                            case R.id.music_controller_im_play:
                                if (!MusicUtils.powerFailureToast(mContext)) {
                                    mCentralManager.musicStart(music);
                                    v.setSelected(true);
                                }
                                break;
                            case R.id.music_controller_im_next:
                                if (!MusicUtils.powerFailureToast(mContext)) {
                                    // Before skipping, a current album music that is not of type
                                    // SLEEP_HELPER is replaced by this bar's music, so
                                    // musicPlayNext advances within it. A null current music, or
                                    // one of type SLEEP_HELPER, is left in place.
                                    if (mCentralManager.getCurSleepAidAlbumMusic() != null && mCentralManager.getCurSleepAidAlbumMusic().musicType != Music.MusicType.SLEEP_HELPER) {
                                        mCentralManager.setCurSleepAidAlbumMusic(music);
                                    }
                                    mCentralManager.musicPlayNext();
                                    LogUtil.logE(TAG + "  播放下一首");
                                }
                                break;
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                //马上播放
                switch (v.getId()) {
                    case R.id.music_controller_im_play:
                        if (!MusicUtils.powerFailureToast(mContext)) {
                            mCentralManager.musicStart(music);
                            v.setSelected(true);
                        }
                        break;
                    case R.id.music_controller_im_next:
                        if (!MusicUtils.powerFailureToast(mContext)) {
                            mCentralManager.musicPlayNext();
                            LogUtil.logE(TAG + "  播放下一首");
                        }
                        break;
                }
            }
        }
    }
}
