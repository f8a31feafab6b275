/*
 * Shows twelve guessed-like albums, fetched through CommonRequest.getGuessLikeAlbum, as a
 * three-column grid under a full-width header. When there is no network, an error or an empty
 * reply, a retry view replaces the grid. Each onResume and each retry tap runs initData, which
 * skips the request while a full list of twelve is under thirty minutes old. A successful reply
 * stores the list and its time, then installs a new grid manager and adapter. The adapter reads
 * mLikeList directly, with the header at position 0 and album i at position i+1. Tapping an album
 * opens its detail screen with its collection state, and the header's more button opens the full
 * liked-album list.
 */
package com.renledex.xiangshui.scenes.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.fragment.BaseNetFragment;
import com.renledex.xiangshui.scenes.activitys.AlbumDetailActivity;
import com.renledex.xiangshui.scenes.activitys.MusicAlbumListActivity;
import com.renledex.xiangshui.scenes.activitys.MusicXiMaLaYaActivity;
import com.renledex.xiangshui.scenes.music.vo.Collection;
import com.renledex.xiangshui.utils.ImageUtils;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.GussLikeAlbumList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 场景-音乐-音乐推荐界面
 */
public class MusicRecommendFragment extends BaseNetFragment {


    /**
     * Hidden while the retry view shows. It gets its layout manager and adapter only after a
     * non-empty reply.
     */
    RecyclerView mRecyclerView;


    /**
     * Null until the first non-empty reply. Its size drives the cache check in initData and the
     * adapter's item count.
     */
    private List<Album> mLikeList;

    private View mNoNetView;
    /**
     * Wall-clock millis of the last successful fetch, compared with System.currentTimeMillis for
     * the thirty-minute cache.
     */
    private long mUpdateTime;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discovery_music_recommond, null);


        mRecyclerView = (RecyclerView) view.findViewById(R.id.music_recommend_gd);
        mNoNetView = view.findViewById(R.id.layout_no_network);
        // The retry button routes to this fragment's onClick, which reruns initData.
        mNoNetView.findViewById(R.id.album_detail_bt_retry).setOnClickListener(this);

        // This only changes visibility. The request in onResume still runs and decides what stays
        // shown.
        if (!NetUtils.isNetworkConnected(mActivity)) {
            showNoNet();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from a detail screen; the cache check in
        // initData keeps that from refetching each time.
        initData();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.album_detail_bt_retry:
                initData();
                break;
        }
    }


    private void initData() {


        // Example: twelve albums fetched 10 minutes ago give 600000 ms, which is within 30 * 60 *
        // 1000 = 1800000, so nothing is requested. A reply of fewer than twelve albums never
        // passes this check, so every resume requests again.
        if (mLikeList != null && mLikeList.size() == 12 && (System.currentTimeMillis() - mUpdateTime) <= 30 * 60 * 1000) {
            LogUtil.logE(TAG + "  有缓存，不刷新");
        } else {
            //默认获取12条推荐
            showLoading();
            Map<String, String> map = new HashMap<>();
            // Asks for twelve albums, the exact size the cache check above requires.
            map.put("like_count", "12");
            CommonRequest.getGuessLikeAlbum(map, new IDataCallBack<GussLikeAlbumList>() {
                @Override
                public void onSuccess(GussLikeAlbumList gussLikeAlbumList) {


                    // A null reply, a null list and an empty list all fall through to the retry
                    // view, the same as onError.
                    if (gussLikeAlbumList != null && gussLikeAlbumList.getAlbumList() != null && gussLikeAlbumList.getAlbumList().size() > 0) {
                        mNoNetView.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mLikeList = gussLikeAlbumList.getAlbumList();
                        // Stamped only on success, so a failure leaves the previous list and time
                        // in place while the grid is hidden.
                        mUpdateTime = System.currentTimeMillis();
                        LogUtil.logE(TAG + "   获取推荐的专辑：" + mLikeList);
                        // A new manager and adapter are set on each successful fetch, so the grid
                        // rebuilds from mLikeList instead of being notified of changes.
                        final GridLayoutManager manager = new GridLayoutManager(mActivity, 3);
                        mRecyclerView.setLayoutManager(manager);

                        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                // Position 0, the header, spans all 3 columns and each album takes
                                // one, so twelve albums fill four rows beneath it.
                                return position == 0 ? manager.getSpanCount() : 1;
                            }
                        });
                        mRecyclerView.setAdapter(new MyAdapter());
                    } else {
                        showNoNet();
                    }
                    // Reached for both filled and empty replies, so the loading indicator ends
                    // after every onSuccess.
                    hideLoading();

                }

                @Override
                public void onError(int i, String s) {
                    // Every error code and message leads to the same retry view.
                    showNoNet();
                    hideLoading();
                }
            });
        }

    }

    /**
     * Shows the retry layout in place of the grid. It leaves mLikeList and mUpdateTime untouched.
     */
    private void showNoNet() {
        mNoNetView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }


    /**
     * position indexes mLikeList directly; the adapter passes its row position minus one.
     */
    public void onItemClick(int position) {

        Album album = mLikeList.get(position);
        LogUtil.log(TAG + " onItemClick albumName:" + album.getAlbumTitle() + ",id:" + album.getId());


        Bundle bundle = new Bundle();
        bundle.putParcelable("album", album);
        bundle.putInt("sceneId", 99);
        bundle.putParcelable("album", album);


        // The host is cast to MusicXiMaLaYaActivity, so a tap throws ClassCastException under any
        // other host activity.
        boolean isCollect = ((MusicXiMaLaYaActivity) mActivity).isAlbumCollected(album);
        if (isCollect) {
            List<Collection> cs = ((MusicXiMaLaYaActivity) mActivity).getmCollections();
            // For a collected album, takes the seqid of the first collection whose music id equals
            // the album id. If none matches, no seqid is added, yet collect is still true.
            for (Collection c : cs) {
                if (c.getMusicId().equals(album.getId())) {
                    long seqid = c.getSeqid();
                    bundle.putLong("seqid", seqid);
                    break;
                }

            }
        }

        bundle.putBoolean("collect", isCollect);

        startActivityWithBundle(AlbumDetailActivity.class, bundle);

    }


    public void onMoreClick() {
        Bundle bundle = new Bundle();


        // The LIKE type and the localized title tell MusicAlbumListActivity which list to show and
        // how to name it.
        bundle.putSerializable("extra_album_type", MusicAlbumListActivity.ALBUM_TYPE.LIKE);
        bundle.putString("extra_category_name", getString(R.string.guess_your_like));
        startActivityWithBundle(MusicAlbumListActivity.class, bundle);
    }


    /**
     * Holds no copy of the albums; each call reads mLikeList, which is set just before the adapter
     * is created.
     */
    class MyAdapter extends RecyclerView.Adapter {


        /**
         * Only position 0 gets the header type, and every other type value builds a content
         * holder.
         */
        final int VIEW_TYPE_HEADER = -1;

        final int VIEW_TYPE_CONTENT = -2;


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {

            RecyclerView.ViewHolder holder;

            if (type == VIEW_TYPE_HEADER) {

                // The header holder has no fields; its more button is wired in onBindViewHolder.
                holder = new HeaderHolder(View.inflate(mActivity, R.layout.view_discovery_music_recommend_header, null));

            } else {

                View view = View.inflate(mActivity, R.layout.fragment_discovery_music_recommond_item, null);
                holder = new ContentHolder(view);

            }


            return holder;

        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


            if (holder instanceof ContentHolder) {
                // Example: grid position 1 binds album 0 and position 12 binds album 11.
                final int realIndex = position - 1;
                final Album album = mLikeList.get(realIndex);

                final ContentHolder contentHolder = (ContentHolder) holder;
                // The tag is set before the load starts and is paired with the identity check in
                // onLoadingComplete.
                contentHolder.imIcon.setTag(album);
                // Clears a recycled cell's previous cover, so the cell stays blank until this
                // album's image arrives, or stays blank if loading fails.
                contentHolder.imIcon.setImageDrawable(null);

                // The cover loads asynchronously. Only a completed load for the album still bound
                // to this holder changes the icon, after rounding the corners with the screen density.
                ImageLoader.getInstance().loadImage(album.getCoverUrlMiddle(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                        if (contentHolder.imIcon.getTag() != album) {
                            return;
                        }
                        Bitmap roundedCornerBitmap = ImageUtils.getRoundedCornerBitmap(bitmap, mActivity.getResources().getDisplayMetrics().density);

                        contentHolder.imIcon.setImageBitmap(roundedCornerBitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });


                contentHolder.tvTitle.setText(album.getAlbumTitle());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // realIndex is captured at each bind, so a recycled cell reports the album
                        // it was last bound to.
                        onItemClick(realIndex);
                    }
                });

            } else {

                // Set again on every bind of the header; each call replaces the previous listener.
                holder.itemView.findViewById(R.id.music_recommend_im_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMoreClick();
                    }
                });
            }


        }

        @Override
        public int getItemCount() {
            // One extra item for the header. mLikeList is non-null here because the adapter is
            // created only after it is assigned.
            return mLikeList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {


            return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
        }


        class HeaderHolder extends RecyclerView.ViewHolder {


            public HeaderHolder(View itemView) {
                super(itemView);

            }

        }


        class ContentHolder extends RecyclerView.ViewHolder {

            @InjectView(R.id.music_recommend_item_im_icon)
            ImageView imIcon;
            @InjectView(R.id.music_recommend_item_tv_title)
            TextView tvTitle;


            ContentHolder(View view) {
                super(view);
                // Fills imIcon and tvTitle through the matching ViewInjector's inject. The fields
                // stay package-visible so that it can assign them.
                ButterKnife.inject(this, view);
            }


        }


    }


}
