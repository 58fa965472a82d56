/*
 * Lists categories by knowledge name. A tap on a row sends a message to the handler set through
 * setmHandler, with what=1 and that row's category object as obj. The handler must be set before
 * any row is tapped, because the click reads it.
 */
package vip.mingjianghui.huiwen.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import vip.mingjianghui.huiwen.R;
import vip.mingjianghui.huiwen.bean.ThreeLevelClassificationData;

/**
 * 二级分类适配器，点击一行把该分类以消息1交给mHandler
 */
public class SecondCategoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<ThreeLevelClassificationData> list;
    private Handler mHandler;

    public SecondCategoryAdapter(Context context, List<ThreeLevelClassificationData> data) {
        mContext = context;
        list = data;
    }

    /**
     * The listener reads this field at click time, so a later call still applies to rows that are
     * already bound.
     */
    public void setmHandler(Handler handler) {
        mHandler = handler;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.category_item, parent, false);
        }
        TextView name = convertView.findViewById(R.id.category_name);
        name.setText(list.get(position).getKnowledgeName());
        // A new listener is set on every bind, so a recycled row sends the category of its current
        // position and not the one it first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queued on the handler's own thread, with what 1 and the category as obj.
                mHandler.obtainMessage(1, list.get(position)).sendToTarget();
            }
        });
        return convertView;
    }
}
