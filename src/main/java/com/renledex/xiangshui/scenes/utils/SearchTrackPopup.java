/*
 * Shows a full-screen search popup that looks up tracks online and lets the user play, stop or
 * collect a result on a connected device. Each non-empty edit, and the keyboard search action,
 * runs doSearch; its results replace the keyword list with TrackAdapter. Playback is two-phase:
 * temPlayPositon holds the row being requested and playPosition the confirmed one, and the result
 * or failure callbacks either copy the pending value into playPosition or roll it back. When the
 * device is not connected, a flag is set and a connect is started, and musicCallback then issues
 * the deferred start or stop. Dismissing the popup clears the input and unregisters musicCallback.
 */
package com.renledex.xiangshui.scenes.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.IMusicManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.scenes.activitys.MoreClockMusicActivity;
import com.renledex.xiangshui.scenes.adapter.KeywordAdapter;
import com.renledex.xiangshui.scenes.music.Constants;
import com.renledex.xiangshui.scenes.music.MusicCommon;
import com.renledex.xiangshui.scenes.music.vo.Collection;
import com.renledex.xiangshui.scenes.view.CollectListener;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SearchTrackPopup extends PopupWindow implements CompoundButton.OnCheckedChangeListener,CollectListener {

    private static final String TAG= SearchTrackPopup.class.getSimpleName();

    private ImageView ivClear;
    private TextView tvCancel;
    private ListView listView;

    private KeywordAdapter keywordAdapter;
    private TrackAdapter trackAdapter;

    /**
     * Row index of the confirmed playing track, or -1 for none; getView highlights only this row.
     */
    private int playPosition=-1;
    /**
     * Row index a start or stop request is waiting on (-1 while a stop is pending); it becomes
     * playPosition on success and is reset to it on failure or cancel.
     */
    private int temPlayPositon=-1;

    private Music music;

    private MoreClockMusicActivity mActivity;

    private IMusicManager musicManager;

    private short mDeviceType;

    /**
     * Set when a start is requested while disconnected; musicCallback consumes it on the next
     * CONNECTED or DISCONNECT event, so a connect result runs the start at most once.
     */
    private boolean mConnectedPlayMusic;
    private boolean mConnectedStopMusic;
    List<Collection> mCollections;
    private View noDataView;
    private EditText etKey;
    List<Map<Track, Boolean>> listStatus;
    /**
     * Collected flag per search result, filled by doSearch and read by collectClick; entries are
     * not cleared between searches.
     */
    Map<Track, Boolean> TracksMap;
    int mSceneId;
    List<Track> collectTracks;

    /**
     * Receives connection and data events from the music manager, possibly off the UI thread, and
     * posts all handling to the activity's UI thread before touching views or position fields.
     */
    private BaseCallback musicCallback= new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager deviceManager, String sender, final CONNECTION_STATE state) {
            LogUtil.e(TAG, "onStateChange======================== state:" + state + " manager:" + deviceManager);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs whichever operation was waiting for the connection, clearing its flag
                    // first so a later reconnect does not repeat it.
                    if (state == CONNECTION_STATE.CONNECTED) {//连接成功
                        if (mConnectedPlayMusic) {
                            mConnectedPlayMusic = false;
                            if (musicManager != null) {
                                musicManager.musicStart(music);
                            }
                        }
                        if (mConnectedStopMusic) {
                            mConnectedStopMusic = false;
                            if (musicManager != null) {
                                musicManager.musicStop(music);
                            }
                        }
                    }
                    // A waiting operation that loses the connection is reported as failed, which
                    // rolls temPlayPositon back and shows the connect-fail dialog.
                    if (state == CONNECTION_STATE.DISCONNECT) {//连接断开
                        if (mConnectedPlayMusic) {
                            mConnectedPlayMusic = false;
                            mActivity.hideLoading();
                            playMusicFail();
                        }
                        if (mConnectedStopMusic) {
                            mConnectedStopMusic = false;
                            mActivity.hideLoading();
                            stopMusicFail();
                        }
                    }
                }
            });
        }

        @Override
        public void onDataCallback(final CallbackData callbackData) {
            LogUtil.e(TAG, "onDataCallback================ callbackData:" + callbackData);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Type 9001 is routed to the play result and 9002 to the stop result; other
                    // types are ignored.
                    switch (callbackData.getType()) {
                        case 9001: {
                            playMusicResult(callbackData);
                            break;
                        }
                        case 9002: {
                            stopMusicResult(callbackData);
                            break;
                        }
                    }
                }
            });
        }
    };


    /**
     * Shared by the clear icon, the cancel text and every track row; rows are told apart by their
     * view id, and their position comes from the tag set in getView.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == ivClear) {
                clearData();
            } else if (v == tvCancel) {
                clearData();
                dismiss();
            }
            else if(v.getId()==R.id.parent){
                playOrStopMusic(v);
            }
        }
    };

    /**
     * Runs on every dismissal, including the cancel path, so the callback is unregistered however
     * the popup closes.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            clearData();
            unInitMusicManager();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    /**
     * Searches only for IME_ACTION_SEARCH; event may be null for editor actions, so -100 is logged
     * in place of the key action and code. Returning false leaves default handling to the editor.
     */
    private TextView.OnEditorActionListener editorActionListener=new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            int keyAction=event==null?-100:event.getAction();
            int keyCode=event!=null?event.getKeyCode():-100;
            LogUtil.log(TAG+" onEditorAction actionId:"+actionId+",keyAction:"+keyAction+",keyCode:"+keyCode);
            if(actionId== EditorInfo.IME_ACTION_SEARCH){
                String keyword= etKey.getText().toString();
                doSearch(keyword);
            }
            return false;
        }
    };

    private TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Clearing the text only hides the clear icon; the current list stays until clearData
        // empties it.
        @Override
        public void afterTextChanged(Editable s) {
            String key=s.toString();
            if(!TextUtils.isEmpty(key)){
                ivClear.setVisibility(View.VISIBLE);
                doSearch(key);
            }
            else{
                ivClear.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Shared completion handler for collect requests: on status 0 it refreshes the collections
     * through MusicCommon, and in every case it redraws the rows so the collect icons match local
     * data.
     */
    private BaseCallback collectCB = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager deviceManager, String sender, CONNECTION_STATE state) {
        }

        @Override
        public void onDataCallback(CallbackData cd) {
            if (cd.getStatus() == 0) {
                MusicCommon.musicCollections(mActivity, 1028, Constants.MusicChannel.CHANNEL_XMLA.getId(), Constants.MusicType.MUSIC_TRACK.getType(), 98);
            }
            trackAdapter.notifyDataSetChanged();
        }
    };


    /**
     * activity must be a MoreClockMusicActivity or the cast throws. Fields used by initData
     * (device type and activity) are set before it runs, and initData runs before the views exist,
     * so it cannot touch them.
     */
    public SearchTrackPopup(Activity activity,int SceneId, List<Track> collectTracks ,short deviceType) {
        super();
        mSceneId=SceneId;
        this.collectTracks=collectTracks;
        mActivity= (MoreClockMusicActivity) activity;
        mDeviceType=deviceType;
        initData();

        View conentView = LayoutInflater.from(activity).inflate(R.layout.pop_search_album, null);
        setContentView(conentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the search field take keyboard input; together with outside touch and a
        // background drawable (a fully transparent color here) the popup can be dismissed by
        // touching outside it.
        setFocusable(true);
        setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        setOnDismissListener(dismissListener);

        etKey= (EditText) conentView.findViewById(R.id.et_key);
        etKey.setHint(R.string.search_track);
        ivClear = (ImageView) conentView.findViewById(R.id.iv_clear);
        tvCancel = (TextView) conentView.findViewById(R.id.tv_cancel);
        listView= (ListView) conentView.findViewById(R.id.listView);
        noDataView = conentView.findViewById(R.id.no_data);

        etKey.addTextChangedListener(textWatcher);
        etKey.setOnEditorActionListener(editorActionListener);
        ivClear.setOnClickListener(clickListener);
        tvCancel.setOnClickListener(clickListener);

        listView.setOnItemClickListener(itemClickListener);

        // Both adapters start empty; the list shows keywords until the first successful search
        // swaps in trackAdapter, whose collect taps reach collectClick through the listener set
        // here.
        keywordAdapter=new KeywordAdapter(activity,null);
        trackAdapter=new TrackAdapter(activity,null);
        trackAdapter.setListener(this);
        listView.setAdapter(keywordAdapter);
    }

    /**
     * Builds the single Music request object reused for every play and stop; only
     * musicFromConfig.id changes per track. Loads the local collection list used to mark collected
     * tracks.
     */
    private void initData() {
        initMusicManager();
        music=new Music();
        music.musicFrom= Music.MusicFrom.XMLY_SINGLE;
        music.voloume=16;
        music.musicType= Music.MusicType.DISCOVERY;
        music.musicFromConfig=new Music.MusicFromConfigXMLASingle();
        mCollections= MusicUtils.getCollectionLocal(mActivity.mSp);
        listStatus=new ArrayList<Map<Track, Boolean>>();
        TracksMap=new LinkedHashMap<Track, Boolean>();
    }

    private void stopMusicResult(CallbackData callbackData) {
        mActivity.hideLoading();
        if(callbackData.isSuccess()){
            stopMusicSuccess();
        }
        else{
            stopMusicFail();
        }
    }

    /**
     * Confirms the pending value, which is -1 after a stop request, so no row stays highlighted.
     */
    private void stopMusicSuccess() {
        playPosition=temPlayPositon;
        trackAdapter.notifyDataSetChanged();
    }

    /**
     * Reverts the pending value to the still-confirmed row and redraws so the row state matches it
     * again.
     */
    private void stopMusicFail() {
        temPlayPositon=playPosition;
        trackAdapter.notifyDataSetChanged();
        DialogUtil.showConnectFailDialg(mDeviceType,mActivity);
    }

    private void playMusicResult(CallbackData callbackData) {
        mActivity.hideLoading();
        if(callbackData.isSuccess()){
            playMusicSuccess();
        }
        else{
            playMusicFail();
        }
    }

    private void playMusicSuccess() {
        playPosition=temPlayPositon;
        Log.e(TAG, "playMusicSuccess================= playPostion:" + playPosition);
        trackAdapter.notifyDataSetChanged();
    }

    private void playMusicFail() {
        temPlayPositon=playPosition;
        trackAdapter.notifyDataSetChanged();
        DialogUtil.showConnectFailDialg(mDeviceType,mActivity);
    }

    /**
     * 初始化音乐管理器
     */
    public void initMusicManager(){
        // The manager is chosen by device type alone; if none is returned, playMusic and stopMusic
        // later treat the null manager as an immediate failure.
        Device device=new Device();
        device.deviceType=mDeviceType;
        musicManager = (IMusicManager) DeviceManager.getManager(mActivity,device);
        if(musicManager==null){
            return;
        }
        // Registered under TAG, so events reach musicCallback until unInitMusicManager runs on
        // dismiss.
        musicManager.registCallBack(musicCallback,TAG);
        if (musicManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
            musicManager.connectDevice();
        }
    }

    public void unInitMusicManager(){
        if (musicManager != null) {
            musicManager.unRegistCallBack(musicCallback);
        }
    }

    /**
     * setText(null) fires the text watcher with empty text, which hides the clear icon; then
     * whichever adapter is showing is emptied.
     */
    private void clearData() {
        etKey.setText(null);

        if(listView.getAdapter() instanceof KeywordAdapter){
            keywordAdapter.refreshData(null,null);
        }
        else if(listView.getAdapter() instanceof TrackAdapter){
            trackAdapter.refreshData(null);
        }
    }

    /**
     * Requests page 1 with up to 200 tracks per search. Because each keystroke starts a search,
     * responses can arrive out of order; each callback compares its own keyword with the current
     * text and drops stale ones. Typing "a" then "ab" starts two requests, and a reply for "a"
     * that arrives after "ab" is typed is ignored.
     */
    private void doSearch(final String keyword){
        if (!TextUtils.isEmpty(keyword)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("q", keyword);
            map.put("page", "1");
            map.put("count", "200");
            CommonRequest.getSearchedTracks(map, new IDataCallBack<SearchTrackList>() {
                @Override
                public void onSuccess(SearchTrackList object) {
                    if(!keyword.equals(etKey.getText().toString())){
                        return;
                    }
                    // Row indices refer to the old list, so both positions are reset before new
                    // data is shown.
                    playPosition=-1;
                    temPlayPositon=-1;
                    // The first result set installs trackAdapter in place of the keyword list;
                    // later ones only refresh it.
                    if(!(listView.getAdapter() instanceof TrackAdapter)){
                        trackAdapter.setData(object.getTracks());
                        listView.setAdapter(trackAdapter);
                    }
                    else{
                        trackAdapter.refreshData(object.getTracks());
                    }
                    // Marks each track false, then true if any local collection's music id, parsed
                    // as a long, equals the track's data id.
                    for (int i = 0; i <object.getTracks().size() ; i++) {
                        Track track=object.getTracks().get(i);
                        TracksMap.put(track, false);
                        if (mCollections != null && mCollections.size() > 0) {
                            for (int j = 0; j < mCollections.size(); j++) {
                                Collection collection = mCollections.get(j);
                                String musicId = collection.getMusicId();
                                long muId = Long.parseLong(musicId);
                                if (muId == track.getDataId()) {
                                    TracksMap.put(track,true);
                                }
                            }
                        }
                    }
                    // An empty result hides the list and shows the no-data view.
                    if(trackAdapter.getCount()==0){
                        listView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }else{
                        listView.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onError(int code, String message) {
                    // Loading is hidden even for a stale reply, but only a reply for the current
                    // text switches to the no-data view.
                    mActivity.hideLoading();
                    if(!keyword.equals(etKey.getText().toString())){
                        return;
                    }
                    listView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Shows keyword suggestions, installing keywordAdapter if another adapter is active; the
     * no-data view appears only for an empty list when tipsIfNo is true.
     */
    private void initKeywordResult(List<String> list, String keyword, boolean tipsIfNo) {
        if(!(listView.getAdapter() instanceof KeywordAdapter)){
            keywordAdapter.setData(list,keyword);
            listView.setAdapter(keywordAdapter);
        }
        else{
            keywordAdapter.refreshData(list,keyword);
        }

        if(keywordAdapter.getCount()==0&&tipsIfNo){
            listView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
        else{
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Reloads the local collections, then only starts a collect request for a track not yet marked
     * collected; an already-collected track only shows a tip.
     */
    @Override
    public void collectClick(int position, final Track item) {
        mCollections= MusicUtils.getCollectionLocal(mActivity.mSp);
        if (null != item) {
            Boolean m = TracksMap.get(item);
            if(!m){
                // The request is sent with the arguments 98 and 2 and the track's data id; a
                // nonzero status flips the track back to uncollected before the shared handler
                // redraws.
                new CollectTask(mActivity, 98,2,item.getDataId(),new BaseCallback() {
                    @Override
                    public void onStateChange(IDeviceManager deviceManager, String sender, CONNECTION_STATE state) {
                        collectCB.onStateChange(deviceManager, sender, state);
                    }

                    @Override
                    public void onDataCallback(CallbackData cd) {
                        if (cd.getStatus() != 0) {
                            TracksMap.put(item, false);
                        }
                        collectCB.onDataCallback(cd);
                    }
                }).execute();
                // Marks the track collected right away, before the request finishes, so a second
                // tap in the meantime shows the tip instead of sending another request.
                TracksMap.put(item, !m);
            }else{
                DialogUtil.showTips(mActivity, R.string.has_collection_success);
            }
        }
    }
    /**
     * 播放或停止音乐
     */
    private void playOrStopMusic(View view){
        // Without a network, or when the Wi-Fi check stored for this device type says to stop, the
        // tap does nothing but clear the highlighted row.
        if(!NetUtils.isNetworkConnected(mActivity)){
            Toast.makeText(mActivity, mActivity.getString(R.string.net_failed_try_layter), Toast.LENGTH_SHORT).show();
            playPosition=-1;
            trackAdapter.notifyDataSetChanged();
            return;
        }
        String ssid = SPUtils.getWithUserId("wifi_name" + mDeviceType, "");
        if (DialogUtil.nox2WifiPlayJudget(music.musicFrom,mActivity,ssid)) {
            playPosition = -1;
            trackAdapter.notifyDataSetChanged();
            return;
        }

        // The row position comes from the tag getView sets on each bind, so it stays right for
        // recycled rows.
        int position= (int) view.getTag(R.id.parent);
        LogUtil.log(TAG+" playOrStopMusic,position:"+position+",playPosition:"+playPosition);
        // Tapping a different row plays it, using its data id cast to int as the config id;
        // tapping the playing row stops it and sets the pending value to -1.
        if(playPosition!=position){
            mActivity.showLoading();
            temPlayPositon=position;
            Track track = trackAdapter.getItem(temPlayPositon);
            if (track != null) {
                music.musicFromConfig.id= (int) track.getDataId();
            }

            playMusic(music);
        }
        else{
            mActivity.showLoading();
            temPlayPositon=-1;
            stopMusic();
        }
    }
    /**
     * Handles only the status checkbox, whose plain tag must hold the row position. Checking a row
     * that is not playing starts it; unchecking the playing row stops it; other changes are
     * ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(buttonView.getId()!=R.id.iv_status){
            return;
        }

        if(!NetUtils.isNetworkConnected(mActivity)){
            Toast.makeText(mActivity, mActivity.getString(R.string.net_failed_try_layter), Toast.LENGTH_SHORT).show();
            playPosition=-1;
            trackAdapter.notifyDataSetChanged();
            return;
        }
        String ssid = SPUtils.getWithUserId("wifi_name" + mDeviceType, "");
        if (DialogUtil.nox2WifiPlayJudget(music.musicFrom,mActivity,ssid)) {
            playPosition = -1;
            trackAdapter.notifyDataSetChanged();
            return;
        }

        int position= (int) buttonView.getTag();
        LogUtil.log(TAG+" onCheckedChanged isChecked:"+isChecked+",position:"+position+",playPosition:"+playPosition);
        if(isChecked){//选中
            if(playPosition!=position){
                mActivity.showLoading();
                temPlayPositon=position;
                Track track = trackAdapter.getItem(temPlayPositon);
                if (track != null) {
                    music.musicFromConfig.id= (int) track.getDataId();
                }
                playMusic(music);
            }
        }
        else{//取消选中
            if(playPosition==position){
                mActivity.showLoading();
                temPlayPositon=-1;
                stopMusic();
            }
        }
    }

    /**
     * 播放
     * @param music
     */
    private void playMusic(final Music music) {
        // Playback starts only after the online-music prompt is confirmed; loading was shown by
        // the caller and is hidden by the result, failure or cancel path.
        DialogUtil.showTipsPlayOnlineMusic(mActivity, new DialogUtil.LiuliangOperation() {
            @Override
            public void onConfirm() {
                if(musicManager==null){
                    mActivity.hideLoading();
                    playMusicFail();
                    return;
                }
                // When connected the start goes out at once; otherwise the flag lets musicCallback
                // send it after the connection event.
                if(musicManager.getConnectionState() == CONNECTION_STATE.CONNECTED){
                    musicManager.musicStart(music);
                }
                else{
                    mConnectedPlayMusic=true;
                    musicManager.connectDevice();
                }
            }

            @Override
            public void onCancel() {
                // A cancel keeps the confirmed row highlighted.
                mActivity.hideLoading();
                temPlayPositon=playPosition;
                trackAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 停止
     */
    private void stopMusic() {
        // A missing manager fails at once, restoring the pending row and showing the connect-fail
        // dialog.
        if(musicManager==null){
            mActivity.hideLoading();
            stopMusicFail();
            return;
        }
        if(musicManager.getConnectionState() == CONNECTION_STATE.CONNECTED){
            musicManager.musicStop(music);
        }
        else{
            // The flag is set after the connect call, so musicCallback sends the stop on the next
            // connection event.
            musicManager.connectDevice();
            mConnectedStopMusic = true;
        }
    }

    /**
     * Lets the activity redraw the rows, such as after collections change elsewhere.
     */
    public void setRefresh() {
        trackAdapter.notifyDataSetChanged();
    }

    /**
     * Inner adapter, so getView reads the popup's playPosition, clickListener and collections
     * directly.
     */
    class TrackAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<Track> list=null;

        private boolean needPadding;
        private Activity baseActivity;
        private CollectListener listener;

        public void setListener(CollectListener listener) {
            this.listener = listener;
        }
        /**
         * Padding defaults to off; the popup always uses this constructor.
         */
        public TrackAdapter(Activity activity, List<Track> list){
            this(activity,list,false);
        }

        public TrackAdapter(Activity activity, List<Track> list, boolean needPadding) {
            baseActivity=activity;
            inflater=LayoutInflater.from(activity);
            this.needPadding=needPadding;
            this.list=list;

        }

        @Override
        public int getCount() {
            // A null list counts as empty, so clearing with null shows no rows.
            return list==null?0:list.size();
        }

        @Override
        public Track getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // A new row is padded only when needPadding is set, using the activity_margin
                // dimension on left and right.
                convertView = inflater.inflate(R.layout.list_clock_track_item, null);
                holder = new ViewHolder();
                if(needPadding) {
                    int padding= (int) baseActivity.getResources().getDimension(R.dimen.activity_margin);
                    convertView.setPadding(padding, 0, padding, 0);
                }
                holder.cbStatus = (CheckBox) convertView.findViewById(R.id.iv_status);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvPlayCount = (TextView) convertView.findViewById(R.id.tv_play_count);
                holder.cbCollect = (ImageView) convertView.findViewById(R.id.cb_track_collect);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Position tag and click listener are reset on every bind because rows are recycled
            // for other positions.
            convertView.setTag(R.id.parent,position);
            convertView.setOnClickListener(clickListener);
            final Track item = getItem(position);
            Log.e(TAG, "getView=================== playPostion:" + playPosition);
            // The status control is drawn with selected state, not checked state, from
            // playPosition.
            holder.cbStatus.setSelected(position==playPosition);
            // The icon is reset first, since a recycled row may still show the collected image,
            // then switched if any stored collection id matches this track's data id.
            holder.cbCollect.setImageResource(R.drawable.device_btn_noxwifi_lovemusic);
            // Collections are reloaded from local storage on every bind, so icons follow the
            // latest stored state.
            mCollections = MusicUtils.getCollectionLocal(mActivity.mSp);
            if (mCollections != null) {
                for (int i = 0; i < mCollections.size(); i++) {
                    Collection collection = mCollections.get(i);
                    String musicId = collection.getMusicId();
                    long muId = Long.parseLong(musicId);
                    if (muId == item.getDataId()) {
                        holder.cbCollect.setImageResource(R.drawable.device_btn_noxwifi_lovemusic_cancel);
                    }
                }
            }
            // A new listener is bound each time so it captures this row's current position and
            // track.
            holder.cbCollect.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.collectClick(position,item);
                }
            });

            holder.tvName.setText(item.getTrackTitle());
            holder.tvPlayCount.setText(String.valueOf(item.getPlayCount()));
            return convertView;
        }

        final class ViewHolder{
            CheckBox cbStatus;
            TextView tvName;
            TextView tvPlayCount;
            ImageView cbCollect;
        }

        /**
         * Does not notify; it is used only before the adapter is attached to the list, which makes
         * the list read the new data itself.
         */
        public void setData(List<Track> list) {
            this.list=list;
        }

        public void refreshData(List<Track> list) {
            setData(list);
            notifyDataSetChanged();
        }
    }



}
