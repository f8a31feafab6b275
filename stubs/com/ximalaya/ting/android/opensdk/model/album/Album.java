// Stand-in for the online audio SDK's album (com.ximalaya.ting.android.opensdk.model.album.Album).
package com.ximalaya.ting.android.opensdk.model.album;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One album of the catalogue. Plain fields, so Gson can store it; Parcelable for intents.
 * The app keeps its own collection "seqid" in the tags.
 */
public class Album implements Parcelable {
    /**
     * The SDK's Album carries more fields than the seven kept here, and this stub neither stores
     * nor parcels any of the others.
     */
    private long id;
    private String albumTitle;
    private String albumIntro;
    private String coverUrlLarge;
    private String coverUrlMiddle;
    private int includeTrackCount;
    private String albumTags;

    public Album() {
    }

    public Album(long id, String albumTitle, String albumIntro, String coverUrlLarge, String coverUrlMiddle,
                 int includeTrackCount) {
        this.id = id;
        this.albumTitle = albumTitle;
        this.albumIntro = albumIntro;
        this.coverUrlLarge = coverUrlLarge;
        this.coverUrlMiddle = coverUrlMiddle;
        this.includeTrackCount = includeTrackCount;
        this.albumTags = "";
    }

    public long getId() {
        return id;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getAlbumIntro() {
        return albumIntro;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    public int getIncludeTrackCount() {
        return includeTrackCount;
    }

    public String getAlbumTags() {
        return albumTags;
    }

    public void setAlbumTags(String albumTags) {
        this.albumTags = albumTags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(albumTitle);
        dest.writeString(albumIntro);
        dest.writeString(coverUrlLarge);
        dest.writeString(coverUrlMiddle);
        dest.writeInt(includeTrackCount);
        dest.writeString(albumTags);
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            Album a = new Album();
            a.id = in.readLong();
            a.albumTitle = in.readString();
            a.albumIntro = in.readString();
            a.coverUrlLarge = in.readString();
            a.coverUrlMiddle = in.readString();
            a.includeTrackCount = in.readInt();
            a.albumTags = in.readString();
            return a;
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    @Override
    public String toString() {
        return "Album{id=" + id + ", title=" + albumTitle + ", tracks=" + includeTrackCount + "}";
    }
}
