/*
 * Shows a list of strings as single-line text rows in an Android list view. refreshData swaps in a
 * new list and stores a clamped selected index, while getView builds or reuses the row views.
 */
package com.britevel.dadangjia.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britevel.dadangjia.R;

import java.util.ArrayList;
import java.util.List;

public class SpinerAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> list = new ArrayList<String>();
    private int mSelectItem = 0;

    public SpinerAdapter(Context context) {
        super();
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list and clamps selItem into 0..size-1, so with three items 5 becomes 2
     * and -4 becomes 0; an empty list leaves -1.
     */
    public void refreshData(List<String> data, int selItem) {
        list = data;
        if (selItem < 0) {
            selItem = 0;
        }
        if (selItem >= list.size()) {
            selItem = list.size() - 1;
        }
        mSelectItem = selItem;
    }

    public int getCount() {
        return null == list ? 0 : list.size();
    }

    public Object getItem(int position) {
        return null == list ? null : list.get(position);
    }

    /**
     * Ids are plain positions, so they change whenever the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tView = null;
        // New rows are full width with a fixed height from resources, a white background and 14sp
        // text; a reused view is cast back to TextView.
        if (convertView == null) {
            tView = new TextView(mContext);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.spine_item_height));
            tView.setLayoutParams(params);
            tView.setGravity(Gravity.CENTER_VERTICAL);
            tView.setBackgroundColor(Color.WHITE);
            tView.setTextColor(mContext.getResources().getColor(R.color.text_color));
            tView.setTextSize(14.0F);
        } else {
            tView = (TextView) convertView;
        }
        tView.setText(list.get(position).toString());
        return tView;
    }


    public interface IOnItemSelectListener {
        public void onItemClick(int pos);
    }
}
