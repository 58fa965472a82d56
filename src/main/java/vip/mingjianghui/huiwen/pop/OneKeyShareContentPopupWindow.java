/*
 * Popup that hands the course title and share link to the system share chooser as plain text when
 * its share button is tapped, then closes itself.
 */
package vip.mingjianghui.huiwen.pop;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import vip.mingjianghui.huiwen.R;

/**
 * 课程分享弹窗：分享课程标题和分享链接
 */
public class OneKeyShareContentPopupWindow extends PopupWindow {

    public OneKeyShareContentPopupWindow(final Activity context, final String title, String imageUrl, final String shareUrl) {
        // The width spans the parent and the height wraps the layout; the final true makes the
        // popup focusable, so it receives key events such as back.
        super(LayoutInflater.from(context).inflate(R.layout.pop_share, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        getContentView().findViewById(R.id.share_course).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                // The text is the title, one space, then the link; for a title Algebra the text
                // starts with "Algebra " and the link follows.
                intent.putExtra(Intent.EXTRA_TEXT, title + " " + shareUrl);
                // A chooser shows the app picker every time instead of using a remembered default.
                context.startActivity(Intent.createChooser(intent, "分享课程"));
                dismiss();
            }
        });
    }
}
