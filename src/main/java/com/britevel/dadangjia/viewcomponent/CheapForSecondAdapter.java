/*
 * Binds a list of GoodsEntity items to rows for second-hand goods, showing an image, name, price,
 * address and phone. Views are recycled through a ViewHolder stored as the row's tag, and row
 * backgrounds alternate between two colors by position parity. setInfoList replaces the list
 * without calling notifyDataSetChanged, while refreshAdapter replaces it and notifies;
 * refreshAdapter is synchronized but setInfoList and getView are not.
 */
package com.britevel.dadangjia.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britevel.dadangjia.BaseApplication;
import com.britevel.dadangjia.R;
import com.britevel.dadangjia.entity.GoodsEntity;
import com.britevel.dadangjia.utils.StringUtils;

import java.util.List;

/**
 * 商铺列表中商品适配器
 * 
 */
public class CheapForSecondAdapter extends BaseAdapter {

	private List<GoodsEntity> list;
	private Context context;
	/**
	 * Keeps the size from the last getCount call with a non-null list, so a null list reports that
	 * earlier size, or 0 if there was none.
	 */
	private int count = 0;

	public CheapForSecondAdapter(Context context, List<GoodsEntity> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.cheap_second_hand_item, null);
			// The background is set on every call, not only on inflation, because a recycled view
			// may have been built for a position of the other parity; position 4 gets
			// listviewcolor1, position 5 listviewcolor2.
			if(position %2 == 0){
				((LinearLayout)convertView.findViewById(R.id.xt_order_food_ll)).setBackgroundResource(R.color.listviewcolor1);
			}else{
				((LinearLayout)convertView.findViewById(R.id.xt_order_food_ll)).setBackgroundResource(R.color.listviewcolor2);
			}
			holder.goodsImg = (ImageView) convertView.findViewById(R.id.goods_img);
			holder.goodsName = (TextView) convertView.findViewById(R.id.good_name);
			holder.goodsPrice = (TextView) convertView.findViewById(R.id.good_price);
			// The place value is shown in the good_addr view.
			holder.goodsPlace = (TextView) convertView.findViewById(R.id.good_addr);
			holder.goodsPhone = (TextView) convertView.findViewById(R.id.good_phone);
			convertView.setTag(holder);
		} else {
			if(position %2 == 0){
				((LinearLayout)convertView.findViewById(R.id.xt_order_food_ll)).setBackgroundResource(R.color.listviewcolor1);
			}else{
				((LinearLayout)convertView.findViewById(R.id.xt_order_food_ll)).setBackgroundResource(R.color.listviewcolor2);
			}

			holder = (ViewHolder) convertView.getTag();
		}

		// Image loading for this row goes to BaseApplication.mInstance.display with the entity's
		// image URL and the row's ImageView.
		BaseApplication.mInstance.display(list.get(position).getImgUrl(), holder.goodsImg);

		 String goodsName = list.get(position).getGoodsName();
		 String goodsPrice = list.get(position).getGoodsPrice();
		 String goodsPlace = list.get(position).getGoodsPlace();
		 String goodsPhone = list.get(position).getGoodsPhone();
		 // Null or empty values show "null"; the price field also appends 元.
		 if (StringUtils.isEmpty(goodsName)) {
			 holder.goodsName.setText("null");
		 }
		 else {
			 holder.goodsName.setText(goodsName);
		 }
		 if (StringUtils.isEmpty(goodsPrice)) {
			 holder.goodsPrice.setText("null元");
		 }
		 else {
			 holder.goodsPrice.setText(goodsPrice + "元");
		 }
		 if (StringUtils.isEmpty(goodsPlace)) {
			 holder.goodsPlace.setText("null");
		 }
		 else {
			 holder.goodsPlace.setText(goodsPlace);
		 }
		 if (StringUtils.isEmpty(goodsPhone)) {
			 holder.goodsPhone.setText("null");
		 }
		 else {
			 holder.goodsPhone.setText(goodsPhone);
		 }
		
		return convertView;
	}

	/**
	 * Inner holder for the image and four text views found once per inflated row.
	 */
	class ViewHolder {
		ImageView goodsImg;
		TextView goodsName;
		TextView goodsPrice;
		TextView goodsPlace;
		TextView goodsPhone;
	}

}
