package com.britevel.dadangjia.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britevel.dadangjia.R;
import com.britevel.dadangjia.entity.IntegralEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 积分记录列表
 */
public class MyIntegralAdapter extends BaseAdapter {
	private List<IntegralEntity> list;
	private Context context;

	public MyIntegralAdapter(Context context, List<IntegralEntity> list) {
		this.context = context;
		this.list = list;
	}

	public synchronized void refreshAdapter(List<IntegralEntity> items) {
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
					R.layout.my_my_integral_item, null);
		}
		IntegralEntity entity = list.get(position);
		((TextView) convertView.findViewById(R.id.integral_num)).setText("+"
				+ entity.getIntegralNum());
		// 时间为毫秒数
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(
				Long.parseLong(entity.getIntegralTime())));
		((TextView) convertView.findViewById(R.id.integral_time)).setText(time);
		return convertView;
	}
}
