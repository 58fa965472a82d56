// Stand-in for the Baijiayun player SDK's listener (not served by any registry).
package com.baijiahulian.player;

import com.baijiahulian.common.networkv2.HttpException;
import com.baijiahulian.player.bean.SectionItem;
import com.baijiahulian.player.bean.VideoItem;

public interface OnPlayerViewListener {
    String getVideoTokenWhenInvalid();

    void onVideoInfoInitialized(BJPlayerView playerView, HttpException error);

    void onVideoPrepared(BJPlayerView playerView);

    void onUpdatePosition(BJPlayerView playerView, int position);

    void onVideoDefinition(BJPlayerView playerView, int definition);

    void onPlay(BJPlayerView playerView);

    void onSeekComplete(BJPlayerView playerView, int position);

    void onPause(BJPlayerView playerView);

    void onSpeedUp(BJPlayerView playerView, float speed);

    void onPlayCompleted(BJPlayerView playerView, VideoItem videoItemCurrent, SectionItem sectionNext);

    void onError(BJPlayerView playerView, int code);

    void onCaton(BJPlayerView playerView);
}
