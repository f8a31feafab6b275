/*
 * Data holder for one channel album reply: the ResultData envelope carries a DataBean with the
 * album's texts, picture addresses and a list of MusicIdsBean tracks. Callers read the album
 * through getData() and walk getMusicIds(). Each track's checksum is held as an unsigned value in
 * a long and handed out as the same 32 bits in an int. The classes only hold values and format
 * them for logs; they check nothing.
 */
package com.renledex.xiangshui.scenes.bean;

import com.renledex.xiangshui.common.bean.ResultData;

import java.util.List;

/**
 * Reply of /app-discovery/musicAlbum/channelMusic: an album of a music channel with its tracks.
 * {"status":0,"msg":"","data":{"albumName","channelId","description","indexPic","playPic","pic",
 * "tutorialTitle","musicIds":[{"musicId","musicName","musicPath","duration","isInit","mSize","mcrc32"}]}}.
 */
public class ChannelMusicBean extends ResultData<ChannelMusicBean.DataBean> {
    /**
     * Formats the envelope's status, message and data for logs; the album part comes from the
     * nested DataBean.toString.
     */
    @Override
    public String toString() {
        return "ChannelMusicBean{status=" + getStatus() + ", msg='" + getMsg() + "', data=" + getData() + "}";
    }

    /**
     * Payload of the reply; every field stays at its Java default (null or 0) when the reply
     * leaves it out.
     */
    public static class DataBean {
        private String albumName;
        private int channelId;
        private String description;
        private String indexPic;
        private String playPic;
        private String pic;
        private String tutorialTitle;
        /**
         * Tracks of the album in reply order; null, not empty, when the reply has no musicIds.
         */
        private List<MusicIdsBean> musicIds;

        public String getAlbumName() {
            return albumName;
        }

        public void setAlbumName(String albumName) {
            this.albumName = albumName;
        }

        public int getChannelId() {
            return channelId;
        }

        public void setChannelId(int channelId) {
            this.channelId = channelId;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getIndexPic() {
            return indexPic;
        }

        public void setIndexPic(String indexPic) {
            this.indexPic = indexPic;
        }

        public String getPlayPic() {
            return playPic;
        }

        public void setPlayPic(String playPic) {
            this.playPic = playPic;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getTutorialTitle() {
            return tutorialTitle;
        }

        public void setTutorialTitle(String tutorialTitle) {
            this.tutorialTitle = tutorialTitle;
        }

        /**
         * Returns the live list, not a copy, so changes made through it change this bean.
         */
        public List<MusicIdsBean> getMusicIds() {
            return musicIds;
        }

        public void setMusicIds(List<MusicIdsBean> musicIds) {
            this.musicIds = musicIds;
        }

        @Override
        public String toString() {
            // Logs only the name, the channel id and the tracks; the description, the tutorial
            // title and the picture addresses are not printed.
            return "DataBean{albumName='" + albumName + "', channelId=" + channelId + ", musicIds=" + musicIds + "}";
        }

        /**
         * One track of the album.
         */
        public static class MusicIdsBean {
            private int musicId;
            private String musicName;
            private String musicPath;
            private int duration;
            private int isInit;
            private int mSize;
            /** An unsigned 32-bit checksum; kept as a long so values above 2^31 parse. */
            private long mcrc32;

            public int getMusicId() {
                return musicId;
            }

            public void setMusicId(int musicId) {
                this.musicId = musicId;
            }

            public String getMusicName() {
                return musicName;
            }

            public void setMusicName(String musicName) {
                this.musicName = musicName;
            }

            public String getMusicPath() {
                return musicPath;
            }

            public void setMusicPath(String musicPath) {
                this.musicPath = musicPath;
            }

            public int getDuration() {
                return duration;
            }

            public void setDuration(int duration) {
                this.duration = duration;
            }

            public int getIsInit() {
                return isInit;
            }

            public void setIsInit(int isInit) {
                this.isInit = isInit;
            }

            public int getMSize() {
                return mSize;
            }

            public void setMSize(int mSize) {
                this.mSize = mSize;
            }

            /** The checksum as the int the music records keep (same 32 bits). */
            public int getMcrc32() {
                // Narrows to the low 32 bits: a stored 4294967295 comes back as -1, and 305419896
                // comes back unchanged.
                return (int) mcrc32;
            }

            public void setMcrc32(int mcrc32) {
                // Masks the sign away, so an int of -1 is stored as 4294967295; getMcrc32 turns it
                // back into -1, so a set followed by a get returns the same int.
                this.mcrc32 = mcrc32 & 0xFFFFFFFFL;
            }

            @Override
            public String toString() {
                // Prints the id, name, path and duration; isInit, the size and the checksum are
                // left out of log lines.
                return "MusicIdsBean{musicId=" + musicId + ", musicName='" + musicName + "', musicPath='" + musicPath
                        + "', duration=" + duration + "}";
            }
        }
    }
}
