/*
 * Shows the sleep-aid albums for scene 100 in a paged list and, when one is tapped, makes it the
 * current sleep-aid album and opens SleepActivity. initData creates the adapter and starts
 * MusicThemeTask, which posts to the server off the main thread and hands the JSON reply to the
 * handler. The handler keeps the reply in result and has the adapter rebuild from it with the
 * current page count. onLoadListener raises that count and reapplies the cached result after a
 * delay, so result, count and excludeIds are shared by the task, the handler and the paging
 * callbacks.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.SceneItem;
import com.renledex.xiangshui.common.views.easyRecyclerView.EasyDefRecyclerView;
import com.renledex.xiangshui.common.views.easyRecyclerView.listener.OnLoadListener;
import com.renledex.xiangshui.common.views.easyRecyclerView.listener.OnRefreshListener;
import com.renledex.xiangshui.common.views.easyRecyclerView.ptrlib.header.MaterialHeader;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.scenes.HomeFragment;
import com.renledex.xiangshui.scenes.adapter.CustomAdapter;
import com.renledex.xiangshui.scenes.bean.SceneSleep;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.utils.UpdateDefaultAlbumTask;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.CheckUpdateUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

public class SleepThemeActivity extends BaseActivity implements OnRefreshListener, OnLoadListener {

    /**
     * The only message code the handler acts on; its obj is the raw server reply string.
     */
    private static final int MSG_NOTIFIYDATACHANGE = 1;

    @InjectView(R.id.sleep_theme_recycler_view) EasyDefRecyclerView themeList;
    private CustomAdapter adapter;
    private CentralManager mSleepManager;
    /**
     * Last reply passed through the handler; onLoadListener reuses it instead of asking the server
     * again.
     */
    private String result;
    /**
     * Number of 10-album pages setData shows; it starts at one page and only grows.
     */
    private int count = 1;
    /**
     * Item count that onLoadListener compares the adapter against, computed before count is
     * raised.
     */
    int size = 0;

    public static final String KEY_EXCLUDE_IDS = "exclude_ablums_ids";

    /**
     * Read from the launching intent in initData; both the logging loop there and the adapter's
     * filter iterate it, so the extra has to be present.
     */
    private long[] excludeIds;

    /**
     * initData must run before initUI, because initUI hands the adapter created in initData to the
     * list and registers its click listener.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sleep_theme);
        ButterKnife.inject(this);
        initData();
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The list is set up only when there is a network connection; without one the no-network
     * layout replaces it, while the task started in initData still runs.
     */
    private void initUI() {
        if (NetUtils.isNetworkConnected(mContext)) {
            MaterialHeader header = new MaterialHeader(this);
            int padding = getResources().getDimensionPixelSize(R.dimen.day_report_margin);
            themeList.addItemDecoration(new SpaceItemDecoration(padding));
            themeList.setHeaderView(header);
            themeList.setPinContent(true);
            themeList.setAdapter(adapter);
            themeList.setLastUpdateTimeRelateObject(this);
            themeList.setOnRefreshListener(this);
            themeList.setOnLoadListener(this);
            adapter.setOnItemClickListener(new CustomAdapter.OnItemClickListener() {
                @Override
                public void onClick(int position, final SceneItem sceneItem) {
                    // While no scene is running, a pending device update comes first: the device
                    // type falls back from the sleep aid to the monitor device, and if checkUpdate
                    // reports true the tap ends here.
                    if (!GlobalInfo.getSceneStatus()) {
                        // 100 is the sleep scene; -1 and 20000 mean no real sleep aid device
                        short deviceType = SceneUtils.getSleepHelpDeviceType(100);
                        if (deviceType == DeviceType.PHONE || deviceType == DeviceType.NULL)
                            deviceType = SceneUtils.getMonitorDeviceType(100);
                        if (CheckUpdateUtil.checkUpdate(mContext, deviceType)) return;
                    }
                    // With a scene running and a Nox1 present, albums from channel 1000 are
                    // refused with a warning.
                    if (GlobalInfo.getSceneStatus() && SceneUtils.hasNox1() && sceneItem.channelId == 1000) {
                        DialogUtil.showWarningTips(mContext, getString(R.string.Nox1_no_xmla_detail2), getString(R.string.confirm));
                        return;
                    }
                    // Every album chosen from this screen is flagged to start playing, which
                    // becomes musicOpenFlag 1 in go2SleepFragment.
                    sceneItem.needPlay = true;
                    if (sceneItem.channelId == 1000) {
                        // Channel 1000 albums first show the online-music notice; confirm and
                        // cancel both continue to the player, so the dialog only informs.
                        DialogUtil.showTipsPlayOnlineMusic(mContext, new DialogUtil.LiuliangOperation() {
                            @Override
                            public void onConfirm() {
                                go2SleepFragment(sceneItem);
                            }

                            @Override
                            public void onCancel() {
                                go2SleepFragment(sceneItem);
                            }
                        });
                    } else {
                        go2SleepFragment(sceneItem);
                    }

                }

                @Override
                public void onLongClick(SceneItem sceneItem) {
                }
            });
        } else {
            findViewById(R.id.layout_no_network).setVisibility(View.VISIBLE);
            themeList.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the tapped album the current sleep-aid album, builds the Music the manager will hold
     * for it, then opens SleepActivity and closes this screen.
     */
    private void go2SleepFragment(SceneItem sceneItem) {
        LogUtil.log(TAG + " go2SleepFragment startedAlbumId:" + HomeFragment.startedAlbumId + ",sceneItem:" + sceneItem);
        // The default album is stored and sent only when it changes; the preference key carries
        // the sleep-aid device type, so for example type 3 saves under default_album_id_3.
        if (HomeFragment.startedAlbumId != sceneItem.albumId) {
            HomeFragment.startedAlbumId = sceneItem.albumId;
            short deviceType = SceneUtils.getSleepHelpDeviceType(100);
            String key = "default_album_id_" + (int) deviceType;
            SPUtils.saveWithUserId(key, HomeFragment.startedAlbumId);
            new UpdateDefaultAlbumTask(sceneItem.albumId).execute();
        }

        Intent intent = new Intent("action_home_fragment_album_list_changed");
        intent.putExtra("sleepAidDeviceChanged", false);
        sendBroadcast(intent);

        // The previous album's Music is only logged; the new one below is built from scratch.
        Music cacheMusic = mSleepManager.getCurSleepAidAlbumMusic();
        LogUtil.log(TAG + " go2SleepFragment cacheMusic:" + cacheMusic);
        Music music = new Music();
        music.isCourseXimalaYaMusic = false;
        music.isSleepaceMusic = true;
        music.musicOpenFlag = (byte) (sceneItem.needPlay ? 1 : 0);
        // Volume comes from preferences and defaults to 6 when nothing was saved.
        music.voloume = (byte) SPUtils.get("sp_key_sleephelper_volume", 6).intValue();
        music.albumName = sceneItem.albumName;
        music.albumImgUrl = sceneItem.playerPageBgUrl;
        music.trackImgUrl = sceneItem.indexPageImgUrl;
        music.musicFrom = Music.MusicFrom.getFromByChannelId(sceneItem.channelId);
        music.musicFromConfig = music.getMusicFromConfig((int) sceneItem.albumId);
        music.description = sceneItem.description;
        music.playWay = sceneItem.playWay;
        mSleepManager.setCurSleepAidAlbumMusic(music);
        Intent intent2 = new Intent(mContext, SleepActivity.class);
        // CLEAR_TOP brings back an existing SleepActivity by removing the activities above it
        // instead of stacking a second one.
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent2.putExtra("extra_from", TAG);
        startActivity4I(intent2);
        finish();
    }

    private void initData() {
        mSleepManager = SceneUtils.getCenteralManager(mContext, 100);
        excludeIds = getIntent().getLongArrayExtra(KEY_EXCLUDE_IDS);
        for (int i = 0; i < excludeIds.length; i++) {
            LogUtil.e(TAG, "initData==========去掉的专辑id" + excludeIds[i]);
        }
        adapter = new CustomAdapter();
        new MusicThemeTask().execute();
    }

    /**
     * Fetches the album list for the sleep scene's sleep-aid device type, asking for entries 0 to
     * 100 in one request, while a loading dialog is shown.
     */
    private class MusicThemeTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(R.string.waiting);
        }

        @Override
        protected Void doInBackground(Void... params) {
            SceneSleep sleepScene = (SceneSleep) SceneUtils.getScene(100);
            HashMap<String, Object> args = new HashMap<>();
            args.put("top", 0);
            args.put("deviceType", sleepScene.getSleepAidDeviceType());
            args.put("sceneId", 100);
            args.put("startNum", 0);
            args.put("endNum", 100);
            String result = NetUtils.post(WebUrlConfig.SERVER_DISCOVERY_HOST + WebUrlConfig.URL_SLEEP_THEME_ALBUM_LIST2, args, true);
            // The reply is posted to the handler so that setData and notifyDataSetChanged run on
            // the main thread rather than on this background one.
            handle.obtainMessage(MSG_NOTIFIYDATACHANGE, result).sendToTarget();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideLoading();
        }
    }

    @Override
    public void onClick(View view) {

    }


    /**
     * Pull-to-refresh makes no new request. The empty string still reaches the handler and
     * replaces result, but setData ignores empty data, so the shown albums stay as they were.
     */
    @Override
    public void onRefreshListener() {

        String s = "";
        handle.obtainMessage(MSG_NOTIFIYDATACHANGE, s).sendToTarget();
    }

    @Override
    public void onLoadListener() {
        // Example: the second load sets size to 10 and count to 2. After 3000 ms the list is
        // marked as having no more items if the adapter holds fewer than the 10 of its pages so
        // far; otherwise the cached result is cut to 2 pages.
        size = count * 10;
        count++;
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable fires 3 seconds later, when the activity may already be gone, so it
                // touches the views only while the activity is alive.
                if (ActivityUtil.isActivityAlive(SleepThemeActivity.this)) {
                    if (adapter.getItemCount() < size) {
                        themeList.noMore();
                    } else {
                        adapter.setData(result, count, excludeIds);
                    }
                }
            }
        }, 3 * 1000);
    }

    /**
     * Created without a Looper while the activity is constructed, so it handles messages on the
     * main thread; the task and the refresh callback deliver to it.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NOTIFIYDATACHANGE:

                    result = (String) msg.obj;
                    // Passing count keeps the pages already loaded instead of falling back to the
                    // first ten.
                    adapter.setData(result, count, excludeIds);
                    adapter.notifyDataSetChanged();

                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulls the injected list so it is not held after the activity is destroyed.
        ButterKnife.reset(this);
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildPosition(view) != 0)
                outRect.top = 0;//不是头 不设置分割距离

            // Fixed pixel insets: 20 on each side, and a bottom of -5 that pulls the next card 5
            // pixels up.
            outRect.left = 20;
            outRect.right = 20;
            outRect.bottom = -5;
        }
    }
}
