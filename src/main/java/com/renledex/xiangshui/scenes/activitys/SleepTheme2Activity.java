/*
 * Shows a list of sleep-aid albums fetched from a server, and on a tap passes the chosen album to
 * SleepActivity. init inflates the layout, binds the views and then runs initUI and initData in
 * that order, because initData's request uses the list and the no-network views that initUI sets
 * up. Each fetch runs MusicThemeTask, whose background step posts the raw response to the handler.
 * The handler parses it on the UI thread into recordList, drops albums named in the exclude-ids
 * extra, and rebinds the adapter. A tap may first run a device upgrade check or an online-music
 * prompt before go2SleepFragment builds the Music and starts SleepActivity.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.SceneItem;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.mine.views.pull2refressview.PullToRefreshListView;
import com.renledex.xiangshui.mine.views.pull2refressview.RefreshableListView;
import com.renledex.xiangshui.scenes.HomeFragment;
import com.renledex.xiangshui.scenes.bean.SceneSleep;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.utils.UpdateDefaultAlbumTask;
import com.renledex.xiangshui.utils.BitmapDrawableIdTranslateUitls;
import com.renledex.xiangshui.utils.CheckUpdateUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 睡眠主题详情列表
 */
public class SleepTheme2Activity extends BaseActivity {


    // 扣掉我的音乐中专辑id
    public final static String KEY_EXCLUDE_IDS = "exclude_ablums_ids";
    // 绑定adapter的消息通知
    private static final int MSG_NOTIFIYDATACHANGE = 0;
    /**
     * Retry button; onClick sends its clicks to a new server fetch.
     */
    @InjectView(R.id.album_detail_bt_retry)
    Button btRefresh;
    /**
     * Not injected: initUI looks it up by id, and getDataFromServer shows either it or themeList
     * depending on network state.
     */
    LinearLayout noNetContainer;
    @InjectView(R.id.sleep_theme_lv)
    PullToRefreshListView themeList;// 睡眠主题列表布局
    /**
     * Created empty in initUI; it receives recordList only after the first response has been
     * handled.
     */
    private SleepThemeAdapter adapter;
    private CentralManager mSleepManager;
    /**
     * Album ids from the launching intent's KEY_EXCLUDE_IDS extra; parseResult removes matching
     * albums after each parse.
     */
    private long[] excludeIds;// 去掉我的专辑后处理

    /** 存储完整数据结果，可操作 */
    private ArrayList<SceneItem> recordList = new ArrayList<SceneItem>();
    /**
     * Incremented for each request that is started, and reset to 1 in onDestroy.
     */
    private int mCount = 1;
    /**
     * Record count of the last successful parse, taken before exclusion; the next parse compares
     * against it to decide the no-more message.
     */
    private int preSize = 0;

    /**
     * ButterKnife.inject must run before initUI, which sets the adapter and listeners on the
     * injected themeList and btRefresh.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sleep_theme2);
        ButterKnife.inject(this);
        initUI();
        initData();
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
     * 初始化UI
     */
    private void initUI() {

        // 绑定在网络失败时的容器
        noNetContainer = (LinearLayout) findViewById(R.id.layout_no_network);
        adapter = new SleepThemeAdapter();
        themeList.setAdapter(adapter);

        // Sets only the initial visibility; getDataFromServer repeats this check before each
        // request.
        if(NetUtils.isNetworkConnected(mContext)){
            themeList.setVisibility(View.VISIBLE);
        }else{
            noNetContainer.setVisibility(View.VISIBLE);
            themeList.setVisibility(View.GONE);
        }

        themeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map to recordList by subtracting one, so position 1 is the first
                // album.
                final SceneItem sceneItem = recordList.get(position - 1);

                // The upgrade check runs only while GlobalInfo.getSceneStatus() is false; if it
                // reports that an upgrade is needed, the tap ends here.
                if (!GlobalInfo.getSceneStatus()) {
                    short dType = SceneUtils.getSleepHelpDeviceType(100);
                    // A sleep-aid type of -1 or 20000 is replaced by the monitor device type of
                    // scene 100 before the check.
                    if (dType == -1 || dType == 20000) {
                        dType = SceneUtils.getMonitorDeviceType(100);
                    }
                    // 检查设备是否需要升级并弹窗提示，如果需要升级不进入播放界面
                    boolean checkUpdate = CheckUpdateUtil.checkUpdate(mContext, dType);
                    if (checkUpdate) {
                        return;
                    }
                }
                // With scene status on, hasNox1() true and a channel-1000 album, only a warning is
                // shown and nothing is played.
                if (GlobalInfo.getSceneStatus() && SceneUtils.hasNox1() && sceneItem.channelId == 1000) {
                    DialogUtil.showWarningTips(mContext, getString(R.string.Nox1_no_xmla_detail2), getString(R.string.confirm));
                } else {
                    // needPlay set here becomes the Music's open flag in go2SleepFragment.
                    sceneItem.needPlay = true;
                    // 如果点击后需要播放，直接播放
                    if (sceneItem.channelId == 1000) {
                        // Both the confirm and the cancel callbacks continue to go2SleepFragment,
                        // so the dialog only delays navigation.
                        DialogUtil.showTipsPlayOnlineMusic(mContext,  new DialogUtil.LiuliangOperation() {
                            @Override
                            public void onConfirm() {
                                go2SleepFragment(sceneItem);
                            }

                            @Override
                            public void onCancel() {
                                go2SleepFragment(sceneItem);
                            }
                        });
                    }else{
                        go2SleepFragment(sceneItem);
                    }
                }
            }
        });

        // 只有加载更多
        themeList.setOnPullUpUpdateTask(new RefreshableListView.OnPullUpUpdateTask() {

            @Override
            public void onUpdateStart() {
                getDataFromServer();
            }
        });

        btRefresh.setOnClickListener(this);

    }

    /**
     * Saves the tapped album as the default when it differs from HomeFragment.startedAlbumId, then
     * stops playback, builds the Music for the album and opens SleepActivity.
     */
    private void go2SleepFragment(SceneItem sceneItem) {
        //若改变了默认专辑则更新默认专辑
        short sleepHelperDeviceType = SceneUtils.getSleepHelpDeviceType(100);
        // The key includes the device type, e.g. type 3 gives default_album_id_3, so each
        // sleep-aid type keeps its own default.
        String key = "default_album_id_" + (int) sleepHelperDeviceType;
        String log = TAG + " go2SleepFragment key:" + key + ",startedAlbumId:" + HomeFragment.startedAlbumId + ",sceneItem:" + sceneItem;
        LogUtil.logTemp(log);
        LogUtil.log(log);
        // The local save and the server update happen only when the album changed, so tapping the
        // current album again sends no request.
        if (HomeFragment.startedAlbumId != sceneItem.albumId) {
            HomeFragment.startedAlbumId = sceneItem.albumId;
            SPUtils.saveWithUserId(key, HomeFragment.startedAlbumId);
            //更新服务器上的默认专辑
            UpdateDefaultAlbumTask task = new UpdateDefaultAlbumTask(sceneItem.albumId);
            task.execute();
        }

        // Tells listeners that the album list changed; the extra states that the sleep-aid device
        // itself did not change.
        Intent broadcast = new Intent("action_home_fragment_album_list_changed");
        broadcast.putExtra("sleepAidDeviceChanged", false);
        sendBroadcast(broadcast);
        // Current playback is stopped before the new album's Music is set as current.
        mSleepManager.musicStop(null, false);
        Music music = new Music();
        music.isCourseXimalaYaMusic = false;
        music.setSoundLightFlag((byte) 0xff);
        music.isSleepaceMusic = true;
        // 1 when the tap should start playback, 0 otherwise; the click handler sets needPlay to
        // true before every call here.
        music.musicOpenFlag = (byte) (sceneItem.needPlay ? 1 : 0);
        // Volume comes from saved preferences with a default of 6 and is narrowed to a byte.
        music.voloume = (byte) SPUtils.get("sp_key_sleephelper_volume", 6).intValue();
        music.albumName = sceneItem.albumName;
        music.albumImgUrl = sceneItem.playerPageBgUrl;
        music.trackImgUrl = sceneItem.indexPageImgUrl;
        music.musicFrom = Music.MusicFrom.getFromByChannelId(sceneItem.channelId);
        music.musicFromConfig = music.getMusicFromConfig((int) sceneItem.albumId);
        music.description = sceneItem.description;
        music.playWay = sceneItem.playWay;
        mSleepManager.setCurSleepAidAlbumMusic(music);
        Intent intent = new Intent(mContext, SleepActivity.class);
        // CLEAR_TOP brings an existing SleepActivity in the task forward and closes the activities
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_from", TAG);
        intent.putExtra("channelId", sceneItem.channelId);
        startActivity4I(intent);
    }

    /**
     * Holds the row's child views so that recycled rows skip findViewById.
     */
    private class ViewHolder {

        private TextView tvTitle;
        private TextView tips;
        private ImageView ivBgIcon;
    }

    private class SleepThemeAdapter extends BaseAdapter {
        /**
         * Holds the same recordList reference that setData receives. It is null until the first
         * response is handled, and getCount turns that into zero rows.
         */
        ArrayList<SceneItem> recordList;

        /**
         * 绑定数据
         */
        public void setData(ArrayList<SceneItem> data) {
            this.recordList = data;
        }

        @Override
        public int getCount() {
            return recordList != null ? recordList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return recordList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;


            // A row is inflated only when no recycled view is given; otherwise its holder is read
            // from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(SleepTheme2Activity.this, R.layout.view_imageview_icon, null);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.ivBgIcon = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.tips = (TextView) convertView.findViewById(R.id.tv_tips);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SceneItem sleepThemeInfoBean = recordList.get(position);
            holder.tvTitle.setText(sleepThemeInfoBean.albumName);
            final String picUrl = sleepThemeInfoBean.listPageImgUrl;

            // 按屏幕宽度缩放图片高度
            // The bitmap is fetched off the UI thread and the size is applied on the UI thread,
            // only if the row still shows the same picture.
            final ImageView ivBgIcon = holder.ivBgIcon;
            // The URL tag marks which picture the row currently shows; the background result is
            // applied only if the tag still matches when it arrives.
            ivBgIcon.setTag(picUrl);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // getBitmap runs off the UI thread, and a new thread is started for every
                    // bound row.
                    final Bitmap bitmap = BitmapDrawableIdTranslateUitls.getBitmap(picUrl);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap == null || !picUrl.equals(ivBgIcon.getTag())) {
                                return;
                            }
                            try {
                                int height = bitmap.getHeight();
                                int width = bitmap.getWidth();
                                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                                int phoneW = wm.getDefaultDisplay().getWidth();
                                // Scales the height to the screen width: with phoneW 1080 and a
                                // 540x300 bitmap, scale is 1080/540.5 ≈ 1.998 and wh is 599.
                                double scale = phoneW / (width + 0.5);
                                int wh = (int) (height * scale);

                                ViewGroup.LayoutParams params2 = ivBgIcon.getLayoutParams();
                                params2.width = phoneW;
                                params2.height = wh;
                                ivBgIcon.setLayoutParams(params2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }).start();
            // Picasso loads the same URL into the view separately from the sizing thread.
            Picasso.with(SleepTheme2Activity.this).load(picUrl).into(holder.ivBgIcon);

            holder.tvTitle.setVisibility(View.VISIBLE);
            SceneSleep sleepModel = (SceneSleep) SceneUtils.getScene(100);
            short sleepAidDeviceType = sleepModel.getSleepAidDeviceType();
            // The tips label shows only for channel-1000 albums when scene 100's sleep-aid type is
            // not NOX2W; INVISIBLE keeps its space in the row.
            if (sleepThemeInfoBean.channelId == 1000 && sleepAidDeviceType != DeviceType.NOX2W) {
                holder.tips.setVisibility(View.VISIBLE);
            } else {
                holder.tips.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

    }

    /**
     * 数据初始化
     */
    private void initData() {
        mSleepManager = SceneUtils.getCenteralManager(mContext, 100);
        // The extra is read without a default and looped over directly, here and in parseResult,
        // so the launching intent must supply it.
        excludeIds = getIntent().getLongArrayExtra(KEY_EXCLUDE_IDS);

        for (int i = 0; i < excludeIds.length; i++) {
            LogUtil.e(TAG, "initData==========去掉的专辑id" + excludeIds[i]);
        }

        getDataFromServer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.album_detail_bt_retry:
                // 检查网络并加载网络数据
                getDataFromServer();
                break;

            default:
                break;
        }

    }


    /**
     * 使用网络获取数据
     */
    private void getDataFromServer() {
        // 根据网络情况更新UI，并请求数据
        if (NetUtils.isNetworkConnected(this)) {

            // When connected, the list is shown and a new task starts; when offline, only the
            // no-network container is shown and no request is made.
            themeList.setVisibility(View.VISIBLE);
            noNetContainer.setVisibility(View.GONE);

            // 显示内容并请求网络数据
            MusicThemeTask musicThemeTask = new MusicThemeTask();
            musicThemeTask.execute();
            mCount++;

        } else {
            noNetContainer.setVisibility(View.VISIBLE);
            themeList.setVisibility(View.GONE);
        }
    }

    private class MusicThemeTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading indicator covers the whole task and is hidden in onPostExecute, after
            // the response message has been posted.
            showLoading(R.string.waiting);
        }

        @Override
        protected Void doInBackground(Void... params) {
            SceneSleep sleepScene = (SceneSleep) SceneUtils.getScene(100);

            HashMap<String, Object> requestParams = new HashMap<>();
            // Every request asks for records 0 to 100 of scene 100, so a pull-up fetches the same
            // range again and not a next page.
            requestParams.put("top", 0);
            requestParams.put("deviceType", sleepScene.getSleepAidDeviceType());
            requestParams.put("sceneId", 100);
            requestParams.put("startNum", 0);
            requestParams.put("endNum", 100);
            String result = null;
            result = NetUtils.post(WebUrlConfig.SERVER_DISCOVERY_HOST + WebUrlConfig.URL_SLEEP_THEME_ALBUM_LIST2, requestParams, true);
            LogUtil.e(TAG, "====MusicThemeTask result====:" + result);
            // The raw string goes to the handler, which parses it on the UI thread, where
            // recordList and the adapter are touched.
            handle.obtainMessage(MSG_NOTIFIYDATACHANGE, result).sendToTarget();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideLoading();
        }
    }

    /**
     * 处理网络请求结果,手机保存入SP缓存
     */
    private void parseResult(String result) {
        // Empty or null input leaves everything unchanged; a non-zero status leaves recordList and
        // preSize as they were, but the exclusion pass below still runs.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                int status = json.optInt("status");
                if (status == 0) {
                    String albumLists = result;
                    // 保存首页专辑的列表
                    SPUtils.saveWithUserId("user_album_list", albumLists);
                    json = json.optJSONObject("data");
                    JSONArray jsonArr = null;
                    if (null != json) {
                        jsonArr = json.optJSONArray("recordList");
                    }
                    int len = (null == jsonArr) ? 0 : jsonArr.length();
                    if (recordList == null) {
                        recordList = new ArrayList<SceneItem>(len);
                    }
                    // The list is rebuilt in place so that the adapter, which holds the same
                    // reference, sees the new items.
                    recordList.clear();
                    for (int i = 0; i < len; i++) {

                        SceneItem item = JsonParser.parseSceneItem(jsonArr.optJSONObject(i));
                        recordList.add(item);
                    }
                    // 数据条数没有变化时显示没有更多
                    if (preSize == recordList.size()) {
                        // If this parse yields as many records as the previous one, e.g. 20 then
                        // 20, the list shows its no-more message; 20 then 25 clears it.
                        themeList.setNomoreMessage(true);
                    } else {
                        themeList.setNomoreMessage(false);
                    }
                    // preSize counts records before the excluded albums are removed below.
                    preSize = recordList.size();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (recordList != null && recordList.size() > 0) {
                // Removal goes through the iterator so that the list can shrink while it is being
                // walked.
                Iterator<SceneItem> itemIterator = recordList.iterator();
                while (itemIterator.hasNext()) {
                    SceneItem sceneItem = itemIterator.next();
                    for (long id : excludeIds) {
                        if (sceneItem.albumId == id) {
                            itemIterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Created on the activity's thread, so parsing and notifyDataSetChanged run on the UI thread.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NOTIFIYDATACHANGE: {
                    // Skips a result that arrives after reset has set the injected views to null
                    // in onDestroy.
                    if (themeList == null) {
                        break;
                    }
                    String result = (String) msg.obj;
                    parseResult(result);
                    adapter.setData(recordList);
                    adapter.notifyDataSetChanged();

                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the injected view fields to null; the handler checks themeList for this before
        // using a late response.
        ButterKnife.reset(this);
        mCount = 1;
    }
}
