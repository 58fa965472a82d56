// Stand-in for the Baijiayun player SDK's top bar presenter type (not served by any registry).
package com.baijiahulian.player.playerview;

import android.view.View;

public interface TopPresenter {
    void setOnBackClickListener(View.OnClickListener listener);
}
