// Stand-in for the Baijiayun player SDK's center presenter type (not served by any registry).
package com.baijiahulian.player.playerview;

public interface CenterPresenter {
    void setRightMenuHidden(boolean hidden);
}
