/*
 * Copies the bundled advice_comment.json into the advice store: it reads the whole asset as UTF-8
 * text and hands any non-empty result to a new AdviceCommentDao, together with the version that
 * dao currently reports.
 */
package com.renledex.xiangshui.common.db;

import android.text.TextUtils;

import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 应用自带的智能评语：把 assets/advice_comment.json（与评语下载接口相同的应答格式）存入评语存储，
 * 版本记为 0，服务器有更新的版本时再下载替换。
 */
public final class ReadAssetAdvice {

	private static final String TAG = ReadAssetAdvice.class.getSimpleName();
	private static final String ASSET_NAME = "advice_comment.json";

	private ReadAssetAdvice() {
	}

	public static void readAdvice() {
		SleepaceApplication app = SleepaceApplication.getInstance();
		// Without an application instance there are no assets to open, so nothing is written.
		if (app == null) {
			return;
		}
		InputStream in = null;
		try {
			in = app.getAssets().open(ASSET_NAME);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			String advice = new String(out.toByteArray(), "UTF-8");
			if (!TextUtils.isEmpty(advice)) {
				AdviceCommentDao dao = new AdviceCommentDao();
				dao.setComment(advice, dao.getVersion());
			}
		} catch (Exception e) {
			// A missing or unreadable asset, or a failure while storing, is only logged.
			LogUtil.log(TAG + " no bundled advice: " + e);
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
