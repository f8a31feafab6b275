/*
 * Keeps a static table of description entries: the "version" value plus one content string per
 * description type. parseDesc fills the table from the string stored under "url_interpretation" in
 * the application's preferences, or from the bundled asset when that is missing or empty. getInfo
 * runs parseDesc on first use and afterwards only reads the table; both lock on the class, so a
 * read never sees a half-filled table.
 */
package com.renledex.xiangshui.common.db;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 解析辅助类的描述（说明页地址）。
 * 服务器返回的描述保存在 "url_interpretation"；没有时使用应用自带的 assets/description.json（同样的格式：
 * {"status":0,"data":{"version":"1","descriptions":[{"type":"terms","content":"url"}]}}）。
 */
public final class ParseDescription {

    private static final String TAG = ParseDescription.class.getSimpleName();
    private static final String ASSET_NAME = "description.json";
    private static final String KEY_URL_INTERPRETATION = "url_interpretation";

    /**
     * Cleared and refilled on each parseDesc, so an entry that is absent from the new JSON
     * disappears.
     */
    private static final Map<String, String> sInfos = new HashMap<String, String>();
    /**
     * Set after the first parseDesc even when nothing could be read, so getInfo does not retry on
     * every call.
     */
    private static boolean sParsed;

    private ParseDescription() {
    }

    /**
     * 解析描述：版本号存于 "version"，每条描述按其 type 存放内容。
     */
    public static synchronized void parseDesc() {
        sInfos.clear();
        String json = null;
        SleepaceApplication app = SleepaceApplication.getInstance();
        // Without an application instance nothing is read and the table stays empty.
        if (app != null) {
            SharedPreferences sp = app.mSp;
            if (sp != null) {
                json = sp.getString(KEY_URL_INTERPRETATION, null);
            }
            // A non-empty stored string is used even if it then fails to parse; the asset is read
            // only when the stored value is null or empty.
            if (TextUtils.isEmpty(json)) {
                json = readAsset(app);
            }
        }
        parse(json);
        sParsed = true;
    }

    /**
     * @param key "version" 或描述类型
     * @return 对应内容，没有时返回空字符串
     */
    public static synchronized String getInfo(String key) {
        if (!sParsed) {
            parseDesc();
        }
        String value = sInfos.get(key);
        return value == null ? "" : value;
    }

    private static void parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(json);
            // Accepts either the server wrapper with a "data" object or the inner object itself at
            // top level.
            JSONObject data = obj.optJSONObject("data");
            if (data == null) {
                data = obj;
            }
            Object version = data.opt("version");
            // JSONObject.NULL is skipped; any other value is stored as text, so a numeric version
            // 1 becomes "1".
            if (version != null && version != JSONObject.NULL) {
                sInfos.put("version", String.valueOf(version));
            }
            JSONArray descriptions = data.optJSONArray("descriptions");
            int count = descriptions == null ? 0 : descriptions.length();
            for (int i = 0; i < count; i++) {
                JSONObject item = descriptions.optJSONObject(i);
                if (item != null) {
                    String type = item.optString("type");
                    if (!TextUtils.isEmpty(type)) {
                        // Items without a type are skipped, a repeated type keeps the later item,
                        // and a missing content is stored as the empty string that optString
                        // returns.
                        sInfos.put(type, item.optString("content"));
                    }
                }
            }
        } catch (Exception e) {
            // Entries put before the failure stay in the table.
            LogUtil.log(TAG + " parse desc fail:" + e);
        }
    }

    /**
     * Decodes the whole asset as UTF-8; any failure returns null, which parse treats as no data.
     */
    private static String readAsset(SleepaceApplication app) {
        InputStream in = null;
        try {
            in = app.getAssets().open(ASSET_NAME);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
