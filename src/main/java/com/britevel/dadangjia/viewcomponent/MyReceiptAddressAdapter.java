package com.britevel.dadangjia.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britevel.dadangjia.R;
import com.britevel.dadangjia.entity.ReceiptAddressEntity;

import java.util.List;

/**
 * 收货地址列表
 */
public class MyReceiptAddressAdapter extends BaseAdapter {
	private List<ReceiptAddressEntity> list;
	private Context context;

	public MyReceiptAddressAdapter(Context context, List<ReceiptAddressEntity> list) {
		this.context = context;
		this.list = list;
	}

	public synchronized void refreshAdapter(List<ReceiptAddressEntity> items) {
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
					R.layout.my_receipt_address_item, null);
		}
		ReceiptAddressEntity entity = list.get(position);
		((TextView) convertView.findViewById(R.id.guestName)).setText(entity.getUserName()
				+ "  " + entity.getPhone());
		((TextView) convertView.findViewById(R.id.addr_tv)).setText(entity.getAddress());
		convertView.findViewById(R.id.usualAddress).setVisibility(
				entity.isUsual() ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
