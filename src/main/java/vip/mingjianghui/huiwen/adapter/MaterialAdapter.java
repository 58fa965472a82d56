/*
 * Binds a list of CourseChapterData rows to list rows, labelling and colouring each by its KJ_TYPE
 * (6, 2 or 7) and, for type 2, by its live state. Taps on the row and on its title pass the same
 * gates: a token of "0" opens LoginActivity, a join status of 0 does nothing, and otherwise the
 * row's type picks a live page, a video player that also finishes the host activity, or a document
 * viewer given the row's ENTER_URL. Past the same gates, the download icon only sends a broadcast.
 * When markDownloads is set, each bind starts a background thread that steps that row's progress
 * bar and then stores the chapter once through the shared VideoData and VideoDaoImpl. The getters
 * at the end return the token and fixed playback settings.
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
import java.util.Date;
import java.util.List;

import org.kymjs.kjframe.ui.ViewInject;

import vip.mingjianghui.huiwen.R;
import vip.mingjianghui.huiwen.activity.BaijiayunVideoActivity;
import vip.mingjianghui.huiwen.activity.LiveDetailActivity;
import vip.mingjianghui.huiwen.activity.LoginActivity;
import vip.mingjianghui.huiwen.bean.CourseChapterData;
import vip.mingjianghui.huiwen.bean.VideoDaoImpl;
import vip.mingjianghui.huiwen.bean.VideoData;
import vip.mingjianghui.huiwen.util.MyApplication;

public class MaterialAdapter  extends BaseAdapter{
	
	/**
	 * Caches one row's child views so a recycled row skips findViewById; the holder is stored as
	 * the row view's tag and read back when the row is reused.
	 */
	class ViewHolder{
		TextView resourceName;
		RelativeLayout resourceLayout,zqLayout;
		RoundProgressBar pb;
		ImageView downLoadFileImg,playImg;
		TextView chapterNum,lessonType,zbTime,studyProgress;
	}
	/**
	 * When true, every row shows zqLayout, hides the download icon, and runs the
	 * progress-and-store thread in getView.
	 */
	boolean markDownloads=false;
	private Context mContext;
	private List<CourseChapterData> lt;
	/**
	 * Overwritten by each open of a type 7 row, so it holds the URL opened most recently.
	 */
	private String pdfUrl;
	/**
	 * Holds the holder of the row bound most recently; the click listeners capture position
	 * instead, so reassigning this field does not change which row a click acts on.
	 */
	ViewHolder viewHolder=null;
	/**
	 * A single VideoData for all rows; it is refilled with a chapter's fields right before each
	 * insert.
	 */
	VideoData data;
	VideoDaoImpl vDimpl;
	String activityID;
	String token;
	/**
	 * Stored as the video name of every record inserted, while each record's chapter name comes
	 * from its own row's LE_NAME.
	 */
	String lessonName;
	int mJoinStatus;
	Date endTime;

	/**
	 * token must be non-null because every click handler calls equals on it. mJoinStatus 0 turns
	 * the open and download clicks into no-ops.
	 */
	public MaterialAdapter(Context context,List<CourseChapterData> ldata,VideoData mdata,VideoDaoImpl vdimpl,String mToken,String lessonname,int joinstatus,boolean markDownloads){
		this.mContext=context;
		this.lt=ldata;
		this.data=mdata;
		this.vDimpl=vdimpl;
		this.token=mToken;
		this.lessonName=lessonname;
		this.mJoinStatus=joinstatus;
		this.markDownloads=markDownloads;
	}
	
	@Override
	public int getCount() {
		return lt.size();
	}

	/**
	 * Hands back the position itself as an Integer, not the CourseChapterData, so callers get an
	 * index.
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
		// A null convertView means a new row: inflate it and cache its views. Otherwise the holder
		// is taken from the tag and every field below is overwritten.
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(MyApplication.getmContext()).inflate(R.layout.material_item, null);
			viewHolder.resourceName=convertView.findViewById(R.id.resource_title);
			viewHolder.resourceLayout=convertView.findViewById(R.id.resource_r1);
			viewHolder.zqLayout=convertView.findViewById(R.id.zq_dwd);
			viewHolder.pb=convertView.findViewById(R.id.pb);
			viewHolder.downLoadFileImg=convertView.findViewById(R.id.download_img);
			viewHolder.chapterNum=convertView.findViewById(R.id.chapter_num);
			viewHolder.lessonType=convertView.findViewById(R.id.lessonType);
			viewHolder.zbTime=convertView.findViewById(R.id.zb_time);
			viewHolder.playImg=convertView.findViewById(R.id.palyImg);
			viewHolder.studyProgress=convertView.findViewById(R.id.study_progress);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		viewHolder.resourceName.setText(lt.get(position).getLE_NAME());
		// Numbers are 1-based: position 0 shows "1", position 4 shows "5".
		viewHolder.chapterNum.setText(String.valueOf(position+1));
		// For type 6 the time column shows HOUR with a minutes suffix and the progress text shows
		// STUDYPLAN as a percent, e.g. HOUR 45 and STUDYPLAN 30 give "45分钟" and "学习进度:30%".
		if(lt.get(position).getKJ_TYPE()==6){
			viewHolder.lessonType.setText("【线上视频】");
			viewHolder.resourceName.setTextColor(mContext.getResources().getColor(R.color.normal));
			viewHolder.lessonType.setTextColor(mContext.getResources().getColor(R.color.normal));
			viewHolder.chapterNum.setTextColor(mContext.getResources().getColor(R.color.normal));
			viewHolder.zbTime.setTextColor(mContext.getResources().getColor(R.color.normal));
			viewHolder.playImg.setVisibility(View.VISIBLE);
			viewHolder.zbTime.setText(lt.get(position).getHOUR()+"分钟");
			viewHolder.studyProgress.setText("学习进度:"+lt.get(position).getSTUDYPLAN()+"%");
		}else if(lt.get(position).getKJ_TYPE()==2){
			viewHolder.playImg.setVisibility(View.VISIBLE);
			// Only live state 2 switches to orange. A state outside 1 to 3 sets no label or
			// colour, so the row keeps what the recycled view last held.
			if(lt.get(position).getLiveState()==1){
				viewHolder.lessonType.setText("【即将开始】");
				viewHolder.resourceName.setTextColor(mContext.getResources().getColor(R.color.normal));
				viewHolder.lessonType.setTextColor(mContext.getResources().getColor(R.color.normal));
				viewHolder.chapterNum.setTextColor(mContext.getResources().getColor(R.color.normal));
				viewHolder.zbTime.setTextColor(mContext.getResources().getColor(R.color.normal));
			}else if(lt.get(position).getLiveState()==2){
				viewHolder.lessonType.setText("【正在直播】");
				viewHolder.resourceName.setTextColor(mContext.getResources().getColor(R.color.text_orange));
				viewHolder.lessonType.setTextColor(mContext.getResources().getColor(R.color.text_orange));
				viewHolder.chapterNum.setTextColor(mContext.getResources().getColor(R.color.text_orange));
				viewHolder.zbTime.setTextColor(mContext.getResources().getColor(R.color.text_orange));
			}else if(lt.get(position).getLiveState()==3){
				viewHolder.lessonType.setText("【直播回放】");
				viewHolder.resourceName.setTextColor(mContext.getResources().getColor(R.color.normal));
				viewHolder.lessonType.setTextColor(mContext.getResources().getColor(R.color.normal));
				viewHolder.chapterNum.setTextColor(mContext.getResources().getColor(R.color.normal));
				viewHolder.zbTime.setTextColor(mContext.getResources().getColor(R.color.normal));	
			}
			// Shows the full start time, then only the part of endtime after its first space
			// (all of it when it holds only a time).
			viewHolder.zbTime.setText(lt.get(position).getStarttime()+"~"+lt.get(position).getEndtime().substring(lt.get(position).getEndtime().indexOf(" ")+1));
		}else if(lt.get(position).getKJ_TYPE()==7){
			// Type 7 sets no zbTime or studyProgress text, and a KJ_TYPE other than 6, 2 or 7 sets
			// nothing here, so those views keep their text from earlier binds.
			viewHolder.playImg.setVisibility(View.GONE);
			viewHolder.lessonType.setText("【在线文档】");
			viewHolder.resourceName.setTextColor(mContext.getResources().getColor(R.color.normal));
			viewHolder.lessonType.setTextColor(mContext.getResources().getColor(R.color.normal));
			viewHolder.chapterNum.setTextColor(mContext.getResources().getColor(R.color.normal));
			viewHolder.zbTime.setTextColor(mContext.getResources().getColor(R.color.normal));
		}
		
		
		// Built anew on every bind so it captures the current position; a recycled view drops the
		// listener from its earlier row.
		viewHolder.resourceLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(token.equals("0")){
					ViewInject.toast("请先登录");
					Intent intent=new Intent(mContext,LoginActivity.class);
					mContext.startActivity(intent);
				}else{
					if(lt.get(position).getKJ_TYPE()==2){
						if(mJoinStatus==0){
						}else{
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 日期类
							try {
								// An endtime with a date and a time, such as "2020-01-01
								// 10:00:00", splits into two parts and is parsed. A bare
								// "10:00:00" splits into one part, is not parsed, and the live
								// page still opens. A string that fails to parse jumps to the
								// catch before the intent is built, so nothing opens.
								if(lt.get(position).getEndtime().split(" ").length==2){
									endTime = sdf.parse(lt.get(position).getEndtime());
								}
								Intent intent=new Intent(mContext,LiveDetailActivity.class);
								Bundle bundle=new Bundle();
								bundle.putString("content", lt.get(position).getLiveUrl());
								intent.putExtras(bundle);
								mContext.startActivity(intent);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}else if(lt.get(position).getKJ_TYPE()==6){
						if(mJoinStatus==0){
						}else{
							Intent intent=new Intent(mContext,BaijiayunVideoActivity.class);
							Bundle mBundle=new Bundle();
							mBundle.putString("videoId", lt.get(position).getBJVID());
							mBundle.putString("videoToken", lt.get(position).getBJTOKEN());
							mBundle.putString("leId", lt.get(position).getLE_ID());
							mBundle.putString("lesson_name", lt.get(position).getLE_NAME());
							mBundle.putInt("wz", position);
							intent.putExtras(mBundle);
							// The cast after this call requires mContext to be an Activity; any
							// other Context throws ClassCastException.
							mContext.startActivity(intent);
							((Activity)mContext).finish();
						}
					}else if(lt.get(position).getKJ_TYPE()==7){
						if(mJoinStatus==0){
						}else{
							pdfUrl=lt.get(position).getENTER_URL();
							Intent intent=new Intent(mContext,MainActivity.class);
							Bundle bundle=new Bundle();
							bundle.putString("pdfurl", pdfUrl);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						}
					}
				}
			}
			
		});
		
		// Matches the row handler, with two differences: type 2 opens the live page without
		// parsing endtime, and type 6 also broadcasts a chapter colour change.
		viewHolder.resourceName.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(token.equals("0")){
					ViewInject.toast("请先登录");
					Intent intent=new Intent(mContext,LoginActivity.class);
					mContext.startActivity(intent);
				}else{
					if(lt.get(position).getKJ_TYPE()==2){
						if(mJoinStatus==0){
						}else{
							try {
								Intent intent=new Intent(mContext,LiveDetailActivity.class);
								Bundle bundle=new Bundle();
								bundle.putString("content", lt.get(position).getLiveUrl());
								intent.putExtras(bundle);
								mContext.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}else if(lt.get(position).getKJ_TYPE()==6){
						if(mJoinStatus==0){
						}else{
							Intent intent=new Intent(mContext,BaijiayunVideoActivity.class);
							Bundle mBundle=new Bundle();
							mBundle.putString("videoId", lt.get(position).getBJVID());
							mBundle.putString("videoToken",lt.get(position).getBJTOKEN());
							mBundle.putString("leId", lt.get(position).getLE_ID());
							mBundle.putString("lesson_name", lt.get(position).getLE_NAME());
							mBundle.putInt("wz", position);
							intent.putExtras(mBundle);
							mContext.startActivity(intent);
							// Sent after the player is started and before the host finishes, with
							// "what" set to 1.
							mContext.sendBroadcast(new Intent("com.chapter.color.change").putExtra("what", 1));
							((Activity)mContext).finish();
						}
					}else if(lt.get(position).getKJ_TYPE()==7){
						if(mJoinStatus==0){
						}else{
							pdfUrl=lt.get(position).getENTER_URL();
							Intent intent=new Intent(mContext,MainActivity.class);
							Bundle bundle=new Bundle();
							bundle.putString("pdfurl", pdfUrl);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						}
					}
				}
			}
			
		});
		
		// The broadcast carries only "what" = 1 and no position, so a receiver cannot tell which
		// row's icon was tapped.
		viewHolder.downLoadFileImg.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(token.equals("0")){
					ViewInject.toast("请先登录");
					Intent intent=new Intent(mContext,LoginActivity.class);
					mContext.startActivity(intent);
				}else{
					if(mJoinStatus==0){
					}else{
						mContext.sendBroadcast(new Intent("com.electric.downloadstatues.change").putExtra("what", 1));

					}
				}
			}
			
		});
		
		// Every getView call with markDownloads set starts a new thread, so scrolling can start
		// several threads for the same position.
		if(markDownloads==true){
			// zqLayout takes the download icon's place while the bar runs.
			viewHolder.zqLayout.setVisibility(View.VISIBLE);
			viewHolder.downLoadFileImg.setVisibility(View.GONE);
			// Each thread steps its own row's bar, not the holder bound last.
			final RoundProgressBar pb=viewHolder.pb;
			new Thread(new Runnable(){

				@Override
				public void run() {
						// Steps the bar from 1 to 99 with a 500 ms sleep after each step, about
						// 49.5 seconds in all, and leaves it at 99. The database check runs only
						// after the loop ends.
						for(int i=1;i<100;i++){
							try {
								pb.setProgress(i);
								Thread.sleep(500);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// A row for this chapter ID is inserted only when the lookup returns no
						// rows, so an ID already stored is not added twice.
						// The rows share one VideoData, so one thread at a time fills and stores it.
						synchronized(data){
							Cursor cur=vDimpl.findByVideoId(lt.get(position).getID());
							boolean stored = cur.moveToNext();// 判断cursor中是否存在数据
							cur.close();
							// On a miss the shared object gets the row's ENTER_URL as its URL, its
							// ID as the video ID, and a video type of "0".
							if(stored == false){
								data.setVideoName(lessonName);
								data.setVideoUrl(lt.get(position).getENTER_URL());
								data.setVideoId(lt.get(position).getID());
								data.setChapterName(lt.get(position).getLE_NAME());
								data.setVideoType("0");
								vDimpl.insert(data);
							}
						}
				}
				
			}).start();
		}
		return convertView;
	}
	
	public String getID(){
		return activityID;
	}

	
	/**
	 * Returns the token given to the constructor; the click handlers treat "0" as not logged in.
	 */
	public String getToken(){
		return token;
	}
	
	/**
	 * Parses the constant "200" and multiplies by 1000, returning 200000. The constant always
	 * parses, so the catch path that would return 0 never runs.
	 */
	public int getvideoBitrate(){
		String codeRate="200";
		int code=0;
		try{
			code=Integer.parseInt(codeRate)*1000;
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return code;
	}
	
	/**
	 * Returns 20, parsed from a constant string; as with the bitrate, the zero fallback is never
	 * reached.
	 */
	public int getFrameRate(){
		String frameRate="20";
		int frame=0;
		try{
			frame=Integer.parseInt(frameRate);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return frame;
	}
	
	/**
	 * Returns 2, parsed from a constant string in the same way.
	 */
	public int getBufferSecond(){
		String bufferSecond="2";
		int buffer=0;
		try{
			buffer=Integer.parseInt(bufferSecond);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return buffer;
	}
	
	/**
	 * Returns a fixed 1 whatever the device.
	 */
	public int getdpi(){
		return 1;
	}
	
	public String getK(){
		return "";
	}
}
