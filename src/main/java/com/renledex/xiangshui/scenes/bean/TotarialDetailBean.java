/*
 * Holds one parsed reply as plain fields: an outer object with a message, an integer status and a
 * nested detail record, which in turn carries picture and text fields, several integer flags and a
 * list of per-track entries. All three classes have only implicit no-argument constructors, and
 * the shown code changes fields only through their setters, with no checks. Reference fields start
 * as null and numeric fields as zero until set. Readers walk it top-down: getData, then
 * getMusicIds, then each entry's getters.
 */
package com.renledex.xiangshui.scenes.bean;

import java.util.List;

public class TotarialDetailBean {

    /**
     * Stays null until setData is called, so a caller reading nested values through getData must
     * handle a null result.
     */
    private DataBean data;
    private String msg;
    /**
     * Defaults to 0 when never set; nothing in this class gives meaning to particular values.
     */
    private int status;

    @Override
    public String toString() {
        // The data part is printed through DataBean's own toString, which is not overridden, so it
        // shows a class name and hash rather than field values. Worked example: with data null,
        // msg "ok" and status 200 the result is TotarialDetailBean{data=null, msg='ok',
        // status=200}.
        return "TotarialDetailBean{" +
                "data=" + data +
                ", msg='" + msg + '\'' +
                ", status=" + status +
                '}';
    }

    /**
     * Returns the stored reference itself, so changes made to the returned DataBean are seen
     * through this object as well.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Static nested class, so it can be created and filled on its own without an outer
     * TotarialDetailBean instance.
     */
    public static class DataBean {
        private String indexPic;
        private String playPic;
        private String bottomBGImg;
        /**
         * A plain int with no range check, so any value, including a negative one, is kept as
         * given.
         */
        private int screenBright;

        /**
         * Null until setMusicIds is called, which is distinct from an empty list; code iterating
         * over getMusicIds must allow for both.
         */
        private List<TotarialDetailBean.DataBean.MusicIdsBean> musicIds;
        private int channelId;
        private String content;
        private int contentStatus;
        private String description;
        private String detailUrl;
        private int detailUrlStatus;
        private int deviceSupportType;
        private int deviceType;
        private String lang;
        private int musicType;
        private String pic;
        private String topBGImg;
        /**
         * Kept as a String, unlike channelId and the per-track musicId, which are ints.
         */
        private String tutorialId;
        private String tutorialSubtitle;
        private String tutorialTitle;
        private int type;
        private int bgMusicStatus;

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

        public String getBottomBGImg() {
            return bottomBGImg;
        }

        public void setBottomBGImg(String bottomBGImg) {
            this.bottomBGImg = bottomBGImg;
        }

        public int getChannelId() {
            return channelId;
        }

        public void setChannelId(int channelId) {
            this.channelId = channelId;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getContentStatus() {
            return contentStatus;
        }

        public void setContentStatus(int contentStatus) {
            this.contentStatus = contentStatus;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        public int getDetailUrlStatus() {
            return detailUrlStatus;
        }

        public void setDetailUrlStatus(int detailUrlStatus) {
            this.detailUrlStatus = detailUrlStatus;
        }

        public int getDeviceSupportType() {
            return deviceSupportType;
        }

        public void setDeviceSupportType(int deviceSupportType) {
            this.deviceSupportType = deviceSupportType;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public String getLang() {
            return lang;
        }

        public void setLang(String lang) {
            this.lang = lang;
        }

        public int getMusicType() {
            return musicType;
        }

        public void setMusicType(int musicType) {
            this.musicType = musicType;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getTopBGImg() {
            return topBGImg;
        }

        public void setTopBGImg(String topBGImg) {
            this.topBGImg = topBGImg;
        }

        public String getTutorialId() {
            return tutorialId;
        }

        public void setTutorialId(String tutorialId) {
            this.tutorialId = tutorialId;
        }

        public String getTutorialSubtitle() {
            return tutorialSubtitle;
        }

        public void setTutorialSubtitle(String tutorialSubtitle) {
            this.tutorialSubtitle = tutorialSubtitle;
        }

        public String getTutorialTitle() {
            return tutorialTitle;
        }

        public void setTutorialTitle(String tutorialTitle) {
            this.tutorialTitle = tutorialTitle;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Hands back the same list object that was stored, so adding or removing entries through
         * it changes this bean's contents.
         */
        public List<TotarialDetailBean.DataBean.MusicIdsBean> getMusicIds() {
            return musicIds;
        }

        /**
         * Stores the caller's list by reference, so later changes the caller makes to that list
         * also show up here.
         */
        public void setMusicIds(List<TotarialDetailBean.DataBean.MusicIdsBean> musicIds) {
            this.musicIds = musicIds;
        }

        public int getScreenBright() {
            return screenBright;
        }

        public void setScreenBright(int screenBright) {
            this.screenBright = screenBright;
        }

        public int getBgMusicStatus() {
            return bgMusicStatus;
        }

        public void setBgMusicStatus(int bgMusicStatus) {
            this.bgMusicStatus = bgMusicStatus;
        }

        /**
         * Static nested class describing one entry of the musicIds list; it is reachable from
         * outside as TotarialDetailBean.DataBean.MusicIdsBean.
         */
        public static class MusicIdsBean {
            private int duration;
            private int isInit;
            /**
             * An int holds sizes up to 2147483647; larger values cannot be represented in this
             * field.
             */
            private int mSize;
            /**
             * Held as a long, which covers every unsigned 32-bit value up to 4294967295 without
             * wrapping; an int would show values above 2147483647 as negative.
             */
            private long mcrc32;
            private int musicId;
            private String musicName;
            private String musicPath;
            private int slSize;
            /**
             * Same long width as mcrc32, for the same reason of covering the full unsigned 32-bit
             * range.
             */
            private long slcrc32;
            private String soundLightPath;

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

            /**
             * The accessor pair is spelled getMSize and setMSize, capitalising the letter after
             * the leading m of the field name.
             */
            public int getMSize() {
                return mSize;
            }

            public void setMSize(int mSize) {
                this.mSize = mSize;
            }

            public long getMcrc32() {
                return mcrc32;
            }

            public void setMcrc32(long mcrc32) {
                this.mcrc32 = mcrc32;
            }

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

            public int getSlSize() {
                return slSize;
            }

            public void setSlSize(int slSize) {
                this.slSize = slSize;
            }

            public long getSlcrc32() {
                return slcrc32;
            }

            public void setSlcrc32(long slcrc32) {
                this.slcrc32 = slcrc32;
            }

            public String getSoundLightPath() {
                return soundLightPath;
            }

            public void setSoundLightPath(String soundLightPath) {
                this.soundLightPath = soundLightPath;
            }

            /**
             * Prints only musicId and musicName and leaves the paths, sizes and the other fields
             * out. Worked example: musicId 7 with musicName unset gives MusicIdsBean{musicId=7,
             * musicName='null'}, with null shown inside the quotes.
             */
            @Override
            public String toString() {
                return "MusicIdsBean{" +
                        "musicId=" + musicId +
                        ", musicName='" + musicName + '\'' +
                        '}';
            }
        }

    }
}
