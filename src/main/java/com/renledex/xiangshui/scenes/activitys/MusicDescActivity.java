/*
 * Displays the name and description of a SleepMusic passed in the intent. Views are bound with
 * ButterKnife in init and unbound in onDestroy.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.SleepMusic;

public class MusicDescActivity extends BaseActivity {
    @InjectView(R.id.tv_music_name)
    TextView tvMusicName;
    @InjectView(R.id.tv_desc)
    TextView tvDesc;


    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_music_desc);
        ButterKnife.inject(this);
        initView();
    }

    private void initView() {
        // The intent must carry a SleepMusic under "music". If it is absent, music is null and the
        // field reads below fail.
        SleepMusic music= (SleepMusic) getIntent().getSerializableExtra("music");
        String musicName=music.name;
        String musicDesc=music.musicDescribe;
        tvMusicName.setText(musicName);
        tvDesc.setText(musicDesc);
    }
    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields once the activity is destroyed.
        ButterKnife.reset(this);
    }
}
