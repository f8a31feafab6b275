/*
 * Shows the ring album picker. It uses the same two-tab layout as the clock screen, swapping a
 * recommended fragment and an all-music fragment into R.id.content, and it opens on the
 * recommended tab. The search icon opens an album search popup built from the scene id and the
 * collected albums passed in the intent. Connectivity is checked on each resume, and connect
 * broadcasts toggle the no-network panel and refresh the current fragment. HTTP callbacks are not
 * handled.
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
import com.renledex.xiangshui.scenes.fragments.RecommentMusicFragment;
import com.renledex.xiangshui.scenes.utils.SearchAlbumPopup;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.ArrayList;

/**
 * 铃声列表
 */
public class MoreMusicActivity extends BaseNetActivity {
    public static final String EXTRA_SCENEID = "sceneId";
    public static final String EXTRA_COLLECT_ALBUMS = "collected_albums";

    private ImageView ivBack;

    private RadioGroup rgTab;
    private RadioButton rbRecomment;
    private RadioButton rbAll;
    public ImageView ivSearch;//音量右上角标志

    private BaseFragment recommentFragment;
    private BaseFragment allFragment;
    private BaseFragment baseFragment;
    private int sceneId;
    /**
     * Read from the intent. It is null when the extra is absent, and getCollectedAlbum allows for
     * that.
     */
    private ArrayList<Album> collectedAlbums;
    public View web_no_net;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_moremusic);
        findView();
        initListener();
        // initListener must run before initUI, because checking the recommended tab there relies
        // on the listener to set baseFragment.
        initUI();
        initReceiver();
    }

    private boolean needRefresh = false;
    private SearchAlbumPopup albumPopup;

    @Override
    protected void onResume() {
        super.onResume();
        if (NetUtils.isNetworkConnected(mContext)) {
            updateUI(true);
        } else {
            updateUI(false);
        }
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only broadcasts carrying this exact custom action reach the receiver.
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
        collectedAlbums = getIntent().getParcelableArrayListExtra(EXTRA_COLLECT_ALBUMS);
        //初始化两个fragment
        recommentFragment = new RecommentMusicFragment();
        allFragment = new com.renledex.xiangshui.scenes.fragments.AllMusicFragment();
        // Fires the tab listener, so the screen opens on recommended music with baseFragment set
        // before the first onResume.
        rbRecomment.setChecked(true);
        // Unlike the clock screen, the popup takes no device type.
        albumPopup = new SearchAlbumPopup(this, sceneId, collectedAlbums);
    }

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (checkedId == R.id.rb_recommend) {
                baseFragment = recommentFragment;
                // replace swaps out whatever fragment is in R.id.content; the same two fragment
                // instances are reused on each switch.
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
            // The offset of minus the icon height aligns the popup's top with the icon's top
            // instead of its bottom.
            albumPopup.showAsDropDown(v, 0, -v.getHeight());
        }
    }

    @Override
    public void finish() {
        // With no flag set, the caller receives the default cancelled result.
        if (needRefresh) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /**
     * 根据albumId获得collect中的album
     */
    public Album getCollectedAlbum(long albumId) {
        // A linear scan returns the first album with a matching id. With albums of ids 5 and 9, id
        // 9 gives the second album; id 7, or a null list, gives null.
        if (collectedAlbums != null) {
            for (Album album : collectedAlbums) {
                if (album.getId() == albumId) {
                    return album;
                }
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log(TAG + " onActivityResult req:" + requestCode + ",res:" + resultCode);
        // Only a successful return for request code 1027 marks this screen as needing a refresh.
        if (requestCode == 1027 && resultCode == Activity.RESULT_OK) {
            setNeedRefresh(true);
        }
    }


    /**
     * No response code is handled, so every HTTP callback does nothing on this screen.
     */
    @Override
    protected void onHttpCallback(int requesetCode, BaseBean bean) {
    }

    public int getSceneId() {
        return sceneId;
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
            // An absent extra reads as false, and disconnect broadcasts change nothing.
            boolean connected = intent.getBooleanExtra("connectedInfos", false);
            LogUtil.e("wl", "-----onReceive----connected:  " + connected);
            if (connected) {
                updateUI(connected);
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made during init.
        unregisterReceiver(receiver);
    }

    private void updateUI(boolean connected) {
        if (connected) {
            web_no_net.setVisibility(View.GONE);
            // Assumes the tab listener has already set baseFragment, which initUI ensures by
            // checking a tab.
            baseFragment.refreshUI();
        } else {
            // 显示内容提示没网络,没有流量等信息
            web_no_net.setVisibility(View.VISIBLE);
            findViewById(R.id.syn_data_next).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.syn_data_tv_error)).setText(R.string.net_failed_try_layter);
        }
    }

}
