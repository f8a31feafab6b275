/*
 * While registered, listens for system volume changes and stores the music stream volume, rescaled
 * to 0–16, in preferences under sp_key_sleephelper_volume.
 */
package com.renledex.xiangshui.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.widget.SeekBar;

import com.renledex.xiangshui.utils.SPUtils;

public class SystemVolumeChangeReceiver extends BroadcastReceiver {
    private String TAG;
    private Context mContext;
    private AudioManager mAudioManager;
    private SeekBar mSeekBar;

    public SystemVolumeChangeReceiver(Context context,SeekBar seekBar) {
        TAG = SystemVolumeChangeReceiver.class.getSimpleName();
        mContext = context;
        mSeekBar = seekBar;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Integer division truncates: with max 15 and volume 7 the result is 112 / 15 = 7, and
        // full volume always maps to 16.
        int progressVolume = (volume * 16 / maxVolume);

        SPUtils.save("sp_key_sleephelper_volume",progressVolume);
    }

    public void regist(){
        // Uses the platform's non-public volume-change action; regist and unRegist must be paired,
        // since unregistering a receiver that is not registered throws.
        mContext.registerReceiver(this,new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
    }

    public void unRegist(){
        mContext.unregisterReceiver(this);
    }

}
