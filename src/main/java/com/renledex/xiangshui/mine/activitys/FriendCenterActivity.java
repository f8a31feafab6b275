/*
 * Lists friends, fetching them on every resume and falling back to a per-user JSON cache under the
 * key "friends" when the response or its data is null. The shared mFriends list feeds
 * FriendAdapter, and after each change notifyDataSetChanged and then ShowView run, so either the
 * list or the empty view is visible. Tapping a row checks the network: offline it opens the
 * friend's report directly; online it asks toSyncData whether history still needs syncing and
 * opens either the sync screen or the report. A left swipe offers a delete button that runs
 * DoReqTask, which posts the removal, re-caches the returned list and redraws.
 */
package com.renledex.xiangshui.mine.activitys;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.activitys.SynDataActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.db.SleepDataRemarkDao;
import com.renledex.xiangshui.common.server.HistoryDataServer;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.mine.bean.ResultFriendList;
import com.renledex.xiangshui.reports.activitys.FriendReportActivity;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.ImageUtils;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 好友管理
 */
public class FriendCenterActivity extends BaseNetActivity implements SwipeMenuListView.OnMenuItemClickListener {

    /** 好友列表 */
    SwipeMenuListView lv_friends;

    /**用于显示没有信息的时的页面*/
    RelativeLayout emptyView;

    /**
     * Reads mFriends directly and keeps no copy of its own.
     */
    private FriendAdapter mAdapter;
    /**
     * Null until a response arrives and again while a reload runs; the adapter reports zero rows
     * while it is null. It is only ever replaced as a whole, never edited in place.
     */
    private List<User> mFriends;


    /** 标题 */
    HeaderView mHeaderView;

    /**
     * Builds the views and listeners only; the list data is loaded in onResume, not here.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_friend_center);

        lv_friends = (SwipeMenuListView) findViewById(R.id.friend_center_slv);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        mHeaderView = (HeaderView) findViewById(R.id.header);

        mAdapter = new FriendAdapter();
        lv_friends.setAdapter(mAdapter);

        // 创建左滑界面
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                //条目
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                // set item background
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.COLOR_7)));
                // 设置条目的宽度
                deleteItem.setWidth(getResources().getDimensionPixelSize(R.dimen.swiper_listview_menu_width));
                // set item title
                deleteItem.setTitle(getString(R.string.delete));
                // set item title fontsize
                deleteItem.setTitleSize(14);
                // set item title font color
                deleteItem.setTitleColor(getResources().getColor(R.color.COLOR_9));
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        lv_friends.setMenuCreator(creator);
        lv_friends.setOnMenuItemClickListener(this);
        //条目点击事件
        lv_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Captured as final so the dialog callback acts on the friend of the tapped row.
                final User friend = mFriends.get(position);
                // Online, the sync check runs only after the dialog is confirmed (DialogUtil
                // decides whether to show it at all), and cancel leaves the user here. Offline,
                // the report opens without any check.
                if (NetUtils.isNetWork(mContext)) {
                    DialogUtil.showLiuLiangDialogIfNeed(mContext, new DialogUtil.LiuliangOperation() {
                        @Override
                        public void onConfirm() {
                            toSyncData(friend);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    toFriendReport(friend);
                }

            }
        });


        // The header's right action opens the add-friend screen; coming back from it runs onResume
        // and so reloads the list.
        mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
            @Override
            public void onRightClick(View v) {
                startActivity(FriendAddActivity.class);
            }
        });

        mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });
    }

    /**
     * 控制显示默认没有好友的view
     * @param mAdapter
     */
    private void ShowView(FriendAdapter mAdapter) {
        // Decides by adapter count, so a null list and an empty list both show the empty view.
        int count = mAdapter.getCount();
        if (count == 0){
            emptyView.setVisibility(View.VISIBLE);
            lv_friends.setVisibility(View.GONE);
        }else {
            emptyView.setVisibility(View.GONE);
            lv_friends.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 跳转到好友报告界面
     * @param friend
     */
    private void toFriendReport(User friend) {
        // The friend travels as a Serializable under "extra_user", the same key toSyncData uses
        // for both of its targets.
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_user", friend);
        startActivityWithBundle(FriendReportActivity.class, bundle);
    }

    /**
     * 点击列表同步数据
     */
    private void toSyncData(final User friend) {
        // Loading stays visible until the UI-thread callback below; the dao read and the server
        // query run on a plain background thread, off the UI thread.
        showLoading();

        new Thread(new Runnable() {
            @Override
            public void run() {
                HistoryDataServer server = new HistoryDataServer();
                // 获取上次同步的日期
                SleepDataRemarkDao dao = new SleepDataRemarkDao();
                // 需要同步的起始时间
                int beginTime = dao.getSleepData(friend.getUserId()) + 1;

                Date endDate = new Date();
                // 需要同步的结束时间
                int endTime = (int) (endDate.getTime() / 1000);

                // 获取是否需要同步的数据
                final int totalPages = server.downHistoryDataWithBeginGetPageSize(beginTime, endTime, 1, 1, friend.getUserId());
                // Hiding the loader and starting the next activity must happen on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (totalPages != 0) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("extra_user", friend);
                            startActivityWithBundle(SynDataActivity.class, bundle);
                        } else {
                            // 不需要同步时，直接跳转至报告界面
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("extra_user", friend);
                            startActivityWithBundle(FriendReportActivity.class, bundle);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to this screen, so the list reflects whatever changed while
        // another screen was on top.
        getFriends();
    }

    /**
     * 获取好友列表
     */
    private void getFriends() {
        showLoading();
        // Clearing first makes the adapter report zero rows until the response arrives, so stale
        // rows are not tappable during the load.
        mFriends = null;
        mAdapter.notifyDataSetChanged();
        // Request code 1013 routes the parsed ResultFriendList back to the only branch of
        // onHttpCallback.
        NetUtils.executGet(mContext, 1013, WebUrlConfig.URL_FRIEND_LIST, ResultFriendList.class);
    }


    @Override
    public void onHttpCallback(int code, BaseBean model) {
        // Responses with any other code are ignored here.
        if (code == 1013) {
            hideLoading();
            ResultFriendList result = (ResultFriendList) model;
            Gson gson = new Gson();
            String strFriends;
            // Fresh data replaces the list and overwrites the per-user cache; a null result or
            // null data falls back to that cache. If the cache is empty too, mFriends stays null
            // from getFriends and the empty view shows.
            if (result!=null&&result.getData()!=null){
                mFriends = result.getData().getFriends();
                strFriends = gson.toJson(mFriends);
                LogUtil.logE("好友串："+strFriends);
                SPUtils.saveWithUserId("friends", strFriends);

            } else {
                strFriends = SPUtils.getWithUserId("friends", "");
                LogUtil.logE("缓存好友串："+strFriends);
                if (!TextUtils.isEmpty(strFriends)) {
                    // The TypeToken keeps the element type, so Gson builds User objects rather
                    // than maps.
                    mFriends = gson.fromJson(strFriends, new TypeToken<ArrayList<User>>() {}.getType());
                }else{
                    LogUtil.logE("缓存的好友串是空的");
                }
            }
            // Redraws the rows, then picks list or empty view from the new count.
            mAdapter.notifyDataSetChanged();
            ShowView(mAdapter);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu swipeMenu, int index) {
        // The swiped row's friend; only its user id is passed on.
        User friend = (User) mAdapter.getItem(position);
        // Uses isNetworkConnected, a different check from the row tap's isNetWork; offline only a
        // tip is shown and nothing is removed.
        if (NetUtils.isNetworkConnected(mContext)) {
            deleteRequest(friend);
        } else {
            DialogUtil.showTips(mContext, R.string.net_failed_try_layter);
        }
        return true;
    }

    /**
     * 删除好友
     */
    private void deleteRequest(User friend) {
        // The list changes only from the server's reply in onPostExecute, not by removing the row
        // locally.
        new DoReqTask(friend.getUserId()).execute();
    }

    /**
     * Because the data lives in the activity's mFriends, every reassignment of that field must be
     * followed by notifyDataSetChanged.
     */
    class FriendAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mFriends == null ? 0 : mFriends.size();
        }

        @Override
        public Object getItem(int position) {
            return mFriends.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; rows have no stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // Rows are recycled: a new row gets a ViewHolder stored as its tag, a reused row hands
            // its holder back.
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.activity_mine_friend_center_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            final User friend = mFriends.get(position);
            User user = GlobalInfo.user;
            int defaultAvatar;
            // Gender 1 picks the men's default head; every other value picks the women's.
            defaultAvatar = friend.gender == 1 ? R.drawable.me_pic_defaulthead_men : R.drawable.me_pic_defaulthead_women;
            // A recycled row may still have a request for its earlier friend in flight; cancelling
            // it stops that late bitmap from replacing this friend's avatar.
            if (holder.target != null) {
                Picasso.with(mContext).cancelRequest(holder.target);
                holder.target = null;
            }
            if (!TextUtils.isEmpty(friend.getAvatar())) {
                // The default shows until the download completes; on failure Picasso passes the
                // error drawable, here the same default, to onBitmapFailed.
                holder.im_icon.setImageResource(defaultAvatar);
                // Picasso holds a Target only weakly, so the holder field is what keeps this
                // callback alive until it fires.
                holder.target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        holder.im_icon.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        holder.im_icon.setImageDrawable(errorDrawable);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };
                Picasso.with(mContext).load(friend.getAvatar())
                        .error(defaultAvatar).into(holder.target);
            } else {
                holder.im_icon.setImageResource(defaultAvatar);
            }

            holder.tv_name.setText(friend.getDisplayName());
            return view;
        }

        /**
         * ButterKnife.inject fills im_icon and tv_name through the matching $$ViewInjector class;
         * target starts null and holds the row's current avatar request.
         */
        class ViewHolder {
            /**
             * 好友的头像
             */
            @InjectView(R.id.friend_request_item_im_icon)
            ImageView im_icon;
            /**
             * 好友的昵称
             */
            @InjectView(R.id.friend_request_item_tv_name)
            TextView tv_name;
            /**
             * 当前头像加载目标
             */
            Target target;

            ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }

    /**
     * 删除好友并从服务器获取最新的好友列表，在后台执行
     */
    class DoReqTask extends AsyncTask<Void, Void, List<User>> {
        /**
         * Id of the friend to remove, fixed at construction; an AsyncTask instance can be executed
         * only once.
         */
        int userId;

        public DoReqTask(int userId) {
            this.userId = userId;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work and pairs with hideLoading in
            // onPostExecute.
            showLoading();
        }

        @Override
        protected List<User> doInBackground(Void... params) {
            // An empty body, a non-zero status or any exception, including a parse error or
            // missing data, ends in null, which onPostExecute treats as no new list.
            try {
                HashMap<String, Object> args = new HashMap<>();
                // The id is sent as a decimal string.
                args.put("friendUserId", String.valueOf(userId));
                String res = NetUtils.post(WebUrlConfig.URL_CANCEL_ATTENTION, args, false);
                if (!TextUtils.isEmpty(res)) {
                    Gson gson = new Gson();
                    ResultFriendList result = gson.fromJson(res, ResultFriendList.class);
                    // Status 0 is the only accepted outcome; the friend list in the reply replaces
                    // the cache.
                    if (result.getStatus() == 0) {
                        List<User> friends = result.getData().getFriends();
                        if (friends != null) {
                            SPUtils.saveWithUserId("friends", gson.toJson(friends));
                        }
                        // Can be null when the reply has no list; onPostExecute then handles it
                        // like a failure.
                        return friends;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<User> result) {
            hideLoading();
            if (result != null) {
                mFriends = result;
                mAdapter.notifyDataSetChanged();
                if(mFriends ==null||mFriends.size() ==0) {
                    lv_friends.setVisibility(View.GONE);
                } else {
                    lv_friends.setVisibility(View.VISIBLE);
                }
            } else {
                lv_friends.setVisibility(View.GONE);
            }
            // Runs last, so its count-based choice is what the user sees: after a failure with
            // rows still in mFriends, the list becomes visible again.
            ShowView(mAdapter);
        }

    }
}
