/*
 * Shows the albums recommended for the scene of the hosting MoreMusicActivity and opens a detail
 * screen when one is tapped. When the view is created it binds the list, sets an empty adapter and
 * starts GetAlbumTask. The task shows a dialog the user cannot dismiss and posts the scene id to
 * the recommendation URL. It then joins the returned musicId values into a comma list and fetches
 * those albums in one CommonRequest.getBatch call, which hands the albums to the adapter. The
 * background thread waits on a lock until the batch callback has run, so doInBackground returns
 * only after that call ends.
 */
package com.renledex.xiangshui.scenes.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.fragment.BaseFragment;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.scenes.activitys.AlbumDetailActivity;
import com.renledex.xiangshui.scenes.activitys.MoreMusicActivity;
import com.renledex.xiangshui.scenes.adapter.AlbumAdapter;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.BatchAlbumList;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐音乐
 */
public class RecommentMusicFragment extends BaseFragment {

    private ListView listView;
    private AlbumAdapter adapter;
    /**
     * Host activity, cast in initUI; the click listener and the background task read the scene id
     * and the collected albums from it, so both rely on initUI having run first.
     */
    private MoreMusicActivity moreMusicActivity;
    /**
     * Holds the latest task so onDestroyView can dismiss its dialog; each refreshUI call replaces
     * it.
     */
    private GetAlbumTask albumTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, null);

        // Order matters: initListener needs listView from findView, and initUI sets the adapter
        // before it starts the first load.
        findView(view);

        initListener();

        initUI();

        return view;
    }

    private void findView(View view) {
        listView = (ListView) view.findViewById(R.id.lv);
    }

    /**
     * listView Item点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Album album = adapter.getItem(position);

            // The detail screen receives the source tag, the album, the scene id and whether the
            // album is already collected.
            Intent intent = new Intent(getActivity(), AlbumDetailActivity.class);
            intent.putExtra("extra_from", moreMusicActivity.TAG);
            intent.putExtra("album", album);
            intent.putExtra("sceneId", moreMusicActivity.getSceneId());

            // getCollectedAlbum gives null for albums not in the collection; for collected ones
            // the album tags string is parsed as a long and sent as seqid, so it must hold a plain
            // number or Long.valueOf throws NumberFormatException.
            Album collected = moreMusicActivity.getCollectedAlbum(album.getId());
            boolean isCollect = collected != null;
            intent.putExtra("collect", isCollect);
            if (isCollect) {
                intent.putExtra("seqid", Long.valueOf(collected.getAlbumTags()));
            }
            // Request code 1027 is the one matched in onActivityResult.
            startActivity4Result(intent, 1027);
        }
    };

    private void initListener() {
        listView.setOnItemClickListener(itemClickListener);
    }

    private void initUI() {
        // The cast requires the host to be a MoreMusicActivity; any other host throws
        // ClassCastException here.
        moreMusicActivity = (MoreMusicActivity) getActivity();
        // The adapter starts with no data; onPostExecute fills it once the batch arrives.
        adapter = new AlbumAdapter(getActivity(), null);
        listView.setAdapter(adapter);

        refreshUI();
    }

    @Override
    public void refreshUI() {
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once; the previous task is not cancelled.
        albumTask = new GetAlbumTask();
        albumTask.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the dialog if the view is torn down while a load is still running.
        if (albumTask != null && albumTask.loadingDialog != null) {
            albumTask.loadingDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log(TAG + " onActivityResult req:" + requestCode + ",res:" + resultCode);
        // Only RESULT_OK for request 1027 counts, and it just flags the activity; the list here is
        // not reloaded.
        if (requestCode == 1027 && resultCode == Activity.RESULT_OK) {
            //做了收藏或取消收藏操作
            moreMusicActivity.setNeedRefresh(true);
        }
    }

    /**
     * Runs the server request and the SDK batch call off the main thread and hands the albums to
     * the adapter.
     */
    class GetAlbumTask extends AsyncTask<Void, Void, BatchAlbumList> {

        LoadingDialog loadingDialog;

        /**
         * Set only by the SDK success callback under lock; it stays null on every failure path.
         */
        BatchAlbumList result;

        /**
         * Set by either SDK callback under lock and read by the wait loop, so the background
         * thread knows the batch call has finished.
         */
        boolean done;

        /**
         * Zero-length array used only as the monitor for wait and notify.
         */
        byte[] lock = new byte[0];

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog stays up for the whole
            // load.
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setMessage(R.string.waiting);
            // The dialog cannot be cancelled by the user; onPostExecute or onDestroyView dismisses it.
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

        @Override
        protected BatchAlbumList doInBackground(Void... params) {
            try {
                HashMap<String, Object> params2 = new HashMap<>();
                // Request body: musicChannel fixed at 1000, the scene id as a string, and type 1.
                params2.put("musicChannel", 1000);
                params2.put("scene", String.valueOf(moreMusicActivity.getSceneId()));
                params2.put("type", 1);
                String recommentAlbum = NetUtils.post(WebUrlConfig.MUSIC_RECOMMEND_URL, params2, true);
                // An empty response, a non-zero status or a missing data array all leave result
                // null, so onPostExecute keeps the list as it is.
                if (!TextUtils.isEmpty(recommentAlbum)) {
                    JSONObject json = new JSONObject(recommentAlbum);
                    int status = json.optInt("status");
                    if (status == 0) {
                        JSONArray jsonArr = json.optJSONArray("data");
                        int len = jsonArr == null ? 0 : jsonArr.length();
                        String musicId;
                        StringBuilder albumIds = new StringBuilder();
                        // Joins the ids with commas and no trailing one; for example, musicIds 12,
                        // 34, 56 give "12,34,56", because the comma is skipped when i equals len -
                        // 1.
                        for (int i = 0; i < len; i++) {
                            musicId = jsonArr.optJSONObject(i).optString("musicId");
                            albumIds.append(musicId);
                            if (i != len - 1) {
                                albumIds.append(",");
                            }
                        }
                        String ids = albumIds.toString();
                        // The SDK call is made only when there is at least one id; without a call,
                        // nothing would ever release the wait below.
                        if (!TextUtils.isEmpty(ids)) {
                            Map<String, String> map = new HashMap<>();
                            map.put("ids", albumIds.toString());
                            // Both callbacks set done and notify so the waiting thread wakes up;
                            // onError leaves result null.
                            CommonRequest.getBatch(map, new IDataCallBack<BatchAlbumList>() {
                                @Override
                                public void onSuccess(BatchAlbumList batchAlbumList) {
                                    LogUtil.log(TAG + " onSuccess batchAlbumList:" + batchAlbumList.getAlbums().size());
                                    synchronized (lock) {
                                        result = batchAlbumList;
                                        done = true;
                                        lock.notify();
                                    }
                                }

                                @Override
                                public void onError(int i, String s) {
                                    LogUtil.log(TAG + " onError i:" + i + ",s:" + s);
                                    synchronized (lock) {
                                        done = true;
                                        lock.notify();
                                    }
                                }
                            });

                            // Loops on done instead of waiting once. If the callback has already
                            // run, no wait happens, and a spurious wakeup simply waits again.
                            synchronized (lock) {
                                while (!done) {
                                    lock.wait();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a JSON error or an InterruptedException from wait, is
                // printed and the current result is returned.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(BatchAlbumList result) {
            super.onPostExecute(result);
            // Skips the UI work once the fragment is no longer attached to its activity.
            if (isAdded()) {
                loadingDialog.dismiss();
                if (result != null) {
                    adapter.refreshData(result.getAlbums());
                }
            }
        }
    }
}
