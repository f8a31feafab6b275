/*
 * Handles two broadcasts. For a sleep reminder it builds a notification that shows the reminder
 * start time in the device's 12- or 24-hour style and opens the app on tap. For a time zone change
 * it sends a GET request for the timezone-update URL through NetUtils. Other actions are only
 * logged.
 */
package com.renledex.xiangshui.common.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

public class SleepaceReceiver extends BaseReceiver {
	private static final String TAG = "SleepaceReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.logE(TAG + "onReceive========================action = " + intent.getAction());
		if("brocast_sleep_remind".equals(intent.getAction())){
			// Missing hour or minute extras default to 0, that is, midnight.
			int hour = intent.getIntExtra("sleep_remind_extra_start_hour", 0);
			int minute = intent.getIntExtra("sleep_remind_extra_start_minute", 0);
			String uTime = null;
			// Follows the system 24-hour setting. In 12-hour mode the am/pm word comes before the
			// time for simplified Chinese and after it otherwise, with getHour12 supplying the
			// hour in both orders.
			if (DateFormat.is24HourFormat(context)) {
				uTime = StringUtil.DF_2.format(hour) + ":" + StringUtil.DF_2.format(minute);
			}else {
				String timeUnit;
				if (TimeUtill.isAM(hour, minute)) {
					timeUnit = context.getString(R.string.am);
				}else {
					timeUnit = context.getString(R.string.pm);
				}
				if (SleepUtil.isSimpleChinese()) {
					uTime = timeUnit + " " + TimeUtill.getHour12(hour) + ":" + StringUtil.DF_2.format(minute);
					LogUtil.logE(TAG +"  中文提醒：" +uTime);
				}else {
					uTime = TimeUtill.getHour12(hour) + ":" + StringUtil.DF_2.format(minute) + " " + timeUnit;
					LogUtil.logE(TAG +"  非中文提醒：" +uTime);
				}
			}
			String title = context.getString(R.string.notify_sleep_remind_title);
			String msg = context.getString(R.string.notify_sleep_remind_msg, uTime);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
			// intent on each reminder.
			Intent jumpIntent = getStartAppIntent(context);
			PendingIntent pIntent = PendingIntent.getActivity(context, 0, jumpIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationManager notifyManager = ((NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE));
			Notification notification;
			// On Android O and later a notification without a channel is not shown; calling
			// createNotificationChannel again with the same id keeps the existing channel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String CHANNEL_ID = "10200";
				NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
				if (notifyManager == null) {
					return;
				}
				notifyManager.createNotificationChannel(mChannel);
				Notification.Builder builder = new Notification.Builder(context)
						.setChannelId(CHANNEL_ID)  // 必须设置channelId 否则不会显示通知
						.setContentTitle(title)
						.setContentText(msg)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true)
						.setContentIntent(pIntent)
						.setSmallIcon(R.drawable.ic_launcher);
				notification = builder.build();
			}else {
				NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
						.setContentTitle(title)
						.setContentText(msg)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true)
						.setContentIntent(pIntent).setSmallIcon(R.drawable.ic_launcher)
						.setOngoing(true);

				notification = notificationBuilder.build();
			}
			// Plain assignment replaces every flag bit the builders set, so only auto-cancel
			// remains, including on the pre-O path that asked for ongoing.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// Uses the fixed id 1, so each new reminder replaces the previous notification.
			notifyManager.notify(1, notification);
		}else if(Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())){
			NetUtils.executGet(context, 0, WebUrlConfig.URL_UPDATE_TIMEZONE, null);
		}
	}

}
