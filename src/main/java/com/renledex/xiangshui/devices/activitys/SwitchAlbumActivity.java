/*
 * Lets the user pick which albums a connected BLE device holds, using two lists: the albums now
 * set (top) and the other server albums (more). After connecting through the INoxManager, the page
 * asks the device for its album list. The reply, handled in baseCallback, starts AlbumDataTask,
 * which posts to the server; parseAlbumResult then matches the server's albums against the
 * device's entries to fill mTopDatas, mMoreDatas and setMusics. Taps move albums between the two
 * lists and edit setMusics, with the top list capped at ten and its first two rows fixed. Back or
 * the header button runs SaveConfig, which sends setMusics to the device and closes the page once
 * the device reports success, while a Wi-Fi receiver and a loading dialog with a timeout keep the
 * view in step with network and connection changes.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.common.views.UnifiedButtonListender;
import com.renledex.xiangshui.common.views.pullRefresh.PullToRefreshLayout;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devices.bean.AlbumListBean;
import com.renledex.xiangshui.devices.bean.RecordListBean;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑 专辑
 */
public class SwitchAlbumActivity extends BaseActivity {

    /**
     * Created lazily by showLoading and reused afterwards; onDestroy dismisses it if it is still
     * showing.
     */
    LoadingDialog loadingDialog;
    /**
     * In milliseconds: showLoading posts hideDialogRunnable with this delay, so the dialog closes
     * after 10 s even if no reply arrives.
     */
    private static final int DIALOG_TIME_OUT = 10000;//超时时间，超过这个时间，关闭对话框
    /**
     * Device whose manager drives this page; initData takes the user's stored device of the same
     * type, or the intent's device when none is stored.
     */
    private BleDevice mBleDevice;
    @InjectView(R.id.edite_album_lv_current)
    ListView mTopLv;//上方ListView
    @InjectView(R.id.edite_album_lv_more)
    ListView mMoreLv;//下方ListView
    @InjectView(R.id.switch_wireless_ptrl)
    PullToRefreshLayout mPtrl;
    @InjectView(R.id.tv_top_title)
    TextView mTopNum;
    @InjectView(R.id.bt_refresh)
    Button mRefresh;
    @InjectView(R.id.rl_no_data_view)
    RelativeLayout mNodataView;

    @InjectView(R.id.tv_help)
    TextView mHelp;
    /**
     * Set in initManager for mBleDevice; every device read and write on this page goes through it,
     * and its replies come back to baseCallback.
     */
    private INoxManager mINoxManager;
    List<Music.MusicFromConfigAlbum> albums;
    /**
     * Album entries last read from the device (callback 7009); parseAlbumResult matches the server
     * albums against their ids.
     */
    List<Music> musics;

    /**
     * Backing list of topAdapter, which keeps this same object, so edits here show after the next
     * notify; the customized albums come first.
     */
    List<RecordListBean> mTopDatas = new ArrayList<>();

    /**
     * Backing list of moreAdapter: the server albums that are not in mTopDatas.
     */
    List<RecordListBean> mMoreDatas = new ArrayList<>();
    /**
     * 发送给设备的专辑音乐
     */
    List<Music>  setMusics;

    /**
     * Both lists use AlbumAdapter; initTopView must create topAdapter before initMoreView reads
     * its count.
     */
    private AlbumAdapter topAdapter, moreAdapter;
    /**
     * Wi-Fi state last seen by mNetStatusReceiver, so it acts only when Wi-Fi goes from not
     * connected to connected.
     */
    private boolean preWifiConnected;//以前的wifi状态

    /**
     * Tells AlbumAdapter.getView which icons and click rules apply to its rows.
     */
    enum AlbumType {
        TYPE_TOP, TYPE_MORE
    }

    private static final String DEFAUL_ALBUM1_ID = "999999999";//定制化专辑id
    private static final String DEFAUL_ALBUM2_ID = "210000001";//定制化专辑id
    /**
     * Filled by parseAlbumResult from the customized albums in the server list; SaveConfig takes
     * entries from here to put back any customized album that setMusics lacks.
     */
    private List<Music> defaultList = new ArrayList<>();//默认的定制化专辑

    /**
     * Set to true by the click listeners of both lists; SaveConfig uses it to choose between
     * sending, finishing at once and offering a retry dialog.
     */
    private boolean isOrNotChange = false;//是否改动了专辑，未改动时保存直接关闭页面
    /**
     * Entry point called by BaseActivity. The loading dialog is shown first and ends through
     * showView, hideLoading or the timeout. initData must run before initManager, which needs
     * mBleDevice, and initView sets up both adapters and the header and pull handlers.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_switch_album);
        ButterKnife.inject(this);
        // Seeds the receiver's last Wi-Fi state, so a broadcast that finds Wi-Fi still connected
        // does not trigger a reconnect.
        preWifiConnected = NetUtils.isWifiConnected(this);
        showLoading();
        //网络断开时，显示无数据页面
        if (!NetUtils.isNetWork(this)) {
            // With no network at all, the no-data view and its refresh button show at once, but
            // setup still goes on to create the device manager.
            hideLoading();
            showView(false);
        }
        initData();
        initManager();
        initView();
    }


    private void initData() {
        // The caller must pass a Device under "extra_device"; its deviceType is used to look up
        // the user's stored device.
        Device device = (Device) getIntent().getSerializableExtra("extra_device");
        short deviceType = device.deviceType;
        Log.e(TAG, "initData============== device:" + device);
        // A stored device of the same type wins over the one passed in; either one is cast to
        // BleDevice.
        mBleDevice = (BleDevice) GlobalInfo.user.getDevice(deviceType);
        if (mBleDevice == null)
            mBleDevice = (BleDevice) device;
        // Created here, before initManager, because device callbacks and AlbumDataTask write into
        // these lists.
        albums = new ArrayList<Music.MusicFromConfigAlbum>();
        musics = new ArrayList<Music>();
        setMusics = new ArrayList<Music>();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause, so connectivity changes are only handled
        // while the page is in the foreground.
        registerReceiver(mNetStatusReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void initManager() {
        // The result is cast to INoxManager, so mBleDevice must map to a manager of that type.
        mINoxManager = (INoxManager) DeviceManager.getManager(this, mBleDevice);
        // Registered under TAG; onDataCallback ignores replies whose sender is not TAG.
        mINoxManager.registCallBack(baseCallback, TAG);
        //设备未连接时，发起连接
        if (mINoxManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
            // If the state is still not CONNECTED after this call, onStateChange requests the list
            // later, when CONNECTED arrives; until then the no-data view is shown.
            mINoxManager.connectDevice();
            showView(false);
        }
        // The state is read again because connectDevice may have changed it.
        if (mINoxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
            // The reply arrives as callback 7009 in baseCallback.
            mINoxManager.gestureAlbumListGet();
        }

    }

    private void initView() {
        // The order matters: initMoreView reads topAdapter's count.
        initTopView();//初始化上方的ListView
        initMoreView();//初始化下方的ListView
        // The header's left button saves in the same way as the back key.
        mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View view) { //完成，保存配置
                SaveConfig();

            }
        });
        //下拉刷新 上拉加载更多
        mPtrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            //加载更多
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                LogUtil.logE(TAG + "加载更多");
                // Nothing is fetched here: both handlers only redraw the adapters, which also
                // resizes the lists, and then close the pull indicator.
                moreAdapter.notifyDataSetChanged();
                mPtrl.loadmoreFinish(0);
            }

            //刷新
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                LogUtil.logE(TAG + "刷新");
                topAdapter.notifyDataSetChanged();
                moreAdapter.notifyDataSetChanged();
                mPtrl.refreshFinish(0);
            }
        });
        // The activity's onClick routes these two views by id.
        mRefresh.setOnClickListener(this);
        mHelp.setOnClickListener(this);
    }

    /**
     * Runs on the back key and on the header's left button. On Wi-Fi with the device connected and
     * a non-empty or edited setMusics, it sends the list and waits for callback 7008 to finish the
     * page. An empty, unedited setMusics finishes at once. Without Wi-Fi or a connection, it finishes at once unless
     * something was edited; then it offers a retry dialog.
     */
    private void SaveConfig() {
        // Shown on every path; paths that call finish leave it to onDestroy, and the send path
        // waits for callback 7008 or the timeout.
        showLoading();
        // The title and button names are shared by both retry dialogs; only the content string set
        // later differs.
        final DialogBean bean = new DialogBean();
        bean.setTitle(getResources().getString(R.string.save_data_fail));
        bean.setBtnLeftName(getResources().getString(R.string.try_next_time));
        bean.setBtnRightName(getResources().getString(R.string.retry));
        // Wi-Fi is checked before the device state; without Wi-Fi no send is attempted.
        if (NetUtils.isWifiConnected(this)) {
            if (mINoxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                //　设备已经连接上
                if (setMusics != null && (setMusics.size() > 0 || isOrNotChange)) {
                    // Scan for the two customized ids already in the list; a match on the second
                    // id is also marked CUSTOMIZED_LOCAL before sending.
                    boolean hasDefault1 = false;
                    boolean hasDefault2 = false;
                    for (int i = 0; i < setMusics.size(); i++) {
                        // The string constants are parsed to int on each comparison; both values
                        // fit in an int.
                        if (setMusics.get(i).musicFromConfig.id == Integer.parseInt(DEFAUL_ALBUM1_ID)) {
                            hasDefault1 = true;
                        } else if (setMusics.get(i).musicFromConfig.id == Integer.parseInt(DEFAUL_ALBUM2_ID)) {
                            setMusics.get(i).musicFrom= Music.MusicFrom.CUSTOMIZED_LOCAL;
                            hasDefault2 = true;
                        }
                    }
                    // The customized albums are put back at index 0 and 1. The second index is capped
                    // at the list size, since setMusics may be empty. Nothing is added when defaultList
                    // lacks an id. Only the first match of each id is used, because the flags
                    // block repeats.
                    if (!hasDefault1 || !hasDefault2) {
                        //补上默认定制化专辑
                        for (Music music : defaultList) {
                            if (music.musicFromConfig.id == Integer.parseInt(DEFAUL_ALBUM1_ID) && !hasDefault1) {
                                // Example: setMusics [B] and defaultList [D1, D2] give add(0, D1)
                                // → [D1, B], then add(min(1, 2) = 1, D2) → [D1, D2, B]. With an
                                // empty setMusics and defaultList [D2, D1]: add(min(1, 0) = 0, D2)
                                // → [D2], then add(0, D1) → [D1, D2].
                                setMusics.add(0, music);
                                hasDefault1 = true;
                            } else if (music.musicFromConfig.id == Integer.parseInt(DEFAUL_ALBUM2_ID) && !hasDefault2) {
                                setMusics.add(Math.min(1, setMusics.size()), music);
                                hasDefault2 = true;
                            }
                        }
                    }
                    Gson gson =  new Gson();
                    // Stored as JSON under a per-user key before sending, so the stored copy
                    // exists whatever the device replies.
                    SPUtils.saveWithUserId("key_nox2w_custom_album", gson.toJson(setMusics));
                    LogUtil.logTemp(TAG+"发送的固件的挥手专辑数目:"+setMusics.size());
                    // A failed 7008 reply shows a retry dialog whose right button calls SaveConfig
                    // again.
                    mINoxManager.gestureAlbumListSet(setMusics);
                } else {
                    finish();
                }
            } else {
                //没连上
                if (isOrNotChange) {
                    bean.setContent(getResources().getString(R.string.noxw_connect_value_wifi));
                    DialogUtil.showUnifiedDialog(mContext, bean, new UnifiedButtonListender() {
                        @Override
                        public void leftButton(CommonDialog dialog) {
                            dialog.dismiss();
                            finish();
                        }

                        @Override
                        public void rightButton(CommonDialog dialog) {
                            dialog.dismiss();
                            // Reconnects and then reruns the whole save; if the state is still not
                            // CONNECTED, the same dialog appears again.
                            mINoxManager.connectDevice();
                            SaveConfig();
                        }
                    });
                } else {
                    finish();
                }
            }
        } else {
            if (isOrNotChange) {
                bean.setContent(getResources().getString(R.string.net_failed_try_layter));
                DialogUtil.showUnifiedDialog(mContext, bean, new UnifiedButtonListender() {
                    @Override
                    public void leftButton(CommonDialog dialog) {
                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void rightButton(CommonDialog dialog) {
                        dialog.dismiss();
                        // The rerun only checks Wi-Fi again; nothing here turns it on.
                        SaveConfig();
                    }
                });
            } else {
                finish();
            }

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves through SaveConfig, which closes the page itself once the save is done or
        // given up; other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //返回键时保存配置
            SaveConfig();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void initMoreView() {
        moreAdapter = new AlbumAdapter();
        // topAdapter has no data yet (getCount returns 0 for null data), so the listener is always
        // set; the ten-row cap is checked again inside the click.
        if (topAdapter.getCount() < 10) {
            moreAdapter.setListener(new AlbumClickListener() {
                @Override
                public void onClick(int position) {
                    // A tap passes the album with setMusics to JsonParser.addMusic and moves it
                    // from the lower list to the top one.
                    isOrNotChange = true;
                    if (topAdapter.getCount() < 10) {
                        RecordListBean bean = (RecordListBean) moreAdapter.getItem(position);
                        JsonParser.addMusic(setMusics, bean);
                        mMoreDatas.remove(bean);
                        if (mTopDatas.size() < 10)
                            mTopDatas.add(bean);
                        // setData is called again with the same list objects so the adapters keep
                        // their type; the notify calls redraw and resize both lists.
                        topAdapter.setData(AlbumType.TYPE_TOP, mTopDatas);
                        moreAdapter.setData(AlbumType.TYPE_MORE, mMoreDatas);
                        mTopNum.setText(getString(R.string.current_five_album));
                        topAdapter.notifyDataSetChanged();
                        moreAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        mMoreLv.setAdapter(moreAdapter);
    }

    private void initTopView() {
        topAdapter = new AlbumAdapter();
        if (topAdapter.getCount() < 10) {
            topAdapter.setListener(new AlbumClickListener() {
                @Override
                public void onClick(int position) {
                    isOrNotChange = true;
                    // Rows 0 and 1 hold the customized albums, which parseAlbumResult adds first;
                    // a tap on them still marks the page as edited.
                    if (position == 0 || position == 1) {
                        //第一和第二为定制化的
                    } else {
                        RecordListBean bean = (RecordListBean) topAdapter.getItem(position);
                        // The album id comes from the bean through Integer.parseInt, so it must be
                        // numeric text or the click throws.
                        Music music = new Music();
                        music.getstureAlbumListType = Music.GestureAlbumListType.APP_INIT;
                        Music.MusicFromConfigAlbum albumConfig = new Music.MusicFromConfigAlbum();
                        music.musicFromConfig = albumConfig;
                        albumConfig.list = new ArrayList<>();
                        albumConfig.id = Integer.parseInt(bean.getAlbumId());
                        if (bean.getChannelId() == 1000) {
                            music.musicFrom = Music.MusicFrom.XMLY_ALBUM;
                        } else {
                            music.musicFrom = Music.MusicFrom.SLEEPACE_ALBUM;
                        }
                        // Entries are matched by the numeric id in each entry's musicFromConfig.
                        for (int i = 0; i < setMusics.size(); i++) {
                            if (setMusics.get(i).musicFromConfig.id == albumConfig.id) {
                                setMusics.remove(i);
                            }
                        }
                        // The album goes to the end of the lower list; remove works here because
                        // getItem returned the same object that mTopDatas holds.
                        mMoreDatas.add(bean);
                        if (mTopDatas.size() > 0)
                            mTopDatas.remove(bean);
                        topAdapter.setData(AlbumType.TYPE_TOP, mTopDatas);
                        moreAdapter.setData(AlbumType.TYPE_MORE, mMoreDatas);
                        mTopNum.setText(getString(R.string.current_five_album));
                        topAdapter.notifyDataSetChanged();
                        moreAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        mTopLv.setAdapter(topAdapter);
    }

    private interface AlbumClickListener {
        void onClick(int position);
    }

    @Override
    public void onClick(View v) {
        // Only the help text and the refresh button are registered with this handler.
        switch (v.getId()) {
            case R.id.tv_help:
                Help();
                break;
            case R.id.bt_refresh:
                reShowView();
                break;
        }
    }

    private void Help() {
        Intent intent = new Intent(this, WebViewActivity.class);
        // Opens a description page from SleepUtil; the extras set how WebViewActivity loads and
        // shows it.
        intent.putExtra("extra_url", SleepUtil.getDescUrl("nox2w_connect_fail"));
        intent.putExtra("extra_describe_url", true);
        intent.putExtra("extra_need_host", false);
        intent.putExtra("extra_show", false);
        startActivity(intent);
    }


    private void reShowView() {
        // Without Wi-Fi, this only asks the system to enable it; the reconnect then happens in
        // mNetStatusReceiver once Wi-Fi connects. The loading dialog shows only if the enable
        // request was accepted, and nothing happens when Wi-Fi is on but not connected.
        if (!NetUtils.isWifiConnected(this)) {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                boolean result = wifiManager.setWifiEnabled(true);
                if (result)
                    showLoading();
            }
        } else {
            // With Wi-Fi, the same connect-then-fetch steps as initManager run; the reply arrives
            // through baseCallback.
            showLoading();
            if (mINoxManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
                mINoxManager.connectDevice();
            }
            if (mINoxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                mINoxManager.gestureAlbumListGet();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume.
        unregisterReceiver(mNetStatusReceiver);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the injected view fields through the generated reset.
        ButterKnife.reset(this);
        hideLoading();
        // Removing the pending timeout keeps hideDialogRunnable from running after the page is
        // gone.
        baseHandler.removeCallbacks(hideDialogRunnable);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Serves both lists: mCurrentType sets the row icons and clickability, and the listener set by
     * initTopView or initMoreView receives the tapped position.
     */
    private class AlbumAdapter extends BaseAdapter {

        private AlbumType mCurrentType;
        private List<RecordListBean> datas;
        private AlbumClickListener listener;

        @Override
        public int getCount() {
            // Zero until setData supplies a list, which is still the case while initTopView and
            // initMoreView run.
            return datas == null ? 0 : datas.size();
        }

        public void setData(AlbumType mCurrentType, List<RecordListBean> datas) {
            this.mCurrentType = mCurrentType;
            // Keeps the caller's list object, so later edits to mTopDatas or mMoreDatas show on
            // the next notify.
            this.datas = datas;

        }

        public void setListener(AlbumClickListener listener) {
            this.listener = listener;
        }

        @Override
        public Object getItem(int position) {
            // Reads the live list; a position outside it throws as List.get does.
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            MoreViewHolder holder;
            // Rows are recycled through convertView; the holder keeps the three child views found
            // on the first inflate.
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.view_add_album, null);
                holder = new MoreViewHolder();
                holder.im_icon = (ImageView) view.findViewById(R.id.iv_album_pic);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_album_name);
                holder.im_add = (ImageView) view.findViewById(R.id.add_iv);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (MoreViewHolder) view.getTag();
            }
            // The type comes from the last setData; with no type set, the icon stays as the layout
            // or a recycled row left it.
            if (mCurrentType == AlbumType.TYPE_TOP) {
                holder.im_add.setImageResource(R.drawable.device_btn_editalbum_subtract_nor);
                //当mCurrentType = TOP 时，禁止点击第一条和第二条，设置状态改置
                if (position == 0 || position == 1) {
                    holder.im_add.setClickable(false);
                    holder.im_add.setImageResource(R.drawable.device_btn_editalbum_subtract_dis);
                } else {
                    holder.im_add.setClickable(true);
                }
            } else if (mCurrentType == AlbumType.TYPE_MORE) {
                //当mCurrentType = MORE时 当上方集合中个数达到10时，禁止点击
                //当上方集合中个数＜10时，允许点击 ,设置状态改置
                if (mTopDatas.size() < 10) {
                    // The cap reads mTopDatas directly, so lower rows change state once the top
                    // list reaches ten and they are redrawn.
                    holder.im_add.setImageResource(R.drawable.device_btn_editalbum_plus_nor);
                } else {
                    holder.im_add.setClickable(false);
                    holder.im_add.setImageResource(R.drawable.device_btn_editalbum_plus_dis);
                }
            }
            // A failed cover load shows ic_launcher instead.
            RecordListBean bean = datas.get(position);
            //封面地址
            String url = bean.getIndexPic();
            Picasso.with(mContext).load(url).error(R.drawable.ic_launcher).into(holder.im_icon);
            holder.tv_name.setText(bean.getAlbumName());
            // A new listener is set on each bind, so a recycled row reports its current position.
            holder.im_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(position);
                    }
                }
            });
            return view;
        }

        /**
         * Every notify on either adapter also recomputes the fixed heights of both ListViews.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(mTopLv);
            setListViewHeightBasedOnChildren(mMoreLv);
        }

        class MoreViewHolder {
            ImageView im_icon;
            TextView tv_name;
            ImageView im_add;
        }

    }

    /**
     * 网络状态监听
     */
    private BroadcastReceiver mNetStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (NetUtils.isWifiConnected(SwitchAlbumActivity.this)) {
                    // preWifiConnected blocks repeats while Wi-Fi stays connected, so only the
                    // change to connected triggers a reconnect.
                    if (!preWifiConnected) {
                        // Skips the reconnect if initManager has not set the manager yet.
                        if (mINoxManager != null) {
                            mINoxManager.connectDevice();
                            reShowView();
                        }
                    }
                    preWifiConnected = true;
                } else {
                    preWifiConnected = false;
                }

            }

        }
    };

    /**
     * 设备连接状态监听
     */
    private BaseCallback baseCallback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manager, String sender, CONNECTION_STATE state) {
            // CONNECTED asks the device for its album list and shows the list area; any other
            // state shows the no-data view.
            if (state == CONNECTION_STATE.CONNECTED) {
                mINoxManager.gestureAlbumListGet();
                // The field, not a local, carries the value to the posted runnable, which reads it
                // when it runs.
                status = true;
            } else {
                status = false;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showView(status);
                }
            });
        }

        @Override
        public void onDataCallback(final CallbackData callbackData) {
            //保证回调数据由发起Activity接收
            if (callbackData.getSender().equals(TAG)) {
                //UI 线程
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replies are dispatched by type number; other types are ignored.
                        switch (callbackData.getType()) {
                            case 7008:
                                if (callbackData.isSuccess()) {
                                    //设置成功，退出当前界面
                                    Gson gson = new Gson();
                                    // After the device accepts the list, the top rows are stored
                                    // as JSON under a per-user key before the page closes.
                                    SPUtils.saveWithUserId("edit_album_top_musics", gson.toJson(mTopDatas));
                                    finish();
                                } else {
                                    // On failure the dialog offers finishing or rerunning
                                    // SaveConfig; onConfirm does nothing here.
                                    DialogUtil.showSaveAndNetDialog(SwitchAlbumActivity.this, getResources().getString(R.string.save_data_fail)
                                            , getResources().getString(R.string.try_next_time), getResources().getString(R.string.retry), new DialogUtil.AlertDialogListener() {
                                                @Override
                                                public void onConfirm() {

                                                }

                                                @Override
                                                public void leftButton(CommonDialog dialog) {
                                                    super.leftButton(dialog);
                                                    dialog.dismiss();
                                                    SwitchAlbumActivity.this.finish();
                                                }

                                                @Override
                                                public void rightButton(CommonDialog dialog) {
                                                    super.rightButton(dialog);
                                                    dialog.dismiss();
                                                    SaveConfig();
                                                }
                                            });
                                }
                                break;
                            case 7009:
                                if (callbackData.isSuccess()) {
                                    Nox2Packet.GestureAlbumListReq result = (Nox2Packet.GestureAlbumListReq)
                                            callbackData.getResult();
                                    // The device's list replaces musics; AlbumDataTask then
                                    // fetches the server albums that parseAlbumResult matches
                                    // against it.
                                    List<Music> getMusics = result.musics;
                                    musics.clear();
                                    musics = getMusics;
                                    LogUtil.logTemp(TAG + "       专辑编辑页面，设备音乐          " +new Gson().toJson(musics));
                                    mTopNum.setText(getString(R.string.current_five_album));
                                    new AlbumDataTask().execute();
                                } else {
                                    // A failed read shows the no-data view, whose refresh button
                                    // calls reShowView to try again.
                                    showView(false);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }
    };
    /**
     * Last connection result from onStateChange, read by the runnable it posts.
     */
    boolean status = false;

    public void showView(boolean status) {
        // Skipped once the activity is no longer alive, since device callbacks and the task can
        // finish after the page is closed.
        if (ActivityUtil.isActivityAlive(this)) {
            if (status) {
                mPtrl.setVisibility(View.VISIBLE);
                mNodataView.setVisibility(View.GONE);
            } else {
                mPtrl.setVisibility(View.GONE);
                mNodataView.setVisibility(View.VISIBLE);
            }
            // Each outcome ends the loading dialog.
            hideLoading();
        }
    }

    /**
     * Main-thread handler used only to post and cancel hideDialogRunnable.
     */
    private Handler baseHandler = new Handler();
    private Runnable hideDialogRunnable = new Runnable() {
        @Override
        public void run() {
            hideLoading();
        }
    };

    /**
     * Fetches the server's album list off the UI thread after the device list arrives, then hands
     * the JSON string to parseAlbumResult on the UI thread.
     */
    private class AlbumDataTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, Object> args = new HashMap<>();
            args.put("top", 0);
            args.put("deviceType", mBleDevice.deviceType);
            args.put("sceneId", 100);
            args.put("startNum", 0);
            args.put("endNum", 100);
            // Blocking post. The raw string is returned only if it parses, has status 0 and
            // carries a data object. An empty reply or another status shows the no-data view; a
            // JSON parse error is only logged. Both return null.
            final String result = NetUtils.post(WebUrlConfig.SERVER_DISCOVERY_HOST + WebUrlConfig.URL_SLEEP_THEME_ALBUM_LIST2, args, true);
            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject json = new JSONObject(result);
                    int status = json.optInt("status");
                    if (status == 0) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            return result;
                        }
                    } else {
                        // doInBackground runs off the UI thread, so view changes are posted to it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showView(false);
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showView(false);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The page may be gone when the request ends; then nothing is touched.
            if (ActivityUtil.isActivityAlive(SwitchAlbumActivity.this)) {
                if (!TextUtils.isEmpty(result)) {
                    parseAlbumResult(result);
                }
                // Loading ends whether or not a usable result came back.
                hideLoading();
            }
        }

    }

    /**
     * Rebuilds mTopDatas, mMoreDatas and setMusics from the server JSON and the device's musics.
     * Example: server albums [999999999, B, C] and device entries for B give top [999999999, B],
     * setMusics [B] and more [C]; a device entry for 999999999 would also go into setMusics. Any
     * exception is caught and logged.
     */
    private void parseAlbumResult(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                Gson gson = new Gson();
                LogUtil.logTemp(TAG + "       专辑编辑页面，设备音乐          " +gson.toJson(musics));
                LogUtil.logTemp(TAG + "       服务端获取到数据         " + result);
                AlbumListBean albumListBean = gson.fromJson(result, AlbumListBean.class);
                AlbumListBean.AlbumListData data = albumListBean.getData();
                // Both lists are cleared even when data is null, so a reply without data ends in
                // the no-data view.
                mTopDatas.clear();
                mMoreDatas.clear();
                if (data != null) {
                    ArrayList<RecordListBean> recordList = data.getRecordList();
                    // setMusics is rebuilt only when data is present; otherwise it keeps its
                    // previous contents.
                    setMusics.clear();
                    int i = 0;// 循环recordList（所有回传的专辑信息）,将定制化专辑放到集合mTopDatas里
                    for (i = 0; i < recordList.size(); i++) {
                        RecordListBean recordListBean = recordList.get(i);
                        //判断数据中是否有"定制化"专辑，如有，将其放到集合mTopDatas中
                        if (DEFAUL_ALBUM2_ID.equals(recordListBean.getAlbumId()) || DEFAUL_ALBUM1_ID.equals(recordListBean.getAlbumId())) {
                            mTopDatas.add(recordListBean);
                            JsonParser.addMusic(defaultList, recordListBean);//定制化专辑
                        }
                    }
                    //将设备中的音乐和回传数据进行匹配，最后将实际存在的音乐专辑放到集合setMusics中
                    for (i = 0; i < recordList.size(); i++) {
                        final RecordListBean allBean = recordList.get(i);
                        for (int j = 0; j < musics.size(); j++) {
                            Music music = musics.get(j);
                            // Ids are compared as strings, with the device's int id turned into
                            // decimal text to match the server's albumId.
                            String albumId = music.musicFromConfig.id + "";
                            if (allBean.getAlbumId().equals(albumId)) {
                                if (!DEFAUL_ALBUM2_ID.equals(allBean.getAlbumId()) && !DEFAUL_ALBUM1_ID.equals(allBean.getAlbumId())) {
                                    mTopDatas.add(allBean);//设备中实际存在的专辑（不包含定制化专辑），存入集合mTopDatas
                                }
                                // A customized album found on the device goes into setMusics, but
                                // not into mTopDatas a second time, because the first pass already
                                // added it.
                                setMusics.add(music);//实际存在的专辑存到集合setMusics里
                            }
                        }
                        // Every server album is added here; the loop below removes those already
                        // in the top list.
                        mMoreDatas.add(allBean);//将所有回传的专辑都放到集合mMoreDatas里
                    }
                }
                //此处将mMoreDatas集合中与mTopDatas重复的项目去掉
                for (int i1 = 0; i1 < mTopDatas.size(); i1++) {
                    RecordListBean mTopbean = mTopDatas.get(i1);
                    for (int j = 0; j < mMoreDatas.size(); j++) {
                        RecordListBean moreBean = mMoreDatas.get(j);
                        // j-- keeps the index on the element that moved into the removed slot, so
                        // matches next to each other are all removed.
                        if (moreBean.getAlbumId().equals(mTopbean.getAlbumId())) {
                            mMoreDatas.remove(j);
                            j--;
                        }
                    }
                }

                // No top rows at all, not even a customized album, shows the no-data view.
                if (mTopDatas.size() < 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showView(false);
                        }
                    });
                } else {
                    // setData gives each adapter its type along with the data; until then getView
                    // has no type to apply.
                    topAdapter.setData(AlbumType.TYPE_TOP, mTopDatas);
                    moreAdapter.setData(AlbumType.TYPE_MORE, mMoreDatas);
                    topAdapter.notifyDataSetChanged();
                    moreAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<RecordListBean> sortTopData(List<RecordListBean> mTopDatas) {
        List<RecordListBean> mOneTwoList = new ArrayList<>();
        List<RecordListBean> mTemList = mTopDatas;
        int i = 0;
        for (i = 0; i < mTopDatas.size(); i++) {
            RecordListBean recordListBean = mTemList.get(i);
            //判断数据中是否有"定制化"专辑，如有，将其放到集合mTopDatas的前两位
            LogUtil.d("recordListBean   getAlbumId                " + recordListBean.getAlbumId());

            LogUtil.d("mTopDatas   getAlbumId                " + mTopDatas.get(i).getAlbumId());

            if (DEFAUL_ALBUM2_ID.equals(recordListBean.getAlbumId())) {//定制化2
                mTemList.remove(i);
                mOneTwoList.add(recordListBean);
            } else if (DEFAUL_ALBUM1_ID.equals(recordListBean.getAlbumId())) {//定制化1
                mTemList.remove(i);
                mOneTwoList.add(recordListBean);
            }
        }
        mTopDatas.clear();
        LogUtil.d("mTopDatas  size   " + mTopDatas.size());

        for (i = 0; i< mOneTwoList.size(); i++) {// 将定制化专辑放到集合mTopDatas的前两位
            mTopDatas.add(mOneTwoList.get(i));

            LogUtil.d("mOneTwoList.get(i)                   " + mOneTwoList.get(i) + "");
        }
        for (i = 0; i < mTemList.size(); i++) {
            mTopDatas.add(mTemList.get(i));
            LogUtil.d("mTopDatas.add                  " + mTopDatas.add(mTemList.get(i)) + "");
        }
        return mTopDatas;
    }


    private void parse2Music(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                Gson gson = new Gson();
                AlbumListBean albumListBean = gson.fromJson(result, AlbumListBean.class);
                AlbumListBean.AlbumListData data = albumListBean.getData();
                if (data != null) {
                    ArrayList<RecordListBean> recordList = data.getRecordList();
                    for (int i = 0; i < recordList.size(); i++) {
                        RecordListBean bean = recordList.get(i);
                        Music.MusicFromConfigAlbum albumMusic = new Music.MusicFromConfigAlbum();
                        if (bean.getChannelId() == 1000) {
                            albumMusic.id = Integer.parseInt(bean.getAlbumId());
                        } else {
                            albumMusic.id = Integer.parseInt(bean.getAlbumId());
                            albumMusic.list = new ArrayList<Music.MusicFromConfigSleepaceSingle>();
                            String[] split = bean.getMusicIds().split(",");
                            for (int j = 0; j < split.length; j++) {
                                Music.MusicFromConfigSleepaceSingle sleepaceSingle = new Music.MusicFromConfigSleepaceSingle(Music.MusicFromConfigSleepaceSingle.MusicFromConfigSleepaceSingleType.LOCAL, Integer.parseInt(split[j]));
                                albumMusic.list.add(sleepaceSingle);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Unregisters the device callback when the window is detached, so replies stop reaching this
     * page.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mINoxManager != null && baseCallback != null) {
            mINoxManager.unRegistCallBack(baseCallback);
        }
    }

    private void setNoMoreNews() {
        mPtrl.setNomoreMessage();
    }

    /**
     * Gives the ListView a fixed height equal to all its rows plus dividers, so every row is shown
     * without the list scrolling. Example: 3 rows of 80 px and a 2 px divider give 240 + 2 × 2 =
     * 244. With zero rows, the result is zero.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
        // With no adapter there is nothing to measure, and the height is left as it is.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Each row is built fresh, with no recycled view, and measured with unspecified width
            // and height, so the sum is the rows' natural heights.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    @Override
    public void showLoading() {
        // One dialog is created and reused. It can't be cancelled by back or by an outside touch,
        // so only hideLoading, showView, the timeout or onDestroy close it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // A dialog that is already showing is dismissed and shown again with its message reset.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.show();
        // Each call restarts the 10 s timeout rather than adding a second one.
        baseHandler.removeCallbacks(hideDialogRunnable);
        baseHandler.postDelayed(hideDialogRunnable, DIALOG_TIME_OUT);
    }

    @Override
    public void hideLoading() {
        // Nothing happens for an activity that is no longer alive; the timeout is cancelled only
        // when a showing dialog is dismissed here.
        if (ActivityUtil.isActivityAlive(this)) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                baseHandler.removeCallbacks(hideDialogRunnable);
            }
        }
    }
}
