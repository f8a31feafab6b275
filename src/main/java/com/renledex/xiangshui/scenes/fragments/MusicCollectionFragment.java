/*
 * Lists the collected albums held by MusicXiMaLaYaActivity in a swipe-menu list whose single menu
 * item cancels a collection. notifyDataChange reads the activity's current album list and switches
 * between the list and a no-data layout, building a new AlbumAdapter when albums exist.
 * onCreateView calls it once, after asking the activity for its local collection. A row tap opens
 * AlbumDetailActivity; a menu tap asks the activity to cancel that album's collection if the
 * network is up.
 */
package com.renledex.xiangshui.scenes.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.fragment.BaseNetFragment;
import com.renledex.xiangshui.scenes.activitys.AlbumDetailActivity;
import com.renledex.xiangshui.scenes.activitys.MusicXiMaLaYaActivity;
import com.renledex.xiangshui.scenes.adapter.AlbumAdapter;
import com.renledex.xiangshui.scenes.music.vo.Collection;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.List;

public class MusicCollectionFragment extends BaseNetFragment implements AdapterView.OnItemClickListener {


    @InjectView(R.id.music_collection_swlv)
    SwipeMenuListView mSwlv;
    @InjectView(R.id.music_collection_rl_no_data)
    RelativeLayout mRlNoData;

    private AlbumAdapter mAdapter;

    /**
     * Does nothing while mSwlv is null, that is before the views are bound or after onDestroyView
     * resets them; a null list and an empty list both show the no-data layout.
     */
    public void notifyDataChange(MusicXiMaLaYaActivity activity) {

        List<Album> albumList = activity.getCollectionAlbumList();
        LogUtil.logE(TAG + "notifyDataChange" + albumList);
        if (mSwlv != null) {
            if (albumList == null) {
                LogUtil.logE(TAG + " 收集列表有问题：" + albumList);
                mSwlv.setVisibility(View.GONE);
                mRlNoData.setVisibility(View.VISIBLE);
            } else {
                if (albumList.size() == 0) {
                    mSwlv.setVisibility(View.GONE);
                    mRlNoData.setVisibility(View.VISIBLE);
                } else {
                    mSwlv.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);
                    // Each call replaces the adapter rather than updating it, so menu and item
                    // clicks read positions against the latest list.
                    mAdapter = new AlbumAdapter(activity, albumList);
                    mSwlv.setAdapter(mAdapter);
                }

            }

        }

    }


    @Override
    public void onPause() {
        // Closes any open swipe menu before pausing so no row is left slid open.
        mSwlv.smoothCloseMenu();
        super.onPause();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.fragment_discovery_music_collection, null);
        ButterKnife.inject(this, mRoot);

        // Every row gets the same single item: a cancel-collect button styled from resources, with
        // a title size of 14.
        SwipeMenuCreator mRecommendMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item1 = new SwipeMenuItem(mActivity);
                item1.setBackground(new ColorDrawable(getResources().getColor(R.color.COLOR_7)));
                item1.setWidth(getResources().getDimensionPixelSize(R.dimen.swiper_listview_menu_width));
                item1.setTitle(getString(R.string.cancel_collect));
                item1.setTitleSize(14);
                item1.setTitleColor(getResources().getColor(R.color.COLOR_9));
                menu.addMenuItem(item1);
            }
        };
        mSwlv.setMenuCreator(mRecommendMenuCreator);
        mSwlv.setOnMenuItemClickListener(mMenuItemClickListener);
        mSwlv.setOnItemClickListener(this);

        ((MusicXiMaLaYaActivity) mActivity).getCollectionLocal();
        notifyDataChange((MusicXiMaLaYaActivity) mActivity);

        // When offline, the whole body, list or no-data layout, is hidden behind the no-network
        // panel, even though the data was already bound above.
        if (!NetUtils.isNetworkConnected(mActivity)) {
            mRoot.findViewById(R.id.layout_no_network).setVisibility(View.VISIBLE);
            mRoot.findViewById(R.id.layout_body).setVisibility(View.GONE);
        }

        return mRoot;

    }

    /**
     * Left empty; this fragment reacts to no HTTP command results.
     */
    @Override
    public void onHttpCallback(int cmd, BaseBean result) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls mSwlv and mRlNoData, which turns later notifyDataChange calls into no-ops.
        ButterKnife.reset(this);
    }


    /**
     * The index argument is not checked because each row's menu has only the one cancel item.
     */
    private SwipeMenuListView.OnMenuItemClickListener mMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // If the visible child for that position is a swipe layout it is closed directly.
            // Otherwise whichever menu is open is closed.
            View childView = mSwlv.getChildAt(position - mSwlv.getFirstVisiblePosition());
            if (childView instanceof SwipeMenuLayout) {
                SwipeMenuLayout menuLayout = (SwipeMenuLayout) childView;
                menuLayout.closeMenu();
            } else {
                mSwlv.smoothCloseMenu();
            }

            // The cancel is sent only when a network connection exists; otherwise a tip is shown
            // and the album stays collected.
            if (NetUtils.NetWorkConnect(mActivity)) {
                // The album comes from the current adapter at the swiped position.
                Album album = mAdapter.getItem(position);
                ((MusicXiMaLaYaActivity) mActivity).cancelCollection(album);
            } else {
                DialogUtil.showTips(mActivity, R.string.net_failed_try_layter);
            }

            return true;
        }
    };


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Album album = mAdapter.getItem(i);
        Bundle bundle = new Bundle();
        bundle.putParcelable("album", album);
        // sceneId is a fixed value, and collect is set true because every album listed here comes
        // from the collection.
        bundle.putInt("sceneId", 99);
        bundle.putBoolean("collect", true);
        List<Collection> collections = ((MusicXiMaLaYaActivity) mActivity).getmCollections();
        // Collection records are matched to albums by position alone. seqid is added only when the
        // records list reaches index i; with 3 records, a tap at position 3 opens the detail
        // without it.
        if (collections != null && collections.size() > i ) {
            bundle.putLong("seqid", collections.get(i).getSeqid());
        }
        startActivityWithBundle(AlbumDetailActivity.class, bundle);
    }
}
