/*
 * Shows the alarm ring track picker. It has two tabs that swap a recommended fragment and an
 * all-music fragment into R.id.content, a track search popup, and a no-network panel. Setup wires
 * the views and tab listener, reads the intent extras and registers a broadcast receiver; updateUI
 * later refreshes whichever fragment the tab listener last chose, on each resume and on each
 * connected broadcast. The collections list is loaded through MusicUtils from mSp at start and
 * replaced by each 1028 HTTP response. That response also stores the collected tracks and marks
 * the popup for refresh.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.fragment.BaseFragment;
import com.renledex.xiangshui.scenes.fragments.AllMusicFragment;
import com.renledex.xiangshui.scenes.fragments.RecommentMusicFragment;
import com.renledex.xiangshui.scenes.music.MusicCommon;
import com.renledex.xiangshui.scenes.music.MusicDataCallback;
import com.renledex.xiangshui.scenes.music.vo.Collection;
import com.renledex.xiangshui.scenes.music.vo.DataResponse;
import com.renledex.xiangshui.scenes.utils.MusicUtils;
import com.renledex.xiangshui.scenes.utils.SearchTrackPopup;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * 闹钟铃声列表
 */
public class MoreClockMusicActivity extends BaseNetActivity {
    /**
     * EXTRA_SCENEID and EXTRA_COLLECT_TRACKS are read in initUI; the device type is read under the
     * literal key deviceType instead of a constant.
     */
    public static final String EXTRA_SCENEID = "sceneId";
    public static final String EXTRA_COLLECT_TRACKS = "collected_tracks";
    public static final String EXTRA_COLLECT_ALBUMS = "collected_albums";

    private ImageView ivBack;

    private RadioGroup rgTab;
    private RadioButton rbRecomment;
    private RadioButton rbAll;
    public ImageView ivSearch;//音量右上角标志

    private BaseFragment recommentFragment;
    private BaseFragment allFragment;
    /**
     * Holds whichever tab fragment is showing. Only the tab listener sets it, and updateUI calls
     * refreshUI on it, so it must be assigned before the first onResume.
     */
    private BaseFragment baseFragment;
    private int sceneId;
    private short deviceType;
    private ArrayList<Track> collectedTrack;
    public View web_no_net;

    @Override
    public void init(Bundle savedInstanceState) {
        // Order matters: initListener must attach the tab listener before initUI checks the all
        // tab, so that check fires the listener and assigns baseFragment. The receiver is
        // registered last and released in onDestroy.
        setContentView(R.layout.activity_moremusic);
        findView();
        initListener();
        initUI();
        initReceiver();
    }

    /**
     * Set true when a launched screen returns success; finish then reports RESULT_OK to the
     * caller.
     */
    private boolean needRefresh = false;
    private SearchTrackPopup trackPopup;
    /**
     * Starts as the locally saved copy in initUI and is replaced by each 1028 HTTP response.
     */
    List<Collection> mCollections;

    @Override
    protected void onResume() {
        super.onResume();
        // Connectivity is checked again on every resume, so the no-network panel matches the
        // current state even though the receiver only acts on connect events.
        if (NetUtils.isNetworkConnected(mContext)) {
            updateUI(true);
        } else {
            updateUI(false);
        }

    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // This is a custom action string, so only broadcasts sent with exactly this action reach
        // the receiver.
        filter.addAction("NETWORKCONNECTED");
        registerReceiver(receiver, filter);
    }

    private void findView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        rgTab = (RadioGroup) findViewById(R.id.rg_music);
        rbRecomment = (RadioButton) findViewById(R.id.rb_recommend);
        rbAll = (RadioButton) findViewById(R.id.rb_all);
        ivSearch = (ImageView) findViewById(R.id.iv_search);
        web_no_net = findViewById(R.id.web_no_net);
    }

    private void initListener() {
        ivBack.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        rgTab.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    private void initUI() {
        sceneId = getIntent().getIntExtra(EXTRA_SCENEID, 0);
        collectedTrack = getIntent().getParcelableArrayListExtra(EXTRA_COLLECT_TRACKS);
        // The device type falls back to 12 when the extra is absent, and it goes to both the
        // all-music fragment and the search popup.
        deviceType = getIntent().getShortExtra("deviceType", (short) 12);
        //初始化两个fragment
        recommentFragment = new RecommentMusicFragment();
        allFragment = new com.renledex.xiangshui.scenes.fragments.AllMusicFragment();
        ((AllMusicFragment) allFragment).setDeviceType(deviceType);
        // Checking this button fires onCheckedChangeListener, which commits the all-music fragment
        // and sets baseFragment, so this screen opens on the all tab.
        rbAll.setChecked(true);
        // The popup receives the scene id, the collected tracks from the intent and the device
        // type. The tracks are null if that extra is missing.
        trackPopup = new SearchTrackPopup(this, sceneId, collectedTrack, deviceType);

        mCollections = MusicUtils.getCollectionLocal(mSp);

    }

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (checkedId == R.id.rb_recommend) {
                baseFragment = recommentFragment;
                // replace removes any fragment already in R.id.content, so only one tab fragment
                // is attached at a time, and the same two instances are reused on each switch.
                ft.replace(R.id.content, recommentFragment);
            } else {
                baseFragment = allFragment;
                ft.replace(R.id.content, allFragment);
            }
            ft.commit();
        }
    };

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            finish();
        } else if (v == ivSearch) {
            // The negative y offset equal to the icon's height lifts the popup so its top meets
            // the icon's top; for a 48 px icon it moves up 48 px. The music manager is initialised
            // only after the popup is shown.
            trackPopup.showAsDropDown(v, 0, -v.getHeight());
            trackPopup.initMusicManager();
        }
    }

    @Override
    public void finish() {
        // Without needRefresh no result is set, so the caller receives the default cancelled
        // result.
        if (needRefresh) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log(TAG + " onActivityResult req:" + requestCode + ",res:" + resultCode);
        // Only a successful result for request code 1027 sets the flag; other codes or
        // cancellations leave it unchanged.
        if (requestCode == 1027 && resultCode == Activity.RESULT_OK) {
            setNeedRefresh(true);

        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress == 0) {
                ivSearch.setImageResource(R.drawable.scene_icon_voice0);
            } else {
                ivSearch.setImageResource(R.drawable.scene_icon_voice);
            }
        }
    };
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("wl", "-----onReceive----intent:  " + intent);
            // A missing connectedInfos extra counts as disconnected, and disconnect broadcasts are
            // ignored, so the no-network panel only appears through onResume.
            boolean connected = intent.getBooleanExtra("connectedInfos", false);
            LogUtil.e("wl", "-----onReceive----connected:  " + connected);
            if (connected) {
                updateUI(connected);
            }
        }
    };

    @Override
    protected void onHttpCallback(int requesetCode, BaseBean bean) {

        // Only request code 1028 is handled here; responses with any other code are dropped.
        if (requesetCode == 1028) {
            DataResponse<List<Collection>> result = (DataResponse<List<Collection>>) bean;
            // A null bean yields an empty list. Whatever list results is saved locally before the
            // bean is passed on to MusicCommon.
            if (result != null) {
                mCollections = result.getData();
            } else {
                mCollections = new ArrayList<>();
            }
            LogUtil.logE(TAG + "  onHttpCallback:" + bean);

            MusicUtils.saveCollectionLocal(mSp, mCollections);
            MusicCommon.musicCollectionsCallBack(bean, new MusicDataCallback() {

                @Override
                public void onError(String reason) {
                    // Both outcomes hide the loading indicator; an error leaves the saved tracks
                    // as they were.
                    hideLoading();
                }

                @Override
                public void onSuccess(Object resultObj) {
                    hideLoading();
                    LogUtil.logE(TAG + "  onSuccess" + resultObj);
                    BatchTrackList result = (BatchTrackList) resultObj;
                    List<Track> collectionTracksList;
                    // A null result or a null track list both save an empty list, which overwrites
                    // the stored tracks.
                    if (result != null && result.getTracks() != null) {
                        collectionTracksList = result.getTracks();
                    } else {
                        collectionTracksList = new ArrayList<>();
                    }

                    MusicUtils.saveCollectionTrackLocal(mSp, collectionTracksList);
                }
            });
            // Runs right after the callback is handed to MusicCommon, whatever its outcome, so
            // every 1028 response marks the popup for refresh.
            trackPopup.setRefresh();
        }
    }

    public List<Collection> getCollection() {
        return mCollections;
    }

    public int getSceneId() {
        return sceneId;
    }

    public ArrayList<Track> getTracks() {
        return collectedTrack;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initReceiver, which runs during init.
        unregisterReceiver(receiver);
    }

    private void updateUI(boolean connected) {
        // When connected, the panel is hidden and the current tab fragment is asked to reload.
        if (connected) {
            web_no_net.setVisibility(View.GONE);
            baseFragment.refreshUI();
        } else {
            // 显示内容提示没网络,没有流量等信息
            web_no_net.setVisibility(View.VISIBLE);
            // When offline, the panel's next-step view is hidden and its error text is set to the
            // try-later message.
            findViewById(R.id.syn_data_next).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.syn_data_tv_error)).setText(R.string.net_failed_try_layter);
        }
    }


}
