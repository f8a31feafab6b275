/*
 * Lets the user choose the music an alarm will play on a given device, from two expandable groups:
 * music already loaded for the device and collected Ximalaya tracks. A bound DownloadMusicService
 * supplies both lists and announces them with the "action_get_music_list_ok" broadcast, which
 * refreshes the adapter and restores the highlighted row from the incoming Music's config id.
 * Clicking a row rewrites the shared Music object's source and id and previews it through an
 * IMusicManager. If the device is not connected, a flag defers the preview until the state
 * callback reports CONNECTED. The volume seek bar previews or adjusts playback, and finish()
 * writes the chosen row and volume back into the Music and returns it as the result. A static
 * collected list also backs addTrack and isCollect, which work without an instance.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.DownloadMusicService;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.IMusicManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.music.Constants;
import com.renledex.xiangshui.scenes.music.MusicCommon;
import com.renledex.xiangshui.scenes.music.MusicDataCallback;
import com.renledex.xiangshui.scenes.music.vo.Collection;
import com.renledex.xiangshui.scenes.music.vo.DataResponse;
import com.renledex.xiangshui.scenes.utils.CollectTask;
import com.renledex.xiangshui.scenes.utils.MusicUtils;
import com.renledex.xiangshui.scenes.utils.OnlineMusicUtil;
import com.renledex.xiangshui.scenes.view.DownloadButton;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * Device callbacks are live only between onResume and onPause, while the receiver and service
 * binding last from init until onDestroy; state that spans those windows is kept in fields rather
 * than locals.
 */
public class SelectClockMusicWithXimalayaActivity extends BaseNetActivity {

	/**
	 * Read as a short in init, with a fallback when absent; the same key also carries the type to
	 * MoreClockMusicActivity.
	 */
	public static final String EXTRA_DEVICE_TYPE = "deviceType";
	/**
	 * The Music arrives as a Serializable extra and, when a row is chosen, goes back under the
	 * same key in the result intent.
	 */
	public static final String EXTRA_MUSIC = "music";
	/**
	 * Written only in itemClickListener, with the same number this screen passes to the service
	 * and collection requests.
	 */
	public static final String EXTRA_SCENE_ID = "sceneId";

	private LayoutInflater inflater;
	private ExpandableListView mMusicLv;

	private MusicAdapter mAdapter;
	/**
	 * Set true only in playMusic, so after the first preview each later volume drag calls
	 * setVolume instead of restarting playback.
	 */
	private boolean mIsSelectMusicPlaying;

	private SeekBar mSeekbar;

	/**
	 * groupPos and childPos mark the checked row; the default 0,0 is the first loaded track, and
	 * finish reads this pair to build the result.
	 */
	private int groupPos = 0;
	private int childPos = 0;
	private short deviceType;
	/**
	 * Mutated in place by clicks, the seek bar and finish, and finally put in the result intent.
	 */
	private Music music;

	/**
	 * Replaced on each onResume by initMusicManager, so it can be null only before the first
	 * resume.
	 */
	private IMusicManager musicManager;

	/**
	 * Registered with the manager in initMusicManager and removed in onPause; work is posted with
	 * runOnUiThread because it touches views and dialogs.
	 */
	private BaseCallback mCallback = new BaseCallback() {

		@Override
		public void onStateChange(final IDeviceManager deviceManager, String sender, final CONNECTION_STATE state) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LogUtil.e(TAG,
							"onStateChange==================== deviceManager:" + deviceManager + "   state:" + state);
					// Acts only when a child click started the connection. Clearing the flag first
					// means a later reconnect will not replay the preview.
					if (state == CONNECTION_STATE.CONNECTED && connectedPreviewMusic) {
						connectedPreviewMusic = false;
						previewMusic(music);

					}
					// The pending preview failed, so the spinner from onChildClick is dropped
					// before the connect-fail dialog shows.
					if (state == CONNECTION_STATE.DISCONNECT && connectedPreviewMusic) {
						connectedPreviewMusic = false;
						hideLoading();
						DialogUtil.showConnectFailDialg(deviceType, mContext);
					}
				}
			});

		}

		@Override
		public void onDataCallback(final CallbackData callbackData) {
			LogUtil.log(TAG + " onDataCallback cd:" + callbackData + "deviceTYpe:" + deviceType);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Every data callback ends the loading state, whatever its type.
					hideLoading();
					switch (callbackData.getType()) {
					// Only a failed 9001 callback from an INoxManager shows the connect-fail
					// dialog; other types just stop the spinner.
					case 9001:
						if (!callbackData.isSuccess() && musicManager instanceof INoxManager) {
							DialogUtil.showConnectFailDialg(deviceType, mContext);
						}
						break;
					}
				}
			});
		}

	};

	/**
	 * The list request can only be made once the binder arrives. Its answer comes back through the
	 * broadcast receiver, not through this connection.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DownloadMusicService.LocalBinder binder = (DownloadMusicService.LocalBinder) service;
			downloadMusicService = binder.getService();
			// Until this line runs, downloadMusicService is null.
			downloadMusicService.getMusicList(mContext, 98, deviceType, music);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * Opens MoreClockMusicActivity with the tracks currently collected, so that screen starts from
	 * the same set this list shows.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LogUtil.log(TAG + " onItemClick--------------view:" + view + ",pos:" + position);
			Intent intent = new Intent(mContext, MoreClockMusicActivity.class);
			intent.putExtra(EXTRA_SCENE_ID, 98);
			ArrayList<Track> tracks = new ArrayList<Track>();
			// A null collected list is replaced by an empty one, so the extra is then an empty
			// list rather than missing.
			for (SleepMusic sleepMusic : mAdapter.getCollectList() == null ? new ArrayList<SleepMusic>() : mAdapter.getCollectList()) {
				tracks.add(sleepMusic.track);
			}
			intent.putExtra(EXTRA_DEVICE_TYPE, deviceType);
			intent.putParcelableArrayListExtra("collected_tracks", tracks);
			startActivity4Result(intent, 1017);
			// The current volume is stored per device type by appending deviceType to the key; the
			// byte is widened to int.
			SPUtils.saveWithUserId("alarm_volume" + deviceType, (int) music.voloume);
		}
	};

	/**
	 * Returning true consumes the click and stops expand or collapse. With the two literals equal,
	 * that happens only for group position 2, so groups 0 and 1 toggle normally.
	 */
	private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			LogUtil.log(TAG + " onGroupClick gPos:" + groupPosition);

			return "zh-cn".equals("zh-cn") && groupPosition == 2;
		}
	};

	/**
	 * Returns false when a row was taken, letting the list handle the click as usual, and true
	 * when the Wi-Fi check blocked it.
	 */
	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			boolean result = true;
			// Reads the stored Wi-Fi name for this device type, with an empty string as the
			// default, and passes it to the play check below.
			String ssid = SPUtils.getWithUserId("wifi_name" + deviceType, "");
			if(!DialogUtil.nox2WifiPlayJudget(music.musicFrom,
					SelectClockMusicWithXimalayaActivity.this, ssid)){//是否是nox2w非连接状态下的播放
				SleepMusic sm = mAdapter.getChild(groupPosition, childPosition);
				if (!"zh-cn".equals("zh-cn")) {
					if(groupPosition==0){
						music.musicFrom = Music.MusicFrom.LOCAL;
						music.musicFromConfig = new Music.MusicFromConfigLocalOther(sm.id);
					}
				} else {
					// Group 0 rows are loaded music addressed by SleepMusic.id. Group 1 rows are
					// Ximalaya tracks addressed by the track's data id, narrowed to int, and their
					// title becomes albumName.
					if (groupPosition == 0) {
						music.musicFrom = Music.MusicFrom.LOCAL;
						music.musicFromConfig = new Music.MusicFromConfigLocalOther(sm.id);
					} else if (groupPosition == 1) {
						music.musicFrom = Music.MusicFrom.XMLY_SINGLE;
						music.musicFromConfig = new Music.MusicFromConfigXMLASingle((int) sm.track.getDataId());
						music.albumName = sm.track.getTrackTitle();
					}
				}
				LogUtil.log(TAG + " onChildClick gPos:" + groupPosition + ",cPos:" + childPosition + ",music:" + music + ",sm:" + sm);
				groupPos = groupPosition;
				childPos = childPosition;
				result = false;
				// The adapter is refreshed so the checkbox moves to the newly stored groupPos and
				// childPos.
				mAdapter.notifyDataSetChanged();

				// The spinner started here is cleared by hideLoading in mCallback or in the
				// DISCONNECT branch.
				showLoading();
				if (musicManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
					previewMusic(music);
				} else {
					// The flag must be set before connectDevice so that the CONNECTED callback
					// finds it and runs the deferred preview.
					connectedPreviewMusic = true;
					musicManager.connectDevice();
				}
			}
			return result;
		}
	};

	/**
	 * True only while a preview is waiting for a connection started by a row click.
	 */
	private boolean connectedPreviewMusic;

	private DownloadMusicService downloadMusicService;

	/**
	 * tmpGroupPos and tmpChildPos hold the row whose cancel-collect request is in flight, so
	 * cancelCollectCB can tell whether the checked row was removed.
	 */
	private int tmpGroupPos;
	private int tmpChildPos;

	/**
	 * Handles the list-ready broadcast. The adapter must be refreshed before
	 * refreshSelectedMusicPosition, because that search reads the adapter's children.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msgID = intent.getAction();
			if ("action_get_music_list_ok".equals(msgID)) {
				List<SleepMusic> loadedList = downloadMusicService.getLoadedList();
				// Stored in the static field, so updateUI, finish and isCollect all see the list
				// the service just delivered.
				collectList = downloadMusicService.getCollectList();
				LogUtil.e(TAG,"------onReceive-------loadedList: " + loadedList);
				LogUtil.e(TAG,"------onReceive-------loadedList.size(): " + loadedList.size());
				LogUtil.e(TAG,"------onReceive-------collectList: " + collectList);
				LogUtil.e(TAG,"------onReceive-------collectList.size(): " + collectList.size());
				// The adapter keeps these list references as they are, without copying them.
				mAdapter.refreshData(loadedList, collectList);
				// After the lists change, row indices may shift, so the checked row is found again
				// by id rather than kept by position.
				refreshSelectedMusicPosition();
				updateUI();
				LogUtil.log(TAG + " onReceive get ok gPos:" + groupPos + ",cPos:" + childPos);
			}

		}
	};
	public View web_no_net;
	private ImageView ivNoNetBack;
	public LinearLayout select_music_vol_control;

	/**
	 * Handles the answer to a cancel-collect request; status 0 is treated as success and any other
	 * status shows the failure tip.
	 */
	private BaseCallback cancelCollectCB = new BaseCallback() {

		@Override
		public void onStateChange(IDeviceManager deviceManager, String sender, CONNECTION_STATE state) {

		}

		@Override
		public void onDataCallback(final CallbackData cd) {
			// 此回调不同的语言通用
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (cd.getStatus() == 0) {
						OnlineMusicUtil.saveMusicName(music.musicFromConfig.id, "");
						// If the cancelled row is the checked one, selection falls back to the
						// first loaded track (0,0) as LOCAL and plays it, when that row exists.
						if (groupPos == tmpGroupPos && childPos == tmpChildPos) {
							groupPos = 0;
							childPos = 0;
							music.musicFrom = Music.MusicFrom.LOCAL;
							SleepMusic sm = mAdapter.getChild(groupPos, childPos);
							if (sm != null) {
								music.musicFromConfig = new Music.MusicFromConfigLocalOther(sm.id);
								playMusic(music);
							}
						}
						// Asks again for the collection list with code 1028, the code
						// onHttpCallback handles, and has the service reload its collected list.
						MusicCommon.musicCollections(mContext, 1028, Constants.MusicChannel.CHANNEL_XMLA.getId(),
								Constants.MusicType.MUSIC_TRACK.getType(), 98);
						downloadMusicService.refreshCollectMusic(mContext, music.musicType, deviceType, 98);
						DialogUtil.showTips(mContext, getString(R.string.cancel_collection_success));
					} else {
						DialogUtil.showTips(mContext, getString(R.string.cancel_collection_failed));
					}
				}
			});

		}
	};
	   public  ImageView ivVolumeStatus;
		 public TextView syn_data_tv_error;

		/**
		 * Drives volume preview from the seek bar, whose range initData sets to 0 through 16.
		 */
		private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// A volume of 0 shows the muted icon, and any other value shows the normal one.
				int volume = seekBar.getProgress();
				if(volume == 0){
					ivVolumeStatus.setImageResource(R.drawable.scene_icon_voice0);
				}else{
					ivVolumeStatus.setImageResource(R.drawable.scene_icon_voice);
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags preview audio, so the setProgress call in initData does not
				// start playback.
				if (fromUser) {
					// The source is inferred from the checked group: group 0 means LOCAL and
					// anything else means XMLY_SINGLE.
					if (groupPos == 0) {
						music.musicFrom = Music.MusicFrom.LOCAL;
					} else {
						music.musicFrom = Music.MusicFrom.XMLY_SINGLE;
					}
					previewVoloum(progress);
				}
			}
		};
		/**
		 * The manager is looked up from a Device that carries only its type. The callback is
		 * registered under TAG and a connect is started if needed; this runs on every resume,
		 * paired with unRegistCallBack in onPause.
		 */
		private void initMusicManager(short deviceType) {
			Device device = new Device();
			device.deviceType = deviceType;
			musicManager = (IMusicManager) DeviceManager.getManager(this, device);
			musicManager.registCallBack(mCallback, TAG);
			if (musicManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
				musicManager.connectDevice();
			}
		}

		/**
		 * Group 0 shows the loaded list and group 1 the collected list. Either list may be null,
		 * and then it counts as empty.
		 */
		public class MusicAdapter extends BaseExpandableListAdapter {

			private List<SleepMusic> loadedList;
			private List<SleepMusic> collectList;
			/**
			 * View holder stored in each row's tag, so recycled rows skip the findViewById
			 * lookups.
			 */
			class ItemHolder {
				TextView mMusicName;
				TextView mMusicTime;
				TextView mMusicSize;
				CheckBox mIvCheck;
				ImageView mIvMore;
				View vDesc;
				View v;
				DownloadButton btnDownlaod;
				TextView tvWaiting;
				RelativeLayout nox2wMusicContainer;
				TextView mMusicName_nox2w;
				TextView mMusicSize_nox2w;

				ImageView mMusicSizeIcon;
			}

			class GroupHolder {
				TextView tvLabel;
				ImageView ivIcon;
			}

			MusicAdapter(List<SleepMusic> loadedList, List<SleepMusic> collectList) {
				this.loadedList = loadedList;
				this.collectList = collectList;
			}

			/**
			 * Swaps both list references and redraws. The receiver calls it on each list-ready
			 * broadcast.
			 */
			public void refreshData(List<SleepMusic> loadedList, List<SleepMusic> collectList) {
				this.loadedList = loadedList;
				this.collectList = collectList;
				notifyDataSetChanged();
			}

			public List<SleepMusic> getLoadedList() {
				return loadedList;
			}

			public List<SleepMusic> getCollectList() {
				return collectList;
			}

			@Override
			public int getGroupCount() {
				return 2;
			}

			/**
			 * Because the two literals are equal, the second branch is the one taken: group 0
			 * counts loaded items, group 1 counts collected items, and any other group counts 0.
			 */
			@Override
			public int getChildrenCount(int groupPosition) {
				int count = 0;
				if (!"zh-cn".equals("zh-cn")) {
					if (groupPosition == 0) {
						count = getLoadedCount();
					}else if (groupPosition == 1) {
						count = 0;
					}
				} else {
					if (groupPosition == 0) {
						count = getLoadedCount();
					} else if (groupPosition == 1) {
						count = getCollectCount();
					}
				}
				return count;
			}

			private int getLoadedCount() {
				return loadedList == null ? 0 : loadedList.size();
			}

			private int getCollectCount() {
				return collectList == null ? 0 : collectList.size();

			}


			@Override
			public Object getGroup(int groupPosition) {
				return null;
			}

			/**
			 * Scans every group in order and returns the first child whose id equals musicId, or
			 * null if none matches.
			 */
			public SleepMusic getSleepMusic(short musicId) {
				int gCount = getGroupCount();
				for (int i = 0; i < gCount; i++) {
					int cCount = getChildrenCount(i);
					for (int j = 0; j < cCount; j++) {
						if (getChild(i, j).id == musicId) {
							return getChild(i, j);
						}
					}
				}
				return null;
			}

			/**
			 * Returns null for a null or short list or an unknown group instead of throwing.
			 * Callers such as finish, cancelCollectCB and getChildView check the result before
			 * using it.
			 */
			@Override
			public SleepMusic getChild(int groupPosition, int childPosition) {
				if (!"zh-cn".equals("zh-cn")) {
					if (groupPosition == 0 && getLoadedCount() > 0 && childPosition < loadedList.size()) {
						return loadedList.get(childPosition);
					}
				} else {
					if (groupPosition == 0) {
						if (getLoadedCount() > 0 && childPosition < loadedList.size()) {
							return loadedList.get(childPosition);
						}
					} else if (groupPosition == 1) {
						if (getCollectCount() > 0 && childPosition < collectList.size()) {
							return collectList.get(childPosition);
						}
					}
				}
				return null;
			}

			@Override
			public long getGroupId(int groupPosition) {
				return 0;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return 0;
			}

			@Override
			public boolean hasStableIds() {
				return true;
			}

			/**
			 * Each header label embeds its group's child count, and the arrow icon follows the
			 * expanded state on every bind.
			 */
			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				GroupHolder groupHolder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.list_music_group, null);
					groupHolder = new GroupHolder();
					groupHolder.tvLabel = (TextView) convertView.findViewById(R.id.tv_item_title);
					groupHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
					convertView.setTag(groupHolder);
				} else {
					groupHolder = (GroupHolder) convertView.getTag();
				}
				int childCount = getChildrenCount(groupPosition);
				switch (groupPosition) {
				case 0:
					// The group 0 label wording depends on whether the device type is PHONE.
					if (deviceType == DeviceType.PHONE) {
						groupHolder.tvLabel.setText(getString(R.string.loaded_sleepace_music_, "" + childCount));
					} else {
						groupHolder.tvLabel.setText(getString(R.string.sleepace_music_Nox, "" + childCount));
					}
					groupHolder.ivIcon.setVisibility(View.VISIBLE);
					if (isExpanded) {
						groupHolder.ivIcon.setImageResource(R.drawable.discovery_icon_list_up);
					} else {
						groupHolder.ivIcon.setImageResource(R.drawable.discovery_icon_list_down);
					}
					break;
				case 1:
					// 收藏的喜马拉雅音乐
					if(!"zh-cn".equals("zh-cn")){
						if(deviceType == DeviceType.PHONE){
							groupHolder.tvLabel.setText(getString(R.string.music_recommend));
							groupHolder.ivIcon.setVisibility(View.GONE);
						}else{
							groupHolder.tvLabel.setText(getString(R.string.collect_ximalaya_music_, "" + childCount));
							groupHolder.ivIcon.setVisibility(View.VISIBLE);
							if (isExpanded) {
								groupHolder.ivIcon.setImageResource(R.drawable.discovery_icon_list_up);
							} else {
								groupHolder.ivIcon.setImageResource(R.drawable.discovery_icon_list_down);
							}
						}	
					}else {
						groupHolder.tvLabel.setText(getString(R.string.collect_ximalaya_music_, "" + childCount));
						groupHolder.ivIcon.setVisibility(View.VISIBLE);
						if (isExpanded) {
							groupHolder.ivIcon.setImageResource(R.drawable.discovery_icon_list_up);
						} else {
							groupHolder.ivIcon.setImageResource(R.drawable.discovery_icon_list_down);
						}
					}
					break;
				case 2:
					groupHolder.tvLabel.setText(getString(R.string.music_recommend));
					groupHolder.ivIcon.setVisibility(View.GONE);
					break;
				}
				return convertView;
			}

			/**
			 * Binds one row. Layout and buttons depend on the group and device type, and the
			 * checkbox reflects groupPos and childPos.
			 */
			@Override
			public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
				ItemHolder holder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_select_sleephelper_music, null);
					holder = new ItemHolder();
					holder.v = convertView;
					holder.mMusicName = (TextView) convertView.findViewById(R.id.music_item_tv_title);
					holder.mMusicTime = (TextView) convertView.findViewById(R.id.music_item_tv_subtitle2);
					holder.mMusicSize = (TextView) convertView.findViewById(R.id.music_item_tv_subtitle_size);
					holder.vDesc = convertView.findViewById(R.id.layout_desc);
					holder.mIvCheck = (CheckBox) convertView.findViewById(R.id.iv_selected_music);
					holder.mIvMore = (ImageView) convertView.findViewById(R.id.iv_select_music_more);
					holder.btnDownlaod = (DownloadButton) convertView.findViewById(R.id.btn_download);
					holder.tvWaiting = (TextView) convertView.findViewById(R.id.tv_waiting_4_load);
					holder.nox2wMusicContainer = (RelativeLayout) convertView.findViewById(R.id.rl_just_nox2w);
					holder.mMusicName_nox2w = (TextView) convertView.findViewById(R.id.music_item_tv_title_nox2w);
					holder.mMusicSize_nox2w = (TextView) convertView.findViewById(R.id.music_item_tv_subtitle_size_nox2w);
					holder.mMusicSizeIcon = (ImageView) convertView.findViewById(R.id.music_item_tv_subtitle);
					convertView.setTag(holder);
				} else {
					holder = (ItemHolder) convertView.getTag();
				}
				final SleepMusic sm = getChild(groupPosition, childPosition);
				if (sm != null) {
					// For NOX2W loaded music, the alternate container replaces the normal title
					// and size views.
					if(groupPosition == 0 && deviceType == DeviceType.NOX2W){
						holder.nox2wMusicContainer.setVisibility(View.VISIBLE);
						holder.mMusicName.setVisibility(View.GONE);
						holder.mMusicSize.setVisibility(View.GONE);
						holder.mMusicSizeIcon.setVisibility(View.GONE);
					}else{
						holder.nox2wMusicContainer.setVisibility(View.GONE);
						holder.mMusicName.setVisibility(View.VISIBLE);
						holder.mMusicSize.setVisibility(View.VISIBLE);
						holder.mMusicSizeIcon.setVisibility(View.VISIBLE);
					}
					LogUtil.w(TAG, "------------getView---------- gPos:" + groupPos + ",cPos:" + childPos + ",sm:" + sm);
					if (groupPosition == 0 || groupPosition == 2) {
						holder.mMusicName.setText(sm.name);
						holder.mMusicName_nox2w.setText(sm.name);
						holder.mMusicTime.setText(TimeUtill.formatMusicTime(sm.duration));
						holder.mMusicSize.setText(StringUtil.formatFileSize(sm.size));
						// Coming from AddClockActivity, or on NOX2W, the more button of a loaded
						// row is hidden.
						if("AddClockActivity".equals(mFrom) || deviceType == DeviceType.NOX2W){//从添加闹钟界面进来或者是nox2w时为本地音乐隐藏更多按钮
							holder.mIvMore.setVisibility(View.GONE);
						}
						if (groupPosition == 0) {
							holder.vDesc.setVisibility(View.VISIBLE);
							holder.tvWaiting.setVisibility(View.GONE);
							holder.btnDownlaod.setVisibility(View.GONE);
							holder.mMusicTime.setVisibility(View.GONE);
							// For a loaded row, the more button opens a bottom dialog that offers
							// only the introduction; the download entry is hidden.
							holder.mIvMore.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									final CommonDialog dialog = new CommonDialog(SelectClockMusicWithXimalayaActivity.this, R.style.DateDialog, R.layout.view_dialog_select_music, 1f);
									Window window = dialog.getWindow();
									window.setGravity(Gravity.BOTTOM);
									window.setWindowAnimations(R.style.common_dialog_style);
									dialog.setMethod(new CommonDialog.Method() {
										@Override
										public void setView(final CommonDialog dialog, View view) {
											TextView tvTitle = (TextView) view.findViewById(R.id.select_music_title);
											TextView tvDownload = (TextView) view.findViewById(R.id.tv_select_music_download);
											TextView tvIntro = (TextView) view.findViewById(R.id.tv_select_music_introduction);
											TextView view1 = (TextView) view.findViewById(R.id.tv_select_music_delete);
											tvTitle.setText(getString(R.string.title_music_, sm.name));
											tvDownload.setVisibility(View.GONE);
											tvIntro.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													dialog.dismiss();
													Intent intent = new Intent(SelectClockMusicWithXimalayaActivity.this, MusicDescActivity.class);
													intent.putExtra("music", sm);
													startActivity(intent);
												}
											});

										}
									});
									dialog.show();
								}
							});
						} else {
							if (sm.isWaiting4Load()) {
								holder.tvWaiting.setVisibility(View.VISIBLE);
								holder.vDesc.setVisibility(View.GONE);
								holder.btnDownlaod.setVisibility(View.GONE);
							} else {
								holder.tvWaiting.setVisibility(View.GONE);
								if (sm.isLoaded()) {
									holder.vDesc.setVisibility(View.VISIBLE);
									holder.btnDownlaod.setVisibility(View.GONE);
								} else {
									if (sm.loadProgress > 0) {
										holder.vDesc.setVisibility(View.GONE);
										holder.btnDownlaod.setVisibility(View.VISIBLE);
										holder.btnDownlaod.setProgress(sm.loadProgress);
									} else {
										holder.vDesc.setVisibility(View.VISIBLE);
										holder.btnDownlaod.setVisibility(View.GONE);
									}
								}
							}

							if (sm.isWaiting4Load() || sm.loadProgress > 0) {
								holder.mIvMore.setOnClickListener(null);
							} else {
								View.OnClickListener onClickListenerImpl = new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										showDownloadTipDialog(sm);
									}
								};
								holder.mIvMore.setOnClickListener(onClickListenerImpl);
							}
						}
					} else if (groupPosition == 1) {
						// 已收藏
						holder.mMusicTime.setVisibility(View.VISIBLE);

						// In the same two cases, collected rows show the more button with the
						// cancel-collection icon.
						if("AddClockActivity".equals(mFrom) || deviceType == DeviceType.NOX2W){//所有设备在添加闹钟手动添加的请求下出现已收藏的音乐时需要显示
							holder.mIvMore.setVisibility(View.VISIBLE);
							holder.mIvMore.setImageResource(R.drawable.device_btn_noxwifi_lovemusic_cancel);
						}
						if(!"zh-cn".equals("zh-cn")){
							holder.mMusicName.setText(sm.name);
							holder.mMusicName_nox2w.setText(sm.name);
							holder.mMusicTime.setText(TimeUtill.formatMusicTime(sm.duration));
							holder.mMusicSize.setText(StringUtil.formatFileSize(sm.size));
							if (sm.isWaiting4Load()) {
								holder.tvWaiting.setVisibility(View.VISIBLE);
								holder.vDesc.setVisibility(View.GONE);
								holder.btnDownlaod.setVisibility(View.GONE);
							} else {
								holder.tvWaiting.setVisibility(View.GONE);
								if (sm.isLoaded()) {
									holder.vDesc.setVisibility(View.VISIBLE);
									holder.btnDownlaod.setVisibility(View.GONE);
								} else {
									if (sm.loadProgress > 0) {
										holder.vDesc.setVisibility(View.GONE);
										holder.btnDownlaod.setVisibility(View.VISIBLE);
										holder.btnDownlaod.setProgress(sm.loadProgress);
									} else {
										holder.vDesc.setVisibility(View.VISIBLE);
										holder.btnDownlaod.setVisibility(View.GONE);
									}
								}
							}

							if (sm.isWaiting4Load() || sm.loadProgress > 0) {
								holder.mIvMore.setOnClickListener(null);
							} else {
								View.OnClickListener onClickListenerImpl = new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										showDownloadTipDialog(sm);
									}
								};
								holder.mIvMore.setOnClickListener(onClickListenerImpl);
							}
						}else {
							// Collected rows are drawn from the Ximalaya Track: title, duration
							// and download size.
							Track track = sm.track;
							holder.mMusicName.setText(track.getTrackTitle());
							holder.mMusicTime.setText(TimeUtill.formatMusicTime(track.getDuration()));
							holder.mMusicSize.setText(StringUtil.formatFileSize(track.getDownloadSize()));
							holder.vDesc.setVisibility(View.VISIBLE);
							holder.tvWaiting.setVisibility(View.GONE);
							holder.btnDownlaod.setVisibility(View.GONE);
							holder.mIvMore.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The row is recorded before the task starts, so
									// cancelCollectCB can compare it with the checked row when the
									// result arrives.
									tmpGroupPos = groupPosition;
									tmpChildPos = childPosition;
									new CollectTask(mContext, sm.seqId, cancelCollectCB).execute();

								}
							});
						}
					}
					// Both states are set on every bind, so a recycled view never keeps a check
					// from another row.
					if (groupPosition == groupPos && childPosition == childPos) {
						holder.mIvCheck.setChecked(true);
						holder.mIvCheck.invalidate();
					} else {
						holder.mIvCheck.setChecked(false);
					}
				}

				return convertView;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}
		}

		/**
		 * initView must run before initData, because initData uses the views it finds.
		 */
		@Override
		public void init(Bundle savedInstanceState) {
			setContentView(R.layout.activity_selectmusic_with_ximalaya);
			ButterKnife.inject(this);
			inflater = getLayoutInflater();

			Intent intent = getIntent();
			deviceType = intent.getShortExtra(EXTRA_DEVICE_TYPE, (short) 12);
			music = (Music) intent.getSerializableExtra(EXTRA_MUSIC);
			LogUtil.showMsg(TAG + " deviceType:" + deviceType + ",music:" + music + ",sceneId:,from:" + mFrom);
			initView();
			initData();

			// The receiver is registered before the service is bound, so it is in place when
			// onServiceConnected triggers the list request.
			IntentFilter filter = new IntentFilter();
			filter.addAction("action_get_music_list_ok");
			registerReceiver(receiver, filter);
			Intent service = new Intent(this, DownloadMusicService.class);
			// Starting the service as well as binding it keeps it alive after unbindService in
			// onDestroy.
			startService(service);
			bindService(service, conn, Context.BIND_AUTO_CREATE);
		}

		@Override
		protected void onResume() {
			super.onResume();
			// The callback is registered on every resume, so device state reaches this screen only
			// while it is in the foreground.
			initMusicManager(deviceType);
		}

		@Override
		protected void onPause() {
			super.onPause();
			if (musicManager != null) {
				// The null check covers a pause that comes before any resume.
				musicManager.unRegistCallBack(mCallback);
			}
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			unregisterReceiver(receiver);
			unbindService(conn);
		}

		/**
		 * The adapter starts with null lists, and the static collected list is cleared, so an
		 * earlier session's list is not shown before the service's broadcast arrives.
		 */
		private void initData() {
			syn_data_tv_error.setText(R.string.net_failed_try_layter);

			mHeaderView.setRightImgVisible(false);
			mHeaderView.setTitle(R.string.scene_music);

			mAdapter = new MusicAdapter(null, null);
			mMusicLv.setAdapter(mAdapter);
			mMusicLv.setOnItemClickListener(itemClickListener);
			mMusicLv.setOnGroupClickListener(groupClickListener);
			mMusicLv.setOnChildClickListener(childClickListener);
			mMusicLv.setGroupIndicator(null);

			collectList = null;
			mMusicLv.expandGroup(0);
			if (!"zh-cn".equals("zh-cn")) {
				if(deviceType == DeviceType.NOX2){
					mMusicLv.expandGroup(0);
				}
			}
			View footer = inflater.inflate(R.layout.list_music_more, null);
			if("zh-cn".equals("zh-cn")){
				mMusicLv.addFooterView(footer);
			}				

			// A maximum of 16 keeps progress within 0 to 16, which fits the byte casts in
			// playMusic, setVolume and finish.
			mSeekbar.setMax(16);
			mSeekbar.setProgress(music.voloume);
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Runs for every request and result code, so returning from MoreClockMusicActivity
			// always reloads the collected tracks.
			downloadMusicService.refreshCollectMusic(this, music.musicType, deviceType, 98);
		}

		/**
		 * With the adapter's two groups, both are expanded, then the row matching the Music's
		 * config id becomes the checked one.
		 */
		private void refreshSelectedMusicPosition() {
			int gCount = mAdapter.getGroupCount();
			if (gCount == 1) {
				mMusicLv.expandGroup(0);
			} else if (gCount == 2) {
				mMusicLv.expandGroup(0);
				mMusicLv.expandGroup(1);
			} else if (gCount == 3) {
				mMusicLv.expandGroup(0);
				if (mAdapter.getChildrenCount(1) > 0) {
					mMusicLv.expandGroup(1);
				}
				mMusicLv.expandGroup(2);
			}
			// A config id of 0 skips the search and keeps the current groupPos and childPos.
			if (music.musicFromConfig.id != 0) {
				for (int g = 0; g < gCount; g++) {
					int cCount = mAdapter.getChildrenCount(g);
					LogUtil.e(TAG,"----refreshSelectedMusicPosition----cCount: " + cCount);
					for (int c = 0; c < cCount; c++) {
						SleepMusic sm = mAdapter.getChild(g, c);
						if (!"zh-cn".equals("zh-cn")) {
							if (sm.id == music.musicFromConfig.id) {
								groupPos = g;
								childPos = c;
								mMusicLv.expandGroup(groupPos);
								mAdapter.notifyDataSetChanged();
								return;
							}
						} else {
							// Group 1 rows match on the track's data id, and other groups on
							// SleepMusic.id. For example, config id 5 against a loaded list whose
							// second item has id 5 gives groupPos 0 and childPos 1. The first
							// match wins and ends the search.
							if (g == 1) {
								if (sm.track.getDataId() == music.musicFromConfig.id) {
									groupPos = g;
									childPos = c;
									mMusicLv.expandGroup(groupPos);
									mAdapter.notifyDataSetChanged();
									return;
								}
							} else {
								if (sm.id == music.musicFromConfig.id) {
									groupPos = g;
									childPos = c;
									mMusicLv.expandGroup(groupPos);
									mAdapter.notifyDataSetChanged();
									return;
								}
							}
						}
					}
				}
			}
		}

		/**
		 * Also hides the syn_data_next view, which this screen does not use.
		 */
		private void initView() {
			mMusicLv = (ExpandableListView) findViewById(R.id.listView);
			mSeekbar = (SeekBar) findViewById(R.id.select_music_sb_volume);
			mSeekbar.setOnSeekBarChangeListener(seekBarChangeListener);
			ivVolumeStatus = (ImageView) findViewById(R.id.iv_volume_status);
			select_music_vol_control = (LinearLayout) findViewById(R.id.select_music_vol_control);
			findViewById(R.id.syn_data_next).setVisibility(View.GONE);
			web_no_net = findViewById(R.id.web_no_net);
			ivNoNetBack = (ImageView) findViewById(R.id.iv_back);
			syn_data_tv_error = (TextView) findViewById(R.id.syn_data_tv_error);
			
		}

		@Override
		public void onClick(View v) {

		}

		/**
		 * Only code 1028 is handled: the collection list is saved locally, with a null response
		 * saved as an empty list.
		 */
		@Override
		protected void onHttpCallback(int code, BaseBean model) {
			if (code == 1028) {
				DataResponse<List<Collection>> result = (DataResponse<List<Collection>>) model;
				List<Collection> collections = null;
				if (result != null) {
					collections = result.getData();
				} else {
					collections = new ArrayList<Collection>();
				}
				LogUtil.logE(TAG + "  onHttpCallback============== mCollections:" + collections);
				MusicUtils.saveCollectionLocal(mSp, collections);
				// The same model is passed on so the matching track details can be saved too.
				// Success and error both end loading.
				MusicCommon.musicCollectionsCallBack(model, new MusicDataCallback() {

					@Override
					public void onSuccess(Object resultObj) {
						hideLoading();
						LogUtil.logE(TAG + "  onSuccess" + resultObj);
						List<Track> collectionTracksList = null;
						BatchTrackList result = (BatchTrackList) resultObj;
						if (result != null && result.getTracks() != null) {
							collectionTracksList = result.getTracks();
						} else {
							collectionTracksList = new ArrayList<Track>();
						}
						MusicUtils.saveCollectionTrackLocal(mSp, collectionTracksList);
					}

					@Override
					public void onError(String arg1) {
						hideLoading();
					}
				});
				mAdapter.notifyDataSetChanged();
			}

		}

		/**
		 * Offers introduction and download for one SleepMusic, with delete hidden. On PHONE the
		 * download label includes the file size.
		 */
		private void showDownloadTipDialog(final SleepMusic sm) {
			final CommonDialog dialog = new CommonDialog(SelectClockMusicWithXimalayaActivity.this, R.style.DateDialog, R.layout.view_dialog_select_music, 1f);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.common_dialog_style);
			dialog.setMethod(new CommonDialog.Method() {
				@Override
				public void setView(final CommonDialog dialog, View view) {
					TextView tvTitle = (TextView) view.findViewById(R.id.select_music_title);
					TextView tvDownload = (TextView) view.findViewById(R.id.tv_select_music_download);
					TextView tvIntro = (TextView) view.findViewById(R.id.tv_select_music_introduction);
					TextView tvDelete = (TextView) view.findViewById(R.id.tv_select_music_delete);
					tvTitle.setText(getString(R.string.title_music_, sm.name));
					tvDelete.setVisibility(View.GONE);
					if (deviceType == DeviceType.PHONE) {
						tvDownload.setText(getString(R.string.music_download_phone, StringUtil.formatFileSize(sm.size)));
					}

					tvIntro.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = new Intent(SelectClockMusicWithXimalayaActivity.this, MusicDescActivity.class);
							intent.putExtra("music", sm);
							startActivity(intent);
						}
					});
					tvDownload.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// The download goes through the service together with the current
							// musicManager.
							downloadMusicService.downloadMusic(mContext, musicManager, sm);
						}
					});

				}
			});
			dialog.show();
		}

		/**
		 * updateUI returns true when both lists are empty, and then no result is set. A result is
		 * also skipped when the checked row cannot be found.
		 */
		@Override
		public void finish() {
			LogUtil.showMsg(TAG + " finish-------gPos:" + groupPos + ",cPos:" + childPos);
			LogUtil.e(TAG, " finish-------gPos:" + groupPos + ",cPos:" + childPos);
			LogUtil.e(TAG, " finish-------music:" + music);
			LogUtil.e(TAG,"------onReceive-------collectList: " + collectList);
			LogUtil.e(TAG,"------onReceive-------collectList.size(): " + (collectList == null ? 0 : collectList.size()));
			boolean flag = updateUI();
			if (!flag) {
				SleepMusic sm = mAdapter.getChild(groupPos, childPos);
				LogUtil.e(TAG, " finish-------sm:" + sm);
				if (sm != null) {
					// The seek bar's value at finish time is the volume returned, whatever was
					// played.
					music.voloume = (byte) mSeekbar.getProgress();
					// For Ximalaya music, phone playback is stopped first. A row with a track
					// becomes XMLY_SINGLE with the track's data id, and its title is saved under
					// that id. A row without a track becomes LOCAL with id 1.
					if (music.isXMLYMusic()) {
						if (music.playWay == Music.PlayWay.PHONE) {
							AppManager appManager = AppManager.getInstance(this);
							appManager.musicStop(music);
						}
						if (sm.track != null) {
							music.musicFrom = Music.MusicFrom.XMLY_SINGLE;
							music.musicFromConfig.id = (int) sm.track.getDataId();
							OnlineMusicUtil.saveMusicName(music.musicFromConfig.id, sm.track.getTrackTitle());
						} else {
							music.musicFrom = Music.MusicFrom.LOCAL;
							music.musicFromConfig.id = 1;
						}
					} else {
						music.musicFromConfig.id = sm.id;
					}
					// Stops the preview and resumes the sleep aid that previewMusic paused on an
					// AppManager.
					if (musicManager instanceof AppManager) {
						musicManager.musicStop(music);
						// 恢复预览时暂停的助眠播放
						((AppManager) musicManager).sleepAidResume();
					}
					// The track list is cleared before the Music is put into the result intent.
					music.xmlyTracks.clear();
					Intent intent = new Intent();
					intent.putExtra(EXTRA_MUSIC, music);
					setResult(RESULT_OK, intent);
				}
			}
			super.finish();
		}

		/**
		 * On an AppManager the sleep aid is paused before playing; finish resumes it.
		 */
		private void previewMusic(Music music) {
			LogUtil.log(TAG + " previewMusic music:" + music);
			if (music != null) {
				if (musicManager instanceof AppManager) {
					// 预览前暂停，结束时要恢复
					((AppManager) musicManager).sleepAidPause();
				}
				playMusic(music);
			}
		}

		private void playMusic(Music music) {
			// The volume is taken from the seek bar right before start, so a preview always plays
			// at the displayed level.
			music.voloume = (byte) mSeekbar.getProgress();
			Log.e(TAG, "playMusic============ musicManager:" + musicManager);
			Log.e(TAG, "playMusic============ musicManager.getConnectionState():" + musicManager.getConnectionState());
			Log.e(TAG, "playMusic============ music:" + music);
			musicManager.musicStart(music);
			mIsSelectMusicPlaying = true;
		}

		/**
		 * Sends a volume change for the checked row. For example, progress 10 sets voloume to 10,
		 * and the id is the track's data id in group 1 or SleepMusic.id elsewhere.
		 */
		private void setVolume(int volume) {
			music.voloume = (byte) volume;
			SleepMusic sm = mAdapter.getChild(groupPos, childPos);
			music.musicFromConfig.id = groupPos == 1 ? (int) sm.track.getDataId() : sm.id;
			musicManager.musicVolumeSet(music);
		}

		/**
		 * Nothing happens while the empty-state view is shown or there is no network. For NOX2W,
		 * the phone must be on the same Wi-Fi as the stored name and not on mobile data.
		 */
		private void previewVoloum(int volume) {
			boolean flag = updateUI();
			LogUtil.log(TAG + " previewVoloum flag:" + flag + ",volume:" + volume + ",mIsSelectMusicPlaying:" + mIsSelectMusicPlaying + ",groupPos:" + groupPos
					+ ",childPos:" + childPos);
			if (!flag) {
				if (!NetUtils.isNetworkConnected(this)) {
					DialogUtil.showTips(this, R.string.net_failed_try_layter);
				} else {
					if (deviceType == DeviceType.NOX2W) {
						// This key is fixed rather than built from deviceType, unlike the lookup
						// in onChildClick.
						String ssid = SPUtils.getWithUserId("wifi_name12", "");
						if (NetUtils.isWifiConnected(this)) {
							if (!DialogUtil.getWifiSsid(this).equals(ssid)) {
								hideLoading();
								DialogUtil.showWarningTips(this, getString(R.string.noxw_different_wifi, ssid), getString(R.string.confirm));
								return;
							}
						} else {
							if (NetUtils.getNetworkType(this) == NetUtils.NetworkType.NETTYPE_MOBILE) {
								hideLoading();
								DialogUtil.showNoWifiTips(this);
								return;
							}
						}
					}
					// The first accepted drag starts a preview, and later drags only change the
					// volume.
					if (!mIsSelectMusicPlaying) {
						previewMusic(music);
					} else {
						if (mIsSelectMusicPlaying) {
							setVolume(volume);
						}
					}
				}
			}
		}

		/**
		 * Returns true and shows the no-network view when the loaded and collected lists are both
		 * empty; otherwise it shows the list and volume controls and returns false.
		 */
		private boolean updateUI() {
			boolean result = false;
			if (mAdapter.getLoadedCount() == 0 && (collectList == null || collectList.size() == 0)) {
				web_no_net.setVisibility(View.VISIBLE);
				ivNoNetBack.setVisibility(View.VISIBLE);
				select_music_vol_control.setVisibility(View.GONE);
				mMusicLv.setVisibility(View.GONE);
				result = true;
			} else {
				ivNoNetBack.setVisibility(View.GONE);
				web_no_net.setVisibility(View.GONE);
				select_music_vol_control.setVisibility(View.VISIBLE);
				mMusicLv.setVisibility(View.VISIBLE);
			}
			return result;
		}

		/**
		 * Static, so it is shared by all instances. The receiver sets it, initData clears it, and
		 * addTrack and isCollect work on it without an instance.
		 */
		static ArrayList<SleepMusic> collectList;

		/**
		 * Creates the list on first use and wraps the track in a new SleepMusic with only track
		 * set. The same track added twice is stored twice.
		 */
		public static void addTrack(Track track) {
			if (collectList == null) {
				collectList = new ArrayList<SleepMusic>();
			}
			SleepMusic music = new SleepMusic();
			music.track = track;
			collectList.add(music);
		}

		/**
		 * @param track
		 *            the track to look up
		 * @return whether the track is in the collected list
		 */
		public static boolean isCollect(Track track) {
			// Matches by the track's data id, not by object identity, and skips entries without a
			// track. A null or empty list yields false.
			boolean result = false;
			if (collectList == null || collectList.size() == 0) {
			} else {
				for (int i = 0; i < collectList.size(); i++) {
					SleepMusic music = collectList.get(i);
					if (music.track != null && music.track.getDataId() == track.getDataId()) {
						result = true;
						break;
					}
				}
			}
			return result;
		}

	}
