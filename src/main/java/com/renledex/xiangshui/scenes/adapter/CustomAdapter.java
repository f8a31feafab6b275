/*
 * Turns the server's album-list JSON into a grid of album images with titles, shown ten at a time.
 * setData parses the reply, drops excluded albums from recordList and refills the base adapter's
 * String items with the image URLs of the first count times ten albums. bindCustomViewHolder reads
 * each row's title and image from recordList by position rather than from its String item, so the
 * two must stay in the same order. Taps and long presses report the album to the listener set
 * through setOnItemClickListener.
 */
package com.renledex.xiangshui.scenes.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.SceneItem;
import com.renledex.xiangshui.common.views.XCRoundRectImageView;
import com.renledex.xiangshui.common.views.easyRecyclerView.adapter.CommonAdapter;
import com.renledex.xiangshui.common.views.easyRecyclerView.adapter.viewholder.BaseViewHolder;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.SPUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomAdapter extends CommonAdapter<String, com.renledex.xiangshui.scenes.adapter.CustomAdapter.ViewHolder> {
    OnItemClickListener mOnItemClickListener;
    /**
     * Albums from the last reply with status 0, after exclusion; left as they are when the data is
     * empty or the status is not 0.
     */
    ArrayList<SceneItem> recordList;
    long[] excludeIds;

    @Override
    public com.renledex.xiangshui.scenes.adapter.CustomAdapter.ViewHolder createCustomViewHolder(ViewGroup parent, int viewType) {
        return new com.renledex.xiangshui.scenes.adapter.CustomAdapter.ViewHolder(inflateView(R.layout.view_imageview_icon, parent));
    }

    @Override
    public void bindCustomViewHolder(com.renledex.xiangshui.scenes.adapter.CustomAdapter.ViewHolder holder, String s, final int position) {
        SceneItem sleepThemeInfoBean = recordList.get(position);
        holder.tv.setText(sleepThemeInfoBean.albumName);
        String picUrl = sleepThemeInfoBean.listPageImgUrl;

        // Images are stretched to the view's size, cached on disk and decoded as ARGB_8888; the
        // listener's callbacks do nothing.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
        ImageLoader.getInstance().displayImage(picUrl, holder.ivPic, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        holder.ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured when this row was bound.
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onClick(position, recordList.get(position));
                }
            }
        });
        holder.ivPic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onLongClick(recordList.get(position));
                }
                // Returning false leaves the long press unconsumed, so the click listener can
                // still fire when the finger lifts.
                return false;
            }
        });
    }


    /**
     * Example: with 25 albums left after exclusion, count 1 shows 10 URLs, count 2 shows 20 and
     * count 3 shows all 25, since size is capped at the list length.
     */
    public void setData(String data, int count, long[] excludeIds) {
        this.excludeIds = excludeIds;
        JSONArray jsonArr = null;
        int length;
        // Empty data changes nothing: neither recordList nor the shown items are touched.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                int code = json.optInt("status");
                if (code == 0) {
                    // Only replies with status 0 are cached, as the raw string under a per-user
                    // preference key.
                    SPUtils.saveWithUserId("user_album_list", data);
                    json = json.optJSONObject("data");
                    if (json != null) {
                        jsonArr = json.optJSONArray("recordList");
                    }
                    // A reply without data or recordList gives an empty list, which clears the
                    // items below.
                    length = jsonArr == null ? 0 : jsonArr.length();
                    recordList = new ArrayList<SceneItem>(length);
                    for (int i = 0; i < length; i++) {
                        SceneItem sceneItem = JsonParser.parseSceneItem(jsonArr.optJSONObject(i));
                        recordList.add(sceneItem);

                    }
                }
            } catch (JSONException e) {
                // A parse error is only printed, and the items below are rebuilt from whatever
                // recordList holds at that point.
                e.printStackTrace();
            }

            if (recordList != null && recordList.size() > 0) {
                // Removal goes through the iterator so the list can shrink while it is walked; an
                // album is dropped when its id equals an excluded id.
                Iterator<SceneItem> iterator = recordList.iterator();
                while (iterator.hasNext()) {
                    SceneItem sceneItem = iterator.next();
                    for (long excludeId : excludeIds) {
                        if (sceneItem.albumId == excludeId) {
                            iterator.remove();
                        }
                    }
                }

                // show pages of 10 items, up to count pages
                if (recordList.size() < 10) {
                    // With fewer than 10 albums, all of them are shown on every call.
                    this.clear();
                    for (int i = 0; i < recordList.size(); i++) {

                        add(recordList.get(i).listPageImgUrl);
                    }
                } else {
                    int size = count * 10;
                    if (size > recordList.size()) {
                        size = recordList.size();
                    }
                    this.clear();
                    for (int i = 0; i < size; i++) {

                        add(recordList.get(i).listPageImgUrl);
                    }
                }
            } else {
                // No albums parsed, or none left after exclusion: the grid is emptied.
                this.clear();
            }
        }
    }

    /**
     * Implemented by the activity; onClick gets the row position and its album.
     */
    public interface OnItemClickListener {
        void onClick(int position, SceneItem sceneItem);

        void onLongClick(SceneItem sceneItem);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    class ViewHolder extends BaseViewHolder {

        XCRoundRectImageView ivPic;
        TextView tv;

        ViewHolder(View itemView) {
            super(itemView);
            ivPic = (XCRoundRectImageView) itemView.findViewById(R.id.iv_pic);
            tv = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
