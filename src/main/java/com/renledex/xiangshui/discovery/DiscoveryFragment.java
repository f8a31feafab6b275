/*
 * Runs the discovery screen, which combines a self-advancing ad banner with dot indicators, a
 * paged news list and a row of menu entries. onCreateView requests the ad list (id 1025) and the
 * first news page (id 1026), and onHttpCallback dispatches on those ids. Ad responses are cached
 * as JSON and, when they differ, start LoadImagesTask, which fetches bitmaps off the main thread
 * and then rebuilds the pager pages and indicator dots. News pages are merged into one list that
 * grows without duplicates. mHandler advances the pager every three seconds. The page listeners
 * re-arm that timer and jump from an extra trailing copy of the first image back to page 0, so the
 * banner loops.
 */
package com.renledex.xiangshui.discovery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.ResultCommonListData;
import com.renledex.xiangshui.common.fragment.BaseNetFragment;
import com.renledex.xiangshui.common.views.pullRefresh.PullToRefreshLayout;
import com.renledex.xiangshui.discovery.bean.ResultBannerAd;
import com.renledex.xiangshui.discovery.bean.ResultNewPage;
import com.renledex.xiangshui.discovery.bean.ResultNews;
import com.renledex.xiangshui.scenes.activitys.MusicXiMaLaYaActivity;
import com.renledex.xiangshui.utils.Constants;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发现
 */
public class DiscoveryFragment extends BaseNetFragment implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {
    /**
     * These fields are filled by ButterKnife.inject in onCreateView and nulled by
     * ButterKnife.reset in onDestroyView, so they are valid only between those two calls.
     */
    @InjectView(R.id.discovery_lv_news)
    ListView mLvNews;
    @InjectView(R.id.discovery_vp_ads)
    ViewPager mVpAds;
    @InjectView(R.id.discovery_ll_ad_indicate)
    LinearLayout mLlAdIndicate;
    @InjectView(R.id.discovery_tv_no_net)
    TextView mTvNoNet;
    @InjectView(R.id.discovery_ptrl)
    PullToRefreshLayout mPtrl;
    @InjectView(R.id.discovery_tv_sleep_plan)
    TextView mTvSleepPlan;
    @InjectView(R.id.discovery_tv_xmlyfm)
    TextView mTvXmly;
    @InjectView(R.id.discovery_tv_chunyu_doctor)
    TextView mTvChunyu;
    @InjectView(R.id.discovery_ll_menu)
    LinearLayout mLlMenus;
    @InjectView(R.id.discovery_tv_hotdoor)
    TextView mTvHotdoor;

    /**
     * mHandler acts only on this message code and ignores every other one.
     */
    private static final int WHAT_RUN_AD = 1000;

    /**
     * The delay in milliseconds between automatic banner advances.
     */
    private static final int RUN_AD_DURATION = 3 * 1000;

    /**
     * Each WHAT_RUN_AD message moves the pager forward one page. The next message is queued by
     * onPageSelected or onPageScrollStateChanged, not here, so the cycle keeps going only while
     * pages keep being selected.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == WHAT_RUN_AD) {
                // Both page listeners can queue a message for the same page. Dropping any still
                // pending here keeps the pager to one step per interval instead of two.
                if (hasMessages(WHAT_RUN_AD)) {
                    removeMessages(WHAT_RUN_AD);
                }
                // On the last page ViewPager clamps the index, so this is a no-op for a
                // single-page banner. With several pages the wrap to 0 happens in
                // onPageScrollStateChanged.
                mVpAds.setCurrentItem(mVpAds.getCurrentItem() + 1);
            }
        }
    };

    private AdAdpater mAdAdapter;
    /**
     * These are the pager pages. When there is more than one image, the list holds one more entry
     * than mAdAdIndicateViews: a trailing copy of the first image.
     */
    private List<ImageView> mAdViews = new ArrayList<ImageView>();
    private List<ImageView> mAdAdIndicateViews = new ArrayList<ImageView>();
    /**
     * The ad list from the server or the cache. Banner view tags index into it.
     */
    private List<ResultBannerAd> mAds = new ArrayList<ResultBannerAd>();
    /**
     * News rows accumulated across pages; contains() keeps out rows already present.
     */
    private List<ResultNews> mNews = new ArrayList<ResultNews>();
    private NewsAdapter mNewsAdapter;
    private static final String SP_KEY_LOCAL_ADS = "sp_key_local_ads";
    private static final String SP_KEY_LOCAL_NEWS = "sp_key_local_news";
    /**
     * The last successful news page. When it is null, the next request asks for page 1.
     */
    private ResultNewPage mNewPage;
    /**
     * The page most recently reported by onPageSelected. onPageScrollStateChanged compares against
     * it to decide whether to re-arm the timer.
     */
    private int mCurAdPostion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View resultView = inflater.inflate(R.layout.fragment_discovery, null);
        // Injection must come before initAd and initNews, because both touch the bound views.
        ButterKnife.inject(this, resultView);
        initAd();
        initNews();

        LogUtil.e(TAG, "------onCreateView-------GlobalInfo.chunyu:  " + GlobalInfo.chunyu);
        LogUtil.e(TAG, "------onCreateView-------GlobalInfo.isXmly():  " + GlobalInfo.isXmly());
        LogUtil.e(TAG, "------onCreateView-------GlobalInfo.smplan:  " + GlobalInfo.smplan);

        // Each server flag hides its own menu entry independently.
        if (!GlobalInfo.chunyu) {
            mTvChunyu.setVisibility(View.GONE);
        }
        if (!GlobalInfo.isXmly()) {
            mTvXmly.setVisibility(View.GONE);
        }
        if (!GlobalInfo.smplan) {
            mTvSleepPlan.setVisibility(View.GONE);
        }
        // With all three entries off, the hot-door header, the no-network text and the list are
        // anchored below the ad pager instead. The casts require a RelativeLayout parent.
        if (!GlobalInfo.chunyu && !GlobalInfo.isXmly() & !GlobalInfo.smplan) {
            mLlMenus.setVisibility(View.GONE);
            RelativeLayout.LayoutParams parasm = (RelativeLayout.LayoutParams) mTvHotdoor.getLayoutParams();
            parasm.addRule(RelativeLayout.BELOW, R.id.discovery_vp_ads);
            RelativeLayout.LayoutParams parasm2 = (RelativeLayout.LayoutParams) mTvNoNet.getLayoutParams();
            parasm2.addRule(RelativeLayout.BELOW, R.id.discovery_vp_ads);
            RelativeLayout.LayoutParams parasm3 = (RelativeLayout.LayoutParams) mLvNews.getLayoutParams();
            parasm3.addRule(RelativeLayout.BELOW, R.id.discovery_vp_ads);
        }
        // Refresh reloads the ads and clears mNewPage so page 1 is requested again. mNews is kept,
        // so fresh rows merge with the existing ones. The finish call comes right after the
        // requests are issued, not from onHttpCallback.
        mPtrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                LogUtil.logE(TAG + "刷新");
                initAd();
                mNewPage = null;
                initNews();
                mPtrl.refreshFinish(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                LogUtil.logE(TAG + "加载更多");
                getNewsFromServer();
                mPtrl.loadmoreFinish(0);
            }
        });
        // This runs after the flag checks, so the menu row ends hidden whatever the flags are.
        mLlMenus.setVisibility(View.GONE);
        return resultView;
    }

    /**
     * The adapter is created once and reused by later refreshes. Without a connection, the
     * no-network text replaces the list and no request is sent.
     */
    private void initNews() {
        if (mNewsAdapter == null) {
            mNewsAdapter = new NewsAdapter();
            mLvNews.setAdapter(mNewsAdapter);
        }
        mLvNews.setOnItemClickListener(this);
        if (!NetUtils.isNetworkConnected(mActivity)) {
            mTvNoNet.setVisibility(View.VISIBLE);
            mLvNews.setVisibility(View.GONE);
        } else {
            mTvNoNet.setVisibility(View.GONE);
            mLvNews.setVisibility(View.VISIBLE);
            getNewsFromServer();
        }
    }

    /**
     * Sets the list's height to the sum of all row heights plus dividers, so every row is laid out
     * at once. For example, 3 rows of 100 px with 2 px dividers give 300 + 2 × 2 = 304. With zero
     * rows the result is zero.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {

        // The adapter must be a BaseAdapter or the cast throws. With no adapter, the height is
        // left unchanged.
        BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();

        if (listAdapter != null) {

            int totalHeight = 0;

            for (int i = 0, len = listAdapter.getCount(); i < len; i++) {

                // Passing a null convertView inflates a fresh row for each item. Measuring with 0
                // specs (UNSPECIFIED) gives each row its natural height.
                View listItem = listAdapter.getView(i, null, listView);

                listItem.measure(0, 0); //计算子项View 的宽高

                totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度

            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();

            params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));

            listView.setLayoutParams(params);

        }
    }

    /**
     * Picks page 1 when mNewPage is null, otherwise the nextPage reported by the last response. If
     * that response already reached the last page, nothing is sent. For example, with totalPages 3
     * and targetPage 3, only the no-more message is shown.
     */
    private void getNewsFromServer() {
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        int page = 1;
        if (mNewPage != null) {
            page = mNewPage.getData().getNextPage();
            LogUtil.logE(mNewPage.getData().getTargetPage() + "   " + mNewPage.getData().getTotalPages());
            if (mNewPage.getData().getTargetPage() == mNewPage.getData().getTotalPages()) {
                setNoMoreNews();
                return;
            }
        }
        // The matching hideLoading is in the 1026 branch of onHttpCallback.
        showLoading();
        paramsMap.put("page", page);
        // Id 1026 routes the reply to the news branch of onHttpCallback, parsed as ResultNewPage.
        NetUtils.executGet(mActivity, 1026, WebUrlConfig.URL_DISCOVERY_NEWS, paramsMap, ResultNewPage.class, true);
    }

    private void setNoMoreNews() {
        mPtrl.setNomoreMessage();
    }

    /**
     * The adapter object is created once but reattached on each call. Online, the list is
     * requested as id 1025. Offline, the cached JSON stands in for the response.
     */
    private void initAd() {
        if (mAdAdapter == null) {
            mAdAdapter = new AdAdpater();
        }
        mVpAds.setAdapter(mAdAdapter);
        mVpAds.addOnPageChangeListener(this);

        if (NetUtils.isNetWork(mActivity)) {
            NetUtils.executGet(mActivity, 1025, WebUrlConfig.URL_DISCOVERY_BANNER_AD, null, new TypeToken<ResultCommonListData<ResultBannerAd>>() {
            }.getType(), true);
        } else {
            String localAdsStr = mSp.getString(SP_KEY_LOCAL_ADS, "");
            if (!TextUtils.isEmpty(localAdsStr)) {
                List<ResultBannerAd> localAds = new Gson().fromJson(localAdsStr, new TypeToken<List<ResultBannerAd>>() {
                }.getType());
                // List.equals compares element by element in order. Images are reloaded only when
                // the cached list differs from mAds.
                if (!localAds.equals(mAds)) {
                    mAds = localAds;
                    new LoadImagesTask().execute();
                }
            }
        }
    }

    /**
     * Dispatches on the request id given in executGet: 1025 for ads, 1026 for news.
     */
    @Override
    public void onHttpCallback(int requestId, BaseBean baseBean) {
        if (requestId == 1025) {
            ResultCommonListData<ResultBannerAd> resultAd = (ResultCommonListData<ResultBannerAd>) baseBean;
            if (resultAd != null && resultAd.getData() != null) {
                List<ResultBannerAd> newAds = resultAd.getData();
                // The new list is cached even when it equals mAds, so offline starts read the
                // latest server copy.
                mSp.edit().putString(SP_KEY_LOCAL_ADS, new Gson().toJson(newAds)).commit();
                if (!newAds.equals(mAds)) {
                    mAds = newAds;
                    new LoadImagesTask().execute();
                }
            } else {
                // An empty reply clears mAds but starts no task, so the current banner pages stay.
                mAds = new ArrayList<ResultBannerAd>();
            }
        } else if (requestId == 1026) {
            // Runs for every news reply, failed ones included, so the loading indicator set by
            // getNewsFromServer is always closed.
            hideLoading();
            ResultNewPage result = (ResultNewPage) baseBean;
            if (result != null && result.getData() != null && result.getData().getRecordList() != null) {
                // Only a valid reply replaces mNewPage. After a failure, the next load more asks
                // for the same page again.
                mNewPage = result;
                List<ResultNews> newList = result.getData().getRecordList();
                for (ResultNews resultNews : newList) {
                    // Membership uses ResultNews.equals. When pages overlap, for example rows A,B
                    // then B,C, the list becomes A,B,C.
                    if (!mNews.contains(resultNews)) {
                        mNews.add(resultNews);
                    }
                }
                // The whole accumulated list is stored, not just the new page.
                mSp.edit().putString(SP_KEY_LOCAL_NEWS, new Gson().toJson(mNews)).commit();
                // The adapter's override also recomputes the list height.
                mNewsAdapter.notifyDataSetChanged();
                if (mNewPage.getData().getTargetPage() == mNewPage.getData().getTotalPages()) {
                    setNoMoreNews();
                }
            } else {
                // The accumulated list is kept, so the rows already shown stay.
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes mNews directly. Rows with content status 1 do not open
        // anything.
        ResultNews news = mNews.get(position);
        if (news.getContentStatus() != 1) {
            toWebView(news);
        }
    }

    /**
     * Also serves as the click listener of every banner image, which LoadImagesTask registers.
     */
    @OnClick({R.id.discovery_tv_sleep_plan, R.id.discovery_tv_xmlyfm, R.id.discovery_tv_chunyu_doctor})
    @Override
    public void onClick(View v) {
        // Clicks that arrive after the fragment leaves its activity are ignored.
        if (!isAdded() || mActivity == null)
            return;
        String id = NetUtils.SESSION_ID.split(";")[0];
        String decorateUrl = "?" + id + "&timezone=" + (int) (TimeUtill.getTimeZone() * 60 * 60) + "&userId=" + GlobalInfo.user.getUserId() + "&plat=android&lang=" + SleepUtil.getLanguage() + "&channelId=10200&channelName=examplechannel";
        switch (v.getId()) {
            case R.id.discovery_ad_item_view:
                // The tag is the ad's index in mAds, recorded by LoadImagesTask. The trailing copy
                // page has no id or listener, so it never reaches here.
                int tag = (Integer) v.getTag();
                ResultBannerAd ad = mAds.get(tag);
                LogUtil.logE(TAG + "  点击广告：" + ad);
                if (ad.getContentStatus() != 1) {
                    // With no content URL, the ad links to news by seq, and every news row with a
                    // matching seq is opened. With a URL, it opens directly, and extra_show is
                    // true only for status 4.
                    if (TextUtils.isEmpty(ad.getContent())) {
                        for (int i = 0; i < mNews.size(); i++) {
                            ResultNews news = mNews.get(i);
                            if (news.getSeq() == ad.getSeq()) {
                                toWebView(news);
                            }
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("extra_show", ad.getContentStatus() == 4);
                        startWebviewActivity(ad.getContent(), bundle);
                    }

                }
                break;
            case R.id.discovery_tv_sleep_plan:
                // The sleep-plan and doctor entries open WebViewActivity on a URL from SleepUtil
                // with both extras false. The music entry opens MusicXiMaLaYaActivity.
                String sleepSystemUrl = SleepUtil.getDescUrl("sleep_system");
                Intent sleepSystemIntent = new Intent(getActivity(), WebViewActivity.class);
                sleepSystemIntent.putExtra("extra_url", sleepSystemUrl);
                sleepSystemIntent.putExtra("extra_show", false);
                sleepSystemIntent.putExtra("extra_need_host", false);
                startActivity(sleepSystemIntent);
                break;
            case R.id.discovery_tv_xmlyfm:
                startActivity(MusicXiMaLaYaActivity.class);
                break;
            case R.id.discovery_tv_chunyu_doctor:
                String chunYuUrl = SleepUtil.getDescUrl("chunyu");
                Intent chunYuUrlIntent = new Intent(getActivity(), WebViewActivity.class);
                chunYuUrlIntent.putExtra("extra_url", chunYuUrl);
                chunYuUrlIntent.putExtra("extra_show", false);
                chunYuUrlIntent.putExtra("extra_need_host", false);
                startActivity(chunYuUrlIntent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens a news item's content URL, with extra_title true only when its content status is 4.
     */
    private void toWebView(ResultNews news) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_title", news.getContentStatus() == 4);
        startWebviewActivity(news.getContent(), bundle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending advances are removed as well, so mHandler never touches mVpAds after reset has
        // nulled it.
        ButterKnife.reset(this);
        mHandler.removeMessages(WHAT_RUN_AD);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Indicator i lights when it matches the page. Dot 0 also lights on the trailing copy page:
     * with 3 ads there are 4 pages, and page 3 lights dot 0. Every selection queues the next
     * advance.
     */
    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < mAdAdIndicateViews.size(); i++) {
            View ad = mAdAdIndicateViews.get(i);
            ad.setSelected(i == position || ((i == 0) && (position == (mAdViews.size() - 1))));
        }
        mCurAdPostion = position;
        mHandler.sendEmptyMessageDelayed(WHAT_RUN_AD, RUN_AD_DURATION);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Settling on the trailing copy jumps to page 0 without animation, which fires
        // onPageSelected(0). The second check re-arms the timer when the pager settles back on the
        // same page, for example after a drag that snapped back, because onPageSelected is not
        // called then.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (mVpAds.getCurrentItem() == mAdViews.size() - 1) {
                mVpAds.setCurrentItem(0, false);
            }
            if (mVpAds.getCurrentItem() == mCurAdPostion) {
                mHandler.sendEmptyMessageDelayed(WHAT_RUN_AD, RUN_AD_DURATION);
            }
        } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            // A drag cancels the pending advance so the pager does not move under the user's
            // finger.
            mHandler.removeMessages(WHAT_RUN_AD);
        }
    }

    class NewsAdapter extends BaseAdapter {
        /**
         * Created together with the adapter in initNews, so it uses the activity attached at that
         * moment.
         */
        Picasso mPicasso = Picasso.with(mActivity);

        @Override
        public int getCount() {
            return mNews.size();
        }

        @Override
        public Object getItem(int position) {
            return mNews.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the news seq values.
            return mNews.get(position).getSeq();
        }

        /**
         * Every data change also resizes the ListView to the full height of its rows.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(mLvNews);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // A new row stores its holder in the view tag, and recycled rows read it back, so each
            // row is bound only once.
            if (convertView == null) {
                view = View.inflate(mActivity, R.layout.fragment_discovery_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            ResultNews item = mNews.get(position);
            mPicasso.load(item.getPic()).into(holder.mImIcon);
            holder.mTvCommentCount.setText(formatNumber(item.getReviews()));
            holder.mTvLikeCount.setText(formatNumber(item.getLikes()));
            holder.mTvReadCount.setText(formatNumber(item.getReads()));
            holder.mTvTitle.setText(item.getTitle());
            holder.mTvType.setText(item.getCategory());
            return view;
        }

        /**
         * 99999 gives "99999", while 100000 or more gives the ten_wan_plus string. Negative values
         * pass through as digits.
         */
        String formatNumber(int n) {
            if (n >= 100000) {
                return getString(R.string.ten_wan_plus);
            } else {
                return n + "";
            }
        }

        class ViewHolder {
            @InjectView(R.id.discovery_item_im_icon)
            ImageView mImIcon;
            @InjectView(R.id.discovery_item_tv_title)
            TextView mTvTitle;
            @InjectView(R.id.discovery_item_tv_type)
            TextView mTvType;
            @InjectView(R.id.discovery_item_tv_read_count)
            TextView mTvReadCount;
            @InjectView(R.id.discovery_item_tv_comment_count)
            TextView mTvCommentCount;
            @InjectView(R.id.discovery_item_tv_like_count)
            TextView mTvLikeCount;

            /**
             * Binding happens in the constructor through the ViewHolder injector.
             */
            ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }

    }

    /**
     * The pages are the ImageViews in mAdViews, and each view serves as its own page key.
     * Returning POSITION_NONE makes the pager drop and recreate every page on
     * notifyDataSetChanged, which is needed because mAdViews is rebuilt in place.
     */
    class AdAdpater extends PagerAdapter {

        @Override
        public int getCount() {
            return mAdViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mAdViews.get(position));
            return mAdViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }

    /**
     * Loads one bitmap per ad in the background. mAdIndexes records which ad each loaded bitmap
     * came from, so tags still point into mAds when some loads fail. For example, with ads 0,1,2
     * where ad 1 fails, the result is bitmaps [a0,a2] and indexes [0,2].
     */
    class LoadImagesTask extends AsyncTask<Void, Void, List<Bitmap>> {
        private final List<Integer> mAdIndexes = new ArrayList<Integer>();

        @Override
        protected List<Bitmap> doInBackground(Void... params) {
            List<Bitmap> bitmaps = new ArrayList<Bitmap>();
            // mAds is read once. When it is null, every jpg or png in the cache directory is
            // loaded instead, and no indexes are recorded.
            List<ResultBannerAd> ads = mAds;

            if (ads == null) {
                File file = new File(Constants.AD_CACHE_DIR);
                if (file.isDirectory()) {
                    String[] files = file.list();
                    for (int i = 0; i < files.length; i++) {
                        String fileName = files[i];
                        if (fileName.toLowerCase().endsWith(".jpg") || fileName.toLowerCase().endsWith(".png")) {
                            Bitmap decodeFile = BitmapFactory.decodeFile(Constants.AD_CACHE_DIR + fileName);
                            if (decodeFile != null) {
                                bitmaps.add(decodeFile);
                            }
                        }
                    }
                }
            } else {
                for (int i = 0; i < ads.size(); i++) {
                    ResultBannerAd bannerAd = ads.get(i);
                    String url = bannerAd.getAndroidPic();
                    // The name keeps its leading slash: ".../x/b.png" gives "/b.png". A URL
                    // without any slash makes substring(-1) throw.
                    String fileName = url.substring(url.lastIndexOf("/"));
                    File file = new File(Constants.AD_CACHE_DIR, fileName);
                    Bitmap bitmap;
                    // A cached file is reused. One that will not decode is deleted and downloaded
                    // again.
                    if (!file.exists()) {
                        bitmap = downloadBitmap(url, fileName, file);
                    } else {
                        bitmap = BitmapFactory.decodeFile(file.getPath());
                        if (bitmap == null) {
                            file.delete();
                            bitmap = downloadBitmap(url, fileName, file);
                        }
                    }
                    // Failed images are skipped, so the result can be shorter than the ad list.
                    if (bitmap != null) {
                        bitmaps.add(bitmap);
                        mAdIndexes.add(i);
                    }
                }
            }
            return bitmaps;
        }

        /**
         * Downloads into the cache directory, waits 200 ms and decodes the file. Any exception
         * gives null.
         */
        private Bitmap downloadBitmap(String url, String fileName, File file) {
            Bitmap bitmap = null;
            try {
                NetUtils.downloadFile(url, fileName, Constants.AD_CACHE_DIR, null);
                SystemClock.sleep(200);
                bitmap = BitmapFactory.decodeFile(file.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(List<Bitmap> result) {
            // The fragment may have been detached, or its view destroyed, while the task ran.
            if (!isAdded() || mLlAdIndicate == null)
                return;
            // Everything is rebuilt from scratch, so the pages and dots always match the latest
            // result.
            mLlAdIndicate.removeAllViews();
            mAdViews.clear();
            mAdAdIndicateViews.clear();
            if (result.size() > 0) {
                for (int i = 0; i < result.size(); i++) {
                    ImageView imageView = new ImageView(mActivity);
                    imageView.setImageBitmap(result.get(i));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setId(R.id.discovery_ad_item_view);
                    // On the cache-directory path mAdIndexes is empty, so the tag falls back to
                    // the bitmap's own position.
                    imageView.setTag(i < mAdIndexes.size() ? mAdIndexes.get(i) : i);
                    imageView.setOnClickListener(DiscoveryFragment.this);
                    mAdViews.add(imageView);

                    ImageView adIndicate = new ImageView(mActivity);
                    adIndicate.setImageResource(R.drawable.black_dot_selector);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
                    params.setMargins(5, 0, 5, 0);
                    adIndicate.setLayoutParams(params);
                    adIndicate.setSelected(i == 0);
                    mAdAdIndicateViews.add(adIndicate);
                    mLlAdIndicate.addView(adIndicate);
                }
                // With several images, a copy of the first image is appended as an untagged,
                // unclickable last page, so 3 bitmaps give 4 pages and 3 dots. The wrap back to
                // page 0 happens in onPageScrollStateChanged, and the timer is restarted here.
                if (mAdViews.size() > 1) {
                    ImageView iv = new ImageView(mActivity);
                    iv.setImageBitmap(result.get(0));
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    mAdViews.add(iv);
                    mHandler.removeMessages(WHAT_RUN_AD);
                    mHandler.sendEmptyMessageDelayed(WHAT_RUN_AD, RUN_AD_DURATION);
                }
                // A single image shows no dots.
                if (result.size() == 1) {
                    mLlAdIndicate.setVisibility(View.GONE);
                } else {
                    mLlAdIndicate.setVisibility(View.VISIBLE);
                }
            } else {
                // With no bitmaps, a built-in banner becomes the only page. It has no dot and no
                // click handling.
                ImageView imageView = new ImageView(mActivity);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(R.drawable.discovery_pic_home_banner);
                mAdViews.add(imageView);
            }
            // With POSITION_NONE, this makes the pager recreate every page from the rebuilt
            // mAdViews.
            mAdAdapter.notifyDataSetChanged();
        }

    }
}
