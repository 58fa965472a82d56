// Stand-in for the Baijiayun player SDK's player view (not served by any registry). It plays no
// media: it holds the presenters' bars and reports the playback steps to its listener.
package com.baijiahulian.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baijiahulian.common.networkv2.HttpException;
import com.baijiahulian.player.bean.VideoItem;
import com.baijiahulian.player.playerview.BottomPresenter;
import com.baijiahulian.player.playerview.CenterPresenter;
import com.baijiahulian.player.playerview.TopPresenter;

public class BJPlayerView extends LinearLayout {
    private static final String TAG = "BJPlayerView";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FrameLayout topView, centerView, bottomView;
    private TopPresenter topPresenter;
    private BottomPresenter bottomPresenter;
    private OnPlayerViewListener listener;
    private long videoId;
    private String videoToken;
    private boolean playing, paused;

    public BJPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        topView = new FrameLayout(context);
        centerView = new FrameLayout(context);
        bottomView = new FrameLayout(context);
        addView(topView);
        addView(centerView);
        addView(bottomView);
    }

    public View getTopView() {
        return topView;
    }

    public View getCenterView() {
        return centerView;
    }

    public View getBottomView() {
        return bottomView;
    }

    public void setTopPresenter(TopPresenter presenter) {
        topPresenter = presenter;
    }

    public TopPresenter getTopViewPresenter() {
        return topPresenter;
    }

    public void setBottomPresenter(BottomPresenter presenter) {
        bottomPresenter = presenter;
    }

    public void setCenterPresenter(CenterPresenter presenter) {
    }

    public void initPartner(long partnerId, int domain) {
        Log.i(TAG, "initPartner partnerId=" + partnerId + " domain=" + domain);
    }

    public void setVideoEdgePaddingColor(int color) {
        centerView.setBackgroundColor(color);
    }

    public void setVideoId(long videoId, String token) {
        this.videoId = videoId;
        this.videoToken = token;
    }

    public void setOnPlayerViewListener(OnPlayerViewListener listener) {
        this.listener = listener;
    }

    /** Posts the listener's steps: video info, prepared, play; or the error when no video is set. */
    public void playVideo(final int position) {
        Log.i(TAG, "playVideo videoId=" + videoId + " position=" + position);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (videoId <= 0 || TextUtils.isEmpty(videoToken)) {
                    listener.onVideoInfoInitialized(BJPlayerView.this, new HttpException("video id and token are required"));
                    listener.onError(BJPlayerView.this, -1);
                    return;
                }
                listener.onVideoInfoInitialized(BJPlayerView.this, null);
                listener.onVideoPrepared(BJPlayerView.this);
                if (bottomPresenter != null) {
                    bottomPresenter.setCurrentPosition(position);
                }
                playing = true;
                listener.onPlay(BJPlayerView.this);
            }
        });
    }

    public VideoItem getVideoItem() {
        VideoItem item = new VideoItem();
        item.videoId = videoId;
        return item;
    }

    /** In ms; the stand-in loads no media. */
    public int getDuration() {
        return 0;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /** The stand-in has no full-screen mode to leave, so the back press is not used. */
    public boolean onBackPressed() {
        return false;
    }

    public void onResume() {
        if (paused && listener != null) {
            paused = false;
            playing = true;
            listener.onPlay(this);
        }
    }

    public void onPause() {
        if (playing && listener != null) {
            playing = false;
            paused = true;
            listener.onPause(this);
        }
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        playing = false;
        listener = null;
    }
}
