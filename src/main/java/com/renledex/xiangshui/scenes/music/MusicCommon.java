/*
 * Static helpers for music data that either post requests to the app server through
 * NetUtils.executPost or turn a parsed server reply into a batch fetch through CommonRequest. The
 * request methods pass a code, the parameters and a Gson TypeToken for the DataResponse shape they
 * expect. The matching CallBack methods take that parsed model, check its status and data, and
 * join the musicId values into a comma list. They send that list to the SDK and report the SDK
 * result or error to a MusicDataCallback, which every branch checks for null first. albumTracks
 * skips the server and asks the SDK directly.
 */
package com.renledex.xiangshui.scenes.music;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.scenes.music.vo.Collection;
import com.renledex.xiangshui.scenes.music.vo.DataResponse;
import com.renledex.xiangshui.scenes.music.vo.Recommend;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.BatchAlbumList;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicCommon {

    private static final String TAG = MusicCommon.class.getSimpleName();

    //推荐音乐
    public static void recommendTrack(Context context, int code, int musicChannel, int scene) {
        Map<String, Object> params = new HashMap<>();
        params.put("musicChannel", musicChannel);
        params.put("scene", scene);
        params.put("type", Constants.MusicType.MUSIC_TRACK.getType());

        NetUtils.executPost(context, code, WebUrlConfig.MUSIC_RECOMMEND_URL, params,
                new TypeToken<DataResponse<List<Recommend>>>() {
                }.getType(), true);
    }

    //推荐音乐返回数据处理
    public static void recommednTrackCallBack(final BaseBean model, final MusicDataCallback callback) {
        BatchTrackList trackList = new BatchTrackList();

        // A null model counts as success with a null result, not as an error.
        if (model == null) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }

        // Unchecked cast: the model must be a DataResponse whose data holds Recommend items, or
        // the cast or the loop below throws ClassCastException.
        final DataResponse<List<Recommend>> response = (DataResponse<List<Recommend>>) model;
        if (response.getStatus() != 0) {
            Log.e(TAG, response.getStatus() + " " + response.getMsg());

            if (callback != null) {
                callback.onError(response.getMsg());
            }
            return;
        }
        // Missing data is reported here as an error with the server message.
        if (response.getData() == null) {
            if (callback != null) {
                callback.onError(response.getMsg());
            }
            return;
        }

        String track_ids = "";
        // For example, ids 7 and 9 build "7,9,", and the trailing comma is cut below to give
        // "7,9".
        for (Recommend recommend : response.getData()) {
            track_ids += recommend.getMusicId() + ",";
        }
        // The string is empty only when the list had no entries; then success with null is
        // reported and no SDK call is made.
        if (track_ids.equals("")) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        track_ids = track_ids.substring(0, track_ids.length() - 1);

        Map<String, String> map = new HashMap<String, String>();
        map.put("ids", track_ids);
        // The SDK result goes to the callback unchanged; the SDK error code is only logged, and
        // only its message is passed on.
        CommonRequest.getBatchTracks(map, new IDataCallBack<BatchTrackList>() {

            @Override
            public void onError(int arg0, String arg1) {
                Log.e(TAG, arg0 + " " + arg1);

                if (callback != null) {
                    callback.onError(arg1);
                }
            }

            @Override
            public void onSuccess(BatchTrackList arg0) {
                if (callback != null) {
                    callback.onSuccess(arg0);
                }
            }
        });
    }

    //推荐专辑
    public static void recommendAlbum(Context context, int code, int musicChannel, int scene) {
        Map<String, Object> params = new HashMap<>();
        params.put("musicChannel", musicChannel);
        params.put("scene", scene);
        params.put("type", Constants.MusicType.MUSIC_ALBUM.getType());

        NetUtils.executPost(context, code, WebUrlConfig.MUSIC_RECOMMEND_URL, params,
                new TypeToken<DataResponse<List<Recommend>>>() {
                }.getType(), true);
    }

    //推荐专辑返回数据处理
    public static void recommendAlbumCallBack(final BaseBean model, final MusicDataCallback callback) {
        // Passed to the callback, still empty, only when the server list has no entries.
        BatchAlbumList albumList = new BatchAlbumList();

        if (model == null) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }

        final DataResponse<List<Recommend>> response = (DataResponse<List<Recommend>>) model;
        if (response.getStatus() != 0) {
            Log.e(TAG, response.getStatus() + " " + response.getMsg());

            if (callback != null) {
                callback.onError(response.getMsg());
            }
            return;
        }
        // Unlike the track version, missing data is reported as success with null.
        if (response.getData() == null) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }

        String album_ids = "";
        for (Recommend recommend : response.getData()) {
            album_ids += recommend.getMusicId() + ",";
        }
        if (album_ids.equals("")) {
            if (callback != null) {
                callback.onSuccess(albumList);
            }
            return;
        }
        album_ids = album_ids.substring(0, album_ids.length() - 1);

        Map<String, String> map = new HashMap<String, String>();
        map.put("ids", album_ids);
        // The album batch is passed on unchanged; on error only the message reaches the callback.
        CommonRequest.getBatch(map, new IDataCallBack<BatchAlbumList>() {
            @Override
            public void onError(int arg0, String arg1) {
                Log.e(TAG, arg0 + " " + arg1);

                if (callback != null) {
                    callback.onError(arg1);
                }
            }

            @Override
            public void onSuccess(BatchAlbumList arg0) {
                if (callback != null) {
                    callback.onSuccess(arg0);
                }
            }
        });
    }

    //专辑音乐
    public static void albumTracks(Context context, int musicChannel, String albumId, final int page, final MusicDataCallback callback) {
        if (musicChannel == Constants.MusicChannel.CHANNEL_XMLA.getId()) {
            Map<String, String> map = new HashMap<>();
            map.put("album_id", albumId);
            map.put("sort", "asc");
            // The SDK takes every parameter as a string, so the page number is converted.
            map.put("page", "" + page);
            CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
                @Override
                public void onError(int arg0, String arg1) {
                    Log.e(TAG, arg0 + " " + arg1);
                    if (callback != null) {
                        callback.onError(arg1);
                    }
                }

                @Override
                public void onSuccess(TrackList arg0) {
                    if (callback != null) {
                        callback.onSuccess(arg0);
                    }
                }
            });
        } else {
            Log.e(TAG, "musicChannel error:" + musicChannel);
        }
    }

    //音乐收藏
    public static void musicCollection(Context context, int code, int musicChannel, String musicId, int musicType, int scene) {
        Map<String, Object> params = new HashMap<>();
        params.put("musicChannel", musicChannel);
        params.put("musicId", musicId);
        params.put("type", musicType);
        params.put("scene", scene);

        NetUtils.executPost(context, code, WebUrlConfig.MUSIC_COLLECT_URL, params,
                new TypeToken<DataResponse>() {
                }.getType(), true);
    }

    //音乐收藏列表
    public static void musicCollections(Context context, int code, int musicChannel, int musicType, int scene) {
        Map<String, Object> params = new HashMap<>();
        params.put("musicChannel", musicChannel);
        params.put("scene", scene);
        params.put("type", musicType);

        NetUtils.executPost(context, code, WebUrlConfig.MUSIC_COLLECTIONS_URL, params,
                new TypeToken<DataResponse<List<Collection>>>() {
                }.getType(), true);
    }

    //音乐收藏列表返回数据处理
    public static void musicCollectionsCallBack(final BaseBean model, final MusicDataCallback callback) {
        if (model == null) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }

        // Same unchecked cast as above, but the data must hold Collection items.
        final DataResponse<List<Collection>> response = (DataResponse<List<Collection>>) model;
        if (response.getStatus() != 0) {
            Log.e(TAG, response.getStatus() + " " + response.getMsg());

            if (callback != null) {
                callback.onError(response.getMsg());
            }
            return;
        }
        if (response.getData() == null) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }

        String ids = "";
        // Starts at 1, and every entry overwrites it, so the type of the last entry decides which
        // batch call fetches all the ids.
        int musicType = 1;
        for (Collection collection : response.getData()) {
            ids += collection.getMusicId() + ",";
            musicType = collection.getType();
        }
        if (ids.equals("")) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        ids = ids.substring(0, ids.length() - 1);

        Map<String, String> map = new HashMap<String, String>();
        // When the type matches neither track nor album, no SDK call is made and the callback is
        // not invoked.
        if (musicType == Constants.MusicType.MUSIC_TRACK.getType()) {
            map.put("ids", ids);
            CommonRequest.getBatchTracks(map, new IDataCallBack<BatchTrackList>() {

                @Override
                public void onError(int arg0, String arg1) {
                    Log.e(TAG, arg0 + " " + arg1);

                    if (callback != null) {
                        callback.onError(arg1);
                    }
                }

                @Override
                public void onSuccess(BatchTrackList arg0) {
                    if (callback != null) {
                        callback.onSuccess(arg0);
                    }
                }
            });
        } else if (musicType == Constants.MusicType.MUSIC_ALBUM.getType()) {
            map.put("ids", ids);
            CommonRequest.getBatch(map, new IDataCallBack<BatchAlbumList>() {
                @Override
                public void onError(int arg0, String arg1) {
                    Log.e(TAG, arg0 + " " + arg1);

                    if (callback != null) {
                        callback.onError(arg1);
                    }
                }

                @Override
                public void onSuccess(BatchAlbumList arg0) {
                    if (callback != null) {
                        callback.onSuccess(arg0);
                    }
                }
            });
        }
    }
}
