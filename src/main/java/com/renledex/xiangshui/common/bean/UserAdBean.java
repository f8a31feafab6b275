package com.renledex.xiangshui.common.bean;

/**
 * One channel advertisement of /pro/account/channel/ad (data.channelAds[]), filled by hand in
 * MainActivity.parseUserAd. The picture is saved as AD_BITMAP_DIR + "ad.jpg" + id.
 */
public class UserAdBean extends BaseBean {
    public int status;
    public String channelId;
    /** The page the ad opens. */
    public String content;
    public int contentStatus;
    public long id;
    public String imageHref;
    /** The picture to download. */
    public String imageUrl;
    public int sortNum;

    @Override
    public String toString() {
        return "UserAdBean{id=" + id + ", channelId=" + channelId + ", imageUrl=" + imageUrl + ", imageHref="
                + imageHref + ", content=" + content + ", contentStatus=" + contentStatus + ", sortNum=" + sortNum + "}";
    }
}
