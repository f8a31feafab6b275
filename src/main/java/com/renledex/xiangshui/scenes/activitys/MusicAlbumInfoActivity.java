/*
 * Displays the title and introduction of an Album passed as a parcelable under EXTRA_ALBUM. init
 * throws if the extra is missing, then inflates the layout and binds the two text views through
 * ButterKnife before filling them. Clicks are ignored.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.ximalaya.ting.android.opensdk.model.album.Album;

public class MusicAlbumInfoActivity extends BaseActivity {
    public static final String EXTRA_ALBUM = "extra_album";
    private Album mAlbum;
    @InjectView(R.id.music_info_tv_title)
    TextView        mTvTitle;
    @InjectView(R.id.music_info_tv_content)
    TextView        mTvContent;

    @Override
    public void init(Bundle savedInstanceState) {
        mAlbum = getIntent().getParcelableExtra(EXTRA_ALBUM);
        // The check runs before any layout work, so a missing album stops the screen before
        // anything is shown.
        if (mAlbum == null) {
            throw new RuntimeException("使用"+TAG+"需要传入Album");
        }
        setContentView(R.layout.activity_discovery_music_info);
        // Must follow setContentView so the views exist to bind; the fields are package-private so
        // the binding class can assign them.
        ButterKnife.inject(this);
        mTvTitle.setText(mAlbum.getAlbumTitle());
        mTvContent.setText(mAlbum.getAlbumIntro());

    }

    @Override
    public void onClick(View v) {

    }
}
