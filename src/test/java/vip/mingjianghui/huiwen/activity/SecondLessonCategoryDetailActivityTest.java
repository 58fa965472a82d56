/*
 * Checks SecondLessonCategoryDetailActivity, the course detail screen, against the seeded backend.
 * Users "101" and "102" differ in whether they have joined course "1". Tests open the screen with
 * a `lessonId`, wait for the detail answer or tap a tab and wait for its list, then check the
 * visible header parts and the chapter, evaluation and share controls. They also check which
 * intents the screen starts through the application's started-activity queue. Course "9" has no
 * detail, "2" is paid and "3" starts with a document chapter.
 */
package vip.mingjianghui.huiwen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.pdfreadertest.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vip.mingjianghui.huiwen.R;
import vip.mingjianghui.huiwen.bean.VideoDaoImpl;
import vip.mingjianghui.huiwen.bean.VideoData;

public class SecondLessonCategoryDetailActivityTest extends ScreenTestBase {
    /**
     * The course name becoming non-empty is the sign that the detail answer has arrived and been
     * bound.
     */
    private static SecondLessonCategoryDetailActivity detail(String lessonId) {
        SecondLessonCategoryDetailActivity screen = open(SecondLessonCategoryDetailActivity.class, "lessonId", lessonId);
        waitFor(() -> screen.coursedetail_name.getText().length() > 0);
        return screen;
    }

    /**
     * `tv_examination` is the chapters tab; the list is only filled after it is tapped.
     */
    private static void chapters(SecondLessonCategoryDetailActivity screen) {
        screen.tv_examination.performClick();
        waitFor(() -> screen.ptrl_course.getChildCount() > 0);
    }

    /**
     * Joins the visible header parts into one string, e.g. "image join" for a course not yet
     * joined and "start " once joined; the trailing space comes from the concatenation.
     */
    private static String header(SecondLessonCategoryDetailActivity s) {
        return (s.rl_top.isShown() ? "image " : "") + (s.undo_top.isShown() ? "start " : "") + (s.attend_layout.isShown() ? "join" : "");
    }

    @Test
    public void detailShowsNameLearnersStarsTeacherAndPrice() {
        // A free course shows `ratingBar1` and the free label `mf`; a paid one swaps to
        // `ratingBar` and shows its price in `yj` next to `vipj`.
        SecondLessonCategoryDetailActivity free = detail("1");
        assertEquals("小学语文阅读", free.coursedetail_name.getText().toString());
        assertEquals("1人学过", free.course_studycount.getText().toString());
        assertEquals("4.5星评价", free.pj.getText().toString());
        assertEquals(4.5f, free.ratingBar1.getRating(), 0.01);
        assertTrue(free.ratingBar1.isShown() && free.mf.isShown() && !free.yj.isShown());
        assertEquals("王老师", free.js_name.getText().toString());

        SecondLessonCategoryDetailActivity paid = detail("2");
        assertTrue(paid.ratingBar.isShown() && !paid.ratingBar1.isShown());
        assertEquals("价格：30学豆", paid.yj.getText().toString());
        assertTrue(paid.yj.isShown() && paid.vipj.isShown() && !paid.mf.isShown());
    }

    @Test
    public void headerFollowsTheLoginAndJoinState() {
        // A visitor and the not-joined user "102" get the same header; only "101", who has joined,
        // gets the start button alone.
        assertEquals("image join", header(detail("1")));
        loginAs("102");
        assertEquals("image join", header(detail("1")));
        loginAs("101");
        assertEquals("start ", header(detail("1")));
    }

    @Test
    public void loginIsAskedOfAVisitorsTapAndOfAStaleToken() {
        // A "0" token makes the user a visitor, so the tap goes to login instead of to the
        // chapter.
        storeLogin("101", "0");
        SecondLessonCategoryDetailActivity visitor = detail("1");
        chapters(visitor);
        visitor.ptrl_course.getChildAt(0).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The backend rejects an unknown token, which makes the screen close, reset the stored
        // login to "0" and start LoginActivity twice; `settle` lets the second start arrive before
        // both are read.
        storeLogin("101", "stale-token");
        SecondLessonCategoryDetailActivity stale = open(SecondLessonCategoryDetailActivity.class, "lessonId", "1");
        waitFor(stale::isFinishing);
        settle();
        Intent first = nextStarted();
        Intent second = nextStarted();
        assertEquals(LoginActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), second.getComponent().getClassName());
        // Each flag must appear on at least one of the two starts; the combined value is compared,
        // not each intent's flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, first.getFlags() | second.getFlags());
        assertEquals("0", stale.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("sessionkey", ""));
        assertEquals("0", stale.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userId", ""));
    }

    @Test
    public void aCourseThatDoesNotLoadLeavesTheScreenUsable() {
        loginAs("101");
        // Every control is tapped with no course bound, and the screen must neither close nor
        // start anything.
        SecondLessonCategoryDetailActivity screen = open(SecondLessonCategoryDetailActivity.class, "lessonId", "9");
        settle();
        screen.tv_detail.performClick();
        screen.tv_material.performClick();
        screen.commentsByMe_ratingBar.setRating(3);
        screen.sharecontent.performClick();
        screen.attend_layout.performClick();
        screen.sendBroadcast(new Intent("com.electric.evaluationlist.change").putExtra("what", 1));
        settle();
        assertFalse(screen.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void chaptersListEachKindAndOpenItsScreen() {
        loginAs("102");
        // Without joining, a tap on the live chapter starts nothing.
        SecondLessonCategoryDetailActivity notJoined = detail("1");
        chapters(notJoined);
        notJoined.ptrl_course.getChildAt(1).performClick();
        assertNull(nextStarted());

        loginAs("101");
        SecondLessonCategoryDetailActivity screen = detail("1");
        chapters(screen);
        ListView list = screen.ptrl_course;
        // Row 0's five text views are joined into one string, so a change in any one of them shows
        // in this comparison.
        assertEquals("1【线上视频】第一课 阅读的方法30分钟学习进度:0%", text(list, 0, R.id.chapter_num) + text(list, 0, R.id.lessonType)
                + text(list, 0, R.id.resource_title) + text(list, 0, R.id.zb_time) + text(list, 0, R.id.study_progress));
        assertEquals("【正在直播】2026-12-16 19:00:00~20:00:00", text(list, 1, R.id.lessonType) + text(list, 1, R.id.zb_time));
        assertEquals("【在线文档】", text(list, 2, R.id.lessonType));

        // Each started intent is built into its target screen, the live page and the document
        // viewer, to check the address it opens.
        list.getChildAt(1).performClick();
        Intent live = nextStarted();
        LiveDetailActivity livePage = Robolectric.buildActivity(LiveDetailActivity.class, live).setup().get();
        assertEquals("http://course.example/live/1002", shadowOf(livePage.live_webView).getLastLoadedUrl());

        list.getChildAt(2).performClick();
        MainActivity viewer = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        View shown = ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://course.example/doc/1003.pdf", ((TextView) shown).getText().toString());

        // The video chapter opens on a tap of its title, with the extras joined in the order
        // videoId, token, leId, name and `wz`, and the detail screen closes.
        list.getChildAt(0).findViewById(R.id.resource_title).performClick();
        Intent video = nextStarted();
        assertEquals(BaijiayunVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("3360001 vt-1001 1 第一课 阅读的方法 0", video.getStringExtra("videoId") + " " + video.getStringExtra("videoToken") + " "
                + video.getStringExtra("leId") + " " + video.getStringExtra("lesson_name") + " " + video.getIntExtra("wz", -1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void downloadMarksEachShownChapterOnce() {
        loginAs("101");
        SecondLessonCategoryDetailActivity screen = detail("1");
        chapters(screen);
        // The first chapter was marked before; only the adapter's look-up keeps it from a second row.
        VideoDaoImpl dao = new VideoDaoImpl(screen);
        // The inserted row has only its video id set, which is enough for the look-up by id.
        VideoData earlier = new VideoData();
        earlier.setVideoId("1001");
        dao.insert(earlier);
        screen.ptrl_course.getChildAt(0).findViewById(R.id.download_img).performClick();
        waitFor(() -> screen.ptrl_course.getChildAt(0).findViewById(R.id.zq_dwd).isShown());
        assertFalse(screen.ptrl_course.getChildAt(0).findViewById(R.id.download_img).isShown());
        // The bar runs for about 50 s before the chapter is recorded; the database is read after it.
        long end = System.currentTimeMillis() + 58000;
        waitFor(65000, () -> System.currentTimeMillis() > end);
        // One tap on row 0 ends with every shown row at 99 and each chapter id stored once,
        // including the one already in the database.
        for (int row = 0; row < 3; row++) {
            assertEquals(99, ((ProgressBar) screen.ptrl_course.getChildAt(row).findViewById(R.id.pb)).getProgress());
        }
        assertEquals(1, rows(dao, "1001"));
        assertEquals(1, rows(dao, "1002"));
        assertEquals(1, rows(dao, "1003"));
    }

    /**
     * Counts the rows stored under one video id and closes the cursor so it is not left open
     * between look-ups.
     */
    private static int rows(VideoDaoImpl dao, String id) {
        Cursor cursor = dao.findByVideoId(id);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void ratingAJoinedCourseAddsAnEvaluation() {
        loginAs("102");
        // User "102" has not joined, so rating shows a toast and opens nothing.
        SecondLessonCategoryDetailActivity notJoined = detail("1");
        notJoined.tv_material.performClick();
        notJoined.commentsByMe_ratingBar.setRating(2);
        assertEquals("请先参加该课程", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        loginAs("101");
        SecondLessonCategoryDetailActivity screen = detail("1");
        screen.tv_material.performClick();
        // Course "1" starts with two evaluations; after submitting, the list must grow to three
        // with the new text first and the star average changed to 4.0.
        waitFor(() -> screen.ptrl_evaluation.getChildCount() == 2);
        assertEquals("讲得很清楚", text(screen.ptrl_evaluation, 0, R.id.evaluation_content));
        assertEquals("xiaogang", text(screen.ptrl_evaluation, 1, R.id.evaluation_name));
        screen.commentsByMe_ratingBar.setRating(3);
        // A rating on the detail screen only starts EvaluateActivity with the course id; the
        // rating and text are submitted from there.
        EvaluateActivity evaluate = Robolectric.buildActivity(EvaluateActivity.class, nextStarted()).setup().get();
        assertEquals("1", evaluate.getIntent().getStringExtra("leId"));
        evaluate.evaluate_ratingBar.setRating(3);
        evaluate.evaluate_editText.setText("还想再听一遍");
        evaluate.submitTextView.performClick();
        waitFor(evaluate::isFinishing);
        waitFor(() -> screen.pj.getText().toString().equals("4.0星评价") && screen.ptrl_evaluation.getAdapter().getCount() == 3
                && text(screen.ptrl_evaluation, 0, R.id.evaluation_content).equals("还想再听一遍"));
    }

    @Test
    public void joiningAFreeCourseOpensItsChapters() {
        // A visitor's tap on join asks for login first.
        SecondLessonCategoryDetailActivity visitor = detail("1");
        visitor.attend_layout.performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        loginAs("102");
        SecondLessonCategoryDetailActivity screen = detail("1");
        screen.attend_layout.performClick();
        waitForToast("加入成功");
        waitFor(() -> header(screen).equals("start "));
        assertTrue(screen.iv_examp_select.isShown() && screen.ptrl_course.isShown());
    }

    @Test
    public void aPaidCourseIsBoughtOnlyWhenTheBalanceCoversIt() {
        loginAs("102");
        SecondLessonCategoryDetailActivity screen = detail("2");
        screen.attend_layout.performClick();
        waitForToast("学豆余额不足，请先充值");
        assertEquals(0, backend.user("102").getAsJsonArray("lessons").size());

        // After 50 is given the join goes through and the balance drops to 20, i.e. the price of
        // 30 is taken; the header then shows only the image, because a paid course keeps the
        // picture.
        backend.giveBalance("102", 50);
        screen.attend_layout.performClick();
        waitForToast("加入成功");
        assertEquals(20, backend.user("102").get("money").getAsInt());
        waitFor(() -> header(screen).equals("image "));
        waitFor(() -> screen.ptrl_course.getChildCount() == 2);
        assertEquals("2026-12-20 09:00:00~10:00:00", text(screen.ptrl_course, 0, R.id.zb_time));
    }

    @Test
    public void startStudyOpensTheFirstChapter() {
        // Course "1" begins with a video, so the start button opens the video screen and closes
        // the detail screen.
        loginAs("101");
        SecondLessonCategoryDetailActivity video = detail("1");
        video.undo_top.performClick();
        waitFor(video::isFinishing);
        Intent started = nextStarted();
        assertEquals(BaijiayunVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("3360001", started.getStringExtra("videoId"));

        // Course "3" begins with a document; its viewer is started but the detail screen stays
        // with its chapter list shown.
        SecondLessonCategoryDetailActivity document = detail("3");
        chapters(document);
        document.undo_top.performClick();
        // `peekNextStartedActivity` waits without taking the intent off the queue, so
        // `nextStarted` still reads it next.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("http://course.example/doc/3001.pdf", nextStarted().getStringExtra("pdfurl"));
        settle();
        assertTrue(document.ptrl_course.isShown());
    }

    @Test
    public void shareSendsTheTitleAndUrl() {
        SecondLessonCategoryDetailActivity screen = detail("1");
        screen.sharecontent.performClick();
        // The share button opens a popup first; its `share_course` item sends a chooser wrapping a
        // text intent of the course name, a space and the share link.
        assertTrue(screen.shareTopicPopupwindow.isShowing());
        screen.shareTopicPopupwindow.getContentView().findViewById(R.id.share_course).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("小学语文阅读 http://course.example/share/1", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
