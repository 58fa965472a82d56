// Stand-in for the Baijiayun player SDK's bottom bar presenter type (not served by any registry).
package com.baijiahulian.player.playerview;

public interface BottomPresenter {
    /** Shows the play position, in seconds. */
    void setCurrentPosition(int position);
}
