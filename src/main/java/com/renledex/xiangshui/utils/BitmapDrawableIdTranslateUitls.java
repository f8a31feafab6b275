package com.renledex.xiangshui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a picture by its address. Blocking: call it off the main thread.
 */
public class BitmapDrawableIdTranslateUitls {

    /** The picture at the URL (or local file path) decoded, or null when it cannot be loaded. */
    public static Bitmap getBitmap(String picUrl) {
        if (picUrl == null || picUrl.length() == 0) {
            return null;
        }
        if (!picUrl.startsWith("http://") && !picUrl.startsWith("https://")) {
            return BitmapFactory.decodeFile(picUrl);
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(picUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = connection.getInputStream();
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            LogUtil.e("BitmapDrawableIdTranslateUitls", "getBitmap " + picUrl + ": " + e);
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
