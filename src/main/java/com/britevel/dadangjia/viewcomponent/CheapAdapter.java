/*
 * Binds a list of CheapGoodsEntity items to list rows showing an image, name, struck-through old
 * price, place and current price, with both prices suffixed by 元. Rows are recycled through a
 * ViewHolder stored as the view's tag, and each row's background alternates between two colors by
 * position parity. setInfoList swaps the list without calling notifyDataSetChanged, while
 * refreshAdapter swaps the list and notifies in one step.
 */
package com.britevel.dadangjia.viewcomponent;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britevel.dadangjia.BaseApplication;
import com.britevel.dadangjia.R;
import com.britevel.dadangjia.entity.CheapGoodsEntity;
import com.britevel.dadangjia.utils.StringUtils;

import java.util.List;

/**
 * 商铺列表中商品适配器
 * 
 */
public class CheapAdapter extends BaseAdapter {

	private List<CheapGoodsEntity> list;
	private Context context;
	/**
	 * Holds the size seen by the last getCount call that had a list; when list is null that
	 * earlier value, or 0 if none was seen, is returned.
	 */
	private int count = 0;

	public CheapAdapter(Context context, List<CheapGoodsEntity> list) {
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

	public void setInfoList(List<CheapGoodsEntity> mlist) {
		list = mlist;
	}

	public synchronized void refreshAdapter(List<CheapGoodsEntity> items) {
		list = items;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.cheap_nice_foods_item, null);
			// The background is set for new and recycled rows alike, since a view inflated for an
			// even position can be reused at an odd one: a view made at position 0 and reused at 7
			// turns listviewcolor2.
			if(position %2 == 0){
				((LinearLayout)convertView.findViewById(R.id.xt_order_food_ll)).setBackgroundResource(R.color.listviewcolor1);
			}else{
				((LinearLayout)convertView.findViewById(R.id.xt_order_food_ll)).setBackgroundResource(R.color.listviewcolor2);
			}
			holder.goodsImg = (ImageView) convertView.findViewById(R.id.goodsImg);
			holder.goodsName = (TextView) convertView.findViewById(R.id.goodsname);
			holder.goodsOldPrice = (TextView) convertView.findViewById(R.id.goodsoldprice);
			holder.goodsPlace = (TextView) convertView.findViewById(R.id.good_place);
			holder.nowPrice = (TextView) convertView.findViewById(R.id.nowprice);
			// Tagging the holder lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			if(position %2 == 0){
				((LinearLayout)convertView.findViewById(R.id.xt_order_food_ll)).setBackgroundResource(R.color.listviewcolor1);
			}else{
				((LinearLayout)convertView.findViewById(R.id.xt_order_food_ll)).setBackgroundResource(R.color.listviewcolor2);
			}

			holder = (ViewHolder) convertView.getTag();
		}

		// The image URL and this row's ImageView are handed to BaseApplication.mInstance.display.
		BaseApplication.mInstance.display(list.get(position).getImgUrl(), holder.goodsImg);

		 String goodsName = list.get(position).getGoodsName();
		 String goodsOldPrice = list.get(position).getGoodsOldPrice();
		 String goodsPlace = list.get(position).getGoodsPlace();
		 String nowPrice = list.get(position).getGoodsNowPrice();
		 // Missing values, as judged by StringUtils.isEmpty, are shown as the literal text "null",
		 // with 元 appended for the prices.
		 if (StringUtils.isEmpty(goodsName)) {
			 holder.goodsName.setText("null");
		 }
		 else {
			 holder.goodsName.setText(goodsName);
		 }
		 if (StringUtils.isEmpty(goodsOldPrice)) {
			 holder.goodsOldPrice.setText("null元");
			 holder.goodsOldPrice.setPaintFlags(holder.goodsOldPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		 }
		 else {
			 // The strike-through flag is set only when an old price exists, beside the other
			 // paint flags, and cleared above on a recycled row without one.
			 holder.goodsOldPrice.setText(goodsOldPrice + "元");
			 holder.goodsOldPrice.setPaintFlags(holder.goodsOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		 }
		 if (StringUtils.isEmpty(goodsPlace)) {
			 holder.goodsPlace.setText("null");
		 }
		 else {
			 holder.goodsPlace.setText(goodsPlace);
		 }
		 
		 if (StringUtils.isEmpty(nowPrice)) {
			 holder.nowPrice.setText("null元");
		 }
		 else {
			 holder.nowPrice.setText(nowPrice + "元");
		 }
		return convertView;
	}

	/**
	 * Inner class caching the five child views looked up once per inflated row.
	 */
	class ViewHolder {
		ImageView goodsImg;
		TextView goodsName;
		TextView goodsOldPrice;
		TextView goodsPlace;
		TextView nowPrice;
	}

}
