/*
 * Shows a horizontal strip of categories from the Ximalaya SDK and, under it, the albums of the
 * selected category. Picking a category in the strip or in a full-screen popup grid sets
 * `CategoryAdapter.selectPos`, which starts an album fetch that shows the loading dialog until it
 * succeeds or fails. When the choice comes from the popup, the strip also scrolls so that category
 * sits at the left edge. A tap on an album opens `ClockAlbumDetailActivity` for a result, and a
 * successful result flags the host `MoreClockMusicActivity` to refresh. The selected index is
 * saved in `onPause` and reused by the next `refreshUI`.
 */
package com.renledex.xiangshui.scenes.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.fragment.BaseFragment;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.scenes.activitys.ClockAlbumDetailActivity;
import com.renledex.xiangshui.scenes.activitys.MoreClockMusicActivity;
import com.renledex.xiangshui.scenes.adapter.AlbumAdapter;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllMusicFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private ImageView ivAdd;
    private ListView listView;

    private CategoryAdapter categoryAdapter;
    private AlbumAdapter albumAdapter;

    private LoadingDialog loadingDialog;
    private MoreClockMusicActivity moreMusicActivity;

    //处于第几个
    int mCurrentSelectCategrory;

    /**
     * Passed unchanged into the album detail intent; stays 0 unless `setDeviceType` is called.
     */
    private short deviceType;
    /**
     * Built on the first `showPopupWindow` call and reused afterwards.
     */
    private PopupWindow popupWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_music_all, null);
        // `findView` must run first, because `initListener` and `initUI` use the views it finds.
        findView(view);
        initListener();
        initUI();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A value of -1 means nothing is selected and is not stored, so the earlier index
        // survives; the next `refreshUI` passes this index to `refreshData`.
        if(categoryAdapter.getSelectPos() >= 0){
            mCurrentSelectCategrory = categoryAdapter.getSelectPos();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Album callbacks skip `dismiss` once the fragment is detached, so the dialog is closed
        // here instead.
        loadingDialog.dismiss();
    }

    private void findView(View view){
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        ivAdd = (ImageView)view.findViewById(R.id.iv_add);
        listView = (ListView) view.findViewById(R.id.lv);
    }

    private void initListener(){
        ivAdd.setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
    }

    private void initUI(){
        // The host must be a `MoreClockMusicActivity`, or this cast throws.
        moreMusicActivity = (MoreClockMusicActivity)getActivity();
        // The dialog is created before the adapters, because `CategoryAdapter` calls
        // `getAlbumList`, which shows it.
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setMessage(R.string.waiting);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        //设置manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        //设置adapter
        categoryAdapter = new CategoryAdapter(getActivity(), null, -1);
        recyclerView.setAdapter(categoryAdapter);
        //滑动监听
        recyclerView.addOnScrollListener(new RecyclerViewListener());

        albumAdapter = new AlbumAdapter(getActivity(), null);
        listView.setAdapter(albumAdapter);
        refreshUI();
    }

    @Override
    public void refreshUI(){
        // On success, `refreshData` fills the strip and also loads the albums at the saved index.
        // Errors are ignored, so the strip stays as it was.
        CommonRequest.getCategories(new HashMap<String, String>(), new IDataCallBack<CategoryList>() {
            @Override
            public void onSuccess(CategoryList categoryList) {
                // Callbacks can arrive after the fragment is detached; without this check they
                // would touch a dead UI.
                if(isAdded()){
                    categoryAdapter.refreshData(categoryList.getCategories(), mCurrentSelectCategrory);
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    public void setDeviceType(short deviceType){
        this.deviceType = deviceType;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v == ivAdd){
            // The popup gets the same list object as the strip, so a grid position is also a strip
            // position, which `moveToPosition` relies on.
            showPopupWindow(v, categoryAdapter.getCategories());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log(TAG+" onActivityResult req:"+requestCode+",res:"+resultCode);
        // 1027 is the request code used when an album is opened; only an OK result asks the host
        // to refresh.
        if(requestCode == 1027 && resultCode == Activity.RESULT_OK){
            moreMusicActivity.setNeedRefresh(true);
        }
    }

    class RecyclerViewListener extends RecyclerView.OnScrollListener{
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // `move` is set only when `moveToPosition` had to jump past the last visible item, and
            // it is cleared here so the correction runs once.
            if(move){
                move = false;
                LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                //获取要置顶的项在当前屏幕的位置，mIndex是记录的要置顶项在RecyclerView中的位置
                int n = mIndex - mLinearLayoutManager.findFirstVisibleItemPosition();
                // For example, with `mIndex` 12 and first visible 9, n is 3; the child at index 3
                // is scrolled left by its x offset so it reaches the left edge.
                if(0 <= n && n < recyclerView.getChildCount()){
                    //获取要置顶的项左边离RecyclerView左边的距离
                    int left = (int) recyclerView.getChildAt(n).getX();
                    //最后的移动
                    recyclerView.scrollBy(left, 0);
                }
            }
        }
    }

    /**
     * `selectPos` indexes into `mDatas`, and -1 means none. Each change of index fetches that
     * category's albums.
     */
    class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder>{

        private Context context;
        private LayoutInflater mInflater;
        private List<Category> mDatas;
        private int selectPos = -1;

        public CategoryAdapter(Context context, List<Category> datats, int selectPos){
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
            this.mDatas = datats;
            this.selectPos = selectPos;
            if(getItemCount() > 0){
                // When data is present, `selectPos` must be a valid index, or `get` throws.
                Category category = mDatas.get(selectPos);
                getAlbumList(category.getId());
            }
        }

        public int getSelectPos(){
            return selectPos;
        }

        public List<Category> getCategories(){
            return mDatas;
        }

        @Override
        public int getItemCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView mTxt;

            public ViewHolder(View arg0) {
                super(arg0);
            }

        }

        @Override
        public CategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = mInflater.inflate(R.layout.list_album_category, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.mTxt = (TextView) view.findViewById(R.id.tv_name);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final CategoryAdapter.ViewHolder viewHolder, final int position) {
            viewHolder.mTxt.setText(mDatas.get(position).getCategoryName());
            // Only the selected item gets `COLOR_2`; all others are reset to `COLOR_4`, because
            // holders are recycled.
            if(position == selectPos){
                viewHolder.mTxt.setTextColor(context.getResources().getColor(R.color.COLOR_2));
            }else{
                viewHolder.mTxt.setTextColor(context.getResources().getColor(R.color.COLOR_4));
            }
            viewHolder.mTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelectPos(position);
                }
            });
        }

        public void setSelectPos(int selectPos){
            // Tapping the category that is already selected does nothing and fetches nothing
            // again.
            if(this.selectPos != selectPos) {
                this.selectPos = selectPos;
                // A full refresh is used so that both the old and the new selected item are
                // recolored.
                notifyDataSetChanged();
                Category category = mDatas.get(selectPos);
                getAlbumList(category.getId());
            }
        }

        public void refreshData(List<Category> datats, int selectPos){
            this.mDatas = datats;
            this.selectPos = selectPos;
            // Unlike `setSelectPos`, this always fetches, even if the index is unchanged.
            if(getItemCount() > 0){
                Category category = mDatas.get(selectPos);
                getAlbumList(category.getId());
            }
            notifyDataSetChanged();
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            Album album = albumAdapter.getItem(pos);
            Intent intent = new Intent(getActivity(), ClockAlbumDetailActivity.class);
            intent.putExtra("extra_from", moreMusicActivity.TAG);
            intent.putExtra("sceneId", moreMusicActivity.getSceneId());
            intent.putParcelableArrayListExtra("collectTracks", moreMusicActivity.getTracks());
            intent.putExtra("album", album);
            intent.putExtra("deviceType", deviceType);
            // 1027 is checked in `onActivityResult`.
            startActivity4Result(intent, 1027);
        }
    };

    class PopAdapter extends BaseAdapter{
        private List<Category> list = null;
        private LayoutInflater inflater;

        public PopAdapter(Context context, List<Category> list){
            this.list =list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }
        @Override
        public long getItemId(int i) {
            return 0;
        }
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Recycled rows reuse the holder stored in their tag instead of looking up the text
            // view again.
            if(view == null){
                view = inflater.inflate(R.layout.list_pop_album_category, null);
                holder = new ViewHolder();
                holder.tvName = (TextView)view.findViewById(R.id.tv_name);
                view.setTag(holder);
            }else{
                holder = (ViewHolder)view.getTag();
            }
            Category category = (Category)getItem(position);
            holder.tvName.setText(category.getCategoryName());
            return view;
        }

        final class ViewHolder{
            TextView tvName;
        }
    }

    /**
     * `moveToPosition` sets these and the scroll listener reads them, to finish a scroll that
     * needs two steps.
     */
    private boolean move = false;
    private int mIndex = 0;

    /**
    * 初始化弹出窗口
    */
    private void showPopupWindow(View v, List<Category> list){
        // The popup is built only once and later calls reuse it. Its grid gets the current
        // category list on every call.
        if(popupWindow == null){
            //获取自定义的布局
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_select_album_category, null);
            // The listener is set once, when the popup is built, and reads `popupWindow` when
            // clicked, by which time it has been assigned.
            View ivCancel = view.findViewById(R.id.iv_cancel);
            ivCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            GridView gridView = (GridView) view.findViewById(R.id.gridview);
            PopAdapter adapter = new PopAdapter(getActivity(), list);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // The position is a strip index because both lists are the same object.
                    popupWindow.dismiss();
                    moveToPosition(position);
                }
            });
            int width = ActivityUtil.getScreenWidth(getActivity());
            int height = ActivityUtil.getScreenHeight(getActivity());
            // The popup covers the whole screen.
            popupWindow = new PopupWindow(view, width, height);
        }
        ((GridView) popupWindow.getContentView().findViewById(R.id.gridview)).setAdapter(new PopAdapter(getActivity(), list));
        // Focus, outside touch and a background drawable together let a touch outside the popup,
        // or the back key, close it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The y offset of minus the anchor's height places the popup's top at the anchor's top
        // instead of below it.
        popupWindow.showAsDropDown(v, 0, -v.getHeight());
    }

    /**
     * Selects category n, which fetches its albums if the index changed, then scrolls the strip so
     * item n lands at the left edge. How it scrolls depends on where n lies relative to the
     * visible range.
     */
    private void moveToPosition(int n) {
        categoryAdapter.setSelectPos(n);
        LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        //获取第一个可见view的位置
        int firstItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        //获取最后一个可见view的位置
        int lastItem = mLinearLayoutManager.findLastVisibleItemPosition();
        //然后区分情况
        if (n <= firstItem ){
            //当要置顶的项在当前显示的第一个项的前面时
            recyclerView.scrollToPosition(n);
        }else if ( n <= lastItem ){
            //当要置顶的项已经在屏幕上显示时
            int visCount = lastItem - firstItem + 1;
            // For example, with first visible 3, last 6 and n 5: `visCount` is 4, i is 2 and `idx`
            // is 2, so the offset is the x of child 2.
            int i = n - firstItem;
            int idx = i % visCount;
            int top = 0;
            if(idx == 0){
                if(i < visCount){
                    top = (int) recyclerView.getChildAt(i).getX();
                }else{
                    top = (int) recyclerView.getChildAt(visCount -1).getX();
                }
            }else{
                top = (int) recyclerView.getChildAt(idx).getX();
            }
            // Scrolling by the child's x shifts it to the strip's left edge.
            recyclerView.scrollBy(top, 0);
        } else{
            //当要置顶的项在当前显示的最后一项的后面时
            recyclerView.scrollToPosition(n);
            //记录当前需要在RecyclerView滚动监听里面继续第二次滚动
            mIndex = n;
            // `scrollToPosition` only brings n into view, at the right side; `onScrolled` then
            // does the second scroll to the left edge.
            move = true;
        }
    }

    private void getAlbumList(long categoryId){
        // The dialog cannot be cancelled. It is dismissed by this request's success or error while
        // the fragment is added, or when the fragment's view is destroyed.
        loadingDialog.show();
        Map<String, String> map = new HashMap<String, String>();
        map.put("category_id", String.valueOf(categoryId));
        // Passed as a fixed value with every album request.
        map.put("calc_dimension", "1");
        CommonRequest.getAlbumList(map, new IDataCallBack<AlbumList>() {
            @Override
            public void onSuccess(AlbumList albumList) {
                if (isAdded()){
                    loadingDialog.dismiss();
                    // The album list is replaced by the new category's albums.
                    albumAdapter.refreshData(albumList.getAlbums());
                }
            }
            @Override
            public void onError(int i, String s) {
                // On error the album list keeps whatever it showed before.
                if (isAdded()){
                    loadingDialog.dismiss();
                }
            }
        });
    }

}
