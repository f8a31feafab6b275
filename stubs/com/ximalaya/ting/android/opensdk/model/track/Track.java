// Stand-in for the online audio SDK's track (com.ximalaya.ting.android.opensdk.model.track.Track).
package com.ximalaya.ting.android.opensdk.model.track;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;

/**
 * One track of the catalogue: duration in seconds, download size in bytes. Plain fields, so Gson
 * can store it; Parcelable for intents.
 */
public class Track extends PlayableModel implements Parcelable {
    /**
     * The SDK's Track carries more fields than these, such as a 32 kbps play url beside the 64
     * kbps one, and this stub stores and parcels only the ones shown.
     */
    private String trackTitle;
    private int duration;
    private long downloadSize;
    private int playCount;
    private String coverUrlLarge;
    private String playUrl64;
    private Announcer announcer;

    public Track() {
    }

    public Track(long dataId, String trackTitle, int duration, long downloadSize, int playCount,
                 String coverUrlLarge, String playUrl64, Announcer announcer) {
        setDataId(dataId);
        this.trackTitle = trackTitle;
        this.duration = duration;
        this.downloadSize = downloadSize;
        this.playCount = playCount;
        this.coverUrlLarge = coverUrlLarge;
        this.playUrl64 = playUrl64;
        this.announcer = announcer;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    /** Seconds. */
    public int getDuration() {
        return duration;
    }

    /** Bytes. */
    public long getDownloadSize() {
        return downloadSize;
    }

    public int getPlayCount() {
        return playCount;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public String getPlayUrl64() {
        return playUrl64;
    }

    public Announcer getAnnouncer() {
        return announcer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getDataId());
        dest.writeString(trackTitle);
        dest.writeInt(duration);
        dest.writeLong(downloadSize);
        dest.writeInt(playCount);
        dest.writeString(coverUrlLarge);
        dest.writeString(playUrl64);
        dest.writeInt(announcer == null ? 0 : 1);
        if (announcer != null) {
            dest.writeString(announcer.getNickname());
            dest.writeString(announcer.getAvatarUrl());
        }
    }

    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            Track t = new Track();
            t.setDataId(in.readLong());
            t.trackTitle = in.readString();
            t.duration = in.readInt();
            t.downloadSize = in.readLong();
            t.playCount = in.readInt();
            t.coverUrlLarge = in.readString();
            t.playUrl64 = in.readString();
            if (in.readInt() != 0) {
                String nickname = in.readString();
                t.announcer = new Announcer(nickname, in.readString());
            }
            return t;
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };

    @Override
    public String toString() {
        return "Track{id=" + getDataId() + ", title=" + trackTitle + ", duration=" + duration + "}";
    }
}
