// Stand-in for the share SDK's third-party sign-in (com.umeng.socialize.UMShareAPI): no platform app
// is reached. Signing in answers with a local identity for the platform, taken from the system
// properties "umeng.uid", "umeng.openid" and "umeng.nickname" when set, else a default per platform.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UMShareAPI {
    private static UMShareAPI sInstance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<SHARE_MEDIA> authorized = EnumSet.noneOf(SHARE_MEDIA.class);

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public synchronized boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return authorized.contains(platform);
    }

    /** Signs in: answers ACTION_AUTHORIZE with the platform's ids. */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        synchronized (this) {
            authorized.add(platform);
        }
        Map<String, String> data = identity(platform);
        data.remove("screen_name");
        answer(listener, platform, UMAuthListener.ACTION_AUTHORIZE, data);
    }

    /** Answers ACTION_GET_PROFILE with the platform's ids and nickname ("screen_name"). */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        synchronized (this) {
            authorized.add(platform);
        }
        answer(listener, platform, UMAuthListener.ACTION_GET_PROFILE, identity(platform));
    }

    /** Forgets the sign-in: answers ACTION_DELETE. */
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        synchronized (this) {
            authorized.remove(platform);
        }
        answer(listener, platform, UMAuthListener.ACTION_DELETE, new HashMap<String, String>());
    }

    /** No platform app returns results here; the answers above do not wait for one. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static Map<String, String> identity(SHARE_MEDIA platform) {
        String name = platform.name().toLowerCase();
        String uid = System.getProperty("umeng.uid", "local_" + name + "_uid");
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("unionid", uid);
        data.put("openid", System.getProperty("umeng.openid", "local_" + name + "_openid"));
        data.put("screen_name", System.getProperty("umeng.nickname", "Local " + name + " user"));
        return data;
    }

    private void answer(final UMAuthListener listener, final SHARE_MEDIA platform, final int action,
                        final Map<String, String> data) {
        if (listener == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, action, data);
            }
        });
    }
}
