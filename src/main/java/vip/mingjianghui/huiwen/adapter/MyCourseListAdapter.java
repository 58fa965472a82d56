/*
 * Shows the user's lessons as rows with a name and an image loaded by URL, and opens the lesson's
 * detail screen when a row is tapped. More lessons can be appended to the same list through
 * setmList.
 */
package vip.mingjianghui.huiwen.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import vip.mingjianghui.huiwen.R;
import vip.mingjianghui.huiwen.activity.SecondLessonCategoryDetailActivity;
import vip.mingjianghui.huiwen.bean.MyLessonData;

public class MyCourseListAdapter extends BaseAdapter {
	private List<MyLessonData> list;
	private Context mycontext;
	
	public boolean isScrolling;
	
	public void setScroll(boolean isScrolling) {
		this.isScrolling = isScrolling;
	}
	
	
	public MyCourseListAdapter(Context mycontext, List<MyLessonData> list) {
		this.mycontext = mycontext;
		this.list = list;
	}

	/**
	 * Adopts the given list when none is held; otherwise appends to the held list, which is the
	 * same object the constructor received. The caller must refresh the list for new rows to
	 * appear.
	 */
	public void setmList(List<MyLessonData> mList) {
		if(this.list==null)
		{
			this.list=mList;
		}else
		{
		this.list.addAll(mList);
		}
		}

	@Override
	public int getCount() {
		return list.size();
	}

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
		HolderView holder;
		// Views are looked up only for newly inflated rows; recycled rows reuse the holder stored
		// as their tag.
		if (convertView == null) {
			holder = new HolderView();
			convertView = LayoutInflater.from(mycontext)
					.inflate(R.layout.mylesson_item, null);
			holder.lessonName = convertView
					.findViewById(R.id.tv_lessonname);
			holder.learnCount = convertView
					.findViewById(R.id.shuliang);
			holder.mycouseItem = convertView
					.findViewById(R.id.rl_mycouse_item);
			holder.lessonImageView = convertView
					.findViewById(R.id.iv_lessonimage);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
	
		holder.lessonName.setText(list.get(position).getLE_NAME());
		// Relies on the ImageLoader singleton having been configured before the first row is
		// bound.
		ImageLoader.getInstance().displayImage(list.get(position).getLESSONIMG(), holder.lessonImageView);
		// The listener captures this position and passes that lesson's ID as "lessonId" to
		// SecondLessonCategoryDetailActivity.
		holder.mycouseItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mycontext, SecondLessonCategoryDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("lessonId", list.get(position).getID());
				intent.putExtras(bundle);
				mycontext.startActivity(intent);
			}
		});
		return convertView;
	}

	class HolderView {
		TextView lessonName;
		TextView learnCount;
		RelativeLayout mycouseItem;
		ImageView lessonImageView;
	}
}
