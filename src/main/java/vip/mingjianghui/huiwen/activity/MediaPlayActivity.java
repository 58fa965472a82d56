/*
 * Shows the lesson name and starts playing the address given in the videoId extra in a VideoView
 * as soon as the views are bound.
 */
package vip.mingjianghui.huiwen.activity;

import android.net.Uri;
import android.view.Window;
import android.widget.TextView;
import android.widget.VideoView;

import org.kymjs.kjframe.ui.BindView;

import vip.mingjianghui.huiwen.R;

/**
 * 播放课节视频地址
 */
public class MediaPlayActivity extends BaseActivity {
    @BindView(id = R.id.lesson_name)
    TextView lesson_name;
    @BindView(id = R.id.media_videoView)
    VideoView media_videoView;

    @Override
    public void setRootView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.media_play);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        lesson_name.setText(getIntent().getExtras().getString("lesson_name"));
        // Despite the extra's name, its value is parsed as a full URI, so it must hold a playable
        // address rather than a bare id.
        media_videoView.setVideoURI(Uri.parse(getIntent().getExtras().getString("videoId")));
        media_videoView.start();
    }
}
