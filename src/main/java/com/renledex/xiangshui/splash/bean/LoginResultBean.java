/*
 * Maps the login and register reply onto nested beans. ResultData provides status and msg, and
 * DataBean groups the three parts of data: UserInfo holds the profile, SystemInfo the server
 * switches and ServerInfo the API host. Gson fills the fields by name, so each field name must
 * match its server key unless @SerializedName gives another key.
 */
package com.renledex.xiangshui.splash.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.renledex.xiangshui.common.bean.ResultData;

import java.io.Serializable;

/**
 * Reply to login and register:
 * {"status":0,"msg":"","data":{"user":{...},"system":{...},"serverInfo":{"api":"..."}}}.
 */
public class LoginResultBean extends ResultData<LoginResultBean.DataBean> {
    /**
     * Any of the three objects is null when its key is missing from the reply. All three types are
     * Serializable, so a DataBean can go through Java serialization whole, as BeanUtil.cloneTo
     * does for Serializable beans.
     */
    public static class DataBean implements Serializable {
        private UserInfo user;
        private SystemInfo system;
        private ServerInfo serverInfo;

        public UserInfo getUser() {
            return user;
        }

        public void setUser(UserInfo user) {
            this.user = user;
        }

        public SystemInfo getSystem() {
            return system;
        }

        public void setSystem(SystemInfo system) {
            this.system = system;
        }

        public ServerInfo getServerInfo() {
            return serverInfo;
        }

        public void setServerInfo(ServerInfo serverInfo) {
            this.serverInfo = serverInfo;
        }
    }

    /** The account's profile, keyed as the server's user object. */
    public static class UserInfo implements Serializable {
        /**
         * Number fields left out of the reply keep Java's default 0 and strings stay null, so a
         * sent 0 cannot be told apart from a missing value.
         */
        private int userId;
        private String email;
        private int emailStatus;
        private String nickname;
        private int gender;
        private int height;
        private int weight;
        /**
         * birthday is kept as the server's text, and nothing here parses it as a date.
         */
        private String birthday;
        private String mobile;
        private int mobileStatus;
        private String avatar;

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public int getEmailStatus() {
            return emailStatus;
        }

        public void setEmailStatus(int emailStatus) {
            this.emailStatus = emailStatus;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public int getMobileStatus() {
            return mobileStatus;
        }

        public void setMobileStatus(int mobileStatus) {
            this.mobileStatus = mobileStatus;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }

    /**
     * The switches the server hands out with the login. Its toString() is JSON with the server's
     * keys, because it is stored as the "system" preference and read back with JSONObject.
     */
    public static class SystemInfo implements Serializable {
        /**
         * Every switch is held as a String whatever its JSON type, because Gson's String reading
         * turns a JSON number or boolean into its text.
         */
        private String sleepSystem;
        /**
         * The server key chunyu3.0 is not a valid Java name, so this annotation binds it to the
         * field for reading and makes toString write it back under the same key.
         */
        @SerializedName("chunyu3.0")
        private String chunyu;
        private String wenjuan;
        private String describe;
        private String smplan;
        private String xmly;
        private String adviceCommentVersion;

        public String getSleepSystem() {
            return sleepSystem;
        }

        public void setSleepSystem(String sleepSystem) {
            this.sleepSystem = sleepSystem;
        }

        public String getChunyu() {
            return chunyu;
        }

        public void setChunyu(String chunyu) {
            this.chunyu = chunyu;
        }

        public String getWenjuan() {
            return wenjuan;
        }

        public void setWenjuan(String wenjuan) {
            this.wenjuan = wenjuan;
        }

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public String getSmplan() {
            return smplan;
        }

        public void setSmplan(String smplan) {
            this.smplan = smplan;
        }

        public String getXmly() {
            return xmly;
        }

        public void setXmly(String xmly) {
            this.xmly = xmly;
        }

        public String getAdviceCommentVersion() {
            return adviceCommentVersion;
        }

        public void setAdviceCommentVersion(String adviceCommentVersion) {
            this.adviceCommentVersion = adviceCommentVersion;
        }

        @Override
        public String toString() {
            // A new Gson is made on each call. By default Gson leaves out null fields, so a switch
            // the server did not send is absent from the stored JSON rather than written as null.
            return new Gson().toJson(this);
        }
    }

    /** The API host the account belongs to. */
    public static class ServerInfo implements Serializable {
        /**
         * The API host is kept exactly as sent, and nothing here checks or normalises it.
         */
        private String api;

        public String getApi() {
            return api;
        }

        public void setApi(String api) {
            this.api = api;
        }
    }

    @Override
    public String toString() {
        // Only status, msg and the user id are printed, so the e-mail, mobile and other profile
        // fields never appear in this text. getData() is checked before user, so neither being
        // null throws.
        return "LoginResultBean{status=" + getStatus() + ", msg=" + getMsg() + ", user="
                + (getData() == null || getData().user == null ? null : getData().user.userId) + "}";
    }
}
