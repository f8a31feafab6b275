/*
 * Shows categories fetched through the SDK's CommonRequest in a grid and opens the album list for
 * a tapped category. The grid starts hidden. initData runs on every resume and on each
 * retry-button tap; its success callback stores the categories in mList, installs a fresh
 * CategoryAdapter and swaps the no-network panel for the grid. CategoryAdapter and onItemClick
 * both read the shared mList. The adapter pads an odd count with one blank cell, and clicks on
 * that cell are ignored.
 */
package com.renledex.xiangshui.scenes.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.fragment.BaseFragment;
import com.renledex.xiangshui.scenes.activitys.MusicAlbumListActivity;
import com.renledex.xiangshui.utils.NetUtils;
import com.squareup.picasso.Picasso;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicCategoryFragment extends BaseFragment implements AdapterView.OnItemClickListener {


    private View mNoNetView;

    @InjectView(R.id.music_catogry_gd)
    GridView mGd;

    List<Category> mList;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound right after inflation, so mGd and the lookups below can be used from
        // here on.
        View mRoot = inflater.inflate(R.layout.fragment_discovery_music_category, null);
        ButterKnife.inject(this, mRoot);

        mGd.setOnItemClickListener(this);

        // The grid stays hidden until a fetch succeeds, whatever the network state.
        mGd.setVisibility(View.GONE);
        mNoNetView = mRoot.findViewById(R.id.layout_no_network);
        // The retry button reports to this fragment's onClick, which reruns the fetch.
        mNoNetView.findViewById(R.id.album_detail_bt_retry).setOnClickListener(this);

        // Being offline at creation only reveals the no-network panel; onResume still starts a
        // fetch.
        if (!NetUtils.isNetworkConnected(mActivity)) {
            mRoot.findViewById(R.id.layout_no_network).setVisibility(View.VISIBLE);
            mGd.setVisibility(View.GONE);
        }


        return mRoot;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here rather than once in onCreateView reloads the categories each time the
        // fragment resumes, including the first time.
        initData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.album_detail_bt_retry) {
            initData();
        }
    }

    /**
     * Shows the loading indicator, then requests all categories with an empty parameter map.
     */
    private void initData() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        CommonRequest.getCategories(params, new IDataCallBack<CategoryList>() {
            @Override
            public void onSuccess(CategoryList categoryList) {
                // The callback can arrive after the fragment is detached, so views are touched
                // only while it is still added; otherwise the result is dropped and hideLoading is
                // not called.
                if (isAdded()) {
                    mList = categoryList.getCategories();
                    mNoNetView.setVisibility(View.GONE);
                    // A new adapter is built on each success so that it picks up the replaced
                    // mList.
                    mGd.setAdapter(new CategoryAdapter());
                    mGd.setVisibility(View.VISIBLE);
                    hideLoading();
                }

            }

            @Override
            public void onError(int code, String message) {
                // On failure only the indicator goes away; the grid and the no-network panel keep
                // their current visibility.
                hideLoading();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls mGd through the injector's reset.
        ButterKnife.reset(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions at or past mList.size() are padding cells from getCount and open nothing; with
        // 5 categories, position 5 is the blank cell and is skipped.
        if (i < mList.size()) {
            Category category = mList.get(i);
            Bundle bundle = new Bundle();
            // The extras carry the CATEGORY album type plus the tapped category's id and name for
            // MusicAlbumListActivity.
            bundle.putSerializable("extra_album_type", MusicAlbumListActivity.ALBUM_TYPE.CATEGORY);
            bundle.putLong("extra_category_id", category.getId());
            bundle.putString("extra_category_name", category.getCategoryName());
            startActivityWithBundle(MusicAlbumListActivity.class, bundle);
        }
    }

    class CategoryAdapter extends BaseAdapter {
        /**
         * Created from the fragment's activity whenever the adapter is built, which happens on
         * each successful fetch.
         */
        Picasso mPicasso = Picasso.with(mActivity);

        @Override
        public int getCount() {
            // Rounds an odd count up to the next even number so the grid gets one extra blank
            // cell: 5 categories give 6 cells, 4 give 4, and an empty list gives 0.
            return mList.size() > 0 ? (mList.size() % 2 == 0 ? mList.size() : mList.size() + 1) : 0 ;
        }

        @Override
        public Object getItem(int i) {
            // Indexes mList directly, so it covers the real categories only, not the padding cell.
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;

            // Reuses a recycled cell's holder from its tag, and inflates and binds a new holder
            // only when no cell is offered.
            if (view == null) {
                view = View.inflate(mActivity, R.layout.fragment_discovery_music_category_item, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Real positions show the category name and load the category's small cover with
            // Picasso.
            if (i < mList.size()) {
                Category category = mList.get(i);
                viewHolder.tvName.setText(category.getCategoryName());
                mPicasso.load(category.getCoverUrlSmall()).into(viewHolder.imIcon);
            }else{
                // A recycled cell may still hold text and a pending image load. The padding cell
                // therefore clears the name, cancels the load so it cannot land later, and shows a
                // plain color.
                viewHolder.tvName.setText("");
                mPicasso.cancelRequest(viewHolder.imIcon);
                viewHolder.imIcon.setImageResource(R.color.COLOR_8);
            }

            return view;
        }

        /**
         * Holds one cell's icon and name views, bound once at construction so getView skips
         * repeated lookups.
         */
        class ViewHolder {
            @InjectView(R.id.music_category_item_im_icon)
            ImageView imIcon;
            @InjectView(R.id.music_category_item_tv_name)
            TextView tvName;
            ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }
}
