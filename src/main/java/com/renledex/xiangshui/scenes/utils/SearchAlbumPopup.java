/*
 * A full-screen popup for finding albums: each edit of the key field asks the SDK's
 * CommonRequest.getSuggestWord for keyword suggestions, which are shown through KeywordAdapter.
 * Pressing the IME search action, or tapping a suggestion, calls getSearchedAlbums and switches
 * the same ListView over to AlbumAdapter. Tapping an album opens AlbumDetailActivity for a result.
 * The one ListView is shared state: code checks which adapter it holds before updating it.
 * mSuggestSeq makes late suggestion replies drop out, and the clear, cancel and dismiss paths all
 * reset the text and the list.
 */
package com.renledex.xiangshui.scenes.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.scenes.activitys.AlbumDetailActivity;
import com.renledex.xiangshui.scenes.adapter.AlbumAdapter;
import com.renledex.xiangshui.scenes.adapter.KeywordAdapter;
import com.renledex.xiangshui.utils.LogUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.word.QueryResult;
import com.ximalaya.ting.android.opensdk.model.word.SuggestWords;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchAlbumPopup extends PopupWindow {
    private final static String TAG = SearchAlbumPopup.class.getSimpleName();
    private EditText etKey;
    private ImageView ivClear;
    private ListView listView;
    private TextView tvCancel;
    private View noDataView;
    private KeywordAdapter keywordAdapter;
    private AlbumAdapter albumAdapter;
    /**
     * Created without a Looper, so it posts to the looper of the thread that constructs the popup;
     * onShow uses it for the delayed keyboard toggle.
     */
    private Handler mHandler=new Handler();
    private BaseActivity mActivity;
    // Bumped on every text change and search; a suggestion reply only applies if it still matches.
    private int mSuggestSeq;
    /**
     * Passed to AlbumDetailActivity as "sceneId"; the value 99 also turns off the "seqid" extra.
     */
    int mSceneId;
    /**
     * May be null; getCollectedAlbum then reports every album as not collected.
     */
    List<Album> mCollectAlbums;

    public SearchAlbumPopup(BaseActivity context, int sceneId, List<Album> collectAlbums) {
        super();

        mSceneId=sceneId;
        mCollectAlbums=collectAlbums;
        mActivity=context;
        // 设置PopupWindow的View
        View conentView = LayoutInflater.from(context).inflate(R.layout.pop_search_album, null);
        setContentView(conentView);
        // 设置PopupWindow弹窗的宽高
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置弹出窗体可点击
        this.setFocusable(true);

        // 点击空白位置使弹窗消失
        this.setOutsideTouchable(true);

        // 透明背景
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);

        // Clearing on dismiss means that showing the same popup again starts with an empty field
        // and an empty list.
        setOnDismissListener(dismissListener);

        etKey= (EditText) conentView.findViewById(R.id.et_key);
        ivClear= (ImageView) conentView.findViewById(R.id.iv_clear);
        tvCancel= (TextView) conentView.findViewById(R.id.tv_cancel);
        listView= (ListView) conentView.findViewById(R.id.listView);
        noDataView=conentView.findViewById(R.id.no_data);

        // The listener fields are already set here, because instance field initializers run before
        // the constructor body.
        etKey.addTextChangedListener(textWatcher);
        etKey.setOnEditorActionListener(editorActionListener);
        ivClear.setOnClickListener(clickListener);
        tvCancel.setOnClickListener(clickListener);
        listView.setOnItemClickListener(itemClickListener);

        // Both adapters start with null data. The keyword adapter is attached first, so the
        // instanceof checks elsewhere see KeywordAdapter until the first search succeeds.
        keywordAdapter=new KeywordAdapter(context,null);
        albumAdapter=new AlbumAdapter(context,null);
        listView.setAdapter(keywordAdapter);

    }

    /**
     * The toggle runs 50 ms later on mHandler rather than at once, so it happens after the window
     * has been shown by the caller's show call.
     */
    private void onShow(){
        // 延迟弹出软键盘
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, 0);
            }
        },50);
    }

    /**
     * Each show overload calls super first and then onShow, so every way of showing the popup also
     * raises the keyboard.
     */
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        onShow();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        onShow();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        onShow();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        onShow();
    }

    /**
     * setText(null) also runs the text watcher, which bumps mSuggestSeq so pending suggestion
     * replies are dropped. The branch below then empties whichever adapter the list holds at that
     * point.
     */
    private void clearData(){
        etKey.setText(null);
        if (listView.getAdapter() instanceof KeywordAdapter){
            keywordAdapter.refreshData(null,null);
        }else if(listView.getAdapter() instanceof AlbumAdapter){
            albumAdapter.refreshData(null);
        }
    }

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clear icon only empties the field and the list; cancel also closes the popup.
            if (view==ivClear){
                clearData();
            }else if (view==tvCancel){
                clearData();
                dismiss();
            }
        }
    };

    private OnDismissListener dismissListener=new OnDismissListener() {
        @Override
        public void onDismiss() {
            clearData();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // A suggestion row was tapped. The watcher is removed while its text is copied into
            // the field, so that copy does not start a new suggestion request whose reply would
            // replace the album results. The cursor is then moved to the end and the watcher is
            // put back.
            if (adapterView.getAdapter() instanceof KeywordAdapter){
                String keyword=keywordAdapter.getItem(i);
                etKey.removeTextChangedListener(textWatcher);
                etKey.setText(keyword);
                etKey.setSelection(etKey.length());
                etKey.addTextChangedListener(textWatcher);
                doSearch(keyword);
            }else {
                // An album row was tapped. The extras tell AlbumDetailActivity the calling
                // activity's simple name, the scene, the album, and whether the album is in
                // mCollectAlbums.
                Album album=albumAdapter.getItem(i);
                Intent intent=new Intent(mActivity, AlbumDetailActivity.class);
                intent.putExtra("extra_from",mActivity.getClass().getSimpleName());
                intent.putExtra("sceneId",mSceneId);
                intent.putExtra("album",album);
                Album collect=getCollectedAlbum(album.getId());
                intent.putExtra("collect",collect!=null);
                // For a collected album outside scene 99, the album's tags string is parsed with
                // Long.valueOf. It must hold a decimal long, or a NumberFormatException is thrown.
                if (collect!=null&&mSceneId!=99){
                    intent.putExtra("seqid",Long.valueOf(collect.getAlbumTags()));
                }
                // Request code 1027 sends the result to mActivity's onActivityResult, not to this
                // popup.
                mActivity.startActivityForResult(intent,1027);
            }
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The event is null for plain IME actions; -100 stands for an absent value and is only
            // logged.
            int keyAction = event == null ? -100 : event.getAction();
            int keyCode = event == null ? -100 : event.getKeyCode();
            LogUtil.log(TAG + " onEditorAction actionId:" + actionId + ",keyAction:" + keyAction + ",keyCode:" + keyCode);
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String key=etKey.getText().toString();
                doSearch(key);
            }
            // Returning false does not consume the action, so the default editor handling still
            // runs after the search starts.
            return false;
        }
    };

    private TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(final Editable editable) {
            String key=editable.toString();
            // This reply's sequence number is captured now; the callbacks compare it with the
            // field when they arrive.
            final int seq=++mSuggestSeq;
            if (!TextUtils.isEmpty(key)){
                ivClear.setVisibility(View.VISIBLE);

                // Old suggestions are cleared at once with tips false, so while the request is
                // pending the list shows empty and the no-data view stays hidden.
                initKeywordResult(null,null,false);

                Map<String, String> params = new HashMap<>();
                params.put("q", key);
                CommonRequest.getSuggestWord(params, new IDataCallBack<SuggestWords>() {
                    @Override
                    public void onSuccess(SuggestWords suggestWords) {
                        LogUtil.log(TAG + " onSuccess key:" + key + ",suggestWords:" + suggestWords);
                        // Example: typing "a" then "ab" gives seq 1 and then seq 2. If the reply
                        // for "a" arrives last, 1 != 2 and it is ignored. A search started in
                        // between also bumps the field, so late suggestions never replace album
                        // results.
                        if (seq!=mSuggestSeq){
                            return;
                        }
                        List<String> stringList = new ArrayList<>();
                        for (QueryResult queryResult : suggestWords.getKeyWordList()) {
                            stringList.add(queryResult.getKeyword());
                        }
                        // tips is true here, so an empty suggestion list shows the no-data view
                        // instead of a blank list.
                        initKeywordResult(stringList,key,true);
                    }

                    @Override
                    public void onError(int i, String s) {
                        LogUtil.log(TAG + " onError i:" + i + ",s:" + s);
                        if (seq!=mSuggestSeq){
                            return;
                        }
                        // A failed request clears the suggestions and, with tips true, shows the
                        // no-data view.
                        initKeywordResult(null,null,true);
                    }
                });
            }else {
                ivClear.setVisibility(View.GONE);
                initKeywordResult(null,null,false);
            }
        }
    };

    /**
     * Does a linear scan and returns the first collected album with a matching id, or null if
     * there is none or the list is null.
     */
    public Album getCollectedAlbum(long albumId){
        if (mCollectAlbums!=null){
            for (Album album : mCollectAlbums) {
                if (album.getId()==albumId){
                    return album;
                }
            }
        }
        return null;
    }

    private void doSearch(String key){

        // An empty key is ignored, so no loading indicator appears and the list is left as it is.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Map<String,String> params=new HashMap<>();
        params.put("q", key);
        params.put("page", "1");
        // Only the first page is fetched, with at most 200 albums.
        params.put("count", "200");
        // Bumping the counter makes any suggestion reply still in flight drop out, so it cannot
        // switch the list back to keywords.
        mSuggestSeq++;
        mActivity.showLoading();
        CommonRequest.getSearchedAlbums(params, new IDataCallBack<SearchAlbumList>() {
            @Override
            public void onSuccess(SearchAlbumList searchAlbumList) {
                mActivity.hideLoading();
                // On the first search the data is set before the adapter is attached; after that
                // the attached adapter is refreshed in place.
                if (!(listView.getAdapter() instanceof AlbumAdapter)){
                    albumAdapter.setData(searchAlbumList.getAlbums());
                    listView.setAdapter(albumAdapter);
                }else {
                    albumAdapter.refreshData(searchAlbumList.getAlbums());
                }

                // An empty result hides the list and shows the no-data view.
                if (albumAdapter.getCount()==0){
                    listView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }else {
                    listView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int i, String s) {
                mActivity.hideLoading();
                // On failure the list is hidden but its old contents are kept.
                listView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * tips decides whether an adapter with zero rows shows the no-data view (true, a finished
     * request) or an empty list (false, pending or cleared). Example: initKeywordResult(null,
     * null, true) after an error gives zero rows and shows no-data.
     */
    private void initKeywordResult(List<String> list, String key, boolean tips) {
        if (!(listView.getAdapter() instanceof KeywordAdapter)){
            keywordAdapter.setData(list,key);
            listView.setAdapter(keywordAdapter);
        }else {
            keywordAdapter.refreshData(list,key);
        }

        if (keywordAdapter.getCount()==0&&tips){
            listView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }else {
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }
}
