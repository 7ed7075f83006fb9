/*
 * Supplies grid cells from a list of maps, where each map's "path" entry picks a bitmap from
 * BitmapUtil, an add picture or an empty picture. getView inflates a new cell on every call
 * without recycling and sizes it to a quarter of the parent's width. setList and remove notify the
 * view, while clear empties the list in place without notifying.
 */
package com.britevel.dadangjia.viewcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.britevel.dadangjia.R;
import com.britevel.dadangjia.utils.imgload.BitmapUtil;

import java.util.List;
import java.util.Map;

public class AddInfoAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> mData;
	private static final String TAG = "AddInfoAdapter";

	public AddInfoAdapter(Context c, List<Map<String, Object>> data) {
		mContext = c;
		mData = data;
	}

	public void setList(List<Map<String, Object>> data) {
		mData = data;
		notifyDataSetChanged();
	}

	public void remove(int position) {
		mData.remove(position);
		notifyDataSetChanged();
	}

	public void clear() {
		if (mData != null) {
			mData.clear();
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// With a null root no layout params come from the XML; the ones set below replace them.
		View view = inflater.inflate(R.layout.add_info_gridview_item, null);
		ImageView image = (ImageView) view.findViewById(R.id.image_view);
		String path = (String) mData.get(position).get("path");
		if (path != null && !"".equals(path)) {
			Bitmap bitmap = BitmapUtil.getimage(path);
			image.setImageBitmap(bitmap);
		}else if ((path == null && position > 0 && mData.get(position - 1).get("path") != null) || (path == null && position == 0)) {
			image.setImageResource(R.drawable.pic_add);
		} else {
			image.setImageResource(R.drawable.pic_empty);
		}
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, parent.getWidth() / 4);
		view.setLayoutParams(param);

		return view;
	}
}
