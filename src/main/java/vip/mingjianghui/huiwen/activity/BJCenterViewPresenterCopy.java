/*
 * Adds a right-side menu label to the player's center area, hidden at first, and lets the player
 * show or hide it; the passed view must be a ViewGroup or the constructor's cast throws.
 */
package vip.mingjianghui.huiwen.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiahulian.player.playerview.CenterPresenter;

/**
 * 播放器中部：右侧菜单
 */
public class BJCenterViewPresenterCopy implements CenterPresenter {
    private TextView rightMenu;

    public BJCenterViewPresenterCopy(View centerView) {
        rightMenu = new TextView(centerView.getContext());
        rightMenu.setText("菜单");
        // GONE rather than INVISIBLE, so the label takes no space until setRightMenuHidden(false)
        // is called.
        rightMenu.setVisibility(View.GONE);
        ((ViewGroup) centerView).addView(rightMenu);
    }

    @Override
    public void setRightMenuHidden(boolean hidden) {
        rightMenu.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
}
