/*
 * Models a playable piece of music and encodes it into the byte records sent to a device. The
 * enums give each type, source and output a one-byte code, and MusicFrom maps channel ids and raw
 * codes back to a source. getMusicFromConfig picks the MusicFromConfig subclass that matches
 * musicFrom. Music.fillBuffer writes five header bytes and then hands the buffer to that config's
 * own fillBuffer, whose first byte is the subclass's kind code. Equality and hashing use only the
 * source fields, so display data such as album names, images and track lists never affects them.
 */
package com.renledex.xiangshui.devicemanager;

import com.renledex.xiangshui.common.bean.SleepMusic;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A piece of music (single track or album) to play on the phone or a device, with where it comes
 * from (musicFrom + musicFromConfig), what it is for (musicType) and how it plays.
 * Field names are also the JSON keys of the saved gesture albums, so they keep their spelling.
 */
public class Music implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum MusicType {
        /**
         * fillBuffer writes value, not ordinal, so the byte on the wire follows these numbers
         * rather than the order the constants are declared in.
         */
        SLEEP_HELPER((byte) 0), ALARM((byte) 1), SCENE((byte) 2), DISCOVERY((byte) 3), SLEEP_LOCAL((byte) 4);

        public final byte value;

        MusicType(byte value) {
            this.value = value;
        }
    }

    public enum MusicFrom {
        /**
         * value is the second header byte of Music.fillBuffer and the key that value2From searches
         * for.
         */
        LOCAL((byte) 0), OTHER((byte) 1), SLEEPACE_ALBUM((byte) 2), XMLY_ALBUM((byte) 3), XMLY_SINGLE((byte) 4),
        CUSTOMIZED_LOCAL((byte) 5), CUSTOMIZED_XMLY_ALBUM((byte) 6);

        public final byte value;

        MusicFrom(byte value) {
            this.value = value;
        }

        /**
         * Channel 1000 is the online audio channel, 1001 its customised albums, 10000 the customised
         * local albums; every other channel holds the app's own albums.
         */
        public static MusicFrom getFromByChannelId(int channelId) {
            // For example, channel 1000 gives XMLY_ALBUM, while channel 5 or 1002 falls to the
            // default SLEEPACE_ALBUM. No channel id yields LOCAL, OTHER or XMLY_SINGLE.
            switch (channelId) {
                case 1000:
                    return XMLY_ALBUM;
                case 1001:
                    return CUSTOMIZED_XMLY_ALBUM;
                case 10000:
                    return CUSTOMIZED_LOCAL;
                default:
                    return SLEEPACE_ALBUM;
            }
        }

        /** Returns null for an unknown code. */
        public static MusicFrom value2From(byte value) {
            // Codes 0 to 6 each map to exactly one of the seven constants. Any other byte, such as
            // 7 or -1, passes through the whole loop unmatched.
            for (MusicFrom from : values()) {
                if (from.value == value) {
                    return from;
                }
            }
            return null;
        }
    }

    public enum PlayWay {
        PHONE, DEVICE
    }

    public enum MusicOutputType {
        BLUETOOTH((byte) 1), WIFI((byte) 2);

        public final byte value;

        MusicOutputType(byte value) {
            this.value = value;
        }

        /**
         * Only 1 and 2 are known codes; 0 and every other byte give null, so callers must handle a
         * missing output type.
         */
        public static MusicOutputType value2Type(byte value) {
            for (MusicOutputType t : values()) {
                if (t.value == value) {
                    return t;
                }
            }
            return null;
        }
    }

    public enum GestureAlbumListType {
        APP_INIT
    }

    /**
     * Where in its source the music is: the base carries the id; each subclass adds what its source
     * needs. fillBuffer writes [kind:1][id:4] followed by the subclass's own fields.
     */
    public static class MusicFromConfig implements Serializable {
        private static final long serialVersionUID = 1L;
        public int id;

        public MusicFromConfig() {
        }

        public MusicFromConfig(int id) {
            this.id = id;
        }

        /**
         * The base kind is 0 and the subclasses return 1 to 5. fillBuffer writes this byte before
         * anything else, so the record type always leads the config bytes.
         */
        protected byte kind() {
            return 0;
        }

        /**
         * Relative puts advance bb's position and need room left in it; ByteBuffer throws
         * BufferOverflowException otherwise. The byte order is bb's own. The base record is 5
         * bytes, so id 7 in a big-endian buffer writes 00 00 00 00 07.
         */
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            bb.put(kind());
            bb.putInt(id);
            return bb;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // getClass is used rather than instanceof, so a LocalOther and an XMLASingle with the
            // same id are never equal.
            if (o == null || getClass() != o.getClass()) return false;
            return id == ((MusicFromConfig) o).id;
        }

        @Override
        public int hashCode() {
            // The hash is just the id, so configs of different kinds with equal ids share a
            // bucket; equals still tells them apart.
            return id;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{id=" + id + "}";
        }
    }

    /** A single local (or other) track given by its music id. */
    public static class MusicFromConfigLocalOther extends MusicFromConfig {
        private static final long serialVersionUID = 1L;

        public MusicFromConfigLocalOther() {
        }

        public MusicFromConfigLocalOther(int id) {
            super(id);
        }

        @Override
        protected byte kind() {
            return 1;
        }
    }

    /** A single track of the online audio service given by its track id. */
    public static class MusicFromConfigXMLASingle extends MusicFromConfig {
        private static final long serialVersionUID = 1L;

        public MusicFromConfigXMLASingle() {
        }

        public MusicFromConfigXMLASingle(int trackId) {
            super(trackId);
        }

        @Override
        protected byte kind() {
            return 2;
        }
    }

    /** One track of the app's own albums: a local file or an online stream. */
    public static class MusicFromConfigSleepaceSingle extends MusicFromConfig {
        private static final long serialVersionUID = 1L;

        public enum MusicFromConfigSleepaceSingleType {
            LOCAL, XMLA_STREAM
        }

        public MusicFromConfigSleepaceSingleType type = MusicFromConfigSleepaceSingleType.LOCAL;

        public MusicFromConfigSleepaceSingle() {
        }

        public MusicFromConfigSleepaceSingle(MusicFromConfigSleepaceSingleType type, int id) {
            super(id);
            this.type = type;
        }

        @Override
        protected byte kind() {
            return 3;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            super.fillBuffer(bb);
            // A null type is written as 0, the same byte as LOCAL; XMLA_STREAM gives 1. This one
            // extra byte makes the record 6 bytes.
            bb.put((byte) (type == null ? 0 : type.ordinal()));
            return bb;
        }

        @Override
        public boolean equals(Object o) {
            // The cast comes after super.equals, which has already checked that o is of this same
            // class, so it cannot fail.
            return super.equals(o) && type == ((MusicFromConfigSleepaceSingle) o).type;
        }
    }

    /** One track of a customised album. */
    public static class MusicFromConfigCustomizedAlbumSingle extends MusicFromConfig {
        private static final long serialVersionUID = 1L;

        public MusicFromConfigCustomizedAlbumSingle() {
        }

        public MusicFromConfigCustomizedAlbumSingle(int id) {
            super(id);
        }

        @Override
        protected byte kind() {
            return 4;
        }
    }

    /**
     * An album: id is the album id, curPosition the index of the current track (-1 none),
     * list / customizedAlbumSingleTypeList the tracks of an own / customised album.
     */
    public static class MusicFromConfigAlbum extends MusicFromConfig {
        private static final long serialVersionUID = 1L;

        public enum MusicFromConfigAlbumPlayMode {
            SEQUENCE, SINGLE
        }

        public MusicFromConfigAlbumPlayMode playMode = MusicFromConfigAlbumPlayMode.SEQUENCE;
        /**
         * curPosition is written as a signed 2-byte value, so -1 goes out as FF FF.
         */
        public short curPosition;
        private int curMusicId;
        public List<MusicFromConfigSleepaceSingle> list;
        public List<MusicFromConfigCustomizedAlbumSingle> customizedAlbumSingleTypeList;

        public MusicFromConfigAlbum() {
        }

        public MusicFromConfigAlbum(int id) {
            super(id);
        }

        public int getCurMusicId() {
            return curMusicId;
        }

        public void setCurMusicId(int curMusicId) {
            this.curMusicId = curMusicId;
        }

        @Override
        protected byte kind() {
            return 5;
        }

        /**
         * [kind:1][albumId:4][playMode:1][curPosition:2][curMusicId:4][count:1][trackId:4 x count]
         */
        @Override
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            super.fillBuffer(bb);
            bb.put((byte) (playMode == null ? 0 : playMode.ordinal()));
            bb.putShort(curPosition);
            bb.putInt(curMusicId);
            // list takes precedence, and customizedAlbumSingleTypeList is used only when list is
            // null. An empty but non-null list therefore writes count 0 even if the customised
            // list holds tracks.
            List<? extends MusicFromConfig> tracks = list != null ? list : customizedAlbumSingleTypeList;
            // The count is capped at 100 so it fits the one-byte field as a positive number. An
            // album of 150 tracks writes the first 100 ids and drops the rest. The record is 13 +
            // 4 × count bytes, so it is 413 bytes at the cap.
            int count = tracks == null ? 0 : Math.min(tracks.size(), 100);
            bb.put((byte) count);
            for (int i = 0; i < count; i++) {
                bb.putInt(tracks.get(i).id);
            }
            return bb;
        }

        @Override
        public boolean equals(Object o) {
            // The comparison covers class, id and curPosition, but not playMode, curMusicId or the
            // track lists. The inherited id-only hashCode stays consistent with it.
            return super.equals(o) && curPosition == ((MusicFromConfigAlbum) o).curPosition;
        }

        @Override
        public String toString() {
            return "MusicFromConfigAlbum{id=" + id + ", playMode=" + playMode + ", curPosition=" + curPosition
                    + ", curMusicId=" + curMusicId + "}";
        }
    }

    public MusicType musicType;
    public MusicFrom musicFrom;
    public MusicFromConfig musicFromConfig;
    public PlayWay playWay;
    public GestureAlbumListType getstureAlbumListType;
    public byte musicOpenFlag;
    /** volume, 0..16 */
    public byte voloume;
    public byte circle;
    public int playPostion;
    /** play position in seconds */
    public short seek;
    public boolean isCourseXimalaYaMusic;
    public boolean isSleepaceMusic;
    public boolean isLoading;
    public String albumName;
    public String albumImgUrl;
    public String trackImgUrl;
    public String description;
    public ArrayList<SleepMusic> sleepMusicList = new ArrayList<SleepMusic>();
    public transient List<Track> xmlyTracks = new ArrayList<Track>();
    /**
     * Starts at -1 and is written as the fifth header byte, so a Music whose flag was never set
     * sends FF there.
     */
    private byte soundLightFlag = -1;

    public Music() {
    }

    public Music(Music m) {
        // A null source leaves every field at its default, including the empty lists and
        // soundLightFlag -1.
        if (m == null) {
            return;
        }
        musicType = m.musicType;
        musicFrom = m.musicFrom;
        // The config is shared, not copied, so changing its fields (such as curPosition) through
        // either Music changes both.
        musicFromConfig = m.musicFromConfig;
        playWay = m.playWay;
        getstureAlbumListType = m.getstureAlbumListType;
        musicOpenFlag = m.musicOpenFlag;
        voloume = m.voloume;
        circle = m.circle;
        playPostion = m.playPostion;
        seek = m.seek;
        isCourseXimalaYaMusic = m.isCourseXimalaYaMusic;
        isSleepaceMusic = m.isSleepaceMusic;
        isLoading = m.isLoading;
        albumName = m.albumName;
        albumImgUrl = m.albumImgUrl;
        trackImgUrl = m.trackImgUrl;
        description = m.description;
        // The lists are copied into new ArrayLists, so adding or removing tracks does not touch m.
        // The track objects themselves are still shared.
        sleepMusicList = m.sleepMusicList == null ? new ArrayList<SleepMusic>() : new ArrayList<SleepMusic>(m.sleepMusicList);
        // xmlyTracks is transient, so it is null after Java deserialisation; the null check turns
        // it back into an empty list.
        xmlyTracks = m.xmlyTracks == null ? new ArrayList<Track>() : new ArrayList<Track>(m.xmlyTracks);
        soundLightFlag = m.soundLightFlag;
    }

    /**
     * True only for the two online album sources and the online single track. The other four
     * sources, and null, give false.
     */
    public static boolean isXMLYMusic(MusicFrom from) {
        return from == MusicFrom.XMLY_ALBUM || from == MusicFrom.XMLY_SINGLE || from == MusicFrom.CUSTOMIZED_XMLY_ALBUM;
    }

    public boolean isXMLYMusic() {
        return isXMLYMusic(musicFrom);
    }

    /**
     * A new config of the kind that musicFrom calls for, with the given id.
     */
    public MusicFromConfig getMusicFromConfig(int id) {
        // With no source set, the method falls back to a local or other single, whose kind is 1.
        if (musicFrom == null) {
            return new MusicFromConfigLocalOther(id);
        }
        // All four album sources share MusicFromConfigAlbum. For example, SLEEPACE_ALBUM with id
        // 12 gives an album config with curPosition 0 and the SEQUENCE play mode.
        switch (musicFrom) {
            case XMLY_SINGLE:
                return new MusicFromConfigXMLASingle(id);
            case SLEEPACE_ALBUM:
            case XMLY_ALBUM:
            case CUSTOMIZED_LOCAL:
            case CUSTOMIZED_XMLY_ALBUM:
                return new MusicFromConfigAlbum(id);
            case LOCAL:
            case OTHER:
            default:
                return new MusicFromConfigLocalOther(id);
        }
    }

    public byte getSoundLightFlag() {
        return soundLightFlag;
    }

    public void setSoundLightFlag(byte soundLightFlag) {
        this.soundLightFlag = soundLightFlag;
    }

    /**
     * Device layout: [musicType:1][musicFrom:1][musicOpenFlag:1][circle:1][soundLightFlag:1]
     * then the config (see MusicFromConfig.fillBuffer), or a kind byte 0xFF without one.
     */
    public ByteBuffer fillBuffer(ByteBuffer bb) {
        // A null type or source is written as 0, which is the same byte as SLEEP_HELPER or LOCAL.
        bb.put(musicType == null ? (byte) 0 : musicType.value);
        bb.put(musicFrom == null ? (byte) 0 : musicFrom.value);
        bb.put(musicOpenFlag);
        bb.put(circle);
        bb.put(soundLightFlag);
        if (musicFromConfig != null) {
            musicFromConfig.fillBuffer(bb);
        } else {
            // With no config, the single byte FF takes the place of the kind byte, making the
            // record 6 bytes; a LocalOther config adds 5 bytes instead, for 10 in all.
            bb.put((byte) 0xFF);
        }
        return bb;
    }

    /**
     * Same source and same position in it (type, from, config and play way).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Music m = (Music) o;
        if (musicType != m.musicType) return false;
        if (musicFrom != m.musicFrom) return false;
        // playWay is part of equality but not of hashCode. Equal objects still hash alike, because
        // hashCode reads only fields that equals also compares.
        if (playWay != m.playWay) return false;
        return musicFromConfig == null ? m.musicFromConfig == null : musicFromConfig.equals(m.musicFromConfig);
    }

    @Override
    public int hashCode() {
        int result = musicType != null ? musicType.hashCode() : 0;
        result = 31 * result + (musicFrom != null ? musicFrom.hashCode() : 0);
        result = 31 * result + (musicFromConfig != null ? musicFromConfig.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Shows only how many items sleepMusicList has, not the items themselves, and leaves out
        // xmlyTracks and the image fields.
        return "Music{musicType=" + musicType + ", musicFrom=" + musicFrom + ", musicFromConfig=" + musicFromConfig
                + ", playWay=" + playWay + ", musicOpenFlag=" + musicOpenFlag + ", voloume=" + voloume + ", circle="
                + circle + ", seek=" + seek + ", soundLightFlag=" + soundLightFlag + ", albumName='" + albumName
                + "', tracks=" + (sleepMusicList == null ? 0 : sleepMusicList.size()) + "}";
    }
}
