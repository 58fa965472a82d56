/*
 * Fills a grid with lesson tags, each shown as a name and an image loaded by URL. Tapping a cell
 * opens the list screen for that tag, passing the tag's ID and name.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import vip.mingjianghui.huiwen.R;
import vip.mingjianghui.huiwen.activity.LessonTagListActivity;
import vip.mingjianghui.huiwen.bean.BaseViewHolder;
import vip.mingjianghui.huiwen.bean.LessonTagData;

public class MyGridAdapter extends BaseAdapter {
	private  Context mContext;
	private List<LessonTagData> data;

	public MyGridAdapter(Context mContext, List<LessonTagData> mData){
		this.mContext = mContext;
		this.data = mData;
	}
	
	@Override
	public int getCount() {
		return data.size();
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
		if (convertView == null) {
			// Inflates with the parent so the grid's layout parameters apply, and passes false so
			// the parent does not attach the view itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item,parent, false);
		}
		// The three views are fetched on every bind through BaseViewHolder.get, using the row view
		// and a view ID.
		TextView tv = BaseViewHolder.get(convertView, R.id.tv_item);
		ImageView iv = BaseViewHolder.get(convertView, R.id.iv_item);
		LinearLayout itemLayout = BaseViewHolder.get(convertView, R.id.finditem);
		tv.setText(data.get(position).getNAME());
		ImageLoader.getInstance().displayImage(data.get(position).getONE_PATH(), iv);//加载图片

		// The tag's ID goes to LessonTagListActivity as "aid" and its NAME as "name", taken from
		// the position captured at bind time.
		itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,LessonTagListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("aid", data.get(position).getID());
				bundle.putString("name", data.get(position).getNAME());
				intent.putExtras(bundle);
				mContext.startActivity(intent);

			}
		});
		return convertView;
	}

}
