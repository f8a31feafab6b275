/*
 * Static helpers for music playback and collections. They switch a connected Nox2B device into and
 * out of Bluetooth play mode on the application's handler and format durations. They store
 * per-user collection lists as Gson JSON in SharedPreferences. They page through album tracks with
 * the Ximalaya SDK and merge them into a Music's playlist. They also save and restore the last
 * played album and track under fixed preference keys. notifyMusicInfo writes the keys that
 * CourseUtils.setSharedPreferenceCourseMusic and setPreferenceXiMaLaYaMusic read back.
 */
package com.renledex.xiangshui.scenes.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.interfs.ISleepAidManager;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2BManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.scenes.music.vo.Collection;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicUtils {
    private static final String TAG = MusicUtils.class.getSimpleName();
    /**
     * The current user id is appended to each collection key, so lists are stored per user.
     * GlobalInfo.user must be set before any load or save.
     */
    private static final String KEY_MUSIC_COLLECTION = "key_music_collecttion";
    private static final String KEY_MUSIC_COLLECTION_ALBUM = "key_music_collecttion_album";
    private static final String KEY_MUSIC_COLLECTION_TRACKS = "key_music_collecttion_tracks";
    /**
     * Replaced on every powerFailureToast call by the manager looked up for type 100.
     */
    private static CentralManager mCentralManamger;
    public static final int sPageSize = 20;


    /**
     * 根据设备类型，修改相应的播放模式
     * @param context
     * @param enter
     * @param music
     */
    public static void nox2BluetoothPlayModeCtl(final Context context, final boolean enter, final Music music) {
        // All work is posted to the application's handler, so nothing happens when there is no
        // application instance.
        SleepaceApplication app = SleepaceApplication.getInstance();
        if(app != null){
            app.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(SceneUtils.hasNox2()) {
                        final Nox2BManager nox2BManager = (Nox2BManager) DeviceManager.getManager(context, GlobalInfo.user.getNox2());
                        // Nothing happens unless a Nox2 device is registered and its manager
                        // reports a connection.
                        if (nox2BManager.isConnected()) {
                            //蓝牙模式延时 200ms
                            int delay = 0;
                            // On entering, playback starts first and the mode switch waits 200 ms.
                            // On leaving, the mode switches at once and no playback command is
                            // sent.
                            if (enter) {
                                delay = 200;
                                //开始播放
                                Music tempM = music;
                                // When no music is given, a default local sleep track is built
                                // instead, with config 0 and volume -1.
                                if (tempM == null) {
                                    tempM = new Music();
                                    tempM.musicFrom = Music.MusicFrom.OTHER;
                                    tempM.musicType = Music.MusicType.SLEEP_LOCAL;
                                    tempM.musicFromConfig = tempM.getMusicFromConfig(0);
                                    tempM.voloume = -1;
                                }
                                nox2BManager.musicControl((byte) 1, tempM, 0);
                            }
                            app.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    nox2BManager.bluthoothPlayModeControl(enter);
                                }
                            }, delay);
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取毫秒音频总时常（ms），返回00:00格式
     * @param duration
     * @return
     */
    public static String getMusicDurationMillsSecondStr(int duration) {
        // For example, 125000 ms gives 2 minutes and 5 seconds, shown as 02:05. Minutes have no
        // cap, so 3600000 ms gives 60:00.
        int second = (duration % (1*60*1000)) / 1000;
        int minute = duration / (1*60*1000);
        return String.format("%02d:%02d", minute, second);
    }

    /**
     * 获取音频总时常（s），返回00:00格式
     * @param duration
     * @return
     */
    public static String getMusicDurationSecondStr(int duration) {
        // For example, 59 gives 00:59 and 61 gives 01:01.
        int second = (duration % (1*60)) ;
        int minute = duration / (1*60);
        return String.format("%02d:%02d", minute, second);
    }

    /**
     * 从本地文件中获取上次个人收藏音乐列表
     * @return
     */
    public static List<Album> getCollectionAlbumLocal(SharedPreferences sp) {
        String strJson = sp.getString(KEY_MUSIC_COLLECTION_ALBUM + GlobalInfo.user.getUserId(), "");
        // An absent or empty entry gives a new empty list instead of null.
        if(TextUtils.isEmpty(strJson))
            return new ArrayList<>();
        return new Gson().fromJson(strJson, new TypeToken<List<Album>>() {}.getType());
    }

    public static List<Collection> getCollectionLocal(SharedPreferences sp) {
        String strJson = sp.getString(KEY_MUSIC_COLLECTION + GlobalInfo.user.getUserId(), "");
        if(TextUtils.isEmpty(strJson))
            return new ArrayList<>();
        return new Gson().fromJson(strJson, new TypeToken<List<Collection>>() {}.getType());
    }

    /**
     * 将音乐收藏保存至本地
     */
    public static void saveCollectionAlbumLocal(SharedPreferences sp, List<Album> albumList) {
        // commit writes synchronously on the calling thread and replaces any list saved before for
        // this user.
        sp.edit().putString(KEY_MUSIC_COLLECTION_ALBUM + GlobalInfo.user.getUserId(), new Gson().toJson(albumList)).commit();
    }


    public static void saveCollectionTrackLocal(SharedPreferences sp, List<Track> tracksList) {
        sp.edit().putString(KEY_MUSIC_COLLECTION_TRACKS + GlobalInfo.user.getUserId(), new Gson().toJson(tracksList)).commit();
    }

    /**
     * 将音乐收藏保存至本地
     * @param albumList
     */
    public static void saveCollectionLocal(SharedPreferences sp, List<Collection> albumList) {
        sp.edit().putString(KEY_MUSIC_COLLECTION + GlobalInfo.user.getUserId(), new Gson().toJson(albumList)).commit();
    }

    /**
     * 获得专辑数据
     * @param context   上下文
     * @param music     需要添加数据的音乐
     */
    public static void getDataFromServer(final Context context, final Music music) {
        if (NetUtils.isNetworkConnected(context)) {
            // The current playlist length decides which page is fetched next, following the paging
            // rules in getAlbumDataFromServer.
            getAlbumDataFromServer(context, music.musicFromConfig.id, music.sleepMusicList.size(), new IDataCallBack<TrackList>() {
                @Override
                public void onSuccess(TrackList object) {
                    List<Track> tracks = object.getTracks();
                    if (tracks == null || tracks.size() == 0)
                        ;
                    else {
                        // Each track is wrapped as a SleepMusic whose id is its data id narrowed
                        // to int. It goes into both sleepMusicList and xmlyTracks only when
                        // sleepMusicList has no equal entry, which keeps the two lists in step.
                        for(Track track : tracks){
                            SleepMusic sm = new SleepMusic();
                            sm.id =(int)track.getDataId();
                            sm.track = track;
                            sm.name = track.getTrackTitle();
                            if (!music.sleepMusicList.contains(sm)) {
                                music.sleepMusicList.add(sm);
                                music.xmlyTracks.add(track);
                            }
                        }
                    }
                    //手机端的设置播放列表
                    if(music.musicFromConfig instanceof Music.MusicFromConfigAlbum){
                        // The phone player receives the whole merged track list and starts at the
                        // config's current position.
                        XmPlayerManager.getInstance(context).setPlayList(music.xmlyTracks,((Music.MusicFromConfigAlbum)music.musicFromConfig).curPosition);

                    }
                    String log = TAG + " getAlbumDataFromServer----------";
                    LogUtil.log(log);
                    // The broadcast is sent after every successful reply, even one with no tracks,
                    // so listeners always refresh.
                    Intent intent = new Intent("brocast_ximalaya_music_update");
                    context.sendBroadcast(intent);
                }

                @Override
                public void onError(int i, String s) {
                    LogUtil.logE(TAG + "  获取错误信息：" + s);
                }
            });
        }
    }

    /**
     * 更新专辑信息
     * @param context
     * @param callBack
     */
    public static void getAlbumDataFromServer(final Context context, long albumId, final int playListSize, IDataCallBack<TrackList> callBack){
        // A list of 1 to 19 tracks is treated as a complete album. The callback gets an empty
        // TrackList at once and no request is made.
        if(playListSize > 0 && playListSize < 20){
            callBack.onSuccess(new TrackList());
        }else {
            // With no network, or with album id 0, nothing is requested and the callback is never
            // called.
            if (NetUtils.isNetworkConnected(context) && albumId != 0) {
                int pageSize = 20;
                Map<String, String> map = new HashMap<String, String>();
                map.put("album_id", String.valueOf(albumId));
                map.put("sort", "asc");
                // With a page size of 20: 0 tracks asks for page 1, 20 for page 2 and 40 for page
                // 3. For 45, 45/20+1 gives 3, then the nonzero remainder raises it to page 4.
                int pageIndex = playListSize / pageSize + 1;
                if(playListSize%pageSize != 0 && playListSize > pageSize){
                    ++pageIndex;
                }
                LogUtil.logE("当前播放列表歌曲数量：" + playListSize + "   请求页码：" + pageIndex);
                map.put("page", String.valueOf(pageIndex));
                map.put("count", String.valueOf(pageSize));
                // The tracks come back through callBack, sorted ascending.
                CommonRequest.getTracks(map, callBack);
            }
        }
    }

    /**
     * 更新专辑的所有歌曲
     * @param context
     * @param callBack
     */
    public static void getAlbumDataFromServer(final Context context, IDataCallBack<TrackList> callBack){
        AppManager appManager = AppManager.getInstance(context);
        if(appManager.getPlayedMusic() == null){
            // When nothing has been played, the callback gets error code 100 and no request is
            // made.
            callBack.onError(100, "当前播放专辑为空");
        }else {
            long albumId = appManager.getPlayedMusic().musicFromConfig.id;
            // A list size of 0 always fetches page 1 of the played album.
            getAlbumDataFromServer(context, albumId, 0, callBack);
        }
    }

    public static boolean powerFailureToast(Context context){
        boolean flag = false;
        // Returns true only when the sleep-aid manager is a Nox2WManager that is not connected,
        // after showing the connection-failure dialog. No manager, or any other manager state,
        // returns false.
        mCentralManamger = SceneUtils.getCenteralManager(context, 100);
        if(mCentralManamger == null){
            return false;
        }
        ISleepAidManager iSleepAidManager = mCentralManamger.getSleepAidManager();
        if((iSleepAidManager instanceof Nox2WManager) && !iSleepAidManager.isConnected()){
            DialogUtil.showConnectFailDialg(12, context);
            flag = true;
        }
        return flag;
    }

    public static byte getSystemVolume(Context context){
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolo = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volo = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Maps the music stream volume onto 1..17. With a maximum of 15, volume 0 gives 1, 7 gives
        // 7*16/15+1 = 8 and 15 gives 17. The result is saved under sp_key_sleephelper_volume
        // before it is returned as a byte.
        int volume = (volo * 16 / maxVolo) + 1;
        LogUtil.logE("  获取当前系统音量："+ volume);
        SPUtils.save("sp_key_sleephelper_volume",volume);
        return (byte)volume;
    }

    public static void setPreferenceXiMaLaYaMusic(Music music, CentralManager mSleepManager, SharedPreferences mSp){
        if(music == null){
            music = new Music();
        }
        music.isCourseXimalaYaMusic = false;
        // The course version sets sound-light flag 0x00 and marks the music as course music. This
        // one sets 0xff and clears that mark.
        music.setSoundLightFlag((byte)0xff);
        music.musicFrom = Music.MusicFrom.XMLY_ALBUM;
        Music.MusicFromConfigAlbum mAlbumConfig = new Music.MusicFromConfigAlbum();
        // With nothing saved, the album and track ids default to -1 and the position to 0.
        // saveXiMaLaYaMusicInfo and notifyMusicInfo write these keys.
        int albumId = mSp.getInt("ximalya_music_album_id",-1);
        mAlbumConfig.id = albumId;
        mAlbumConfig.setCurMusicId(mSp.getInt("ximalaya_music_id",-1));
        mAlbumConfig.curPosition = (short)(mSp.getInt("ximalaya_music_position",0));
        music.musicFromConfig = mAlbumConfig;
        music.musicOpenFlag = 0;
        music.albumImgUrl = mSp.getString("ximalay_music_bg_url","");
        music.albumName = mSp.getString("ximalay_music_album_name","");
        mSleepManager.setCurSleepAidAlbumMusic(music);
    }

    public static void saveXiMaLaYaMusicInfo(Album album, int position, Track track, SharedPreferences mSp){
        // Title, cover and intro go through SPUtils under keys that carry the album id. The last
        // played album, position, track, time stamp, cover, intro and title go to mSp under fixed
        // keys.
        SPUtils.save("key_xmly_album_name_"+album.getId(),album.getAlbumTitle());
        SPUtils.save("key_xmly_album_playerbg_"+album.getId(),album.getCoverUrlLarge());
        SPUtils.save("key_xmly_album_desc_"+album.getId(),album.getAlbumIntro());
        // Album and track ids are narrowed to int for the preference ints. Each value is committed
        // on its own.
        mSp.edit().putInt("ximalya_music_album_id",(int)album.getId()).commit();
        mSp.edit().putInt("ximalaya_music_position",position).commit();
        mSp.edit().putInt("ximalaya_music_id",(int)track.getDataId()).commit();
        mSp.edit().putLong("ximalay_music_time_stamp",System.currentTimeMillis()).commit();
        mSp.edit().putString("ximalay_music_bg_url",album.getCoverUrlLarge()).commit();
        mSp.edit().putString("ximalaya_music_description",album.getAlbumIntro()).commit();
        mSp.edit().putString("ximalay_music_album_name",album.getAlbumTitle()).commit();
    }


    /**
     * 播放列表，数据回调的 同步数据SP
     * @param context
     * @param music
     */
    public static void notifyMusicInfo(Context context, Music music,Music.MusicFromConfigAlbum albumConfig) {
        // Only album-sourced music played on the phone is recorded. Any other source or play way
        // leaves the preferences unchanged.
        if(music != null && music.musicFromConfig instanceof Music.MusicFromConfigAlbum){
            if(music.playWay == Music.PlayWay.PHONE) {
                // Opens the sleepace_sp preferences file in private mode (0).
                SharedPreferences mSp = context.getSharedPreferences("sleepace_sp", 0);
                // Course music is saved under the course_ keys read by
                // CourseUtils.setSharedPreferenceCourseMusic. Other music passing isXMLYMusic is
                // saved under the keys read by setPreferenceXiMaLaYaMusic.
                if(music.isCourseXimalaYaMusic){
                    //保存课程id和 最后一次的歌曲id
                    mSp.edit().putInt("course_tutoria_id", albumConfig.id).commit();
                    // curPosition must be a valid index into sleepMusicList, or get throws
                    // IndexOutOfBoundsException. The same holds for the non-course branch.
                    mSp.edit().putInt("course_music_id", music.sleepMusicList.get(albumConfig.curPosition).id).commit();
                    mSp.edit().putInt("course_music_position", albumConfig.curPosition).commit();
                }else if(music.isXMLYMusic() && !music.isCourseXimalaYaMusic){
                    //保存ximalaya的id和 最后一次的歌曲id
                    mSp.edit().putInt("ximalya_music_album_id", albumConfig.id).commit();
                    mSp.edit().putInt("ximalaya_music_position", albumConfig.curPosition).commit();
                    mSp.edit().putInt("ximalaya_music_id", music.sleepMusicList.get(albumConfig.curPosition).id).commit();
                }
            }
        }
    }

}
