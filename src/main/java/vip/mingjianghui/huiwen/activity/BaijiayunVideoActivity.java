/*
 * Plays a lesson video in an embedded player and, below it, shows three tabs (course details,
 * lesson-hour list, evaluations), each filled from an HTTP request keyed by the "leId" intent
 * extra. onCreate finds the views, requests the course name (which then loads the lesson list),
 * applies the starting tab, registers two broadcast receivers, builds the player presenters and
 * starts playback with the "videoId" and "videoToken" extras. Network callbacks store their parsed
 * replies in `data` and `chapterdata`, which the rating listener, the lesson-list adapter and the
 * study-time timer read later. While the video plays, a Timer reports 60 seconds of study time per
 * minute for the lesson at index "wz". onDestroy unregisters the receivers and stops the timer and
 * player.
 */
package vip.mingjianghui.huiwen.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiahulian.common.networkv2.HttpException;
import com.baijiahulian.player.BJPlayerView;
import com.baijiahulian.player.OnPlayerViewListener;
import com.baijiahulian.player.bean.SectionItem;
import com.baijiahulian.player.bean.VideoItem;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.ViewInject;

import vip.mingjianghui.huiwen.R;
import vip.mingjianghui.huiwen.adapter.EvaluationAdapter;
import vip.mingjianghui.huiwen.adapter.MaterialAdapter1;
import vip.mingjianghui.huiwen.bean.CourseChapterRetData;
import vip.mingjianghui.huiwen.bean.CourseEvalutionTotalData;
import vip.mingjianghui.huiwen.bean.DetailRetData;
import vip.mingjianghui.huiwen.bean.VideoDaoImpl;
import vip.mingjianghui.huiwen.bean.VideoData;
import vip.mingjianghui.huiwen.util.MyApplication;

/**
 * Activity that owns the player, the tab views and the study-time timer; its layout must contain
 * every id looked up in initView and onCreate.
 */
public class BaijiayunVideoActivity extends Activity {
    // 百家云 partnerId
    private static final long BAIJIAYUN_PARTNER_ID = 0L;

    /**
     * Last lesson-hour reply; null until requestChapterCourse first succeeds, and the timer task
     * checks it before indexing it with "wz".
     */
    CourseChapterRetData chapterdata;
    /**
     * Last course-detail reply, replaced by every LessonInfo response, including error replies,
     * before their success check; the rating listener and the lesson-list adapter read it.
     */
    DetailRetData data;
    /**
     * Created anew each time the lesson list loads and handed to the adapter together with the DAO
     * below.
     */
    private VideoData mVideoData;
    private VideoDaoImpl mVideoDaoImpl;
    MaterialAdapter1 mAdapter;

    BJPlayerView playerView;
    /**
     * Kept as a field so the start position can be set on it before playback begins.
     */
    private BJBottomViewPresenterCopy bottomViewPresenterCopy;

    RelativeLayout rc1;
    RelativeLayout rc2;
    RelativeLayout total_evaluation;
    private RelativeLayout rlBelow;
    LinearLayout rl_select;
    RelativeLayout js_r1;

    RatingBar commentsByMe_ratingBar;
    RatingBar ratingBar;
    RatingBar ratingBar1;
    TextView tv_detail;
    TextView tv_examination;
    TextView tv_material;
    ImageView iv_detail_select;
    ImageView iv_examp_select;
    ImageView iv_material_select;
    TextView course_studycount;
    ImageView js_photo;
    TextView vipj;
    TextView ms;
    TextView kcms;
    TextView coursedetail_name;
    TextView jiangshi;
    TextView js_name;
    TextView mf;
    TextView yj;
    TextView kcgs;
    TextView pj;
    ImageView coursedetail_line;
    ImageView coursedetail_line1;
    ListView ptrl_course;
    ListView ptrl_evaluation;
    RelativeLayout djtbLayout;

    /**
     * Selected tab: 0 = course details, 1 = lesson hours, 2 = evaluations. Starting at 1 makes
     * CourseDetailTopClick open on the lesson-hour tab.
     */
    int judgeUI = 1;

    /**
     * Replaced on every onPlay and cancelled on pause and in onDestroy.
     */
    Timer mTimer = null;
    private TimerTask mTimerTask = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there reads from it.
        setContentView(R.layout.activity_video);

        initView();
        // Loads the course name and, once it arrives, the lesson list. With judgeUI at 1,
        // CourseDetailTopClick sends this same request again, and each response overwrites data.
        requestCourseNameAndChapters(this.getIntent().getExtras().getString("leId"));
        // Applies text colours, markers and panel visibility for the initial judgeUI value and
        // starts that tab's request.
        CourseDetailTopClick();
        setListener();
        // 注册广播
        IntentFilter evaluationlistFilter = new IntentFilter();
        // Senders must use exactly this action string; on "what" == 1 the receiver reloads the
        // course details and the evaluation list.
        evaluationlistFilter.addAction("com.electric.evaluationlist.change");
        // Registered here and unregistered in onDestroy; each registration must have a matching
        // unregister.
        registerReceiver(evaluationlistReceiver, evaluationlistFilter);


        // 注册广播
        IntentFilter changelistcolorFilter = new IntentFilter();
        // On "what" == 1 this receiver reloads the lesson list, so the adapter shows the updated
        // state.
        changelistcolorFilter.addAction("com.chapter.color.change");
        registerReceiver(changelistcolorReceiver, changelistcolorFilter);

        playerView = findViewById(R.id.videoView);
        //小窗口模式的底部布局
        rlBelow = findViewById(R.id.rl_below_info);
        //创建底部view 的presenter
        bottomViewPresenterCopy = new BJBottomViewPresenterCopy(playerView.getBottomView());
        // The player draws its bottom bar through this presenter; the same object is used below to
        // set the start position.
        playerView.setBottomPresenter(bottomViewPresenterCopy);

        //创建top view的presenter
        playerView.setTopPresenter(new BJTopViewPresenterCopy(playerView.getTopView()));

        // Builds the centre overlay presenter and shows its right-hand menu before attaching it to
        // the player.
        BJCenterViewPresenterCopy centerpresenter = new BJCenterViewPresenterCopy(playerView.getCenterView());
        centerpresenter.setRightMenuHidden(false);
        playerView.setCenterPresenter(centerpresenter);

        //设置partnerId 和播放器域
        playerView.initPartner(BAIJIAYUN_PARTNER_ID, 2);
        // Colour drawn around the video where its aspect ratio leaves empty space.
        playerView.setVideoEdgePaddingColor(Color.argb(0xff, 0x00, 0x00, 0x96));

        // Puts the bottom bar at position 0 to match playVideo(0) below.
        bottomViewPresenterCopy.setCurrentPosition(0);
        // "videoId" is parsed with Long.valueOf, so a missing or non-numeric extra throws
        // NumberFormatException and onCreate does not complete.
        playerView.setVideoId(Long.valueOf(this.getIntent().getExtras().getString("videoId")), this.getIntent().getExtras().getString("videoToken"));
        playerView.playVideo(0);
        //设置回调
        playerView.setOnPlayerViewListener(new OnPlayerViewListener() {
            // Returns a fixed string when the player reports the token as invalid; the
            // "videoToken" extra is not reused here.
            @Override
            public String getVideoTokenWhenInvalid() {
                //当视频信息失效时返回最新的token
                return "test12345678";
            }

            @Override
            public void onVideoInfoInitialized(BJPlayerView playerView, HttpException error) {// 获取VideoItem列表完成时回调
                // Only the failure branch acts, calling getVideoItem without keeping its result;
                // success needs no handling here.
                if (error != null) { // HttpException != null 代表请求失败
                    playerView.getVideoItem();
                }
            }

            @Override
            public void onVideoPrepared(BJPlayerView playerView) {// 视频准备完成后回调
                // The total duration (ms) is read but not stored.
                playerView.getDuration();// 获取总时长， 单位为ms
            }

            @Override
            public void onUpdatePosition(BJPlayerView playerView, int position) {// 进度更新回调
            }

            @Override
            public void onVideoDefinition(BJPlayerView playerView, int definition) {// 清晰度切换回调

            }

            // Each play starts a new Timer. The first report comes 60 s after play and then one
            // every 60 s; for example, 3.5 minutes of uninterrupted play sends three reports.
            @Override
            public void onPlay(BJPlayerView playerView) {// 视频当前为播放状态时回调
                // 播放时每60秒上报一次第wz节的学习时长
                mTimer = new Timer();
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Reports that fall due before the lesson list has arrived are skipped,
                        // not queued.
                        if (chapterdata != null && chapterdata.getData() != null) { // 课时列表到了才上报
                            // Runs on the Timer thread. "wz" indexes the lesson list and must be
                            // within 0..size-1; the id of that lesson is what lessonPlan reports.
                            lessonPlan(chapterdata.getData().get(getIntent().getExtras().getInt("wz")).getID());
                        }
                    }
                };
                // Delay and period are both 60000 ms, matching the fixed time of 60 that
                // lessonPlan sends.
                mTimer.schedule(mTimerTask, 60000, 60000);
            }

            @Override
            public void onSeekComplete(BJPlayerView playerView, int position) {// 跳转进度完成时回调
            }

            @Override
            public void onPause(BJPlayerView playerView) {// 视频当前为暂停状态时回调
                // Stops further reports; any part of a minute played since the last report is not
                // sent.
                mTimer.cancel();
            }

            @Override
            public void onSpeedUp(BJPlayerView playerView, float speed) {// 倍速回调

            }

            @Override
            public void onPlayCompleted(BJPlayerView playerView, VideoItem videoItemCurrent, SectionItem sectionNext) {
                // 播放完成回调

            }

            @Override
            public void onError(BJPlayerView playerView, int code) {

            }

            @Override
            public void onCaton(BJPlayerView playerView) {

            }
        });

        //设置topView 的返回键事件处理
        playerView.getTopViewPresenter().setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the top bar's back button through onBackPressed, so the player gets the
                // same first chance to handle it as with the hardware key.
                onBackPressed();
            }
        });

        // Sets a translucent pixel format on the activity window.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * Binds every tab and detail view used by the rest of the class, then installs the listener on
     * the user's own rating bar.
     */
    private void initView() {
        coursedetail_name = findViewById(R.id.coursedetail_name);
        course_studycount = findViewById(R.id.course_studycount);
        ms = findViewById(R.id.ms);
        pj = findViewById(R.id.pj);
        yj = findViewById(R.id.yj);
        vipj = findViewById(R.id.vipj);
        mf = findViewById(R.id.mf);
        kcms = findViewById(R.id.kcms);
        jiangshi = findViewById(R.id.jiangshi);
        js_photo = findViewById(R.id.js_photo);
        js_name = findViewById(R.id.js_name);
        js_r1 = findViewById(R.id.js_r1);
        coursedetail_line1 = findViewById(R.id.coursedetail_line1);
        djtbLayout = findViewById(R.id.djtb);
        tv_detail = findViewById(R.id.tv_detail);
        tv_examination = findViewById(R.id.tv_examination);
        tv_material = findViewById(R.id.tv_material);
        rl_select = findViewById(R.id.rl_select);
        iv_detail_select = findViewById(R.id.iv_detail_select);
        iv_examp_select = findViewById(R.id.iv_exam_select);
        iv_material_select = findViewById(R.id.iv_material_select);
        ptrl_course = findViewById(R.id.ptrl_course);
        ptrl_evaluation = findViewById(R.id.ptrl_evaluation);
        rc1 = findViewById(R.id.rc1);
        coursedetail_line = findViewById(R.id.coursedetail_line);
        rc2 = findViewById(R.id.rc2);
        kcgs = findViewById(R.id.kcgs);
        commentsByMe_ratingBar = findViewById(R.id.commentsByMe_ratingBar);
        ratingBar = findViewById(R.id.ratingBar);
        ratingBar1 = findViewById(R.id.ratingBar1);
        total_evaluation = findViewById(R.id.total_evaluation);

        rlBelow = findViewById(R.id.rl_below_info);
        // Any rating change opens EvaluateActivity when the user is logged in and has joined the
        // course; otherwise it shows a toast. A stored session key of "0" (the default) means no
        // login.
        commentsByMe_ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                SharedPreferences settings = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                String session_key = settings.getString("sessionkey", "0");

                // Checked first so the later branches can dereference data.getData(); a logged-in
                // tap before the details arrive does nothing.
                if (session_key.equals("0") == false && (data == null || data.getData() == null)) {
                    // 课程详情还没到
                } else if (session_key.equals("0") == false && data.getData().getIsJoinStudy() != 0) {
                    // Passes on the same "leId" so the evaluation screen targets this course.
                    Intent intent = new Intent(BaijiayunVideoActivity.this, EvaluateActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("leId", BaijiayunVideoActivity.this.getIntent().getExtras().getString("leId"));
                    intent.putExtras(bundle);

                    startActivity(intent);

                } else if (session_key.equals("0")) {
                    // Not logged in.
                    ViewInject.toast("请先参加该课程");
                } else if (session_key.equals("0") == false && data.getData().getIsJoinStudy() == 0) {
                    // Logged in, but getIsJoinStudy() is 0, meaning the user has not joined the
                    // course.
                    ViewInject.toast("请先参加该课程");
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (playerView != null) {
            playerView.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Fills the whole course-detail tab: name, study count, review stars, teacher name and photo,
     * main learning text, price and course remark.
     */
    public void requestSecondCategoryCourse(String leId) {
        HttpConfig config = new HttpConfig();
        KJHttp kjh = new KJHttp(config);
        kjh.cleanCache();
        HttpParams params = new HttpParams();
        SharedPreferences settings = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String userId = settings.getString("userId", "0");
        String session_key = settings.getString("sessionkey", "0");

        params.put("token", session_key);
        params.put("leId", leId);
        params.put("userid", userId);

        kjh.post("https://course.example/app/lesson/LessonInfo", params, new HttpCallBack() { //起线程访问网络
            @Override
            public void onSuccess(String t) { //请求成功
                super.onSuccess(t);

                Gson gson = new Gson();
                // data is overwritten before the success check, so an error reply also replaces
                // earlier details; the rating listener guards against the resulting null
                // getData().
                data = gson.fromJson(t, DetailRetData.class);
                if (data.getSuccess() != 0) { // 出错的回复没有课程详情
                    return;
                }

                coursedetail_name.setText(data.getData().getLE_NAME());
                course_studycount.setText(data.getData().getSTUDYNUM() + "人学过");
                pj.setText(data.getData().getCOURSE_REVIEW() + "星评价");
                js_name.setText(data.getData().getNAME());
                ImageLoader.getInstance().displayImage(data.getData().getPHOTO(), js_photo);
                ms.setText(data.getData().getMAINLEARNEX());
                // Compares the string form so that both an integer ("0") and a floating value
                // ("0.0") count as free. For example, 12.5 hides mf and shows "价格：12.5学豆", while 0
                // shows mf instead.
                if (!String.valueOf(data.getData().getLESSONCOST()).equals("0") && !String.valueOf(data.getData().getLESSONCOST()).equals("0.0")) {
                    mf.setVisibility(View.GONE);
                    yj.setVisibility(View.VISIBLE);
                    vipj.setVisibility(View.VISIBLE);
                    yj.setText("价格：" + String.valueOf(data.getData().getLESSONCOST()) + "学豆");
                } else {
                    mf.setVisibility(View.VISIBLE);
                    yj.setVisibility(View.GONE);
                    vipj.setVisibility(View.GONE);
                }
                // Both bars are disabled, so they only display the score. A non-zero COURSE_REVIEW
                // shows ratingBar1 set to that score; 0 shows the plain ratingBar.
                ratingBar1.setEnabled(false);
                ratingBar.setEnabled(false);
                if (data.getData().getCOURSE_REVIEW() != 0) {
                    ratingBar1.setVisibility(View.VISIBLE);
                    ratingBar.setVisibility(View.GONE);
                    ratingBar1.setRating(data.getData().getCOURSE_REVIEW());
                } else {
                    ratingBar1.setVisibility(View.GONE);
                    ratingBar.setVisibility(View.VISIBLE);
                }

                kcms.setText(data.getData().getREMARK());
                // Lets the remark text scroll inside its view when it is longer than the view.
                kcms.setMovementMethod(ScrollingMovementMethod.getInstance());
            }

            @Override
            public void onFailure(int errorNo, String strMsg) { //请求失败
                super.onFailure(errorNo, strMsg);

            }
        });
    }

    /**
     * Fetches only the course name, then chains requestChapterCourse, because the lesson-list
     * adapter reads data.getData() and so needs a stored successful detail reply first.
     */
    public void requestCourseNameAndChapters(String leId) {
        // 课程详情
        HttpConfig config = new HttpConfig();
        KJHttp kjh = new KJHttp(config);
        kjh.cleanCache();
        HttpParams params = new HttpParams();
        SharedPreferences settings = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String userId = settings.getString("userId", "0");
        String session_key = settings.getString("sessionkey", "0");

        params.put("token", session_key);
        params.put("leId", leId);
        params.put("userid", userId);

        kjh.post("https://course.example/app/lesson/LessonInfo", params, new HttpCallBack() { //起线程访问网络
            @Override
            public void onSuccess(String t) { //请求成功
                super.onSuccess(t);

                Gson gson = new Gson();
                data = gson.fromJson(t, DetailRetData.class);
                if (data.getSuccess() != 0) { // 出错的回复没有课程详情
                    return;
                }

                coursedetail_name.setText(data.getData().getLE_NAME());

                // Reached only when the reply reports success (0).
                requestChapterCourse();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) { //请求失败
                super.onFailure(errorNo, strMsg);

            }
        });


    }

    /**
     * Loads the evaluation list; a non-empty list swaps the lesson list out for it, while an empty
     * or null list leaves visibility unchanged.
     */
    public void requestEvalutionCourse(String lId) {
        // 评价列表
        HttpConfig config = new HttpConfig();
        KJHttp kjh = new KJHttp(config);
        kjh.cleanCache();
        HttpParams params = new HttpParams();
        SharedPreferences settings = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String session_key = settings.getString("sessionkey", "0");

        params.put("token", session_key);
        params.put("leId", lId);

        kjh.get("https://course.example/app/lesson/evalutionList", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Gson gson = new Gson();
                CourseEvalutionTotalData courseRetData = gson.fromJson(t, CourseEvalutionTotalData.class);

                // getData() must be non-null in the reply; only the list inside it is
                // null-checked.
                if (courseRetData.getData().getList() != null && courseRetData.getData().getList().size() > 0) {
                    ptrl_course.setVisibility(View.GONE);
                    ptrl_evaluation.setVisibility(View.VISIBLE);
                    ptrl_evaluation.setDivider(null);
                    ptrl_evaluation.setAdapter(new EvaluationAdapter(BaijiayunVideoActivity.this, courseRetData.getData().getList()));
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }
        });
    }

    /**
     * Same request, but keyed by the "lessonId" extra instead of "leId". Only tab 2 shows the
     * list; tabs 0 and 1 hide both lists, and an empty reply changes nothing.
     */
    public void requestEvalutionCourseForTab(final int tab) {
        // 评价列表
        HttpConfig config = new HttpConfig();
        KJHttp kjh = new KJHttp(config);
        kjh.cleanCache();
        HttpParams params = new HttpParams();
        SharedPreferences settings = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String session_key = settings.getString("sessionkey", "0");

        params.put("token", session_key);
        params.put("leId", this.getIntent().getExtras().getString("lessonId"));

        kjh.get("https://course.example/app/lesson/evalutionList", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Gson gson = new Gson();
                CourseEvalutionTotalData courseRetData = gson.fromJson(t, CourseEvalutionTotalData.class);

                if (courseRetData.getData().getList() != null && courseRetData.getData().getList().size() > 0) {
                    if (tab == 0)//课程详情
                    {
                        ptrl_course.setVisibility(View.GONE);
                        ptrl_evaluation.setVisibility(View.GONE);
                    }
                    if (tab == 1)//考试
                    {
                        ptrl_course.setVisibility(View.GONE);
                        ptrl_evaluation.setVisibility(View.GONE);
                    }
                    if (tab == 2)//评价
                    {
                        ptrl_course.setVisibility(View.GONE);
                        ptrl_evaluation.setVisibility(View.VISIBLE);
                        ptrl_evaluation.setDivider(null);
                        ptrl_evaluation.setAdapter(new EvaluationAdapter(BaijiayunVideoActivity.this, courseRetData.getData().getList()));
                    }

                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }
        });
    }

    /**
     * 监听评价列表变更的广播
     */
    private BroadcastReceiver evaluationlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast must carry extras; any "what" other than 1 is ignored.
            int what = intent.getExtras().getInt("what");

            switch (what) {
                case 1:
                    // Two independent requests that may complete in either order; each one updates
                    // only its own views.
                    refreshSecondCategoryCourse(BaijiayunVideoActivity.this.getIntent().getExtras().getString("leId"));
                    requestEvalutionCourse(BaijiayunVideoActivity.this.getIntent().getExtras().getString("leId"));
                    break;
            }
        }
    };

    /**
     * 监听章节列表颜色变更的广播
     */
    private BroadcastReceiver changelistcolorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int what = intent.getExtras().getInt("what");

            switch (what) {
                case 1:
                    // Reloads the lesson list through requestChapterCourse, which, when it sends a
                    // request, replaces chapterdata and the adapter.
                    requestChapterCourse();
                    break;
            }
        }
    };

    /**
     * Same request and view updates as requestSecondCategoryCourse except that the course remark
     * (kcms) is left untouched.
     */
    public void refreshSecondCategoryCourse(String lid) {
        HttpConfig config = new HttpConfig();
        KJHttp kjh = new KJHttp(config);
        kjh.cleanCache();
        HttpParams params = new HttpParams();
        SharedPreferences settings = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String userId = settings.getString("userId", "0");
        String session_key = settings.getString("sessionkey", "0");

        params.put("token", session_key);
        params.put("leId", lid);
        params.put("userid", userId);

        kjh.post("https://course.example/app/lesson/LessonInfo", params, new HttpCallBack() { //起线程访问网络
            @Override
            public void onSuccess(String t) { //请求成功
                super.onSuccess(t);

                Gson gson = new Gson();
                data = gson.fromJson(t, DetailRetData.class);
                if (data.getSuccess() != 0) { // 出错的回复没有课程详情
                    return;
                }

                coursedetail_name.setText(data.getData().getLE_NAME());
                course_studycount.setText(data.getData().getSTUDYNUM() + "人学过");
                ms.setText(data.getData().getMAINLEARNEX());
                pj.setText(data.getData().getCOURSE_REVIEW() + "星评价");
                js_name.setText(data.getData().getNAME());
                ImageLoader.getInstance().displayImage(data.getData().getPHOTO(), js_photo);
                if (!String.valueOf(data.getData().getLESSONCOST()).equals("0") && !String.valueOf(data.getData().getLESSONCOST()).equals("0.0")) {
                    mf.setVisibility(View.GONE);
                    yj.setVisibility(View.VISIBLE);
                    vipj.setVisibility(View.VISIBLE);
                    yj.setText("价格：" + String.valueOf(data.getData().getLESSONCOST()) + "学豆");
                } else {
                    mf.setVisibility(View.VISIBLE);
                    yj.setVisibility(View.GONE);
                    vipj.setVisibility(View.GONE);
                }
                ratingBar1.setEnabled(false);
                ratingBar.setEnabled(false);
                if (data.getData().getCOURSE_REVIEW() != 0) {
                    ratingBar1.setVisibility(View.VISIBLE);
                    ratingBar.setVisibility(View.GONE);
                    ratingBar1.setRating(data.getData().getCOURSE_REVIEW());
                } else {
                    ratingBar1.setVisibility(View.GONE);
                    ratingBar.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) { //请求失败
                super.onFailure(errorNo, strMsg);

            }
        });
    }

    private void setListener() {
        // Tab clicks set judgeUI and switch panels; the detail tab reloads only when switching to
        // it, while the other two reload on every click.
        tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (judgeUI != 0) {// 课程详情
                    judgeUI = 0;
                    selectDetail();
                }
            }
        });
        tv_examination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches call selectExamp, so tapping the active tab still refreshes the
                // lesson list.
                if (judgeUI != 1) {// 视频观看
                    judgeUI = 1;
                    selectExamp();
                } else {
                    selectExamp();
                }
            }
        });
        tv_material.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (judgeUI != 2) {// 课程评价
                    judgeUI = 2;
                }
                // Called whether or not the tab changed, so evaluations are refetched on every
                // tap.
                selectMaterail();
            }
        });
    }

    /**
     * Fetches the lesson-hour list for "leId" and installs a fresh adapter with the "wz" row
     * selected.
     */
    public void requestChapterCourse() {
        // 课时列表
        HttpConfig config = new HttpConfig();
        KJHttp kjh = new KJHttp(config);
        kjh.cleanCache();
        HttpParams params = new HttpParams();
        SharedPreferences settings = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String session_key = settings.getString("sessionkey", "0");
        String userId = settings.getString("userId", "0");

        params.put("token", session_key);
        params.put("leId", this.getIntent().getExtras().getString("leId"));
        params.put("userid", userId);
        // hideHead is sent as 1 with every lesson-list request.
        params.put("hideHead", 1);

        // A stored userId of "0" means no login: no request is sent, chapterdata stays as it was
        // (null on first load), and the study-time reports stay skipped.
        if (userId.equals("0") == false) {
            kjh.get("https://course.example/app/lesson/lessonHour", params, new HttpCallBack() {

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    Gson gson = new Gson();
                    // Replaced even by an empty reply; only a non-empty list updates the views.
                    chapterdata = gson.fromJson(t, CourseChapterRetData.class);


                    if (chapterdata.getData() != null && chapterdata.getData().size() > 0) {
                        ptrl_evaluation.setVisibility(View.GONE);
                        ptrl_course.setVisibility(View.VISIBLE);
                        ptrl_course.setDivider(null);

                        mVideoData = new VideoData();
                        mVideoDaoImpl = new VideoDaoImpl(MyApplication.getmContext());
                        // The adapter receives the session key, the course name and the join flag
                        // from data, so a successful detail reply must already be stored.
                        mAdapter = new MaterialAdapter1(BaijiayunVideoActivity.this, chapterdata.getData(), mVideoData, mVideoDaoImpl, session_key, data.getData().getLE_NAME(), data.getData().getIsJoinStudy(), false);
                        ptrl_course.setAdapter(mAdapter);
                        // Highlights the row that is playing, then invalidates so the list redraws
                        // with the new selection.
                        mAdapter.setSelectedPosition(BaijiayunVideoActivity.this.getIntent().getExtras().getInt("wz"));
                        mAdapter.notifyDataSetInvalidated();
                    }
                }


                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                }
            });
        }
    }

    //课程详情顶部选框
    private void CourseDetailTopClick() {

        // Called once from onCreate; each branch repeats the matching select method's visibility
        // settings and request. Branch 1 gets the lesson list through requestCourseNameAndChapters
        // rather than calling requestChapterCourse directly.
        if (judgeUI == 0) {
            tv_detail.setTextColor(getResources().getColor(R.color.selected));
            tv_examination.setTextColor(getResources().getColor(R.color.plugin_camera_black));
            tv_material.setTextColor(getResources().getColor(R.color.plugin_camera_black));

            iv_detail_select.setVisibility(View.VISIBLE);
            iv_examp_select.setVisibility(View.GONE);
            iv_material_select.setVisibility(View.GONE);

            ptrl_course.setVisibility(View.GONE);
            ptrl_evaluation.setVisibility(View.GONE);
            requestSecondCategoryCourse(this.getIntent().getExtras().getString("leId"));
        } else if (judgeUI == 1) {
            tv_examination.setTextColor(getResources().getColor(R.color.selected));
            tv_detail.setTextColor(getResources().getColor(R.color.plugin_camera_black));
            tv_material.setTextColor(getResources().getColor(R.color.plugin_camera_black));

            iv_detail_select.setVisibility(View.GONE);
            iv_examp_select.setVisibility(View.VISIBLE);
            iv_material_select.setVisibility(View.GONE);

            ptrl_course.setVisibility(View.VISIBLE);
            ptrl_evaluation.setVisibility(View.GONE);

            coursedetail_name.setVisibility(View.VISIBLE);

            rc1.setVisibility(View.GONE);
            rc2.setVisibility(View.GONE);

            coursedetail_line.setVisibility(View.GONE);

            kcgs.setVisibility(View.GONE);
            kcms.setVisibility(View.GONE);

            commentsByMe_ratingBar.setVisibility(View.GONE);
            total_evaluation.setVisibility(View.GONE);
            coursedetail_line1.setVisibility(View.GONE);
            jiangshi.setVisibility(View.GONE);
            js_r1.setVisibility(View.GONE);
            ms.setVisibility(View.GONE);
            requestCourseNameAndChapters(this.getIntent().getExtras().getString("leId"));
        } else if (judgeUI == 2) {
            tv_material.setTextColor(getResources().getColor(R.color.selected));
            tv_examination.setTextColor(getResources().getColor(R.color.plugin_camera_black));
            tv_detail.setTextColor(getResources().getColor(R.color.plugin_camera_black));

            iv_detail_select.setVisibility(View.GONE);
            iv_examp_select.setVisibility(View.GONE);
            iv_material_select.setVisibility(View.VISIBLE);

            ptrl_course.setVisibility(View.GONE);
            ptrl_evaluation.setVisibility(View.VISIBLE);

            requestEvalutionCourse(this.getIntent().getExtras().getString("leId"));
        }
    }

    /**
     * Reports one minute of study for lesson id; time is fixed at 60 to match the timer period, so
     * changing one means changing the other. The reply is not read.
     */
    public void lessonPlan(String id) {
        HttpConfig config = new HttpConfig();
        KJHttp kjh = new KJHttp(config);
        kjh.cleanCache();
        SharedPreferences settings = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String session_key = settings.getString("sessionkey", "0");
        String userId = settings.getString("userId", "0");
        HttpParams params = new HttpParams();
        params.put("time", 60);
        params.put("id", id);
        params.put("userid", userId);
        params.put("token", session_key);

        kjh.post("https://course.example/app/lesson/updateUserLessonPlan", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }
        });
    }

    //课程详情
    private void selectDetail() {
        // Shows the detail blocks, hides both lists and the rating views, then reloads the full
        // details.
        ptrl_course.setVisibility(View.GONE);
        tv_detail.setTextColor(getResources().getColor(R.color.selected));
        tv_examination.setTextColor(getResources().getColor(R.color.plugin_camera_black));
        tv_material.setTextColor(getResources().getColor(R.color.plugin_camera_black));

        iv_detail_select.setVisibility(View.VISIBLE);
        iv_examp_select.setVisibility(View.GONE);
        iv_material_select.setVisibility(View.GONE);

        coursedetail_name.setVisibility(View.VISIBLE);

        rc1.setVisibility(View.VISIBLE);
        rc2.setVisibility(View.VISIBLE);

        coursedetail_line.setVisibility(View.VISIBLE);

        kcgs.setVisibility(View.VISIBLE);
        kcms.setVisibility(View.VISIBLE);

        ptrl_evaluation.setVisibility(View.GONE);

        coursedetail_line1.setVisibility(View.VISIBLE);
        jiangshi.setVisibility(View.VISIBLE);
        js_r1.setVisibility(View.VISIBLE);
        ms.setVisibility(View.VISIBLE);

        commentsByMe_ratingBar.setVisibility(View.GONE);
        total_evaluation.setVisibility(View.GONE);
        requestSecondCategoryCourse(this.getIntent().getExtras().getString("leId"));
    }

    //课时列表
    private void selectExamp() {
        // Shows only the course name and the lesson list. The lesson list is requested directly
        // and again after the course-name reply.
        ptrl_course.setVisibility(View.VISIBLE);
        tv_examination.setTextColor(getResources().getColor(R.color.selected));
        tv_detail.setTextColor(getResources().getColor(R.color.plugin_camera_black));
        tv_material.setTextColor(getResources().getColor(R.color.plugin_camera_black));

        iv_detail_select.setVisibility(View.GONE);
        iv_examp_select.setVisibility(View.VISIBLE);
        iv_material_select.setVisibility(View.GONE);

        coursedetail_name.setVisibility(View.VISIBLE);

        rc1.setVisibility(View.GONE);
        rc2.setVisibility(View.GONE);

        coursedetail_line.setVisibility(View.GONE);

        kcgs.setVisibility(View.GONE);
        kcms.setVisibility(View.GONE);

        ptrl_evaluation.setVisibility(View.GONE);

        commentsByMe_ratingBar.setVisibility(View.GONE);
        total_evaluation.setVisibility(View.GONE);
        coursedetail_line1.setVisibility(View.GONE);
        jiangshi.setVisibility(View.GONE);
        js_r1.setVisibility(View.GONE);
        ms.setVisibility(View.GONE);

        requestCourseNameAndChapters(this.getIntent().getExtras().getString("leId"));
        requestChapterCourse();

    }

    //课程评价
    private void selectMaterail() {
        // Shows the user's rating bar and the total-evaluation block; the evaluation list becomes
        // visible only if the reply is non-empty.
        ptrl_course.setVisibility(View.GONE);
        tv_material.setTextColor(getResources().getColor(R.color.selected));
        tv_examination.setTextColor(getResources().getColor(R.color.plugin_camera_black));
        tv_detail.setTextColor(getResources().getColor(R.color.plugin_camera_black));

        iv_detail_select.setVisibility(View.GONE);
        iv_examp_select.setVisibility(View.GONE);
        iv_material_select.setVisibility(View.VISIBLE);

        coursedetail_name.setVisibility(View.GONE);

        rc1.setVisibility(View.GONE);
        rc2.setVisibility(View.GONE);

        coursedetail_line.setVisibility(View.GONE);

        kcgs.setVisibility(View.GONE);
        kcms.setVisibility(View.GONE);

        commentsByMe_ratingBar.setVisibility(View.VISIBLE);
        total_evaluation.setVisibility(View.VISIBLE);
        coursedetail_line1.setVisibility(View.GONE);
        jiangshi.setVisibility(View.GONE);
        js_r1.setVisibility(View.GONE);
        ms.setVisibility(View.GONE);

        requestEvalutionCourse(this.getIntent().getExtras().getString("leId"));
    }

    @Override
    public void onBackPressed() {
        // The player handles back first (for example to leave full screen); the activity closes
        // only when it returns false.
        if (!playerView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playerView != null) {
            // Keeps the player's playback state in step with the activity lifecycle.
            playerView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerView != null) {
            // Pauses the player with the activity; the study timer is stopped separately by the
            // player's onPause callback.
            playerView.onPause();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the two registrations in onCreate.
        unregisterReceiver(evaluationlistReceiver);
        unregisterReceiver(changelistcolorReceiver);
        // Stops the Timer thread so no reports are sent after the activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (playerView != null) {
            // Releases the player's resources last, after the receivers and timer are stopped.
            playerView.onDestroy();
        }
    }
}
