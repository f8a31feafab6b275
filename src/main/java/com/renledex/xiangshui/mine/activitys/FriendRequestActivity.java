/*
 * Shows the signed-in user's pending friend requests in a swipeable list, and swaps in an
 * empty-state layout when there are none. Every resume reloads the list with request code 1000,
 * and onHttpCallback replaces the backing list and redraws. Tapping a row's operation text accepts
 * that request, and the swipe menu's delete item ignores it. Both run DoReqTask, which posts the
 * friend's id off the main thread and caches any returned friend list under the "friends" key. On
 * success it removes that user from the list. The adapter reads the activity's mRequests field
 * directly, so that field is the single state the list and the empty view share.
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
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.mine.bean.ResultFriendList;
import com.renledex.xiangshui.mine.bean.ResultFriendRequest;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.ImageUtils;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 朋友请求页面
 */
public class FriendRequestActivity extends BaseNetActivity {

    @InjectView(R.id.friend_request_slv)
    SwipeMenuListView slv_requests;

    @InjectView(R.id.message_center_ll_no_request)
    RelativeLayout emptyView;

    /**
     * Backing list for RequestAdapter. A code 1000 response replaces it wholesale, and removeItem
     * shrinks it in place.
     */
    private List<User> mRequests;

    private RequestAdapter mAdapter;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_friend_request);
        // Binding must come before anything below touches slv_requests or emptyView.
        ButterKnife.inject(this);
        GlobalInfo.mHaveNewFriendRequest = false;
        // Every row gets the same single delete item, so the click listener never needs to look at
        // the item index.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.COLOR_7)));
                deleteItem.setWidth(getResources().getDimensionPixelSize(R.dimen.swiper_listview_menu_width));
                deleteItem.setTitle(getString(R.string.delete));
                deleteItem.setTitleSize(14);
                deleteItem.setTitleColor(getResources().getColor(R.color.COLOR_9));
                menu.addMenuItem(deleteItem);
            }
        };
        slv_requests.setMenuCreator(creator);

        // The list must exist before the adapter is used, because getCount reads mRequests and
        // ShowView calls it right away.
        mRequests = new ArrayList<>();
        mAdapter = new RequestAdapter();
        slv_requests.setAdapter(mAdapter);
        slv_requests.setOnMenuItemClickListener(mMenuItemClickListener);
        // With the list still empty, the page starts on the empty layout until a response fills
        // it.
        ShowView(mAdapter);
    }

    /**
     * Uses the adapter's count to choose what to show. Zero rows makes emptyView visible and sets
     * the list to GONE, and any other count does the reverse. The parameter shadows the field, but
     * every caller passes mAdapter.
     */
    private void ShowView(RequestAdapter mAdapter) {
        int count = mAdapter.getCount();
        if (count == 0) {
            emptyView.setVisibility(View.VISIBLE);
            slv_requests.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            slv_requests.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the page shows the loading indicator and fetches the list again.
        getData();
    }

    private void getData() {
        showLoading();
        // Request code 1000 routes the reply to the matching branch of onHttpCallback; no
        // parameters are sent.
        NetUtils.executPost(mContext, 1000, WebUrlConfig.URL_FRIEND_REQUEST, null, ResultFriendRequest.class);
    }

    @Override
    public void onHttpCallback(int code, BaseBean model) {
        // A null model means the request gave nothing usable, so the user gets a retry tip and the
        // request code is logged.
        if (model == null) {
            hideLoading();
            DialogUtil.showTips(mContext, R.string.net_failed_try_layter);
            LogUtil.logE(TAG + "---收到一条空的网络返回，请求码：" + code);
        } else {
            if (code == 1000) {
                hideLoading();
                ResultFriendRequest result = (ResultFriendRequest) model;
               // When the data is null, the previous list and its display stay as they were.
               if(result.getData() != null) {
                   // The adapter reads mRequests on every call, so swapping the reference and
                   // notifying is enough to redraw.
                   mRequests = result.getData();
                   mAdapter.notifyDataSetChanged();
                   ShowView(mAdapter);
               }else {
                   LogUtil.logE("返回的好友请求是空的");
               }
            } else if (code == 1001) {
                hideLoading();
                ResultFriendList result = (ResultFriendList) model;
                if (result.getStatus() == 0) {
                    DialogUtil.showTips(mContext, getString(R.string.add_success));
                    //更新好友列表
                    if(result != null && result.getData() != null && result.getData().getFriends() != null){
                        SPUtils.saveWithUserId("friends", new Gson().toJson(result.getData().getFriends()));
                    }
                } else {
                    DialogUtil.showTips(mContext, result.getMsg());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The tapped User comes from the view's tag, which getView sets for each row it binds.
            case R.id.friend_request_item_tv_operation://操作（加为好友）
                // Connectivity is checked before any task starts, so an offline tap only shows a
                // tip.
                if (NetUtils.NetWorkConnect(this)) {
                    User request = (User) v.getTag();
                    acceptRequest(request);
                } else {
                    DialogUtil.showTips(this, R.string.net_failed_try_layter);
                }
                break;
        }
    }

    private void acceptRequest(User request) {
        new DoReqTask(true, request.getUserId()).execute();
    }

    private void deleteRequest(User request) {
        new DoReqTask(false, request.getUserId()).execute();
    }

    private SwipeMenuListView.OnMenuItemClickListener mMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu arg1, int index) {
            if (NetUtils.NetWorkConnect(FriendRequestActivity.this)) {
                // The position indexes mRequests through getItem, so the user is read while the
                // row is still in the list.
                User user = (User) mAdapter.getItem(position);
                deleteRequest(user);
            } else {
                DialogUtil.showTips(mContext, R.string.net_failed_try_layter);
            }
            return true;
        }
    };

    /**
     * Accepts or ignores one request on a background thread. The accept flag picks the endpoint,
     * and userId is both the posted friendUserId and the id that removeItem later uses to drop the
     * row.
     */
    class DoReqTask extends AsyncTask<Void, Void, ResultFriendList> {

        boolean accept;
        int userId;

        public DoReqTask(boolean accept, int userId) {
            this.accept = accept;
            this.userId = userId;
        }

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected ResultFriendList doInBackground(Void... params) {
            try {
                HashMap<String, Object> args = new HashMap<>();
                args.put("friendUserId", String.valueOf(userId));
                String res;
                if (accept) {
                    res = NetUtils.post(WebUrlConfig.URL_AGREE_REQUEST, args, false);
                } else {
                    res = NetUtils.post(WebUrlConfig.URL_IGNORE_REQUEST, args, false);
                }
                // An empty reply falls through to return null, and onPostExecute then hides the
                // loading indicator and shows a network failure tip.
                if (!TextUtils.isEmpty(res)) {
                    Gson gson = new Gson();
                    // Both endpoints are parsed as a ResultFriendList, so one parse path covers
                    // accept and ignore.
                    ResultFriendList list =   gson.fromJson(res, ResultFriendList.class);
                    if(list != null && list.getData() != null && list.getData().getFriends() != null){
                        // The cache update runs whenever friends come back, even if the status
                        // later shown is not 0.
                        SPUtils.saveWithUserId("friends", gson.toJson(list.getData().getFriends()));
                    }
                    return list;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ResultFriendList result) {
            hideLoading();
            if (result != null) {
                if (result.getStatus() == 0) {
                    // Drops the first row whose user id matches. For example, with rows for ids 7
                    // and 9, a successful call for 9 leaves only 7.
                    mAdapter.removeItem(userId);
                    mAdapter.notifyDataSetChanged();
                    if (accept) {
                        DialogUtil.showTips(mContext, getString(R.string.add_success));
                    }
                    if(mAdapter.getCount()==0){
                        slv_requests.setVisibility(View.GONE);
                    }else{
                        slv_requests.setVisibility(View.VISIBLE);
                    }
                    // Once the last request is handled, ShowView switches the page to the empty
                    // layout.
                    ShowView(mAdapter);
                } else {
                    DialogUtil.showTips(mContext, result.getMsg());
                }
            } else {
                DialogUtil.showTips(mContext, R.string.net_failed_try_layter);
            }
        }

    }

    /**
     * Holds no data of its own and reads the activity's current mRequests on every call.
     */
    class RequestAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRequests.size();
        }

        @Override
        public Object getItem(int position) {
            return mRequests.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids shift when an earlier row is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // Recycles rows: a new row stores its holder in its tag, and a reused row gets that
            // holder back.
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.activity_mine_friend_request_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            User request = mRequests.get(position);
            // Rows with an avatar URL load it rounded, falling back to the default avatar on
            // error. Rows without one first cancel any pending load on the reused ImageView, so an
            // earlier row's image cannot arrive later and replace the default.
            if (!TextUtils.isEmpty(request.getAvatar())) {
                Picasso.with(mContext).load(request.getAvatar()).error(request.getDefaultAvatarResId()).transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap bitmap) {
                        // The source is recycled only when a new bitmap was produced, as Picasso
                        // requires a transformation to release its input when it returns a
                        // different bitmap.
                        Bitmap round = ImageUtils.toRoundBitmap(bitmap);
                        if (round != bitmap) {
                            bitmap.recycle();
                        }
                        return round;
                    }

                    @Override
                    public String key() {
                        // Picasso uses this key to cache the rounded result apart from the plain
                        // image.
                        return "round";
                    }
                }).into(holder.im_icon);
            } else {
                Picasso.with(mContext).cancelRequest(holder.im_icon);
                holder.im_icon.setImageResource(request.getDefaultAvatarResId());
            }
            holder.tv_name.setText(request.getNickname());
            // Storing the User on the operation view lets onClick recover which request was
            // tapped.
            holder.tv_operation.setTag(request);
            return view;
        }

        /**
         * Removes at most one matching user, then stops. An empty list or an unknown id leaves the
         * list unchanged.
         */
        public void removeItem(int userId) {
            if (getCount() > 0) {
                Iterator<User> itor = mRequests.iterator();
                while (itor.hasNext()) {
                    User user = itor.next();
                    if (user.getUserId() == userId) {
                        itor.remove();
                        return;
                    }
                }
            }
        }

        class ViewHolder {
            @InjectView(R.id.friend_request_item_im_icon)
            ImageView im_icon;

            @InjectView(R.id.friend_request_item_tv_name)
            TextView tv_name;

            @InjectView(R.id.friend_request_item_tv_operation)
            TextView tv_operation;

            /**
             * Each holder routes its operation text's clicks to the activity's onClick, which
             * handles them by view id.
             */
            ViewHolder(View view) {
                ButterKnife.inject(this, view);
                tv_operation.setOnClickListener(FriendRequestActivity.this);
            }

        }
    }
}
