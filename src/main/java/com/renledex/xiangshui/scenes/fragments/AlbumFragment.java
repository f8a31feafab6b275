/*
 * Shows the current sleep-aid album as a track list with a collapsible description and a play-mode
 * toggle, and starts playback or a download when a row is tapped. onCreateView gets the
 * CentralManager, binds the views, attaches listeners and runs initUI. initUI resolves the album's
 * Music and its MusicFromConfigAlbum config and sends the play mode to the device. The fields
 * music and albumConfig are shared state: notifyViewChange re-reads both from the manager and
 * refreshes MusicAdapter, which reads them again for every row. Loading more tracks is handed to
 * the hosting SleepActivity's initMusic, and setNoMoreMusic or a sound-light flag marks the end of
 * data.
 */
package com.renledex.xiangshui.scenes.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.common.fragment.BaseFragment;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.Music.MusicFromConfigAlbum;
import com.renledex.xiangshui.devicemanager.Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.mine.views.pull2refressview.PullToRefreshListView;
import com.renledex.xiangshui.mine.views.pull2refressview.RefreshableListView;
import com.renledex.xiangshui.scenes.activitys.SleepActivity;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.view.DownloadButton;
import com.renledex.xiangshui.scenes.view.PlayingView;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

public class AlbumFragment extends BaseFragment {
    TextView tv_music_desc;
    TextView music_desc_mode;
    TextView tv_music_play_mode;
    ImageView iv_music_desc_expand;
    ImageView iv_music_play_mode;
    ImageView iv_volume_status;
    PullToRefreshListView listView_music;
    RelativeLayout rl_music_control;
    View line_expand_music_desc;
    View line_music_play_mode;
    MusicAdapter musicAdapter;
    private Music music;
    private Music.MusicFromConfigAlbum albumConfig;
    RelativeLayout mRlEmptyData;
    RelativeLayout mRlContent;
    AudioManager mAudioManager;
    Button mBtnRetry;
    private CentralManager mCentralManager;
    /**
     * Set in initUI from SceneUtils.getSleepHelpDeviceType(100), with a result of 0 stored as -1
     * instead.
     */
    private short sleepHelperDeviceType = -1;
    /**
     * Starts false and becomes true only when the user confirms a download from a row tap; while
     * true, notifyViewChange skips its scrollListBy(10) nudge.
     */
    private boolean isListViewFirstScoller;
    /**
     * Set true by setNoMoreMusic or by notifyViewChange when the sound-light flag is not -1;
     * nothing here sets it back to false, so the no-more message stays once shown.
     */
    public boolean mNoMoreData;
    /**
     * Row taps pass four guards in order (network, album config, SceneUtils.checkNoxStatus), then
     * either offer a download or select the track and start it.
     */
    AdapterView.OnItemClickListener onItemClickListenerImpl = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final int pos;
            if (!NetUtils.isNetworkConnected(mActivity)) {
                DialogUtil.showWarningTips(mActivity,
                        getString(R.string.tips_play_online_music), getString(R.string.confirm), null);
                return;
            }
            if (albumConfig == null) { // albumConfig肯定不为空，这里只是防止因为一些未知的异常导致程序崩溃
                return;
            }
            if (!SceneUtils.checkNoxStatus(mActivity, music, false)) {
                return;
            }
            int isNoticeMagic = 1;
            // Positions are shifted down by one to index sleepMusicList: position 3 gives pos 2,
            // while positions 0 and 1 both give 0.
            if (position - isNoticeMagic > 0) {
                pos = position - isNoticeMagic;
            } else {
                pos = 0;
            }
            LogUtil.logE(TAG + "  点击位置：" + pos);
            LogUtil.log(TAG + " onItemClick pos:" + pos + ",curPos:" + albumConfig.curPosition);
            final SleepMusic sleepMusic = music.sleepMusicList.get(pos);
            // A track that is not yet stored, not from XMLY and played by the phone is first
            // confirmed through the data-usage dialog and then downloaded; curPosition is not
            // changed in this branch.
            if (!sleepMusic.isLoaded() && !music.isXMLYMusic() && mCentralManager.isMusicPhonePlay()) {
                DialogUtil.showLiuLiangDialogIfNeed(mActivity, new DialogUtil.LiuliangOperation() {

                    @Override
                    public void onConfirm() {
                        isListViewFirstScoller = true;
                        mCentralManager.musicDownload(sleepMusic);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                // albumConfig is the object held in music.musicFromConfig, so writing both the
                // index and the track id here carries the choice along with the music passed to
                // musicStart.
                albumConfig.curPosition = (short) pos;
                albumConfig.setCurMusicId(sleepMusic.id);
                LogUtil.log(TAG + " onItemClick albumConfig:" + albumConfig);
                // XMLY tracks play online, so their start waits for the online-play confirmation;
                // a cancel leaves the new curPosition set but starts nothing.
                if (music.isXMLYMusic()) {
                    DialogUtil.showTipsPlayOnlineMusic(mActivity,
                            new DialogUtil.LiuliangOperation() {
                                @Override
                                public void onConfirm() {
                                    mCentralManager.musicStart(music);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                } else {
                    mCentralManager.musicStart(music);
                }
            }
            // Runs after either branch without waiting for a dialog answer, so the highlighted row
            // and download state are redrawn right away.
            notifyViewChange();
        }

    };
    /**
     * The order matters: mCentralManager must be set before initUI reads it, and findView must run
     * before initListener and initUI use the bound views.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_album, null);
        mCentralManager=SceneUtils.getCenteralManager(mActivity,100);
        findView(v);
        initListener();
        initUI();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @SuppressLint("NewApi")
    private void initUI() {
        // The adapter is attached before the null check below, but it receives no data here, so
        // the list stays empty until notifyViewChange calls setData.
        musicAdapter = new MusicAdapter();
        listView_music.setAdapter(musicAdapter);
        mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        music = mCentralManager.getCurSleepAidAlbumMusic();
        // With no current album the rest is skipped and albumConfig stays null; the click handlers
        // then stop at their null checks.
        if (music == null) {
            return;
        }
        // A config of another kind is replaced with a new album config, so the instanceof check in
        // notifyViewChange passes later.
        if (music.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
            albumConfig = (Music.MusicFromConfigAlbum) music.musicFromConfig;
        } else {
            albumConfig = new Music.MusicFromConfigAlbum();
            music.musicFromConfig = albumConfig;
        }
        music.circle=0;
        // 播放模式
        updatePlayModeUI(albumConfig.playMode);
        // 更新到唤醒设备中
        mCentralManager.musicPlayModeSet(music);
        // 更新UI
        // 描述部分
        tv_music_desc.setMinLines(0);
        tv_music_desc.setMaxLines(3);
        sleepHelperDeviceType = SceneUtils.getSleepHelpDeviceType(100);
        // A device type of 0 is stored as -1.
        if (sleepHelperDeviceType == 0) {
            sleepHelperDeviceType = -1;
        }

        music_desc_mode.setText(R.string.music_desc_expand);
        iv_music_desc_expand.setImageResource(R.drawable.report_nav_btn_dropdown_white);
        // 列表部分
        listView_music.setmBottomTextViewColor(Color.WHITE);
        if (albumConfig != null) {
            listView_music.setSelection(albumConfig.curPosition);
        }
        //无网络
        if (!NetUtils.isNetworkConnected(mActivity)) {
            mRlEmptyData.setVisibility(View.VISIBLE);
            mRlContent.setVisibility(View.GONE);
        } else {
            mRlEmptyData.setVisibility(View.GONE);
            mRlContent.setVisibility(View.VISIBLE);
        }
    }

    private void initListener() {
        line_expand_music_desc.setOnClickListener(this);
        line_music_play_mode.setOnClickListener(this);
        mBtnRetry.setOnClickListener(this);
        // 列表部分
        listView_music.setOnItemClickListener(onItemClickListenerImpl);
        listView_music.setOnHeaderViewChangedListener(new RefreshableListView.OnHeaderViewChangedListener() {
            @Override
            public void onViewChanged(View headerView, boolean isReachLimitOfPullDown) {
            }

            @Override
            public void onViewUpdating(View headerView) {
            }

            @SuppressLint("NewApi")
            @Override
            public void onViewUpdateFinish(View headerView) {
                // After the header refresh finishes, the list is moved by 10 pixels
                // (AbsListView.scrollListBy, an API 19 call, hence the NewApi suppression).
                listView_music.scrollListBy(10);
            }
        });
        listView_music.setOnPullUpUpdateTask(new RefreshableListView.OnPullUpUpdateTask() {

            @Override
            public void onUpdateStart() {
                LogUtil.eThrowable(TAG,
                        "onUpdateStart=====================" + " listView_music.isNoMore():"
                                + listView_music.isNoMore());
                // Pull-up asks the host activity for more tracks unless the list already reports
                // no more; the cast requires the fragment to be hosted by SleepActivity.
                if (!listView_music.isNoMore()) {

                    ((SleepActivity) mActivity).initMusic();
                }
            }
        });
    }

    private void findView(View v) {
        tv_music_desc = (TextView) v.findViewById(R.id.tv_music_desc);
        music_desc_mode = (TextView) v.findViewById(R.id.music_desc_mode);
        tv_music_play_mode = (TextView) v.findViewById(R.id.tv_music_play_mode);
        iv_music_desc_expand = (ImageView) v.findViewById(R.id.iv_music_desc_expand);
        iv_music_play_mode = (ImageView) v.findViewById(R.id.iv_music_play_mode);
        iv_volume_status = (ImageView) v.findViewById(R.id.iv_volume_status);
        listView_music = (PullToRefreshListView) v.findViewById(R.id.listView_music);
        rl_music_control = (RelativeLayout) v.findViewById(R.id.rl_music_control);
        line_expand_music_desc = v.findViewById(R.id.line_expand_music_desc);
        line_music_play_mode = v.findViewById(R.id.line_music_play_mode);
        mRlEmptyData = (RelativeLayout) v.findViewById(R.id.rl_empty_data);
        mRlContent = (RelativeLayout) v.findViewById(R.id.rl_content);
        mBtnRetry = (Button) v.findViewById(R.id.bt_retry);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_retry:
                // Retry reloads through the activity when nothing has been loaded yet, and
                // otherwise only redraws from the manager's current data.
                if (music == null || music.sleepMusicList.size() == 0) {
                    ((SleepActivity) mActivity).initMusic();
                } else {
                    notifyViewChange();
                }

                break;
            case R.id.line_expand_music_desc:
                // The expanded state is read from the label text: while it reads "expand", a tap
                // lifts the 3-line cap and hides the control row and the list; the other branch
                // restores the cap and shows both again.
                if (getString(R.string.music_desc_expand).equals(music_desc_mode.getText().toString())) {
                    tv_music_desc.setMinLines(0);
                    tv_music_desc.setMaxLines(Integer.MAX_VALUE);
                    music_desc_mode.setText(R.string.usic_desc_pack_up);
                    iv_music_desc_expand.setImageResource(R.drawable.report_nav_btn_dropup_white);
                    rl_music_control.setVisibility(View.GONE);
                    listView_music.setVisibility(View.GONE);
                } else {
                    tv_music_desc.setMinLines(0);
                    tv_music_desc.setMaxLines(3);
                    music_desc_mode.setText(R.string.music_desc_expand);
                    iv_music_desc_expand.setImageResource(R.drawable.report_nav_btn_dropdown_white);
                    rl_music_control.setVisibility(View.VISIBLE);
                    listView_music.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.line_music_play_mode:
                if (albumConfig == null) {// 逻辑上，albumConfig肯定不为空，这里只是防止因为一些未知的异常导致程序崩溃
                    return;
                }
                if (!SceneUtils.checkNoxStatus(mActivity, music, false)) {
                    return;
                }
                // Toggles between SINGLE and SEQUENCE; any other mode also becomes SINGLE.
                if (albumConfig.playMode == MusicFromConfigAlbumPlayMode.SINGLE) {
                    albumConfig.playMode = MusicFromConfigAlbumPlayMode.SEQUENCE;
                } else {
                    albumConfig.playMode = MusicFromConfigAlbumPlayMode.SINGLE;
                }
                // 保存至本地存储——sp
                SPUtils.saveWithUserId("sp_key_sleepaid_music_is_loop",
                        albumConfig.playMode == MusicFromConfigAlbumPlayMode.SEQUENCE ? true : false);
                // 更新到唤醒设备中
                mCentralManager.musicPlayModeSet(music);
                // UI
                updatePlayModeUI(albumConfig.playMode);
                break;
        }
    }

    private void updatePlayModeUI(final MusicFromConfigAlbumPlayMode mode) {
        // Any mode other than SEQUENCE is shown as single-track repeat.
        if (mode == MusicFromConfigAlbumPlayMode.SEQUENCE) {
            tv_music_play_mode.setText(R.string.music_play_circulation);
            iv_music_play_mode.setImageResource(R.drawable.index_btn_music_loop);
        } else {
            tv_music_play_mode.setText(R.string.music_single_cycle);
            iv_music_play_mode.setImageResource(R.drawable.index_btn_music_single);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 通知界面展示更新内容
     */
    @SuppressLint("NewApi")
    public void notifyViewChange() {
        // 数据
        music = mCentralManager == null ? null : mCentralManager.getCurSleepAidAlbumMusic();
        // Returns quietly when the fragment is detached, the manager has no album, or its config
        // is not an album config, which leaves the previous UI as it was.
        if (isAdded() && music != null && music.musicFromConfig instanceof MusicFromConfigAlbum) {
            albumConfig = (MusicFromConfigAlbum) music.musicFromConfig;
        } else {
            return;
        }
        LogUtil.logE(TAG + "   notifyViewChange   音乐参数：" + albumConfig);
        // After the guard above, only a missing or empty track list reaches this branch, which
        // switches to the empty panel.
        if (music == null || music.sleepMusicList == null || music.sleepMusicList.size() == 0 || albumConfig == null) {
            mRlEmptyData.setVisibility(View.VISIBLE);
            mRlContent.setVisibility(View.GONE);
            return;
        }
        mRlEmptyData.setVisibility(View.GONE);
        mRlContent.setVisibility(View.VISIBLE);
        // 数据
        if (TextUtils.isEmpty(music.description)) {
            tv_music_desc.setText(R.string.xmly_no_introduction);
        } else {
            tv_music_desc.setText(music.description);
        }

        // Stores the selected index as an int so other code can read the playing position.
        SPUtils.save("sp_key_sleepaid_music_playing_posiition", (int) albumConfig.curPosition);

        // setData ignores a null or empty list, so the adapter keeps its previous list in that
        // case.
        musicAdapter.setData(music.sleepMusicList);
        // Any sound-light flag other than -1 marks the list as complete.
        if (music != null && music.getSoundLightFlag() != -1) {
            mNoMoreData = true;
        }
        // The nudge runs on each refresh until the user has confirmed a download.
        if (!isListViewFirstScoller) {
            listView_music.scrollListBy(10);
        }

        // 更新一下自己
        musicAdapter.notifyDataSetChanged();
        updatePlayModeUI(albumConfig.playMode);
        // 其它界面的更新
        if (mNoMoreData) {
            // Called on every refresh while the flag is set, including the refresh that set it.
            listView_music.setNomoreMessage(true);
        }
    }


    /**
     * Only sets the flag; the message appears on the next notifyViewChange. Calls while the
     * fragment is not attached are ignored.
     */
    public void setNoMoreMusic() {
        if (!isAdded()) {
            return;
        }
        LogUtil.eThrowable(TAG, "setNoMoreMusic================");
        mNoMoreData = true;
    }


    /**
     * Rows read the fragment's music, albumConfig and mCentralManager directly, so they draw
     * correctly only after notifyViewChange has set those fields.
     */
    class MusicAdapter extends BaseAdapter {

        List<SleepMusic> list;

        @Override
        public int getCount() {
            // A null list yields zero rows, so getView is not reached before setData supplies
            // data.
            return list == null ? 0 : list.size();
        }

        @Override
        public SleepMusic getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ItemHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_select_sleephelper_music1, null);
                holder = new ItemHolder();
                holder.v = convertView;
                holder.music_item_tv_title = (TextView) convertView.findViewById(R.id.music_item_tv_title);
                holder.btn_download = (DownloadButton) convertView.findViewById(R.id.btn_download);
                holder.music_item_play = (PlayingView) convertView.findViewById(R.id.music_item_play);
                holder.music_item_play.setColor(Color.WHITE);
                holder.tv_waiting_4_load = (TextView) convertView.findViewById(R.id.tv_waiting_4_load);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            // Recycled rows may still show another track's state, so all three status views are
            // hidden before the checks below turn one back on.
            holder.btn_download.setVisibility(View.GONE);
            holder.music_item_play.setVisibility(View.GONE);
            holder.tv_waiting_4_load.setVisibility(View.GONE);
            SleepMusic sleepMusic = list.get(position);
            // Sleepace and customized local tracks use their own name; other sources use the XMLY
            // Track title, or an empty string if the track is absent.
            if (music.musicFrom == Music.MusicFrom.SLEEPACE_ALBUM || music.isSleepaceMusic || music.musicFrom == Music.MusicFrom.CUSTOMIZED_LOCAL) {
                holder.music_item_tv_title.setText(sleepMusic.name);
            } else {
                Track track = sleepMusic.track;
                holder.music_item_tv_title.setText(track == null ? "" : track.getTrackTitle());
            }
            // The selected row shows a download button with its progress when the track still
            // needs a phone download, and otherwise shows the playing animation.
            if (albumConfig != null && albumConfig.curPosition == position) {
                // music item button
                if (!music.isXMLYMusic() && music.playWay == Music.PlayWay.PHONE && !sleepMusic.isLoaded()
                        && music.musicFrom != Music.MusicFrom.CUSTOMIZED_XMLY_ALBUM) {
                    holder.btn_download.setVisibility(View.VISIBLE);
                    holder.btn_download.setProgress(sleepMusic.loadProgress);
                } else {
                    holder.btn_download.setVisibility(View.GONE);
                    holder.music_item_play.setVisibility(View.VISIBLE);
                    boolean isPlaying = mCentralManager.musicIsPlaying(null);
                    // 有噪音枕头且未连接或未在播放时，隐藏播放动画
                    if (SceneUtils.hasNox() && (!music.isXMLYMusic() || SceneUtils.getSleepHelpDeviceType(100) == 12)
                            && (mCentralManager.getConnectionState() != CONNECTION_STATE.CONNECTED
                            || !isPlaying)) {
                        holder.music_item_play.setVisibility(View.GONE);
                    }
                    // music playering
                    if (holder.music_item_play.getVisibility() == View.VISIBLE) {
                        // When still visible, the animation runs only while the manager reports
                        // playback.
                        if (isPlaying) {
                            holder.music_item_play.start();
                        } else {
                            holder.music_item_play.stop();
                        }
                    }
                }
            } else {
                // music item button
                if (music.musicFrom == Music.MusicFrom.SLEEPACE_ALBUM || music.musicFrom == Music.MusicFrom.CUSTOMIZED_LOCAL) {
                    if (!music.isXMLYMusic()
                            && music.playWay == Music.PlayWay.PHONE
                            && !sleepMusic.isLoaded()) {
                        holder.btn_download.setVisibility(View.VISIBLE);
                        if (sleepMusic.isWaiting4Load()) {
                            holder.tv_waiting_4_load.setVisibility(View.VISIBLE);
                            holder.btn_download.setVisibility(View.GONE);
                        } else if (sleepMusic.loadProgress >= 0) {
                            holder.btn_download.setProgress(sleepMusic.loadProgress);
                            holder.btn_download.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.btn_download.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }

        /**
         * Keeps a reference to the caller's list rather than a copy, and ignores null or empty
         * lists so a failed load does not clear the rows.
         */
        public void setData(List<SleepMusic> list) {
            if (list != null && list.size() != 0) {
                this.list = list;
            }
        }

        class ItemHolder {
            View v;
            TextView music_item_tv_title;
            DownloadButton btn_download;
            PlayingView music_item_play;
            TextView tv_waiting_4_load;
        }
    }
}
