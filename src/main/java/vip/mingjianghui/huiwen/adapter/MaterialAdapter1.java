/*
 * Shows a list of course chapters as rows of material_item. Each row gets a 1-based number, a type
 * label, a duration or live time range and, for videos, study progress. Tapping a row or its title
 * opens a screen chosen by KJ_TYPE: 2 opens the live page, 6 opens the video player and closes the
 * host activity, and 7 opens the PDF reader. A token of "0" sends the user to login instead, and a
 * join status of 0 makes the tap do nothing. When markDownloads is set, each bind also starts a
 * thread that animates the row's progress ring for about 49.5 seconds and then saves the chapter
 * through vDimpl if it is not already stored.
 */
package vip.mingjianghui.huiwen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.circularbrogressbar.RoundProgressBar;
import com.example.pdfreadertest.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.kymjs.kjframe.ui.ViewInject;

import vip.mingjianghui.huiwen.R;
import vip.mingjianghui.huiwen.activity.LiveDetailActivity;
import vip.mingjianghui.huiwen.activity.LoginActivity;
import vip.mingjianghui.huiwen.activity.MediaPlayActivity;
import vip.mingjianghui.huiwen.bean.CourseChapterData;
import vip.mingjianghui.huiwen.bean.VideoDaoImpl;
import vip.mingjianghui.huiwen.bean.VideoData;
import vip.mingjianghui.huiwen.util.MyApplication;

/**
 * 资料适配器
 */
public class MaterialAdapter1 extends BaseAdapter {
    String activityID;
    /**
     * Written by the live-row click handlers whenever an end time parses; one field is shared by
     * all rows, so it holds the last parsed value.
     */
    Date endTime;
    private Context mContext;
    private List<CourseChapterData> resourceList;
    /**
     * One VideoData object serves as the template for every insert made by the download threads,
     * and it is also the lock those threads synchronize on.
     */
    VideoData data;//视频数据
    /**
     * When true, every getView shows the progress layout, hides the download icon and starts a new
     * progress and save thread for that row.
     */
    boolean markDownloads = false;
    /**
     * Looked up by chapter ID and inserted into from background threads in getView.
     */
    VideoDaoImpl vDimpl;
    /**
     * Holds the holder of the row bound most recently; getView reassigns it on each call, so the
     * threads and listeners capture their views in locals instead.
     */
    ViewHolder viewHolder = null;
    /**
     * Index of the row whose title and type label are drawn orange; it starts at 0, so the first
     * row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = 0;// 选中的位置
    /**
     * Every click handler treats the value "0" as not logged in.
     */
    String token;//token值
    /**
     * Stored as the video name of every record inserted in the markDownloads thread.
     */
    String lessonName;//课程名
    /**
     * A value of 0 blocks opening any item and sending the download broadcast; any other value
     * allows both.
     */
    int mJoinStatus;//参与学习状态
    /**
     * Set from ENTER_URL of the document row tapped last, just before the reader is launched.
     */
    private String pdfUrl;

    /**
     * The list is kept as passed, and getCount reads its size on each call, so later changes to
     * the caller's list show once the list is refreshed.
     */
    public MaterialAdapter1(Context context,
                            List<CourseChapterData> data,
                            VideoData mdata,
                            VideoDaoImpl videoDaoImpl, String mtoken,
                            String mlessonName, int joinStatus, boolean mMarkDownloads) {
        mContext = context;
        resourceList = data;
        this.data = mdata;
        this.vDimpl = videoDaoImpl;
        token = mtoken;
        lessonName = mlessonName;
        mJoinStatus = joinStatus;
        markDownloads = mMarkDownloads;
    }

    /**
     * Only stores the index and does not refresh the list; the new highlight appears as rows are
     * next bound.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return resourceList.size();
    }

    /**
     * Returns the position index itself rather than the chapter object.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows reuse the holder stored as their tag, so the view lookups run only when a
        // new row is inflated.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflates with the application-wide context from MyApplication, while colors below
            // are read through mContext.
            convertView = LayoutInflater.from(MyApplication.getmContext()).inflate(R.layout.material_item, null);
            viewHolder.resourceName = convertView.findViewById(R.id.resource_title);
            viewHolder.resourceLayout = convertView.findViewById(R.id.resource_r1);
            viewHolder.zqLayout = convertView.findViewById(R.id.zq_dwd);
            viewHolder.pb = convertView.findViewById(R.id.pb);
            viewHolder.downLoadFileImg = convertView.findViewById(R.id.download_img);
            viewHolder.chapterNum = convertView.findViewById(R.id.chapter_num);//章号
            viewHolder.lessonType = convertView.findViewById(R.id.lessonType);//课节类型
            viewHolder.zbTime = convertView.findViewById(R.id.zb_time);
            viewHolder.playImg = convertView.findViewById(R.id.palyImg);
            viewHolder.studyProgress = convertView.findViewById(R.id.study_progress);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Number and time are plain unless the live-state branch below makes them orange.
        viewHolder.chapterNum.setTextColor(mContext.getResources().getColor(R.color.normal));
        viewHolder.zbTime.setTextColor(mContext.getResources().getColor(R.color.normal));
        // Both branches set the colors, because a recycled row may still carry orange from its
        // previous item.
        if (selectedPosition == position) {
            viewHolder.resourceName.setTextColor(mContext.getResources().getColor(R.color.text_orange));
            viewHolder.lessonType.setTextColor(mContext.getResources().getColor(R.color.text_orange));
        } else {
            viewHolder.lessonType.setTextColor(mContext.getResources().getColor(R.color.normal));
            viewHolder.resourceName.setTextColor(mContext.getResources().getColor(R.color.normal));
        }
        viewHolder.resourceName.setText(resourceList.get(position).getLE_NAME());//设置标题名字
        // The number shown comes from the position, not from the data: position 0 shows "1".
        viewHolder.chapterNum.setText(String.valueOf(position + 1));//设置课时号
        // A video row (KJ_TYPE 6) shows the play icon, HOUR followed by the minutes suffix, and
        // STUDYPLAN as a percentage.
        if (resourceList.get(position).getKJ_TYPE() == 6) {// 视频
            viewHolder.lessonType.setText("\u3010 \u7ebf\u4e0a\u89c6\u9891\u3011");//【 线上视频】
            viewHolder.playImg.setVisibility(View.VISIBLE);
            viewHolder.zbTime.setText(resourceList.get(position).getHOUR() + "分钟");//设置时长
            viewHolder.studyProgress.setText("学习进度：" + resourceList.get(position).getSTUDYPLAN() + "%");
        } else {
            // A live row (KJ_TYPE 2) picks its label and colors by liveState. State 2 paints all
            // four texts orange even on an unselected row, states 1 and 3 paint them normal even
            // on the selected row, and any other state sets no label or colors in this branch.
            if (resourceList.get(position).getKJ_TYPE() == 2) {//同步直播
                viewHolder.playImg.setVisibility(View.VISIBLE);
                if (resourceList.get(position).getLiveState() == 1) {// 即将开始
                    viewHolder.lessonType.setText("\u3010\u5373\u5c06\u5f00\u59cb\u3011");
                    viewHolder.resourceName.setTextColor(mContext.getResources().getColor(R.color.normal));
                    viewHolder.lessonType.setTextColor(mContext.getResources().getColor(R.color.normal));
                    viewHolder.chapterNum.setTextColor(mContext.getResources().getColor(R.color.normal));
                    viewHolder.zbTime.setTextColor(mContext.getResources().getColor(R.color.normal));
                } else if (resourceList.get(position).getLiveState() == 2) {// 正在直播
                    viewHolder.lessonType.setText("\u3010\u6b63\u5728\u76f4\u64ad\u3011");
                    viewHolder.resourceName.setTextColor(mContext.getResources().getColor(R.color.text_orange));
                    viewHolder.lessonType.setTextColor(mContext.getResources().getColor(R.color.text_orange));
                    viewHolder.chapterNum.setTextColor(mContext.getResources().getColor(R.color.text_orange));
                    viewHolder.zbTime.setTextColor(mContext.getResources().getColor(R.color.text_orange));
                } else if (resourceList.get(position).getLiveState() == 3) {// 直播回放
                    viewHolder.lessonType.setText("\u3010\u76f4\u64ad\u56de\u653e\u3011");
                    viewHolder.resourceName.setTextColor(mContext.getResources().getColor(R.color.normal));
                    viewHolder.lessonType.setTextColor(mContext.getResources().getColor(R.color.normal));
                    viewHolder.chapterNum.setTextColor(mContext.getResources().getColor(R.color.normal));
                    viewHolder.zbTime.setTextColor(mContext.getResources().getColor(R.color.normal));
                }
                // Only the part of the end time after its first space is shown (all of it when it
                // holds only a time). Start "03月05日 09:00" and end "03月05日 10:00" display as
                // "03月05日 09:00~10:00".
                viewHolder.zbTime.setText(resourceList.get(position).getStarttime() + "~" +
                        resourceList.get(position).getEndtime().substring(resourceList.get(position).getEndtime().indexOf(" ") + 1));// 直播时间
            } else if (resourceList.get(position).getKJ_TYPE() == 7) {// 在线文档
                // A document row (KJ_TYPE 7) hides the play icon; its time and progress texts are
                // not set here.
                viewHolder.playImg.setVisibility(View.GONE);
                viewHolder.lessonType.setText("\u3010\u5728\u7ebf\u6587\u6863\u3011");//【在线文档】
            }
        }
        // A new listener is attached on each bind and captures this call's position, so a recycled
        // row acts on the item it currently shows.
        viewHolder.resourceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When not logged in, the handler shows a toast and opens LoginActivity without
                // opening the item.
                if (token.equals("0")) {
                    ViewInject.toast("请先登录");
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                } else {
                    if (resourceList.get(position).getKJ_TYPE() == 2) {// 直播
                        if (mJoinStatus != 0) {
                            // The full "yyyy-MM-dd HH:mm:ss" pattern is applied only when the end
                            // time splits into exactly two parts on spaces. A value that does not
                            // match throws ParseException, which skips startActivity because it
                            // sits inside the try.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                if (resourceList.get(position).getEndtime().split(" ").length == 2) {
                                    endTime = sdf.parse(resourceList.get(position).getEndtime());
                                }
                                Intent intent = new Intent(mContext, LiveDetailActivity.class);
                                Bundle bundle = new Bundle();
                                // The live page receives only the live URL, under the key
                                // "content".
                                bundle.putString("content", resourceList.get(position).getLiveUrl());
                                intent.putExtras(bundle);
                                mContext.startActivity(intent);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (resourceList.get(position).getKJ_TYPE() == 6) {// 视频
                        if (mJoinStatus != 0) {
                            // Passes LE_ID, ENTER_URL as "videoId", LE_NAME and the row position
                            // as "wz" to the player.
                            Intent intent = new Intent(mContext, MediaPlayActivity.class);
                            Bundle mBundle = new Bundle();
                            mBundle.putString("leId", resourceList.get(position).getLE_ID());
                            mBundle.putString("videoId", resourceList.get(position).getENTER_URL());
                            mBundle.putString("lesson_name", resourceList.get(position).getLE_NAME());
                            mBundle.putInt("wz", position);
                            intent.putExtras(mBundle);
                            mContext.startActivity(intent);
                            // The chapter-color broadcast, carrying what=1, is sent before the
                            // host finishes. The cast on the next line requires mContext to be an
                            // Activity, or it throws ClassCastException.
                            mContext.sendBroadcast(new Intent("com.chapter.color.change").putExtra("what", 1));
                            ((Activity) mContext).finish();
                        }
                    } else if (resourceList.get(position).getKJ_TYPE() == 7) {// 在线文档
                        if (mJoinStatus != 0) {
                            // The document URL is kept in pdfUrl and handed to the reader under
                            // the key "pdfurl".
                            pdfUrl = resourceList.get(position).getENTER_URL();
                            Intent intent = new Intent(mContext, com.example.pdfreadertest.MainActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("pdfurl", pdfUrl);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                    }
                }
            }
        });
        // Behaves like the row listener above, except that a live item's times are parsed in the
        // short display format.
        viewHolder.resourceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (token.equals("0")) {
                    ViewInject.toast("请先登录");
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                } else {
                    if (resourceList.get(position).getKJ_TYPE() == 2) {// 直播
                        if (mJoinStatus != 0) {
                            Calendar ca = Calendar.getInstance();
                            // Start and end times carry no year, so the current calendar year is
                            // put in front before parsing with this pattern.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM月dd日 HH:mm");
                            try {
                                int year = ca.get(Calendar.YEAR);
                                // If the start time does not parse, the live page is not opened
                                // either, because the launch sits in the same try.
                                Date startTime = sdf.parse(year + "-" + resourceList.get(position).getStarttime());
                                if (resourceList.get(position).getEndtime().split(" ").length == 2) {
                                    endTime = sdf.parse(year + "-" + resourceList.get(position).getEndtime());
                                } else {
                                    // An end time holding only a time, such as "10:00", borrows
                                    // the date part before the first space of the start time.
                                    endTime = sdf.parse(year + "-" + resourceList.get(position).getStarttime().split(" ")[0] + " " + resourceList.get(position).getEndtime());
                                }

                                Intent intent = new Intent(mContext, LiveDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("content", resourceList.get(position).getLiveUrl());
                                intent.putExtras(bundle);
                                mContext.startActivity(intent);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (resourceList.get(position).getKJ_TYPE() == 6) {// 视频
                        if (mJoinStatus != 0) {
                            Intent intent = new Intent(mContext, MediaPlayActivity.class);
                            Bundle mBundle = new Bundle();
                            mBundle.putString("leId", resourceList.get(position).getLE_ID());
                            mBundle.putString("videoId", resourceList.get(position).getENTER_URL());
                            mBundle.putString("lesson_name", resourceList.get(position).getLE_NAME());
                            mBundle.putInt("wz", position);
                            intent.putExtras(mBundle);
                            mContext.startActivity(intent);
                            mContext.sendBroadcast(new Intent("com.chapter.color.change").putExtra("what", 1));
                            ((Activity) mContext).finish();
                        }
                    } else if (resourceList.get(position).getKJ_TYPE() == 7) {// 在线文档
                        if (mJoinStatus != 0) {
                            pdfUrl = resourceList.get(position).getENTER_URL();
                            Intent intent = new Intent(mContext, com.example.pdfreadertest.MainActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("pdfurl", pdfUrl);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                    }
                }
            }
        });
        // After the login and join checks, the download icon only broadcasts what=1; the intent
        // carries no row position or ID.
        viewHolder.downLoadFileImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (token.equals("0")) {
                    ViewInject.toast("请先登录");
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                } else {
                    if (mJoinStatus != 0) {
                        mContext.sendBroadcast(new Intent("com.electric.downloadstatues.change").putExtra("what", 1));
                    }
                }
            }
        });
        if (markDownloads) {
            viewHolder.zqLayout.setVisibility(View.VISIBLE);
            viewHolder.downLoadFileImg.setVisibility(View.GONE);
            // Copied into a final local because the thread needs it, and the viewHolder field is
            // reassigned by later binds.
            final RoundProgressBar pb = viewHolder.pb;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Steps the ring from 1 to 99 at 500 ms each, so 99 × 0.5 s = 49.5 s pass
                    // before the store is checked.
                    for (int i = 1; i < 100; i++) {
                        try {
                            pb.setProgress(i);
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Inserts only when no stored row exists for this chapter ID, so repeated
                    // binds do not add duplicates.
                    // The shared VideoData passed in is overwritten before each insert, by one
                    // thread at a time.
                    synchronized (data) {
                        // moveToNext returns true when at least one stored row matches this
                        // chapter ID, and the cursor is closed before any insert.
                        Cursor cur = vDimpl.findByVideoId(resourceList.get(position).getID());
                        boolean stored = cur.moveToNext();
                        cur.close();
                        if (!stored) {
                            data.setVideoName(lessonName);
                            data.setVideoUrl(resourceList.get(position).getENTER_URL());
                            data.setVideoId(resourceList.get(position).getID());
                            data.setChapterName(resourceList.get(position).getLE_NAME());
                            // Every record saved here is given the video type "0".
                            data.setVideoType("0");
                            vDimpl.insert(data);
                        }
                    }
                }
            }).start();
        }

        return convertView;
    }

    /**
     * Returns activityID, which this adapter does not assign itself.
     */
    public String getID() {

        return activityID;
    }

    public String getToken() {

        return token;
    }

    /**
     * Parses the fixed "200" and multiplies by 1000, giving 200000; the catch cannot be reached
     * with this constant.
     */
    public int getvideoBitrate() {
        int rate = 0;
        String codeRate = "200";
        try {
            rate = Integer.parseInt(codeRate) * 1000;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return rate;
    }

    /**
     * Returns the fixed value 20 parsed from its string.
     */
    public int getFrameRate() {
        int rate = 0;
        String frameRate = "20";
        try {
            rate = Integer.parseInt(frameRate);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return rate;
    }

    /**
     * Returns the fixed value 2 parsed from its string.
     */
    public int getBufferSecond() {
        int second = 0;
        String bufferSecond = "2";
        try {
            second = Integer.parseInt(bufferSecond);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return second;
    }

    /**
     * Returns an empty string.
     */
    public String getK() {
        return "";
    }

    /**
     * Returns the fixed value 1.
     */
    public int getdpi() {
        return 1;
    }

    /**
     * Caches the row's view lookups; it is stored as the row's tag and retrieved on reuse.
     */
    class ViewHolder {
        TextView resourceName;
        TextView chapterNum;
        TextView lessonType;
        TextView zbTime;
        TextView studyProgress;//学习进度
        RelativeLayout resourceLayout;
        RelativeLayout zqLayout;
        ImageView downLoadFileImg;
        RoundProgressBar pb;
        ImageView playImg;
    }
}
