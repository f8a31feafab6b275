/*
 * Helpers for course albums. One checks an id against the tutorial ids in HomeFragment's static
 * record list. The other rebuilds a course album Music from saved preferences and hands it to the
 * central manager as the current sleep-aid album.
 */
package com.renledex.xiangshui.scenes.utils;

import android.content.SharedPreferences;

import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.scenes.HomeFragment;

public class CourseUtils {

    public static boolean isCouraseAlbum(long courseId){
        int size = HomeFragment.mRecordListBeanList.size();
        boolean flag = false;
        for (int i = 0; i < size; i++) {
            if(HomeFragment.mRecordListBeanList!=null && HomeFragment.mRecordListBeanList.size()>0){
                // Returns true at the first tutorial id equal to courseId. It returns false when
                // nothing matches or the list is empty.
                int tutoriaId = Integer.valueOf(HomeFragment.mRecordListBeanList.get(i).getTutorialId());
                if(tutoriaId == courseId){
                    flag=true;
                    return flag;
                }
            }
        }
        return flag;
    }

    public static void setSharedPreferenceCourseMusic(Music music, CentralManager mSleepManager, SharedPreferences mSp){
        if(music == null){
            music = new Music();
        }
        music.isCourseXimalaYaMusic = true;
        music.setSoundLightFlag((byte)0x00);
        music.musicFrom = Music.MusicFrom.XMLY_ALBUM;
        Music.MusicFromConfigAlbum mAlbumConfig = new Music.MusicFromConfigAlbum();
        // Missing keys fall back to -1 for the album and track ids and to 0 for the position.
        // MusicUtils.notifyMusicInfo writes these course keys while course music plays on the
        // phone.
        int albumId = mSp.getInt("course_tutoria_id",-1);
        mAlbumConfig.id = albumId;
        mAlbumConfig.setCurMusicId(mSp.getInt("course_music_id",-1));
        mAlbumConfig.curPosition = (short)(mSp.getInt("course_music_position",0));
        music.musicFromConfig = mAlbumConfig;
        music.musicOpenFlag = 0;
        music.albumName = mSp.getString("course_album_name","");
        mSleepManager.setCurSleepAidAlbumMusic(music);
    }
}
