/*
 * Shows one course, picked by the "lessonId" extra of the launching intent, and lets the user join
 * or buy it and open its content. KJHttp requests are parsed with Gson into the shared fields data
 * (course detail) and chapterdata (chapters), and their callbacks then set view text and
 * visibility. judgeUI holds the current tab: 0 for the detail text, 1 for the chapter list and 2
 * for the evaluation list. The stored session key ("0" means logged out) and the course's
 * isJoinStudy value decide the header. Three broadcast receivers, registered in initWidget and
 * removed in onDestroy, rerun the refresh requests.
 */
package vip.mingjianghui.huiwen.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.pdfreadertest.MainActivity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

import vip.mingjianghui.huiwen.R;
import vip.mingjianghui.huiwen.adapter.EvaluationAdapter;
import vip.mingjianghui.huiwen.adapter.MaterialAdapter;
import vip.mingjianghui.huiwen.bean.BuyCourseRetData;
import vip.mingjianghui.huiwen.bean.CourseChapterRetData;
import vip.mingjianghui.huiwen.bean.CourseEvalutionTotalData;
import vip.mingjianghui.huiwen.bean.DetailRetData;
import vip.mingjianghui.huiwen.bean.MyInfoRetData;
import vip.mingjianghui.huiwen.bean.VideoDaoImpl;
import vip.mingjianghui.huiwen.bean.VideoData;
import vip.mingjianghui.huiwen.pop.OneKeyShareContentPopupWindow;
import vip.mingjianghui.huiwen.util.MyApplication;

/**
 * 二级分类页面课程详情Activity
 */
public class SecondLessonCategoryDetailActivity extends BaseActivity {
    /**
     * Each view field is bound from the id in its annotation. initWidget and the callbacks use
     * these fields without null checks, so each id is expected to exist in the
     * aty_secondcategory_detail layout that setRootView installs.
     */
    @BindView(id = R.id.coursedetail_name)
    TextView coursedetail_name;//课程名称
    @BindView(id = R.id.course_studycount)
    TextView course_studycount;//课程学习人数
    @BindView(id = R.id.pj)
    TextView pj;//课程评价
    @BindView(id = R.id.js_photo)
    ImageView js_photo;//讲师头像
    @BindView(id = R.id.js_name)
    TextView js_name;//讲师名字
    @BindView(id = R.id.mf)
    TextView mf;//课程免费
    @BindView(id = R.id.yj)
    TextView yj;//课程原价
    @BindView(id = R.id.vipj)
    TextView vipj;//课程VIP价格
    @BindView(id = R.id.ms)
    TextView ms;//讲师描述信息
    /**
     * ratingBar1 shows the course rating when the detail response gives a nonzero review. When the
     * review is exactly 0.0 it is hidden and ratingBar, left unset, shows in its place. Both are
     * disabled, so they only display.
     */
    @BindView(id = R.id.ratingBar1)
    RatingBar ratingBar1;//星级
    @BindView(id = R.id.ratingBar)
    RatingBar ratingBar;//未评星级
    /**
     * These three indicators mark the selected tab. CourseDetailTopClick and each select method
     * make exactly one of them visible, in the same order as tv_detail, tv_examination and
     * tv_material.
     */
    @BindView(id = R.id.iv_detail_select)
    ImageView iv_detail_select;
    @BindView(id = R.id.iv_exam_select)
    ImageView iv_examp_select;
    @BindView(id = R.id.iv_material_select)
    ImageView iv_material_select;
    /**
     * rl_top is the header image. Every header branch in this class sets it and undo_top to
     * opposite visibility, and loads the course image into rl_top whenever rl_top is the one
     * shown.
     */
    @BindView(id = R.id.rl_top)
    ImageView rl_top;//图片
    @BindView(id = R.id.kcgs)
    TextView kcgs;
    @BindView(id = R.id.kcms)
    TextView kcms;//课程描述
    /**
     * The annotation's click flag routes the view to widgetClick, but setListener later gives
     * these three labels their own listeners. A tap then sets judgeUI and repaints the page
     * through the matching select method.
     */
    @BindView(click = true, id = R.id.tv_detail)
    TextView tv_detail;
    @BindView(click = true, id = R.id.tv_examination)
    TextView tv_examination;
    @BindView(click = true, id = R.id.tv_material)
    TextView tv_material;
    @BindView(id = R.id.coursedetail_line)
    ImageView coursedetail_line;//线一
    @BindView(id = R.id.coursedetail_line1)
    ImageView coursedetail_line1;//线二
    @BindView(id = R.id.jiangshi)
    TextView jiangshi;//”课程讲师“
    @BindView(id = R.id.js_r1)
    RelativeLayout js_r1;//讲师模块1
    @BindView(id = R.id.js_r2)
    RelativeLayout js_r2;//讲师模块2
    @BindView(id = R.id.total_evaluation)
    RelativeLayout total_evaluation;//评价
    /**
     * The chapter list and the evaluation list share one area. Every place that shows one of them
     * also hides the other, so at most one is visible once a response has been applied.
     */
    @BindView(id = R.id.ptrl_course)
    ListView ptrl_course;
    /**
     * The user's own rating bar. It is visible only on the evaluation tab. Its change listener in
     * initWidget opens the evaluation page for a joined user and shows a toast for anyone else.
     */
    @BindView(id = R.id.commentsByMe_ratingBar)
    RatingBar commentsByMe_ratingBar;
    @BindView(id = R.id.ptrl_evaluation)
    ListView ptrl_evaluation;
    /**
     * rc1 and rc2 are shown only by selectDetail, that is on the detail tab. selectExamp and
     * selectMaterail hide them along with the other detail-only sections.
     */
    @BindView(id = R.id.rc1)
    RelativeLayout rc1;
    @BindView(id = R.id.rc2)
    RelativeLayout rc2;
    private static final String TAG = "SecondLessonCategoryDet";

    AlertDialog alertDialog;
    @BindView(click = true, id = R.id.fanhui)
    ImageView fanhui;
    @BindView(click = true, id = R.id.sharecontent)
    ImageView sharecontent;
    @BindView(click = true, id = R.id.attend_layout)
    RelativeLayout attend_layout;
    /**
     * undo_top is the start-study bar in the header. A click on it, when logged in, fetches the
     * chapters to open the first one and refreshes the evaluation list for the current tab.
     */
    @BindView(click = true, id = R.id.undo_top)
    RelativeLayout undo_top;

    /**
     * settings, userId and session_key are read once in initWidget, with "0" as the default when
     * nothing is stored. Several request methods read the preferences again into locals of the
     * same names, so those calls use the stored values at call time and not these fields.
     */
    SharedPreferences settings;
    String userId;
    String session_key;
    /**
     * Built by each successful detail response with the course name, image and share URL. It stays
     * null until then, which is why widgetClick checks it before showing it.
     */
    OneKeyShareContentPopupWindow shareTopicPopupwindow;
    /**
     * Current tab: 0 detail, 1 chapters, 2 evaluations. setListener writes it.
     * CourseDetailTopClick reads it, and undo_top clicks pass it on as the tab argument of the two
     * ForTab requests.
     */
    int judgeUI = 0;
    /**
     * courseMoney and viprole are set only by a requestMyInfo response whose session key is
     * neither "0" nor empty, so both stay 0 for a logged-out user.
     */
    double courseMoney;
    int viprole;
    /**
     * Holds the last detail response of any success code. An error reply still replaces it, so
     * data.getData() can be null after such a reply, and readers check both levels or catch the
     * failure.
     */
    DetailRetData data;
    /**
     * Holds the last chapter response. Each of the three chapter requests replaces it before
     * checking whether its list is empty.
     */
    CourseChapterRetData chapterdata;
    MaterialAdapter mAdapter;
    /**
     * Both are created again before each MaterialAdapter is built. Each adapter therefore receives
     * a fresh VideoData together with a DAO made from the application context.
     */
    private VideoDaoImpl mVideoDaoImpl;
    private VideoData mVideoData;
    /**
     * Set only when the first chapter is of type 2 and its end time has a date part and a time
     * part. It keeps its last value otherwise.
     */
    Date endTime;

    @Override
    public void setRootView() {
        // Window features must be requested before setContentView, so the content view is set
        // last. The dialog is created here, before any view exists.
        super.setRootView();
        alertDialog = new AlertDialog.Builder(this).create();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The page is locked to portrait, so a rotation does not recreate the activity and does
        // not repeat the requests sent from initWidget.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Translucent status and navigation bars let the layout draw under the system bars.
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.aty_secondcategory_detail);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Initial video state and DAO. The chapter requests replace both before they build an
        // adapter.
        mVideoData = new VideoData();
        mVideoDaoImpl = new VideoDaoImpl(MyApplication.getmContext());
        fanhui.setOnClickListener(this);
        sharecontent.setOnClickListener(this);
        attend_layout.setOnClickListener(this);
        commentsByMe_ratingBar.setOnClickListener(this);
        undo_top.setOnClickListener(this);
        // A missing login leaves both values at "0". Every logged-in check in this class compares
        // session_key with "0".
        settings = getSharedPreferences("userInfo", MODE_PRIVATE);
        userId = settings.getString("userId", "0");
        session_key = settings.getString("sessionkey", "0");
        // Both requests are asynchronous, so data stays null until the detail response arrives.
        // Views that read data leave the header alone until then.
        requestMyInfo(session_key, userId);
        // The order matters only for the UI: the detail request starts first, then
        // CourseDetailTopClick runs with judgeUI still 0. That takes the detail-tab branch, which
        // hides both lists and sends no request.
        requestSecondCategoryCourse();
        CourseDetailTopClick();
        setListener();
        // Three receivers, each with its own action. All three are unregistered in onDestroy, and
        // each reacts only when the broadcast's "what" extra is 1.
        IntentFilter evaluationlistFilter = new IntentFilter();
        evaluationlistFilter.addAction("com.electric.evaluationlist.change");
        registerReceiver(evaluationlistReceiver, evaluationlistFilter);
        IntentFilter downstatuesFilter = new IntentFilter();
        downstatuesFilter.addAction("com.electric.downloadstatues.change");
        IntentFilter buycourseFilter = new IntentFilter();
        buycourseFilter.addAction("com.electric.buycourse.change");
        registerReceiver(buycourseReceiver, buycourseFilter);
        registerReceiver(downstatuesReceiver, downstatuesFilter);
        commentsByMe_ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Nothing happens until a detail response has brought the course. A logged-in user
                // who has joined (isJoinStudy != 0) goes to the evaluation page. Everyone else
                // gets a toast, and the header falls back to the course image.
                if (data == null || data.getData() == null) {
                } else if (!session_key.equals("0") && data.getData().getIsJoinStudy() != 0) {
                    Intent intent = new Intent(SecondLessonCategoryDetailActivity.this, EvaluateActivity.class);
                    Bundle bundle = new Bundle();
                    // The launching intent must carry a "lessonId" extra. getExtras() returns null
                    // for an intent without extras, and the lookup would then throw.
                    bundle.putString("leId", getIntent().getExtras().getString("lessonId"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // After the evaluation page is started the header switches to the start-study
                    // bar. The image is still loaded into the now hidden rl_top.
                    rl_top.setVisibility(View.GONE);
                    undo_top.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
                } else if (session_key.equals("0")) {
                    ViewInject.toast("请先参加该课程");
                    rl_top.setVisibility(View.VISIBLE);
                    undo_top.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
                } else if (!session_key.equals("0") && data.getData().getIsJoinStudy() == 0) {
                    ViewInject.toast("请先参加该课程");
                    rl_top.setVisibility(View.VISIBLE);
                    undo_top.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
                }
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Only these four ids are handled. Any other view routed here falls through the switch and
        // does nothing beyond the base class call.
        switch (v.getId()) {
            case R.id.fanhui:
                finish();
                break;
            case R.id.sharecontent:
                //课程分享, once a detail response has made the popup
                if (shareTopicPopupwindow != null) {
                    // The popup drops down under the view with id djtb, with no offset.
                    shareTopicPopupwindow.showAsDropDown(findViewById(R.id.djtb), 0, 0);
                }
                break;
            case R.id.undo_top:
                // Both requests receive the current tab, so the list they show matches the tab the
                // user is on. A logged-out user's click does nothing.
                if (!session_key.equals("0")) {
                    requestChapterCourseToStudy(judgeUI);
                    requestEvalutionCourseForTab(judgeUI);
                }
                break;
            case R.id.attend_layout:
                // joinCourse chooses between the login page, the free join request and the paid
                // buy request.
                joinCourse();
                break;
        }
    }

    //接口----------课程详情数据
    public void requestSecondCategoryCourse() {
        // A new client and config for each call. The cache is cleared before the post so that the
        // detail is fetched again rather than reused.
        HttpConfig config = new HttpConfig();
        KJHttp kjh = new KJHttp(config);
        kjh.cleanCache();
        HttpParams params = new HttpParams();
        // userId is read again here and shadows the field; the token comes from the session_key
        // field read in initWidget.
        SharedPreferences settings = getSharedPreferences("userInfo", MODE_PRIVATE);
        String userId = settings.getString("userId", "0");
        params.put("token", session_key);
        params.put("leId", getIntent().getExtras().getString("lessonId"));
        params.put("userid", userId);
        kjh.post("https://lessons.example/app/lesson/LessonInfo",
                params, new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        Gson gson = new Gson();
                        // data is replaced before the code is checked, so a 101 reply also
                        // overwrites the previous course.
                        data = gson.fromJson(t, DetailRetData.class);
                        // Code 101 opens the login page and leaves this activity running; code 0
                        // fills the page. Any other code changes no view, but data has already
                        // been replaced.
                        if (data.getSuccess() == 101) {
                            Intent intent = new Intent(SecondLessonCategoryDetailActivity.this, LoginActivity.class);
                            startActivity(intent);
                        } else if (data.getSuccess() == 0) {
                            //课程名字
                            coursedetail_name.setText(data.getData().getLE_NAME());
                            //课程学习人数
                            course_studycount.setText(data.getData().getSTUDYNUM() + "人学过");
                            //课程评论
                            pj.setText(data.getData().getCOURSE_REVIEW() + "星评价");
                            //讲师姓名
                            js_name.setText(data.getData().getNAME());
                            //头像
                            ImageLoader.getInstance().displayImage(data.getData().getPHOTO(), js_photo);
                            //讲师描述
                            ms.setText(data.getData().getMAINLEARNEX());
                            //课程免费
                            if (!String.valueOf(data.getData().getLESSONCOST()).equals("0") && !String.valueOf(data.getData().getLESSONCOST()).equals("0.0")) {
                                mf.setVisibility(View.GONE);
                                yj.setVisibility(View.VISIBLE);
                                vipj.setVisibility(View.VISIBLE);
                                yj.setText("价格：" + data.getData().getLESSONCOST() + "学豆");
                            } else {
                                mf.setVisibility(View.VISIBLE);
                                yj.setVisibility(View.GONE);
                                vipj.setVisibility(View.GONE);
                            }
                            //课程星星
                            ratingBar1.setEnabled(false);
                            ratingBar.setEnabled(false);
                            if (data.getData().getCOURSE_REVIEW() == 0.0) {
                                ratingBar1.setVisibility(View.GONE);
                                ratingBar.setVisibility(View.VISIBLE);
                            } else {
                                ratingBar1.setVisibility(View.VISIBLE);
                                ratingBar.setVisibility(View.GONE);
                                ratingBar1.setRating(data.getData().getCOURSE_REVIEW());
                            }
                            //根据条件动态图片布局
                            if (session_key.equals("0")) {
                                attend_layout.setVisibility(View.VISIBLE);
                                rl_top.setVisibility(View.VISIBLE);
                                undo_top.setVisibility(View.GONE);
                                ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
                            } else if (!session_key.equals("0") && data.getData().getIsJoinStudy() == 0) {
                                attend_layout.setVisibility(View.VISIBLE);
                                rl_top.setVisibility(View.VISIBLE);
                                undo_top.setVisibility(View.GONE);
                                ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
                            } else if (!session_key.equals("0") && data.getData().getIsJoinStudy() != 0) {
                                attend_layout.setVisibility(View.GONE);
                                if (data.getData().getKJ_TYPE() == 3) {
                                    undo_top.setVisibility(View.GONE);
                                    rl_top.setVisibility(View.VISIBLE);
                                    ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
                                } else if(data.getData().getIsJoinStudy() == 1) {
                                    undo_top.setVisibility(View.VISIBLE);
                                    rl_top.setVisibility(View.GONE);
                                } else {
                                    undo_top.setVisibility(View.VISIBLE);
                                    rl_top.setVisibility(View.GONE);
                                }
                            }
                            //课程描述信息
                            kcms.setText(data.getData().getREMARK());
                            // Without a movement method a TextView does not scroll, so a long
                            // description would be cut off.
                            kcms.setMovementMethod(ScrollingMovementMethod.getInstance());
                            //课程分享
                            shareTopicPopupwindow = new OneKeyShareContentPopupWindow(SecondLessonCategoryDetailActivity.this, data.getData().getLE_NAME(), data.getData().getLESSONIMG(), data.getData().getShareUrl());
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                    }
                });
    }

    /**
     * Used by the broadcasts. It binds the same fields as requestSecondCategoryCourse when the
     * success code is 0, and does not send a 101 to login. A joined, non-type-3 course always gets
     * undo_top.
     */
    public void refreshSecondCategoryCourse() {
        // Same request as requestSecondCategoryCourse, also with the session_key field as token
        // and userId read again from the preferences.
        HttpConfig config = new HttpConfig();
        KJHttp kjh = new KJHttp(config);
        kjh.cleanCache();
        HttpParams params = new HttpParams();
        SharedPreferences settings = getSharedPreferences("userInfo", MODE_PRIVATE);
        String userId = settings.getString("userId", "0");
        params.put("token", session_key);
        params.put("leId", getIntent().getExtras().getString("lessonId"));
        params.put("userid", userId);
        kjh.post("https://lessons.example/app/lesson/LessonInfo",
                params, new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        Gson gson = new Gson();
                        data = gson.fromJson(t, DetailRetData.class);
                        // Any nonzero code, 101 included, stops here, but data already holds the
                        // error reply.
                        if (data.getSuccess() != 0) {
                            return;
                        }
                        //课程名字
                        coursedetail_name.setText(data.getData().getLE_NAME());
                        //课程学习人数
                        course_studycount.setText(data.getData().getSTUDYNUM() + "人学过");
                        //课程评论
                        pj.setText(data.getData().getCOURSE_REVIEW() + "星评价");
                        //讲师头像
                        ImageLoader.getInstance().displayImage(data.getData().getPHOTO(), js_photo);
                        //讲师姓名
                        js_name.setText(data.getData().getNAME());
                        //讲师描述
                        ms.setText(data.getData().getMAINLEARNEX());
                        //课程免费
                        if (!String.valueOf(data.getData().getLESSONCOST()).equals("0") && !String.valueOf(data.getData().getLESSONCOST()).equals("0.0")) {
                            mf.setVisibility(View.GONE);
                            yj.setVisibility(View.VISIBLE);
                            vipj.setVisibility(View.VISIBLE);
                            yj.setText("价格：" + data.getData().getLESSONCOST() + "学豆");
                        } else {
                            mf.setVisibility(View.VISIBLE);
                            yj.setVisibility(View.GONE);
                            vipj.setVisibility(View.GONE);
                        }
                        //课程星星
                        ratingBar1.setEnabled(false);
                        ratingBar.setEnabled(false);
                        if (data.getData().getCOURSE_REVIEW() == 0.0) {
                            ratingBar1.setVisibility(View.GONE);
                            ratingBar.setVisibility(View.VISIBLE);
                        } else {
                            ratingBar1.setVisibility(View.VISIBLE);
                            ratingBar.setVisibility(View.GONE);
                            ratingBar1.setRating(data.getData().getCOURSE_REVIEW());
                        }
                        //根据条件动态图片布局
                        if (session_key.equals("0")) {
                            attend_layout.setVisibility(View.VISIBLE);
                            rl_top.setVisibility(View.VISIBLE);
                            undo_top.setVisibility(View.GONE);
                            ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
                        } else if (!session_key.equals("0") && data.getData().getIsJoinStudy() == 0) {
                            attend_layout.setVisibility(View.VISIBLE);
                            rl_top.setVisibility(View.VISIBLE);
                            undo_top.setVisibility(View.GONE);
                            ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
                        } else if (!session_key.equals("0") && data.getData().getIsJoinStudy() != 0) {
                            attend_layout.setVisibility(View.GONE);
                            if (data.getData().getKJ_TYPE() == 3) {
                                undo_top.setVisibility(View.GONE);
                                rl_top.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
                            } else {
                                undo_top.setVisibility(View.VISIBLE);
                                rl_top.setVisibility(View.GONE);
                            }
                        }
                        //课程描述信息
                        kcms.setText(data.getData().getREMARK());
                        kcms.setMovementMethod(ScrollingMovementMethod.getInstance());
                        //课程分享
                        shareTopicPopupwindow = new OneKeyShareContentPopupWindow(SecondLessonCategoryDetailActivity.this, data.getData().getLE_NAME(), data.getData().getLESSONIMG(), data.getData().getShareUrl());
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                    }
                });
    }

    //接口----------课程章节数据
    public void requestChapterCourse() {
        HttpConfig config = new HttpConfig();
        KJHttp kjh = new KJHttp(config);
        kjh.cleanCache();
        HttpParams params = new HttpParams();
        SharedPreferences settings = getSharedPreferences("userInfo", MODE_PRIVATE);
        // These locals shadow the fields, so the token and user id come from the preferences at
        // call time. The token is also handed to the adapter.
        String session_key = settings.getString("sessionkey", "0");
        String userId = settings.getString("userId", "0");
        params.put("token", session_key);
        params.put("leId", getIntent().getExtras().getString("lessonId"));
        params.put("userid", userId);
        // hideHead is sent as 1 on every chapter request in this class.
        params.put("hideHead", 1);
        // With no stored user id no request is sent, and the chapter list keeps whatever it
        // showed.
        if (!userId.equals("0")) {
            kjh.get("https://lessons.example/app/lesson/lessonHour",
                    params, new HttpCallBack() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            Gson gson = new Gson();
                            chapterdata = gson.fromJson(t, CourseChapterRetData.class);
                            // A null or empty chapter list leaves both lists as they were.
                            if (chapterdata.getData() != null && chapterdata.getData().size() > 0) {
                                ptrl_evaluation.setVisibility(View.GONE);
                                ptrl_course.setVisibility(View.VISIBLE);
                                ptrl_course.setDivider(null);
                                mVideoData = new VideoData();
                                mVideoDaoImpl = new VideoDaoImpl(MyApplication.getmContext());
                                // The adapter reads the course name and join state from data, so
                                // this response relies on a detail response having arrived before
                                // it. The last argument is false here.
                                mAdapter = new MaterialAdapter(
                                        SecondLessonCategoryDetailActivity.this, chapterdata.getData(), mVideoData, mVideoDaoImpl,
                                        session_key,data.getData().getLE_NAME(), data.getData().getIsJoinStudy(), false);
                                ptrl_course.setAdapter(mAdapter);
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                        }
                    });
        }
    }

    /**
     * Fetches the chapters for the start-study bar. It may launch a player for the first chapter
     * before updating the list for the given tab.
     */
    public void requestChapterCourseToStudy(final int tab) {
        HttpConfig config = new HttpConfig();
        KJHttp kjh = new KJHttp(config);
        kjh.cleanCache();
        HttpParams params = new HttpParams();
        SharedPreferences settings = getSharedPreferences("userInfo", MODE_PRIVATE);
        // Locals read from the preferences again. The user id also decides below whether any
        // request is sent.
        String session_key = settings.getString("sessionkey", "0");
        String userId = settings.getString("userId", "0");
        params.put("token", session_key);
        params.put("leId", getIntent().getExtras().getString("lessonId"));
        params.put("hideHead", 1);
        params.put("userid", userId);
        if (!userId.equals("0")) {
            kjh.get("https://lessons.example/app/lesson/lessonHour",
                    params, new HttpCallBack() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            Log.i(TAG, "onSuccess: " + t);
                            Gson gson = new Gson();
                            chapterdata = gson.fromJson(t, CourseChapterRetData.class);
                            // An empty or missing chapter list does nothing: no player opens and
                            // no list changes.
                            if (chapterdata.getData() != null && chapterdata.getData().size() > 0) {
                                // Only the first chapter decides which page opens: type 2 opens
                                // the live page, type 6 the video page, and type 7 with ".pdf" in
                                // its URL the PDF page. Any other type opens nothing, and the list
                                // update below still runs.
                                if (chapterdata.getData().get(0).getKJ_TYPE() == 2) {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        // The end time is parsed only when it splits on spaces
                                        // into exactly two parts, a date and a time. The live page
                                        // is then opened either way, unless parse throws, in which
                                        // case the catch skips the live page.
                                        if (chapterdata.getData().get(0).getEndtime().split(" ").length == 2) {
                                            endTime = sdf.parse(chapterdata.getData().get(0).getEndtime());
                                        }
                                        Intent intent = new Intent(
                                                SecondLessonCategoryDetailActivity.this,
                                                LiveDetailActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("content", chapterdata.getData().get(0).getLiveUrl());
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                } else if (chapterdata.getData().get(0).getKJ_TYPE() == 6) {
                                    // Type 6 passes the video id, token, lesson id and name, with
                                    // wz set to 0. It then finishes this page, so going back from
                                    // the video does not return here.
                                    Intent intent = new Intent(MyApplication.mContext, BaijiayunVideoActivity.class);
                                    Bundle mBundle = new Bundle();
                                    mBundle.putString("videoId", chapterdata.getData().get(0).getBJVID());
                                    mBundle.putString("videoToken", chapterdata.getData().get(0).getBJTOKEN());
                                    mBundle.putString("leId", chapterdata.getData().get(0).getLE_ID());
                                    mBundle.putString("lesson_name", chapterdata.getData().get(0).getLE_NAME());
                                    mBundle.putInt("wz", 0);
                                    intent.putExtras(mBundle);
                                    startActivity(intent);
                                    finish();
                                } else if (chapterdata.getData().get(0).getKJ_TYPE() == 7
                                        && chapterdata.getData().get(0).getENTER_URL().contains(".pdf")) {
                                    // The first chapter's ENTER_URL is passed under the key
                                    // pdfurl.
                                    Intent intent = new Intent(SecondLessonCategoryDetailActivity.this, MainActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("pdfurl", chapterdata.getData().get(0).getENTER_URL());
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                                // tab is the current tab number (judgeUI). Only tab 1 shows the
                                // chapter list here; any other tab hides it.
                                if (tab != 1) {
                                    ptrl_course.setVisibility(View.GONE);
                                } else {
                                    // Tab 1 builds a new adapter with false as the last argument,
                                    // as requestChapterCourse does. It reads data, so a detail
                                    // response must have arrived first.
                                    ptrl_evaluation.setVisibility(View.GONE);
                                    ptrl_course.setVisibility(View.VISIBLE);
                                    ptrl_course.setDivider(null);
                                    mVideoData = new VideoData();
                                    mVideoDaoImpl = new VideoDaoImpl(MyApplication.getmContext());
                                    ptrl_course.setAdapter(new MaterialAdapter(
                                            SecondLessonCategoryDetailActivity.this, chapterdata.getData(), mVideoData, mVideoDaoImpl,
                                            session_key, data.getData().getLE_NAME(), data.getData().getIsJoinStudy(), false));
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                        }
                    });
        }
    }

    /**
     * Formats epoch milliseconds as month, day, hour and minute with the labels in the pattern, in
     * the device's default time zone.
     */
    public String getCompleteDate(long time) {
        Date da = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
        return sdf.format(da);
    }

    /**
     * Run by the download-status broadcast. It reloads the chapters and rebuilds the list adapter,
     * for instance after a download changes state.
     */
    public void refreshChapterCourse() {
        HttpConfig config = new HttpConfig();
        KJHttp kjh = new KJHttp(config);
        kjh.cleanCache();
        HttpParams params = new HttpParams();
        SharedPreferences settings = getSharedPreferences("userInfo", MODE_PRIVATE);
        // Locals read from the preferences again; they shadow the fields of the same names.
        String session_key = settings.getString("sessionkey", "0");
        String userId = settings.getString("userId", "0");
        params.put("token", session_key);
        params.put("leId", getIntent().getExtras().getString("lessonId"));
        params.put("hideHead", 1);
        params.put("userid", userId);
        if (!userId.equals("0")) {
            kjh.get("https://lessons.example/app/lesson/lessonHour",
                    params, new HttpCallBack() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            Gson gson = new Gson();
                            chapterdata = gson.fromJson(t, CourseChapterRetData.class);
                            // As in requestChapterCourse, an empty or missing list changes
                            // nothing.
                            if (chapterdata.getData() != null && chapterdata.getData().size() > 0) {
                                ptrl_evaluation.setVisibility(View.GONE);
                                ptrl_course.setVisibility(View.VISIBLE);
                                ptrl_course.setDivider(null);
                                mVideoData = new VideoData();
                                mVideoDaoImpl = new VideoDaoImpl(MyApplication.getmContext());
                                ptrl_course.setAdapter(new MaterialAdapter(
                                        SecondLessonCategoryDetailActivity.this, chapterdata.getData(), mVideoData, mVideoDaoImpl,
                                        session_key, data.getData().getLE_NAME(), data.getData().getIsJoinStudy(), true));

                                // The adapter set last is the one that stays: its last argument is
                                // true for a logged-in, joined user and false otherwise.
                                if (!session_key.equals("0") && data.getData().getIsJoinStudy() != 0) {
                                    ptrl_course.setAdapter(new MaterialAdapter(
                                            SecondLessonCategoryDetailActivity.this, chapterdata.getData(), mVideoData, mVideoDaoImpl,
                                            session_key, data.getData().getLE_NAME(), data.getData().getIsJoinStudy(), true));
                                } else {
                                    ptrl_course.setAdapter(new MaterialAdapter(
                                            SecondLessonCategoryDetailActivity.this, chapterdata.getData(), mVideoData, mVideoDaoImpl,
                                            session_key, data.getData().getLE_NAME(), data.getData().getIsJoinStudy(), false));
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                        }
                    });
        }
    }

    //接口----------课程评论数据
    public void requestEvalutionCourse() {
        // A page size of 10000 is sent so that the evaluations come back in one request.
        HttpConfig config = new HttpConfig();
        KJHttp kjh = new KJHttp(config);
        kjh.cleanCache();
        HttpParams params = new HttpParams();
        SharedPreferences settings = getSharedPreferences("userInfo", MODE_PRIVATE);
        String session_key = settings.getString("sessionkey", "0");
        params.put("token", session_key);
        params.put("leId", getIntent().getExtras().getString("lessonId"));
        params.put("pageSize", 10000);
        kjh.get("https://lessons.example/app/lesson/evalutionList",
                params, new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        Gson gson = new Gson();
                        CourseEvalutionTotalData courseRetData = gson.fromJson(t, CourseEvalutionTotalData.class);
                        // getData() is used without a check; only its list is tested. An empty
                        // list leaves both lists as the caller set them.
                        if (courseRetData.getData().getList() != null && courseRetData.getData().getList().size() > 0) {
                            ptrl_course.setVisibility(View.GONE);
                            ptrl_evaluation.setVisibility(View.VISIBLE);
                            ptrl_evaluation.setDivider(null);
                            ptrl_evaluation.setAdapter(new EvaluationAdapter(SecondLessonCategoryDetailActivity.this, courseRetData.getData().getList()));
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                    }
                });
    }

    /**
     * Same evaluation request without a page size. The tab argument decides which lists change
     * once the reply arrives.
     */
    public void requestEvalutionCourseForTab(final int tab) {
        HttpConfig config = new HttpConfig();
        KJHttp kjh = new KJHttp(config);
        kjh.cleanCache();
        HttpParams params = new HttpParams();
        SharedPreferences settings = getSharedPreferences("userInfo", MODE_PRIVATE);
        // The token is read again from the preferences at call time.
        String session_key = settings.getString("sessionkey", "0");
        params.put("token", session_key);
        params.put("leId", getIntent().getExtras().getString("lessonId"));
        kjh.get("https://lessons.example/app/lesson/evalutionList",
                params, new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        Gson gson = new Gson();
                        CourseEvalutionTotalData courseRetData = gson.fromJson(t, CourseEvalutionTotalData.class);
                        if (courseRetData.getData().getList() != null && courseRetData.getData().getList().size() > 0) {
                            // tab follows judgeUI: 0 hides both lists, 1 hides the evaluation
                            // list, and 2 shows it. Nothing changes when the list is null or
                            // empty.
                            if (tab == 0) {
                                ptrl_course.setVisibility(View.GONE);
                                ptrl_evaluation.setVisibility(View.GONE);
                            }
                            if (tab == 1) {
                                ptrl_evaluation.setVisibility(View.GONE);
                            } else if (tab == 2) {
                                ptrl_course.setVisibility(View.GONE);
                                ptrl_evaluation.setVisibility(View.VISIBLE);
                                ptrl_evaluation.setDivider(null);
                                ptrl_evaluation.setAdapter(new EvaluationAdapter(SecondLessonCategoryDetailActivity.this, courseRetData.getData().getList()));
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
     * Each listener stores its tab in judgeUI and then repaints. Because the select method runs
     * even when the tab is already current, tapping the current tab sends its requests again.
     */
    private void setListener() {
        tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (judgeUI != 0) {
                    judgeUI = 0;
                    selectDetail();
                } else {
                    selectDetail();
                }
            }
        });
        tv_examination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (judgeUI != 1) {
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
                if (judgeUI != 2) {
                    judgeUI = 2;
                }
                selectMaterail();
            }
        });
    }

    /**
     * Paints the tabs from judgeUI. initWidget calls it while judgeUI is 0, so only the first
     * branch runs at startup; the other branches send the chapter or evaluation request.
     */
    private void CourseDetailTopClick() {
        if (judgeUI == 0) {
            tv_detail.setTextColor(getResources().getColor(R.color.selected));
            tv_examination.setTextColor(getResources().getColor(R.color.plugin_camera_black));
            tv_material.setTextColor(getResources().getColor(R.color.plugin_camera_black));
            iv_detail_select.setVisibility(View.VISIBLE);
            iv_examp_select.setVisibility(View.GONE);
            iv_material_select.setVisibility(View.GONE);
            ptrl_course.setVisibility(View.GONE);
            ptrl_evaluation.setVisibility(View.GONE);
        } else if (judgeUI == 1) {
            tv_examination.setTextColor(getResources().getColor(R.color.selected));
            tv_detail.setTextColor(getResources().getColor(R.color.plugin_camera_black));
            tv_material.setTextColor(getResources().getColor(R.color.plugin_camera_black));
            iv_detail_select.setVisibility(View.GONE);
            iv_examp_select.setVisibility(View.VISIBLE);
            iv_material_select.setVisibility(View.GONE);
            ptrl_course.setVisibility(View.VISIBLE);
            ptrl_evaluation.setVisibility(View.GONE);
            requestChapterCourse();
        } else if (judgeUI == 2) {
            tv_material.setTextColor(getResources().getColor(R.color.selected));
            tv_examination.setTextColor(getResources().getColor(R.color.plugin_camera_black));
            tv_detail.setTextColor(getResources().getColor(R.color.plugin_camera_black));
            iv_detail_select.setVisibility(View.GONE);
            iv_examp_select.setVisibility(View.GONE);
            iv_material_select.setVisibility(View.VISIBLE);
            ptrl_course.setVisibility(View.GONE);
            ptrl_evaluation.setVisibility(View.VISIBLE);
            requestEvalutionCourse();
        }
    }

    /**
     * Reads the join state and course type from a detail response, once one has arrived.
     */
    private void selectDetail() {
        // Shows every detail section and hides both lists and the evaluation views. It sends no
        // request, so the detail text is whatever the last detail response set.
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
        ptrl_course.setVisibility(View.GONE);
        coursedetail_line1.setVisibility(View.VISIBLE);
        jiangshi.setVisibility(View.VISIBLE);
        js_r1.setVisibility(View.VISIBLE);
        js_r2.setVisibility(View.VISIBLE);
        commentsByMe_ratingBar.setVisibility(View.GONE);
        total_evaluation.setVisibility(View.GONE);
        // Same three header states as in the detail response, once one has brought the course.
        if (data == null || data.getData() == null) {
        } else if (!session_key.equals("0") && data.getData().getIsJoinStudy() != 0) {
            attend_layout.setVisibility(View.GONE);
            if (data.getData().getKJ_TYPE() == 3) {
                undo_top.setVisibility(View.GONE);
                rl_top.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
            } else {
                undo_top.setVisibility(View.VISIBLE);
                rl_top.setVisibility(View.GONE);
            }
        } else if (session_key.equals("0")) {
            attend_layout.setVisibility(View.VISIBLE);
            rl_top.setVisibility(View.VISIBLE);
            undo_top.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
        } else if (!session_key.equals("0") && data.getData().getIsJoinStudy() == 0) {
            attend_layout.setVisibility(View.VISIBLE);
            rl_top.setVisibility(View.VISIBLE);
            undo_top.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
        }
    }

    /**
     * Shows the chapter list and hides the detail sections. The header block is wrapped in a try
     * because data may still be null here, and the catch then leaves the header as it was.
     */
    private void selectExamp() {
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
        coursedetail_line1.setVisibility(View.GONE);
        jiangshi.setVisibility(View.GONE);
        js_r1.setVisibility(View.GONE);
        js_r2.setVisibility(View.GONE);
        ptrl_evaluation.setVisibility(View.GONE);
        try {
            if (!session_key.equals("0") && data.getData().getIsJoinStudy() != 0) {
                attend_layout.setVisibility(View.GONE);
                if (data.getData().getKJ_TYPE() == 3) {
                    undo_top.setVisibility(View.GONE);
                    rl_top.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
                } else {
                    undo_top.setVisibility(View.VISIBLE);
                    rl_top.setVisibility(View.GONE);
                }
            } else if (session_key.equals("0")) {
                attend_layout.setVisibility(View.VISIBLE);
                rl_top.setVisibility(View.VISIBLE);
                undo_top.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
            } else if (!session_key.equals("0") && data.getData().getIsJoinStudy() == 0) {
                attend_layout.setVisibility(View.VISIBLE);
                rl_top.setVisibility(View.VISIBLE);
                undo_top.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        commentsByMe_ratingBar.setVisibility(View.GONE);
        total_evaluation.setVisibility(View.GONE);
        // Both requests run at once. requestChapterCourse builds its adapter from whichever detail
        // is stored in data when the chapters arrive.
        requestSecondCategoryCourse();
        requestChapterCourse();
    }

    /**
     * Reads the header state from a detail response, once one has arrived. It shows the rating bar
     * and the evaluation summary and reloads the evaluation list.
     */
    private void selectMaterail() {
        // Hides the chapter list and every detail section, including the course name.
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
        coursedetail_line1.setVisibility(View.GONE);
        jiangshi.setVisibility(View.GONE);
        js_r1.setVisibility(View.GONE);
        js_r2.setVisibility(View.GONE);
        // The header waits for a detail response that has brought the course.
        if (data == null || data.getData() == null) {
        } else if (!session_key.equals("0") && data.getData().getIsJoinStudy() != 0) {
            attend_layout.setVisibility(View.GONE);
            if (data.getData().getKJ_TYPE() == 3) {
                undo_top.setVisibility(View.GONE);
                rl_top.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
            } else {
                undo_top.setVisibility(View.VISIBLE);
                rl_top.setVisibility(View.GONE);
            }
        } else if (session_key.equals("0")) {
            attend_layout.setVisibility(View.VISIBLE);
            rl_top.setVisibility(View.VISIBLE);
            undo_top.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
        } else if (!session_key.equals("0") && data.getData().getIsJoinStudy() == 0) {
            attend_layout.setVisibility(View.VISIBLE);
            rl_top.setVisibility(View.VISIBLE);
            undo_top.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
        }
        // The user's rating bar and the evaluation summary are visible only on this tab, and the
        // evaluation list is fetched again each time.
        commentsByMe_ratingBar.setVisibility(View.VISIBLE);
        total_evaluation.setVisibility(View.VISIBLE);
        requestEvalutionCourse();
    }

    //接口----------课程立即加入,或购买
    public void joinCourse() {
        // A logged-out user gets a toast and the login page; no request is sent.
        if (session_key.equals("0")) {
            ViewInject.toast("请先登录");
            Intent intent = new Intent(SecondLessonCategoryDetailActivity.this, LoginActivity.class);
            startActivity(intent);
        } else if (data == null || data.getData() == null) {
            // Nothing to join or buy until a detail response has brought the course.
        } else if (String.valueOf(data.getData().getLESSONCOST()).equals("0") || String.valueOf(data.getData().getLESSONCOST()).equals("0.0")) {
            //免费课程使用加入课程接口
            HttpConfig config = new HttpConfig();
            KJHttp kjh = new KJHttp(config);
            kjh.cleanCache();
            HttpParams params = new HttpParams();
            // The free join request sends the lesson as leId, while the buy request below sends it
            // as id.
            params.put("leId", getIntent().getExtras().getString("lessonId"));
            params.put("userid", userId);
            params.put("token", session_key);
            kjh.post("https://lessons.example/app/lesson/joinStudy",
                    params, new HttpCallBack() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            try {
                                Gson gson = new Gson();
                                BuyCourseRetData buyData = gson.fromJson(t, BuyCourseRetData.class);
                                if (buyData.getData() != null) {
                                    // On failure the server's message is shown as a toast. On
                                    // success the detail is fetched again and the page switches to
                                    // the chapter view. A reply with no data does nothing, and a
                                    // parse failure is caught.
                                    if (!buyData.getData().isSuccess()) {
                                        ViewInject.toast(buyData.getData().getMsg());
                                    } else {
                                        ViewInject.toast("加入成功");
                                        requestSecondCategoryCourse();
                                        selectExamp();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                        }
                    });
        } else {
            //收费课程使用购买课程接口
            HttpConfig config = new HttpConfig();
            KJHttp kjh = new KJHttp(config);
            kjh.cleanCache();
            HttpParams params = new HttpParams();
            // The paid branch is reached only when the cost text is neither "0" nor "0.0".
            params.put("id", getIntent().getExtras().getString("lessonId"));
            params.put("userid", userId);
            params.put("token", session_key);
            kjh.post("https://lessons.example/app/lesson/buyLesson",
                    params, new HttpCallBack() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            try {
                                Gson gson = new Gson();
                                BuyCourseRetData buyData = gson.fromJson(t, BuyCourseRetData.class);
                                if (buyData.getData() != null) {
                                    // Same handling as the join reply: the server's message on
                                    // failure, and a refresh plus the chapter view on success.
                                    if (!buyData.getData().isSuccess()) {
                                        ViewInject.toast(buyData.getData().getMsg());
                                    } else {
                                        ViewInject.toast("加入成功");
                                        requestSecondCategoryCourse();
                                        selectExamp();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                        }
                    });
        }
    }

    //接口----------个人用户信息（key,vip,youxi）
    private void requestMyInfo(String sessionkey, String userId) {
        // Takes the key and id as arguments instead of reading the preferences. Callers pass the
        // fields set in initWidget.
        HttpConfig config = new HttpConfig();
        KJHttp kjh = new KJHttp(config);
        kjh.cleanCache();
        HttpParams params = new HttpParams();
        params.put("token", sessionkey);
        params.put("userid", userId);
        kjh.get("https://lessons.example/app/user/info",
                params, new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        Gson gson = new Gson();
                        // This local data shadows the course detail field, which this callback
                        // never touches.
                        MyInfoRetData data = gson.fromJson(t, MyInfoRetData.class);
                        try {
                            // A 101 reply resets the four stored login values to "0" with a
                            // synchronous commit. It then starts the login page as a new task that
                            // clears the old one, and finishes this page.
                            if (data.isSuccess() == 101) {
                                settings.edit().putString("sessionkey", "0").putString("userId", "0").putString("username", "0").putString("sessionTime", "0").commit();
                                Intent intent = new Intent(SecondLessonCategoryDetailActivity.this, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            } else if (!sessionkey.equals("0") && !sessionkey.equals("") && data != null) {
                                courseMoney = data.getData().getMoney();
                                viprole = data.getData().getVIP();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Each receiver registered in initWidget is removed here. Unregistering a receiver that is
        // not registered throws IllegalArgumentException, so these calls rely on initWidget having
        // run.
        super.onDestroy();
        unregisterReceiver(evaluationlistReceiver);
        unregisterReceiver(downstatuesReceiver);
        unregisterReceiver(buycourseReceiver);
    }

    //广播
    private BroadcastReceiver evaluationlistReceiver = new BroadcastReceiver() {
        // The broadcast must carry extras with an int "what". Only 1 is handled: it refreshes the
        // course header and reloads the evaluations.
        @Override
        public void onReceive(Context context, Intent intent) {
            int what = intent.getExtras().getInt("what");
            switch (what) {
                case 1:
                    refreshSecondCategoryCourse();
                    requestEvalutionCourse();
                    break;
            }
        }
    };

    /**
     * On what 1 the course detail and the user's info are fetched again, for example after a
     * purchase elsewhere.
     */
    private BroadcastReceiver buycourseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int what = intent.getExtras().getInt("what");
            switch (what) {
                case 1:
                    refreshSecondCategoryCourse();
                    requestMyInfo(session_key, userId);
                    break;
            }
        }
    };

    /**
     * On what 1 the chapter list is rebuilt through refreshChapterCourse.
     */
    private BroadcastReceiver downstatuesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int what = intent.getExtras().getInt("what");
            switch (what) {
                case 1:
                    refreshChapterCourse();
                    break;
            }
        }
    };

    //提示框
    private class MyDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener {
        /**
         * The positive button sends the free join request and shows the reply's msg field as a
         * toast. It then refetches the detail and switches to the chapter view even when the reply
         * is not valid JSON.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            //点击确定则加入学习
            if (which == AlertDialog.BUTTON_POSITIVE) {
                dialog.dismiss();
                HttpConfig config = new HttpConfig();
                KJHttp kjh = new KJHttp(config);
                kjh.cleanCache();
                HttpParams params = new HttpParams();
                params.put("leId", getIntent().getExtras().getString("lessonId"));
                params.put("userid", userId);
                params.put("token", session_key);
                kjh.post("https://lessons.example/app/lesson/joinStudy",
                        params, new HttpCallBack() {
                            @Override
                            public void onSuccess(String t) {
                                super.onSuccess(t);
                                try {
                                    ViewInject.toast(new JSONObject(t).get("msg").toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                requestSecondCategoryCourse();
                                selectExamp();
                            }

                            @Override
                            public void onFailure(int errorNo, String strMsg) {
                                super.onFailure(errorNo, strMsg);
                            }
                        });
            } else if (which == AlertDialog.BUTTON_NEGATIVE) {
                // The negative button only closes the dialog.
                dialog.dismiss();
            }
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true marks a back key event with repeat count zero as handled, so such an
            // event does not close the dialog; any other key is passed on.
            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
        }
    }
}
