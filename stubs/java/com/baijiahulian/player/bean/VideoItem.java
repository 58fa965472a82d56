// Stand-in for the Baijiayun player SDK's video bean (not served by any registry).
package com.baijiahulian.player.bean;

public class VideoItem {
    public long videoId;
}
