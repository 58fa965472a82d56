/*
 * Checks BaijiayunVideoActivity under Robolectric against the backend seeded by ScreenTestBase.
 * Each test stores a login, builds the screen from a lesson intent and waits on the main looper
 * until the chapter list has rows, then looks at what the screen shows or starts. The `wz` extra
 * picks the highlighted chapter row. The private `mTimerTask` is run by reflection to send study
 * reports without waiting for the timer.
 */
package vip.mingjianghui.huiwen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import vip.mingjianghui.huiwen.R;

public class BaijiayunVideoActivityTest extends ScreenTestBase {
    /**
     * Uses lesson "1", whose detail lists three chapters, so the wait ends once all three rows are
     * laid out; returns the controller so a test can drive lifecycle steps such as pause.
     */
    private static ActivityController<BaijiayunVideoActivity> video(int wz) {
        ActivityController<BaijiayunVideoActivity> controller = Robolectric.buildActivity(BaijiayunVideoActivity.class, lesson("1", wz)).setup();
        waitFor(() -> controller.get().ptrl_course.getChildCount() == 3);
        return controller;
    }

    /**
     * Only `leId` and `wz` vary between tests; `wz` is the row index of the chapter the screen
     * treats as selected, e.g. 2 selects the third row.
     */
    private static Intent lesson(String leId, int wz) {
        return new Intent().putExtra("videoId", "3360001").putExtra("videoToken", "vt-1001")
                .putExtra("leId", leId).putExtra("lesson_name", "第一课 阅读的方法").putExtra("wz", wz);
    }

    /**
     * The title's current text colour tells the selected row (text_orange) from the others
     * (normal).
     */
    private static int colour(BaijiayunVideoActivity screen, int row) {
        return ((TextView) screen.ptrl_course.getChildAt(row).findViewById(R.id.resource_title)).getCurrentTextColor();
    }

    @Test
    public void opensWithThePlayerTheCourseAndTheSelectedChapter() {
        loginAs("101");
        BaijiayunVideoActivity screen = video(2).get();
        assertEquals("小学语文阅读", screen.coursedetail_name.getText().toString());
        assertEquals("【在线文档】", text(screen.ptrl_course, 2, R.id.lessonType));
        assertEquals(screen.getResources().getColor(R.color.text_orange), colour(screen, 2));
        assertEquals(screen.getResources().getColor(R.color.normal), colour(screen, 0));
        // The first child of the player's bottom bar holds the elapsed time, still at zero before
        // playback.
        assertEquals("00:00", ((TextView) ((ViewGroup) screen.playerView.getBottomView()).getChildAt(0)).getText().toString());
        assertTrue(((ViewGroup) screen.playerView.getCenterView()).getChildAt(0).isShown());
        assertNotNull(screen.mTimer);
    }

    @Test
    public void aVideoChapterPlaysOnTheMediaScreen() {
        loginAs("101");
        BaijiayunVideoActivity screen = video(0).get();
        // Row 0 is the video chapter; tapping it replaces this screen, so the started intent is
        // built into MediaPlayActivity to read the title, video URI and the passed-on `wz`.
        screen.ptrl_course.getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
        MediaPlayActivity media = Robolectric.buildActivity(MediaPlayActivity.class, nextStarted()).setup().get();
        assertEquals("第一课 阅读的方法", media.lesson_name.getText().toString());
        assertEquals("http://course.example/video/1001.mp4", shadowOf(media.media_videoView).getVideoURIString());
        assertEquals(0, media.getIntent().getIntExtra("wz", -1));
    }

    @Test
    public void playingReportsStudyTimeOfTheChapter() throws Exception {
        loginAs("101");
        ActivityController<BaijiayunVideoActivity> controller = video(0);
        BaijiayunVideoActivity screen = controller.get();
        Field task = BaijiayunVideoActivity.class.getDeclaredField("mTimerTask");
        task.setAccessible(true);
        // What the timer runs every 60 s while the video plays.
        ((TimerTask) task.get(screen)).run();
        ((TimerTask) task.get(screen)).run();
        // Reopening the chapters tab reloads the list, which is how the reported time shows up as
        // progress in row 0.
        screen.tv_examination.performClick();
        waitFor(() -> text(screen.ptrl_course, 0, R.id.study_progress).equals("学习进度：6%"));

        // Pausing the screen pauses the player, which stops the reports.
        controller.pause();
        TimerTask another = new TimerTask() {
            @Override
            public void run() {
            }
        };
        // `Timer.schedule` throws IllegalStateException once the timer is cancelled, so a throw
        // here proves pausing cancelled `mTimer`.
        assertThrows(IllegalStateException.class, () -> screen.mTimer.schedule(another, 60000));
    }

    @Test
    public void aLiveChapterShowsItsStartAndEndTimes() {
        loginAs("101");
        // Lesson "2" has two chapters, so this waits for two rows instead of using `video`, which
        // expects three.
        BaijiayunVideoActivity screen = Robolectric.buildActivity(BaijiayunVideoActivity.class, lesson("2", 1)).setup().get();
        waitFor(() -> screen.ptrl_course.getChildCount() == 2);
        assertEquals("2026-12-20 09:00:00~10:00:00", text(screen.ptrl_course, 0, R.id.zb_time));
    }

    @Test
    public void aLessonWhoseDetailFailsStaysOpen() throws Exception {
        loginAs("101");
        // Lesson "9" has no detail; the test taps the tabs, sends the evaluation-change broadcast,
        // rates and runs one report to show that none of them crash or open another screen.
        BaijiayunVideoActivity screen = Robolectric.buildActivity(BaijiayunVideoActivity.class, lesson("9", 0)).setup().get();
        settle();
        screen.tv_detail.performClick();
        screen.sendBroadcast(new Intent("com.electric.evaluationlist.change").putExtra("what", 1));
        settle();
        screen.tv_material.performClick();
        screen.commentsByMe_ratingBar.setRating(3);
        Field task = BaijiayunVideoActivity.class.getDeclaredField("mTimerTask");
        task.setAccessible(true);
        ((TimerTask) task.get(screen)).run();
        assertEquals("", screen.coursedetail_name.getText().toString());
        assertNull(nextStarted());
    }

    @Test
    public void aVisitorsTapAsksForLoginAndBackLeavesThroughThePlayer() {
        // A stored token of "0" is what the screens treat as not logged in, while the user id
        // stays set.
        storeLogin("101", "0");
        BaijiayunVideoActivity screen = video(0).get();
        screen.ptrl_course.getChildAt(0).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        ((ViewGroup) screen.playerView.getTopView()).getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
    }
}
