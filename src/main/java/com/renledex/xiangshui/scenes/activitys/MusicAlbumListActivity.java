/*
 * Shows a paged list of albums from the Ximalaya open SDK, either for one category or as
 * guess-you-like albums, chosen by the album-type extra. init builds the adapter over mAlbumList,
 * starts the first load, and registers a pull-up task that increments mPage and loads again. Both
 * loaders append into the same list and refresh the adapter, so pages build up in one list.
 * Tapping an album opens AlbumDetailActivity with the album and a flag, plus a seqid when matched,
 * taken from the locally stored collection records.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.mine.views.pull2refressview.PullToRefreshListView;
import com.renledex.xiangshui.mine.views.pull2refressview.RefreshableListView;
import com.renledex.xiangshui.scenes.adapter.AlbumAdapter;
import com.renledex.xiangshui.scenes.music.vo.Collection;
import com.renledex.xiangshui.scenes.utils.MusicUtils;
import com.renledex.xiangshui.utils.LogUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.GussLikeAlbumList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专辑列表
 */
public class MusicAlbumListActivity extends BaseNetActivity implements AdapterView.OnItemClickListener {

    /**
     * Intent extra keys the caller uses to pass the category id, the header title and the
     * ALBUM_TYPE.
     */
    public static final String EXTRA_CATEGORY_ID = "extra_category_id";//分类ID

    public static final String EXTRA_TITLE = "extra_category_name";//分类名称

    public static final String EXTRA_ALBUM_TYPE = "extra_album_type";//专辑列表的类型

    public final int PAGE_SIZE = 20;//每页数量

    /**
     * One-based page counter. It is increased before each pull-up load, and a failed category load
     * steps it back.
     */
    public int mPage = 1;//当前页

    @InjectView(R.id.music_album_list_lv)
    PullToRefreshListView mLvAlbumList;
    private List<Album> mAlbumList;
    private AlbumAdapter mAdapter;

    /**
     * Read from the intent as a Serializable. If the extra is missing it stays null and
     * refressData loads nothing.
     */
    private ALBUM_TYPE mType; //专辑列表的类型

    private List<Album> mCollectionAlbums;//本地已收藏的单个专辑

    /**
     * Collection records from local storage. onItemClick matches them against the tapped album to
     * find its seqid.
     */
    private List<Collection> mCollections;//本地用户的收藏列表

    public enum ALBUM_TYPE {
        LIKE, CATEGORY
    }


    @Override
    protected void onHttpCallback(int requestCode, BaseBean bean) {

    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_discovery_music_album_list);
        ButterKnife.inject(this);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        mHeaderView.setTitle(title);
        // The cast requires the caller to have put an ALBUM_TYPE value under EXTRA_ALBUM_TYPE.
        mType = (ALBUM_TYPE) getIntent().getSerializableExtra(EXTRA_ALBUM_TYPE);
        mAlbumList=new ArrayList<>();
        mAdapter=new AlbumAdapter(mContext,mAlbumList);
        mLvAlbumList.setAdapter(mAdapter);
        mLvAlbumList.setOnItemClickListener(this);
        // The loading indicator shown here is hidden by each request's success or error callback.
        showLoading();
        refressData();
        mLvAlbumList.setOnPullUpUpdateTask(new RefreshableListView.OnPullUpUpdateTask() {
            @Override
            public void onUpdateStart() {
                mPage++;
                refressData();
            }
        });

        // These are read from local storage after the first request is sent. onItemClick is the
        // only shown reader of mCollections.
        mCollectionAlbums= MusicUtils.getCollectionAlbumLocal(mSp);
        mCollections= MusicUtils.getCollectionLocal(mSp);
    }

    private void refressData() {
        if(mType==ALBUM_TYPE.CATEGORY){
            getCategoryList();
        }else if(mType==ALBUM_TYPE.LIKE){
            getLikeList();
        }
    }

    //获取喜欢专辑列表
    private void getLikeList() {
        Map<String, String> map = new HashMap<>();
        // The guess-like request has no page parameter. It asks for the whole list up to the
        // current page, e.g. page 3 gives like_count 60, so earlier albums come back again and are
        // filtered out below.
        map.put("like_count", mPage * PAGE_SIZE + "");
        CommonRequest.getGuessLikeAlbum(map, new IDataCallBack<GussLikeAlbumList>() {
            @Override
            public void onSuccess(GussLikeAlbumList gussLikeAlbumList) {
                List<Album> albumList = gussLikeAlbumList.getAlbumList();
                boolean isAdd = false;//是否有添加新数据
                // Each returned album is added only if no album already listed has the same id.
                // This is a linear scan per album.
                for (Album a : albumList) {
                    boolean isSame = false;
                    for (Album sAlbum : mAlbumList) {
                        if (sAlbum.getId() == a.getId()) {
                            isSame = true;
                            break;
                        }
                    }
                    if (!isSame) {
                        isAdd = true;
                        mAlbumList.add(a);
                    }
                }
                // When a response brings no new id, the list shows its no-more message.
                mLvAlbumList.setNomoreMessage(!isAdd);
                mAdapter.notifyDataSetChanged();
                hideLoading();
            }
            @Override
            public void onError(int couse, String message) {
                hideLoading();

            }
        });

    }

    //获取分类专辑
    private void getCategoryList() {
        // Falls back to category id 0 when the extra is missing.
        long cateId = getIntent().getLongExtra(EXTRA_CATEGORY_ID, 0);
        Map<String, String> map = new HashMap<String, String>();
        map.put("category_id", cateId + "");
        map.put("calc_dimension", "1");
        map.put("count", PAGE_SIZE + "");
        // The category request is truly paged: page mPage with PAGE_SIZE items. Each result is
        // appended as a whole, without an id check.
        map.put("page", mPage + "");
        CommonRequest.getAlbumList(map, new IDataCallBack<AlbumList>() {
            @Override
            public void onSuccess(AlbumList albumList) {

                hideLoading();
                LogUtil.logE(TAG + "  专辑数量：" + albumList.getAlbums());
                // An empty page turns on the no-more message. A non-empty one turns it off.
                mLvAlbumList.setNomoreMessage(albumList.getAlbums().size() == 0);
                mAlbumList.addAll(albumList.getAlbums());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String msg) {
                LogUtil.logE(TAG + "  错误：" + code + "   消息：" + msg);
                // Stepping back lets the next pull-up retry the same page. The guard keeps mPage
                // at 1 or above.
                if (mPage > 1) {
                    mPage--;
                }
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Album album= (Album) parent.getItemAtPosition(position);
        LogUtil.logE(TAG + "  选中：" + album + "   位置：" + position);
        Bundle bundle = new Bundle();
        bundle.putParcelable("album", album);
        // Fixed scene id 99 passed along to the detail screen.
        bundle.putInt("sceneId", 99);
        bundle.putParcelable("album", album);

        boolean isCollected=false;
        if(mCollections!=null){
            for(Collection c:mCollections){
                // The collection's music id is a string, so it is compared to the album id in
                // decimal text. Null records are skipped, and seqid is put only on a match.
                if(c!=null && c.getMusicId().equals(album.getId()+"")){
                    bundle.putLong("seqid",c.getSeqid());
                    isCollected=true;
                    break;
                }
            }
        }
        // Tells AlbumDetailActivity whether the album is already collected. It is false when
        // mCollections is null or nothing matches.
        bundle.putBoolean("collect",isCollected);

        startActivityWithBundle(AlbumDetailActivity.class, bundle);
    }
}
