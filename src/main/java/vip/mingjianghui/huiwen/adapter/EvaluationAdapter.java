/*
 * Fills a list view with evaluation rows, inflating the item layout only when no recycled view is
 * offered, and sets the name, stars, text and time from each CourseEvalutionData. The adapter
 * keeps the caller's list itself, so changes made to that list appear after notifyDataSetChanged.
 */
package vip.mingjianghui.huiwen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import vip.mingjianghui.huiwen.R;
import vip.mingjianghui.huiwen.bean.CourseEvalutionData;

/**
 * 课程评价适配器
 */
public class EvaluationAdapter extends BaseAdapter {
    private Context mContext;
    private List<CourseEvalutionData> list;

    public EvaluationAdapter(Context context, List<CourseEvalutionData> data) {
        mContext = context;
        list = data;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are refilled in full below, so no value from another position can remain.
        if (convertView == null) {
            // Passing parent with attachToRoot false applies the row's layout params without
            // adding the row to the parent here.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.evaluation_item, parent, false);
        }
        CourseEvalutionData item = list.get(position);
        ((TextView) convertView.findViewById(R.id.evaluation_name)).setText(item.getUSERNAME());
        ((RatingBar) convertView.findViewById(R.id.evaluation_star)).setRating(item.getSTAR());
        ((TextView) convertView.findViewById(R.id.evaluation_content)).setText(item.getCONTENT());
        ((TextView) convertView.findViewById(R.id.evaluation_time)).setText(item.getCREATETIME());
        return convertView;
    }
}
