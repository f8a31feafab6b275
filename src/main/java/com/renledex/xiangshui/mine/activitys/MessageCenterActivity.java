/*
 * Shows the user's messages in a pull-to-refresh list, loaded in pages through GetMessageTask. The
 * task reads from the server when connected and from the local MessageDao cache otherwise. init
 * starts the first load with offset -1. Each pull-up, and each "BROCAST_GET_NEW_MESSAGE" broadcast
 * received while the screen is resumed, loads again from mMessageOffset, which the task updates.
 * Results are appended to mMessages without duplicates, shown by MessageAdapter and written back
 * to the cache on a separate thread. Tapping an item opens a detail screen or a web view, chosen
 * by its content status.
 */
package com.renledex.xiangshui.mine.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.Message;
import com.renledex.xiangshui.common.db.MessageDao;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.mine.bean.ResultMessageList;
import com.renledex.xiangshui.mine.views.pull2refressview.PullToRefreshListView;
import com.renledex.xiangshui.mine.views.pull2refressview.RefreshableListView;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 消息中心
 */
public class MessageCenterActivity extends BaseActivity{
	
	/** 消息类型：系统消息*/
	private static final int TYPE_MESSAGE_SYSTEM = 100;
	
	/**
	 * These are compared with Message.getContentStatus() in onItemClick to choose how a tapped
	 * message opens.
	 */
	private static final int CONTENTSTATUS_MESSAGE_NOTHING = 1;    // 无内容
	private static final int CONTENTSTATUS_MESSAGE_TEXT    = 2;    // 文本信息
	private static final int CONTENTSTATUS_MESSAGE_RTF     = 3;    // 富文本信息（html）
	private static final int CONTENTSTATUS_MESSAGE_H5      = 4;    // H5信息（链接）
	private static final int CONTENTSTATUS_MESSAGE_APP     = 5;    // APP内部信息
	
	/**
	 * Offset sent with the next pull-up request. The task sets it from the server reply, or
	 * offline by advancing it by the number of rows just read.
	 */
	private int mMessageOffset = 0;// 第一次获取消息
	/**
	 * Sent as "limit" online and used as the row count offline; a page with fewer rows than this
	 * ends paging.
	 */
	private int mMessageLimit = 20;
	/**
	 * While true, queryMessage starts no task; only the new-message broadcast sets it back to
	 * false.
	 */
	private boolean mNoMoreMessage;// 是否已没有更多消息
	
	@InjectView(R.id.message_center_lv_message)
	PullToRefreshListView lv_messages;
	@InjectView(R.id.message_center_ll_no_message)
	RelativeLayout rl_nomessage;
	@InjectView(R.id.message_center_im_newrequest)
	ImageView im_newRequest;
	
	/**
	 * The server format parses each createTime and the local format renders it again, both only in
	 * getView.
	 */
	SimpleDateFormat mLocalDateFormat;
	SimpleDateFormat mServerDateFormat;
	/**
	 * Created lazily by GetMessageTask.getMessageDao, which is reached from doInBackground and
	 * from the caching thread.
	 */
	private MessageDao mMessageDao;
	/**
	 * Grows only; new entries are checked with contains, so duplicate detection rests on
	 * Message.equals.
	 */
	private List<Message> mMessages;
	private MessageAdapter mMessageAdapter;
	
	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mine_message_center);
		ButterKnife.inject(this);
		
		mLocalDateFormat = new SimpleDateFormat("yyyy.MM.dd",Locale.getDefault()); // 本地格式
		mServerDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());// 服务器传回时间格式

		mMessages = new ArrayList<Message>();
		
		// A pull-up asks for the next page from the offset the last task recorded.
		lv_messages.setOnPullUpUpdateTask(new RefreshableListView.OnPullUpUpdateTask() {
			
			@Override
			public void onUpdateStart() {
				queryMessage(mMessageOffset);
			}
		});
		mMessageAdapter = new MessageAdapter();
		lv_messages.setAdapter(mMessageAdapter);
		lv_messages.setOnItemClickListener(mOnItemClickListener);
		lv_messages.setBottomVisableHeight(100);
		
		// -1 marks the first load: online it omits the offset argument and saves the newest
		// message id; offline it reads from row 0.
		queryMessage(-1);
		
	}
	
	/**
	 * After paging has ended no task runs; the no-more state is only applied to the list again.
	 */
	private void queryMessage(int offset) {
		if(!mNoMoreMessage){// 可以获取更多消息
			// 进入页面后开始获取
			new GetMessageTask(mContext).execute(offset);
		}else {
			setNomoreMessage();
		}
	}
	
	
	/**
	 * Picks the list or the placeholder layout by whether any message is loaded yet.
	 */
	private void checkAndSetNoMessage(){
		if (mMessages.size() == 0) {

			lv_messages.setVisibility(View.GONE);
			rl_nomessage.setVisibility(View.VISIBLE);
		} else {
			lv_messages.setVisibility(View.VISIBLE);
			rl_nomessage.setVisibility(View.GONE);

		}
	}
	
	private void setNomoreMessage() {
		mNoMoreMessage = true;
		lv_messages.setNomoreMessage(true);
	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Message message = (Message) parent.getItemAtPosition(position);
			LogUtil.logE(TAG + "点击Message：" + message);
			// Status 3 or 4 with non-empty content opens the content as a web page, and falls back
			// to the detail screen when the content is empty. Status 1, 5 and unknown values open
			// nothing.
			switch (message.getContentStatus()) {
			case CONTENTSTATUS_MESSAGE_NOTHING:
				break;
			case CONTENTSTATUS_MESSAGE_TEXT:
				// 跳转到消息详情
				toMsgDetail(message);
				break;
			case CONTENTSTATUS_MESSAGE_RTF:
			case CONTENTSTATUS_MESSAGE_H5:
				if(message.getContent() != null && !"".equals(message.getContent())){
					toWebUI(message);
				}else {
					toMsgDetail(message);
				}

				break;
			case CONTENTSTATUS_MESSAGE_APP:
				if("1".equals(message.getContent())){
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The injector binds this handler to the friend-request row, which opens
	 * FriendRequestActivity.
	 */
	@OnClick({R.id.message_center_rl_tofriendrequest})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_center_rl_tofriendrequest:
			startActivity(FriendRequestActivity.class);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so broadcasts only trigger loads while the
		// screen is in front. Unregistering a receiver that is not registered throws, so the two
		// calls must stay balanced.
		unregisterReceiver(mReceiver);
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		registBrocast();
		// The new-request badge follows GlobalInfo.mHaveNewFriendRequest each time the screen
		// resumes.
		refressView();
	}
	
	private void refressView() {
		if(GlobalInfo.mHaveNewFriendRequest){
			im_newRequest.setVisibility(View.VISIBLE);
		}else {
			im_newRequest.setVisibility(View.GONE);
		}
	}
	
	private void registBrocast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROCAST_GET_NEW_MESSAGE");
		registerReceiver(mReceiver, filter);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BROCAST_GET_NEW_MESSAGE")) {
				// Clearing the flag lets a new-message broadcast load again after paging has
				// ended, continuing from the current offset.
				mNoMoreMessage = false;
				queryMessage(mMessageOffset);
			}
		}
	};

	private void toMsgDetail(Message message) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(MessageDetailActivity.MESSAGE_DETAIL_EXTRA_MESSAGE, message);
		startActivityWithBundle(MessageDetailActivity.class, bundle);
	}

	/**
	 * The message content is used as the address the web view loads.
	 */
	private void toWebUI(Message message) {
		startWebviewActivity(message.getContent(), getString(R.string.message_detail),false);
	}

	class MessageAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			Holder holder;
			// A recycled row keeps its Holder in the tag, so findViewById runs only once for each
			// inflated row.
			if(convertView == null){
				view = View.inflate(mContext, R.layout.activity_mine_message_center_item, null);
				holder = new Holder();
				holder.im_icon = (ImageView) view.findViewById(R.id.message_center_item_im_icon);
				holder.tv_message = (TextView) view.findViewById(R.id.message_center_item_tv_message);
				holder.tv_time = (TextView) view.findViewById(R.id.message_center_item_tv_time);
				holder.tv_title = (TextView) view.findViewById(R.id.message_center_item_tv_title);
				view.setTag(holder);
			}else {
				view = convertView;
				holder = (Holder) view.getTag();
			}
			Message msg = mMessages.get(position);
			// Converts server time to local style, for example "2015-03-08 21:05:00" becomes
			// "2015.03.08". A parse failure leaves the time text empty.
			holder.tv_time.setText("");
			if (msg.getCreateTime() != null && !msg.getCreateTime().equals("")){
				try {
					String timeStr = mLocalDateFormat.format(mServerDateFormat.parse(msg.getCreateTime()));// 时间解析
					holder.tv_time.setText(timeStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// Type 100 gets the system title, and any other type gets the knowledge title.
			if (TYPE_MESSAGE_SYSTEM == msg.getType()) {
				holder.tv_title.setText(R.string.message_type_system);
			} else {
				holder.tv_title.setText(R.string.message_type_knowledge);
			}
			holder.tv_message.setText(msg.getDescription());
			// Both branches set the visibility because rows are recycled, and a reused row may
			// carry an icon state from another message.
			if (msg.getPic() != null && !"".equals(msg.getPic())) {
				holder.im_icon.setVisibility(View.VISIBLE);
				Picasso.with(mContext).load(msg.getPic()).into(holder.im_icon);
			} else {
				holder.im_icon.setVisibility(View.GONE);
			}
			
			return view;
		}
		
		class Holder{
			public TextView tv_title;
			public TextView tv_message;
			public TextView tv_time;
			public ImageView im_icon;
		}
		
	}
		/**
		* 获取消息：无网络时从本地数据库读取，否则从服务器获取，
		* 获取后加入列表并缓存到数据库
		*/
	class GetMessageTask extends AsyncTask<Integer, Void, List<Message>>{
		public static final int DIALOG_SHOW_TIME = 2000;
		LoadingDialog loadingDialog;
		private Context mContext;

		/** Set when the fetch failed (no reply or an unreadable one), which ends no paging. */
		private boolean failed;

		public GetMessageTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			if (NetUtils.isNetWork(mContext)) {
			}

			// The dialog cannot be cancelled and covers the screen until onPostExecute dismisses
			// it.
			loadingDialog = new LoadingDialog(mContext);
			loadingDialog.setMessage(R.string.waiting);
			loadingDialog.setCancelable(false);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
		}

		@Override
		protected List<Message> doInBackground(Integer... params) {
			try {
				int offset = params[0];
				List<Message> messages;
				// Offline example: offset -1 becomes 0, up to 20 cached rows are read, and reading
				// 20 moves mMessageOffset to 20.
				if (!NetUtils.isNetworkConnected(mContext)) {// 显示为无网络情况下
					if(offset == -1){
						offset = 0;
					}
					messages = getMessageDao().queryData(offset, mMessageLimit);
					mMessageOffset = offset + messages.size();
					return messages;
				} else {
					HashMap<String, Object> args = new HashMap<String, Object>();
					// Online, the next offset comes from the server's reply, not from counting
					// rows.
					if(offset != -1){
						args.put("offset", "" +offset);
					}
					args.put("limit", "" + mMessageLimit);
					String res = NetUtils.post(WebUrlConfig.URL_GET_MESSAGE_LIST, args, false);
					if (!TextUtils.isEmpty(res)) {

						Gson gson = new Gson();
						ResultMessageList messageList = gson.fromJson(res, ResultMessageList.class);
						if (messageList != null && messageList.getData() != null) {
							mMessageOffset = messageList.getData().getOffset();
							if (messageList.getData() != null) {
								messages = messageList.getData().getList();
								// Only on the first load is the id of the reply's first message
								// stored under "sp_key_newest_msg_id" in mSp.
								if (messages != null && messages.size() > 0 && offset == -1) {
									Message msg = messages.get(0);
									if (msg != null) {
										SharedPreferences.Editor edit = mSp.edit();
										edit.putInt("sp_key_newest_msg_id", msg.getId());
										edit.commit();
									}
								}
								return messages;
							}
						} else {
							// A reply with no data returns null without setting failed, so
							// onPostExecute ends paging.
							return null;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception or empty reply yields null and marks the fetch as failed.
			failed = true;
			return null;
		}

		/**
		 * The same instance is shared with the activity and with the caching thread started in
		 * onPostExecute.
		 */
		private MessageDao getMessageDao() {
			if (mMessageDao == null) {
				mMessageDao = new MessageDao();
			}
			return mMessageDao;
		}

		@Override
		protected void onPostExecute(final List<Message> messages) {
			super.onPostExecute(messages);
			loadingDialog.dismiss();
			// With no list at all, paging ends unless the fetch failed, and the placeholder is
			// shown if nothing is loaded yet.
			if (messages == null) {// 服务器返回消息是空的
				LogUtil.logE(TAG + "服务器消息返回是空的");
				if (!failed) {
					setNomoreMessage();
				}
				checkAndSetNoMessage();
				return;
			} else {
				// Example: with a limit of 20, a page of 12 ends paging, while a page of exactly
				// 20 allows another pull-up.
				if (messages.size() < mMessageLimit) {
					setNomoreMessage();
				}
				for (int i = 0; i < messages.size(); i++) {
					Message message = messages.get(i);
					// Skips messages already listed, such as those a broadcast reload fetches
					// again.
					if (!mMessages.contains(message)) {
						mMessages.add(message);
					}
				}
				// 更新新Message
				mMessageAdapter.notifyDataSetChanged();
				checkAndSetNoMessage();
				if (mMessages.size() < 4) {
					lv_messages.setHintVisibility(View.GONE);
				} else {
					lv_messages.setHintVisibility(View.VISIBLE);
				}
				// Database writes run off the UI thread. The whole returned page is written,
				// including messages already listed, and each failed write is logged and skipped.
				new Thread(new Runnable() {
					@Override
					public void run() {
						for (Message msg : messages) {
							try {
								getMessageDao().create(msg);
							} catch (SQLException e) {
								LogUtil.logE(TAG + "缓存消息出错");
								e.printStackTrace();
							}

						}
					}
				}).start();
			}
		}


	}

}
