package com.britevel.dadangjia.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britevel.dadangjia.R;
import com.britevel.dadangjia.entity.CommentEntity;

import java.util.List;

/**
 * 商铺评论列表
 */
public class CommentAdapter extends BaseAdapter {
	private List<CommentEntity> list;
	private Context context;

	public CommentAdapter(Context context, List<CommentEntity> list) {
		this.context = context;
		this.list = list;
	}

	public synchronized void refreshAdapter(List<CommentEntity> items) {
		list = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_food_shop_comment_item, null);
		}
		CommentEntity entity = list.get(position);
		((TextView) convertView.findViewById(R.id.username)).setText(entity.getUserName());
		((TextView) convertView.findViewById(R.id.commentinfo)).setText(entity.getCommentInfo());
		((TextView) convertView.findViewById(R.id.commenttime)).setText(entity.getCommentTime());
		return convertView;
	}
}
