/*
 * Hosts three tabs, recommend, category and collection, as fragments swapped into one container by
 * a RadioGroup, plus an album search popup. It keeps two caches of the user's collections, both
 * persisted in mSp through MusicUtils. mCollections holds the server records with music id and
 * seqid, and mCollectionAlbumList holds the matching Album objects. When the network is up, init
 * requests the collection list under code 1028, and onHttpCallback saves the records and the album
 * batch to local storage. onResume reloads both caches from storage and asks the collection
 * fragment to refresh. cancelCollection posts a removal by seqid, and on success trims both
 * caches, saves them and refreshes the fragment.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.ResultCommon;
import com.renledex.xiangshui.scenes.fragments.MusicCategoryFragment;
import com.renledex.xiangshui.scenes.fragments.MusicCollectionFragment;
import com.renledex.xiangshui.scenes.fragments.MusicRecommendFragment;
import com.renledex.xiangshui.scenes.music.Constants;
import com.renledex.xiangshui.scenes.music.MusicCommon;
import com.renledex.xiangshui.scenes.music.MusicDataCallback;
import com.renledex.xiangshui.scenes.music.vo.Collection;
import com.renledex.xiangshui.scenes.music.vo.DataResponse;
import com.renledex.xiangshui.scenes.utils.MusicUtils;
import com.renledex.xiangshui.scenes.utils.SearchAlbumPopup;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.BatchAlbumList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 喜马拉雅主页
 */
public class MusicXiMaLaYaActivity extends BaseNetActivity {
    private RadioGroup rgTab;
    private ImageView ivBack;
    private RadioButton rbRecomment;
    private RadioButton rbCategory;
    private RadioButton rbMine;
    private MusicRecommendFragment recommentFragment;
    private MusicCategoryFragment categoryFragment;
    private MusicCollectionFragment collectionFragment;
    private RelativeLayout mRlHaveNet;
    private SearchAlbumPopup mSearchPopView;
    private List<Album> mCollectionAlbumList;//收藏的专辑列表，包括用户收藏的单个专辑
    private List<Collection> mCollections;//服务器返回的用户收藏的列表

    /**
     * Request code that tells the removal response apart from the collection fetch, code 1028, in
     * onHttpCallback.
     */
    private final int CODE_CANCEL_MUSIC_COLLECTION=1001;

    /**
     * The album being uncollected, kept so the success callback knows which entries to remove.
     */
    private Album mAlbum;
    /**
     * 入口 Intent 携带一些外部数据
     */
    public static final String EXTRA_MUSIC = "music";
    public static final String EXTRA_DEVICE_TYPE = "deviceType";
    public static final String EXTRA_SCENE_ID="sceneId";

    /**
     * Creates an empty list on first call, so callers never get null. The list is stored, so later
     * additions go into mCollections itself.
     */
    public List<Collection> getmCollections() {
        if(mCollections==null){
            mCollections=new ArrayList<>();
        }
        return mCollections;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.discovery_music_ximalaya);
        // findView must run first, because initListener and initUI use the fields it sets. Since
        // the listener is registered before initUI checks the recommend button, that check fires
        // onCheckedChanged and shows the recommend fragment.
        findView();
        initListener();
        initUI();

        initData();
    }

    private void initData() {

        //获取收藏的专辑列表
        boolean isNetConnected = NetUtils.isNetworkConnected(mContext);
        // Without a connection nothing is fetched, and the caches come only from what onResume
        // reads from local storage.
        if (isNetConnected) {
            MusicCommon.musicCollections(mContext, 1028,
                    Constants.MusicChannel.CHANNEL_XMLA.getId(), Constants.MusicType.MUSIC_ALBUM.getType(),
                    99
            );//获取收藏列表
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume, so collection changes saved to local storage, by this activity
        // or another, are picked up.
        mCollections= MusicUtils.getCollectionLocal(mSp);
        mCollectionAlbumList=MusicUtils.getCollectionAlbumLocal(mSp);
        // The fragment is created in initUI, so it is non-null here after init has run.
        if(collectionFragment!=null){
            collectionFragment.notifyDataChange(MusicXiMaLaYaActivity.this);
        }
    }

    private void findView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        rgTab = (RadioGroup) findViewById(R.id.rg_music);
        rbRecomment = (RadioButton) findViewById(R.id.rb_recommend);
        rbCategory = (RadioButton) findViewById(R.id.rb_category);
        rbMine = (RadioButton) findViewById(R.id.rb_mine);
        mRlHaveNet = (RelativeLayout) findViewById(R.id.music_rl_have_net);
    }


    private void initListener() {
        ivBack.setOnClickListener(this);
        rgTab.setOnCheckedChangeListener(onCheckedChangeListener);
        findViewById(R.id.iv_search).setOnClickListener(this);
    }

    private void initUI() {
        mRlHaveNet.setVisibility(View.VISIBLE);
        recommentFragment = new MusicRecommendFragment();
        categoryFragment = new MusicCategoryFragment();
        collectionFragment = new MusicCollectionFragment();
        rbRecomment.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            finish();
        } else if (v.getId() == R.id.iv_search) {
            // The popup is built on the first tap and then reused. It is given whatever album list
            // the field holds at that moment.
            if (mSearchPopView == null) {
                mSearchPopView = new SearchAlbumPopup(mContext, 99, mCollectionAlbumList);
            }
            mSearchPopView.showAsDropDown(v, 0, -v.getHeight());//弹窗覆盖在搜索按钮的位置显示
        }
    }


    /**
     * Each check replaces the content container with one of the three fragment instances made in
     * initUI. Any id other than recommend or category selects the collection fragment.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction tran = fm.beginTransaction();
            if (checkedId == R.id.rb_recommend) {
                tran.replace(R.id.content, recommentFragment);
            } else if (checkedId == R.id.rb_category) {
                tran.replace(R.id.content, categoryFragment);
            } else {
                tran.replace(R.id.content, collectionFragment);
            }

            tran.commit();
        }
    };

    /**
     * 取消收藏
     *
     * @param album 要取消收藏的专辑
     */
    public void cancelCollection(Album album) {
        // With no records loaded, the user sees the failure tip and no request is sent.
        if(mCollections!=null){
            mAlbum=album;
            Map<String, Object> map = new HashMap<String, Object>();
            // The match is by the album id as decimal text. If no record matches, the map is
            // posted without a seqid.
            for(Collection c:mCollections){
                if(c.getMusicId().equals(album.getId()+"")){
                    map.put("seqid", c.getSeqid());
                    break;
                }
            }
            // The response arrives in onHttpCallback under CODE_CANCEL_MUSIC_COLLECTION.
            NetUtils.executPost(mContext, CODE_CANCEL_MUSIC_COLLECTION, WebUrlConfig.MUSIC_REMOVE_COLLECTION, map, ResultCommon.class, true);

        }else{
            DialogUtil.showTips(mContext,R.string.cancel_collection_failed);
        }

    }

    //获取本地的收藏列表
    public void getCollectionLocal() {
        mCollectionAlbumList= MusicUtils.getCollectionAlbumLocal(mSp);
    }

    //判断该专辑是否已经收藏
    public boolean isAlbumCollected(Album album){
        // Matches by album id, and returns false while the album cache is still null.
        if(mCollectionAlbumList!=null){
            for(Album a:mCollectionAlbumList){
                if(a.getId()==album.getId()){
                  return true;
                }

            }
        }
        return false;
    }


    @Override
    protected void onHttpCallback(int requestCode, BaseBean bean) {
        if (requestCode == CODE_CANCEL_MUSIC_COLLECTION) {
            ResultCommon result = (ResultCommon) bean;
            // Only a non-null result with status 0 counts as success. Anything else shows the
            // failure tip and changes nothing.
            if (result != null && result.getStatus() == 0) {
                DialogUtil.showTips(mContext, getString(R.string.cancel_collection_success));
                //本地更新收藏列表
                for(Collection c:mCollections){
                    if(c.getMusicId().equals(mAlbum.getId()+"")){
                        mCollections.remove(c);
                        break;
                    }
                }
                MusicUtils.saveCollectionLocal(mSp,mCollections);

                // The album cache is trimmed and saved too, so both stored lists stay in step
                // before the fragment refreshes.
                mCollectionAlbumList.remove(mAlbum);
                MusicUtils.saveCollectionAlbumLocal(mSp,mCollectionAlbumList);
                collectionFragment.notifyDataChange(this);
            } else {
                DialogUtil.showTips(mContext, getString(R.string.cancel_collection_failed));
            }
        }else if(requestCode==1028){//获取收藏列表
            // A null response leaves an empty record list, which is still saved locally.
            DataResponse<List<Collection>> dataResponse= (DataResponse<List<Collection>>) bean;
            if(dataResponse!=null){
                mCollections=dataResponse.getData();
            }else{
                mCollections=new ArrayList<>();
            }


            LogUtil.logE(TAG+"  onHttpCallback:"+bean);
            //收藏列表存本地
            MusicUtils.saveCollectionLocal(mSp,mCollections);

            // The album batch is only saved to local storage here. The in-memory
            // mCollectionAlbumList picks it up on the next onResume or getCollectionLocal call. A
            // null result or missing albums is saved as an empty list.
            MusicCommon.musicCollectionsCallBack(bean, new MusicDataCallback() {//获取收藏的专辑列表
                @Override
                public void onSuccess(Object response) {
                    hideLoading();
                    LogUtil.logE(TAG + "  onSuccess" + response);
                    BatchAlbumList result = (BatchAlbumList) response;
                    List<Album> albumList;
                    if (result == null || result.getAlbums() == null) {
                        albumList = new ArrayList<>();
                    } else {
                        albumList = result.getAlbums();
                    }
                    MusicUtils.saveCollectionAlbumLocal(mSp,albumList);
                }

                @Override
                public void onError(String error) {
                    hideLoading();
                }
            });

        }
    }


    /**
     * This may return null before any local load has happened.
     */
    public List<Album> getCollectionAlbumList() {
        return mCollectionAlbumList;
    }
}
