/*
 * Shows the player's current position as minutes and seconds in a text view that the constructor
 * appends to the given bottom bar, which must be a ViewGroup for the cast to work.
 */
package vip.mingjianghui.huiwen.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiahulian.player.playerview.BottomPresenter;

/**
 * 播放器底部栏：当前播放位置
 */
public class BJBottomViewPresenterCopy implements BottomPresenter {
    private TextView positionView;

    public BJBottomViewPresenterCopy(View bottomView) {
        positionView = new TextView(bottomView.getContext());
        ((ViewGroup) bottomView).addView(positionView);
    }

    @Override
    public void setCurrentPosition(int position) {
        // Treats the position as whole seconds, so 125 prints as 02:05, and 6000 prints as 100:00
        // because the minute field only widens.
        positionView.setText(String.format("%02d:%02d", position / 60, position % 60));
    }
}
