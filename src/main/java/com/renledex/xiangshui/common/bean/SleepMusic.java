/*
 * Tracks which sleep-music audio files are on disk and downloads them one at a time. A static list
 * of downloaded ids is mirrored into a preference string of ids joined by underscores. At class
 * load the list is rebuilt from that string, checked against the music directory, or, when the
 * string is empty, from the all-digit file names found in the directory. download stores each file
 * in the music directory under its id, which is how the directory scan and deleteMusicFile find
 * files by id. A static flag makes a call that arrives during another download add the item to
 * waitDownList instead.
 */
package com.renledex.xiangshui.common.bean;

import android.content.Context;
import android.text.TextUtils;

import com.renledex.xiangshui.common.interfs.IProgressListener;
import com.renledex.xiangshui.utils.Constants;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SleepMusic extends BaseBean {
    public static final short DEFAULT_MUSIC_ID = 1;
    public static final short DEFAULT_ALARM_MUSIC_ID = 2;
    public static final byte DEFAULT_VOLUME = 9;

    /**
     * crc32, id, size, duration, name, fileUrl and musicDescribe make up equality. seqId, isInit,
     * imgUrl, loadProgress and track do not, so two objects that differ only in those count as the
     * same entry in waitDownList.
     */
    public long seqId;
    public int crc32;
    public int isInit;
    public int id;
    /**
     * name, fileUrl and musicDescribe start as empty strings, and equals and hashCode call methods
     * on them directly, so setting any of them to null makes those calls throw
     * NullPointerException.
     */
    public String name = "";
    public String fileUrl = "";
    public String imgUrl="";
    public String musicDescribe="";
    public int size;
    public int duration;
    public int loadProgress;
    public Track track;

    /**
     * Sent through ProgressListener.onProgress in place of a progress value when download catches
     * an IOException.
     */
    public static final int DOWNLOAD_FAILED = -2;

    public static final String SP_DOWNED_MUSIC = "downed_music";
    public static List<SleepMusic> waitDownList;
    public static List<Integer> downedIdList;

    static {
        // Runs at class load, so the first use of SleepMusic already reads preferences and touches
        // the music directory.
        initDownIdList();
        waitDownList = new ArrayList<>();
    }

    @Override

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SleepMusic that = (SleepMusic) o;

        if (crc32 != that.crc32)
            return false;
        if (id != that.id)
            return false;
        if (size != that.size)
            return false;
        if (duration != that.duration)
            return false;
        if (!name.equals(that.name))
            return false;
        if (!fileUrl.equals(that.fileUrl))
            return false;
        return musicDescribe.equals(that.musicDescribe);

    }

    @Override
    public int hashCode() {
        int result = crc32;
        result = 31 * result + id;
        result = 31 * result + name.hashCode();
        result = 31 * result + fileUrl.hashCode();
        result = 31 * result + size;
        result = 31 * result + duration;
        result = 31 * result + musicDescribe.hashCode();
        return result;
    }

    public interface ProgressListener {
        void onProgress(SleepMusic sleepMusic, int progress);
    }

    /**
     * 将该id添加到已下载列表
     */
    public void saveLoaded() {
        LogUtil.logE(TAG + "  记录已下载：" + name + "   id:" + id);
        // Appends to the stored string rather than rebuilding it, so calling this twice for the
        // same id records that id twice, both in preferences and in downedIdList.
        String loadedStr = SPUtils.get(SP_DOWNED_MUSIC, "");
        if (TextUtils.isEmpty(loadedStr)) {
            loadedStr = "" + id;
        } else {
            loadedStr += "_" + id;
        }
        downedIdList.add(id);
        SPUtils.save(SP_DOWNED_MUSIC, loadedStr);
    }

    /**
     * 初始化已下载音乐列表，记录为空时通过读取音乐下载目录更新列表
     */
    public static void initDownIdList() {
        downedIdList = new ArrayList<>();
        String loadedStr = SPUtils.get(SP_DOWNED_MUSIC, "");
        File file = new File(Constants.MUSIC_DIR);
        // The stored record is wiped here, but loadedStr was already read above, so the branch
        // below still works from the old value during this run.
        if (!file.exists()) {
            SPUtils.save(SP_DOWNED_MUSIC, "");
            file.mkdirs();
        }
        if (TextUtils.isEmpty(loadedStr)) {
            //第一次或者没删除文件下载列表读不到,扫描目录更新
            String[] names = file.list();
            if (names != null) {
                // The pattern keeps only names made of digits, which is the form download gives
                // files. A digit name too long for an int makes parseInt throw.
                Pattern pattern = Pattern.compile("[0-9]*");
                for (String name : names) {
                    Matcher isNum = pattern.matcher(name);
                    if (isNum.matches()) {
                        downedIdList.add(Integer.parseInt(name));
                    }
                }
            }
            //默认的背景音乐也加入下载列表
            downedIdList.add((int) DEFAULT_MUSIC_ID);
            downedIdList.add((int) DEFAULT_ALARM_MUSIC_ID);
            // Example: a directory holding files 5 and 9 gives downedIdList [5, 9, 1, 2] and a
            // saved string of 1_2_5_9_1_2, because the loop also appends the defaults that were
            // just added to the list.
            loadedStr = DEFAULT_MUSIC_ID + "_" + DEFAULT_ALARM_MUSIC_ID;
            for (Integer id : downedIdList) {
                loadedStr += "_" + id;
            }
            SPUtils.save(SP_DOWNED_MUSIC, loadedStr);
        } else {
            String[] ids = loadedStr.split("_");
            // A stored id is kept only while a file of that name still exists, so deleted files
            // drop out. For example, a stored 1_2_7 with only file 7 present yields the list [7]
            // and saves 1_2_7. The defaults enter the list here only if their own files exist.
            loadedStr = DEFAULT_MUSIC_ID + "_" + DEFAULT_ALARM_MUSIC_ID;
            for (String id : ids) {
                File musicFile = new File(Constants.MUSIC_DIR + id);
                if (musicFile.exists()) {
                    downedIdList.add(Integer.parseInt(id));
                    loadedStr += "_" + id;
                }
                // Saving inside the loop rewrites preferences after each id; the value left at the
                // end is the full string built after the last id.
                SPUtils.save(SP_DOWNED_MUSIC, loadedStr);
            }
        }
        LogUtil.logE("SleepMusic 初始化已下载音乐列表：" + loadedStr);
    }

    //正在下载中，无法同时进行多个下载
    public static boolean isDowning;

    /**
     * 下载方法，正在下载其他音频时加入等待列表
     *
     * @param context
     */
    public synchronized void download(Context context, ProgressListener listener) {
        //如果此时正在下载，说明另一个文件还没下载好
        LogUtil.logE(TAG + "  正在下载:" + isDowning + "  等待下载：" + name);
        if (isDowning) {
            // contains relies on equals, so another object with the same key fields is not queued
            // a second time.
            if (!waitDownList.contains(this)) {
                waitDownList.add(this);
            }
            return;
        }
        // isDowning is static, so it blocks downloads for every SleepMusic, not only this one. It
        // is cleared after downloadFile returns or after an IOException has been handled.
        isDowning = true;
        //下载
        try {
            // The file is saved under the bare id as its name, matching the digit-only scan in
            // initDownIdList and the path used by deleteMusicFile. listener must be non-null,
            // because every progress update goes through it.
            NetUtils.downloadFile(fileUrl, id + "", Constants.MUSIC_DIR, new IProgressListener() {

                @Override
                public void onProgressChanged(int progress) {
                    listener.onProgress(SleepMusic.this, progress);
                }
            });
        } catch (IOException e) {
            listener.onProgress(SleepMusic.this, DOWNLOAD_FAILED);
            LogUtil.logE(TAG + "  下载失败，删除音乐文件：" + toString());
            // Removes any partial file the failed transfer left behind, so a later directory scan
            // does not count it as downloaded.
            deleteMusicFile();
            e.printStackTrace();

        }
        isDowning = false;
    }

    public void deleteMusicFile() {
        File file = new File(Constants.MUSIC_DIR + id);
        file.delete();
    }

    /**
     * 是否已下载过该音频
     */
    public boolean isLoaded() {
        // An empty list triggers a full rebuild from preferences and disk. If that finds nothing,
        // the list stays empty and the next call rebuilds it again.
        if (downedIdList.size() == 0) {
            initDownIdList();
        }
        // An item with isInit equal to 1 counts as loaded without checking the list; any other
        // item needs its id in downedIdList.
        return isInit != 1 ? downedIdList.contains(id) : true;
    }

    public static boolean isLoaded(int id) {
        if (downedIdList.size() == 0) {
            initDownIdList();
        }
        return downedIdList.contains(id);
    }

    @Override
    public String toString() {
        // Calls isLoaded, which can trigger initDownIdList, so logging an instance may read
        // preferences and the disk. For track it prints only whether the field is null.
        return "SleepMusic{" +
                "seqId=" + seqId +
                ", crc32=" + crc32 +
                ", isInit=" + isInit +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", size=" + size +
                ", duration=" + duration +
                ", isLoad=" + isLoaded() +
                ", loadProgress=" + loadProgress +
                ", track=" + (track == null) +
                '}';
    }

    public boolean isWaiting4Load() {
        return waitDownList.contains(this);
    }

    /**
     * Empties both the in-memory list and the stored string; the next isLoaded call then finds the
     * list empty and rebuilds it from the directory scan.
     */
    public static void clearDownloadList() {
        downedIdList.clear();
        SPUtils.save(SleepMusic.SP_DOWNED_MUSIC, "");
    }


}
