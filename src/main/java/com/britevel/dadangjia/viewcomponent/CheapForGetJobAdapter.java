/*
 * Binds a list of GoodsEntity items to text-only rows showing a name, company name, phone, email
 * and an end date. It follows the same pattern as the other list adapters here: a ViewHolder kept
 * in the view's tag for recycling, backgrounds alternating by position parity, setInfoList
 * replacing the list without notifying and refreshAdapter replacing it and notifying.
 */
package com.britevel.dadangjia.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britevel.dadangjia.R;
import com.britevel.dadangjia.entity.GoodsEntity;
import com.britevel.dadangjia.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CheapForGetJobAdapter extends BaseAdapter {

	private List<GoodsEntity> list;
	private Context context;
	/**
	 * Last size seen while list was non-null; returned unchanged once list becomes null.
	 */
	private int count = 0;

	public CheapForGetJobAdapter(Context context, List<GoodsEntity> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public int getCount() {
		if (list != null) {
			count = list.size();
		}
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setInfoList(List<GoodsEntity> mlist) {
		list = mlist;
	}

	public synchronized void refreshAdapter(List<GoodsEntity> items) {
		list = items;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.cheap_get_job_item, null);
			// The background is reapplied on recycled rows too, since the parity of the reused
			// view's old position may differ from the new one.
			if(position %2 == 0){
				((LinearLayout)convertView.findViewById(R.id.xt_order_food_ll)).setBackgroundResource(R.color.listviewcolor1);
			}else{
				((LinearLayout)convertView.findViewById(R.id.xt_order_food_ll)).setBackgroundResource(R.color.listviewcolor2);
			}
			
			holder.goodsName = (TextView) convertView.findViewById(R.id.good_name);
			holder.company_name = (TextView) convertView.findViewById(R.id.company_name);
			holder.company_phone = (TextView) convertView.findViewById(R.id.company_phone);
			holder.company_e_mail = (TextView) convertView.findViewById(R.id.company_e_mail);
			holder.good_time = (TextView) convertView.findViewById(R.id.good_time);
			convertView.setTag(holder);
		} else {
			if(position %2 == 0){
				((LinearLayout)convertView.findViewById(R.id.xt_order_food_ll)).setBackgroundResource(R.color.listviewcolor1);
			}else{
				((LinearLayout)convertView.findViewById(R.id.xt_order_food_ll)).setBackgroundResource(R.color.listviewcolor2);
			}

			holder = (ViewHolder) convertView.getTag();
		}

		 String goodsName = list.get(position).getGoodsName();
		 // The company name text comes from the entity's goods place field.
		 String company_name = list.get(position).getGoodsPlace();
		 String company_phone = list.get(position).getGoodsPhone();
		 String company_e_mail = list.get(position).getGoodsEmail();
		 // Null or empty values, as StringUtils.isEmpty decides, show the literal text "null".
		 if (StringUtils.isEmpty(goodsName)) {
			 holder.goodsName.setText("null");
		 }
		 else {
			 holder.goodsName.setText(goodsName);
		 }
		 if (StringUtils.isEmpty(company_name)) {
			 holder.company_name.setText("null");
		 }
		 else {
			 holder.company_name.setText(company_name);
		 }
		 if (StringUtils.isEmpty(company_phone)) {
			 holder.company_phone.setText("null");
		 }
		 else {
			 holder.company_phone.setText(company_phone);
		 }
		 if (StringUtils.isEmpty(company_e_mail)) {
			 holder.company_e_mail.setText("null");
		 }
		 else {
			 holder.company_e_mail.setText(company_e_mail);
		 }
         // getEndTime must hold a decimal count of epoch milliseconds; null or non-numeric text
         // makes Long.parseLong throw NumberFormatException, which escapes getView.
         long endTime = Long.parseLong(list.get(position).getEndTime());
         Date date = new Date();
         date.setTime(endTime);
         // A new formatter is built per row and uses the device's default time zone, so 0 shows as
         // 1970-01-01 in UTC but 1969-12-31 in zones west of it.
         SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
         String timeText = sdf.format(date);
         
         holder.good_time.setText(timeText);
		
		return convertView;
	}

	/**
	 * Caches the five TextViews looked up once per inflated row.
	 */
	class ViewHolder {
		TextView goodsName;
		TextView company_name;
		TextView company_phone;
		TextView company_e_mail;
		TextView good_time;
	}

}
