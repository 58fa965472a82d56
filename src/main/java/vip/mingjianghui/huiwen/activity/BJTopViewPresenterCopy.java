/*
 * Puts a back label into the player's top bar and passes the player's back-click listener on to
 * it; the top view must be a ViewGroup for the cast to work.
 */
package vip.mingjianghui.huiwen.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiahulian.player.playerview.TopPresenter;

/**
 * 播放器顶部栏：返回键
 */
public class BJTopViewPresenterCopy implements TopPresenter {
    private TextView backView;

    public BJTopViewPresenterCopy(View topView) {
        backView = new TextView(topView.getContext());
        backView.setText("返回");
        ((ViewGroup) topView).addView(backView);
    }

    @Override
    public void setOnBackClickListener(View.OnClickListener listener) {
        // Replaces any earlier listener, and passing null removes the click handling.
        backView.setOnClickListener(listener);
    }
}
