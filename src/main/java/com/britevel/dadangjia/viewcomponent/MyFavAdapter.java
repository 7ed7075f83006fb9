/*
 * Shows a list of ShopEntity in a SwipeListView, one my_my_fav_item row per shop with its image,
 * name and address. Rows alternate between two background colours by position, and each row's
 * right panel takes the width given to the constructor. setInfoList replaces the data without a
 * redraw, refreshAdapter replaces it and redraws. Clicking a right panel passes the view and row
 * position to the listener set through setOnRightItemClickListener; without one the click is
 * ignored.
 */
package com.britevel.dadangjia.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britevel.dadangjia.BaseApplication;
import com.britevel.dadangjia.R;
import com.britevel.dadangjia.entity.ShopEntity;
import com.britevel.dadangjia.widget.SwipeListView;

import java.util.List;

public class MyFavAdapter extends BaseAdapter {
	private List<ShopEntity> list;
	/**
	 * Recomputed on every getCount call: the list size, or 0 when the list is null.
	 */
	private int count = 0;
	private int mRightWidth = 0;
	private Context context;
	private SwipeListView swipeListView;
	private onRightItemClickListener mListener = null;

	public MyFavAdapter(Context context,
			List<ShopEntity> list, int rightWidth,SwipeListView swipeListView) {
		this.list = list;
		this.context = context;
		this.mRightWidth = rightWidth;
		this.swipeListView = swipeListView;
	}

	@Override
	public int getItemViewType(int position) {
		// One view type for all rows, as BaseAdapter returns 0 everywhere.
		return super.getItemViewType(position);
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		if (list != null) {
			count = list.size();
		} else {
			count = 0;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Ids are positions, so they shift when shops are added or removed.
		return position;
	}
	/**
	 * Replaces the list only; the list view learns of it after notifyDataSetChanged or via
	 * refreshAdapter.
	 */
	public void setInfoList(List<ShopEntity> mlist) {
		this.list = mlist;

	}
	/**
	 * Assigns the new list and notifies observers so the rows are rebound.
	 */
	public synchronized void refreshAdapter(List<ShopEntity> items) {

		list = items;
		notifyDataSetChanged();
	}
	/**
	 * Kept as the row's tag; the shop name and address go into the views with ids
	 * xt_order_food_tv1 and xt_order_food_tv3.
	 */
	class ViewHolder {
		RelativeLayout item_right;
		TextView item_right_txt;
		ImageView shopImg;
		TextView shopName;
		TextView shopAddr ;
		
		
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_my_fav_item, null);
			// Even positions take listviewcolor1, odd ones listviewcolor2.
			if(position%2==0)
			{
				LinearLayout setcolor = (LinearLayout) convertView
						.findViewById(R.id.xt_order_food_ll);
				setcolor.setBackgroundResource(R.color.listviewcolor1);
			}
			else 
			{
				
				LinearLayout setcolor = (LinearLayout) convertView
						.findViewById(R.id.xt_order_food_ll);
				setcolor.setBackgroundResource(R.color.listviewcolor2);
			}
			holder.item_right = (RelativeLayout) convertView
					.findViewById(R.id.item_right);
			holder.shopImg = (ImageView) convertView
					.findViewById(R.id.shopImg);
			holder.shopName = (TextView) convertView
					.findViewById(R.id.xt_order_food_tv1);
			holder.shopAddr = (TextView) convertView
					.findViewById(R.id.xt_order_food_tv3);
			holder.item_right_txt = (TextView) convertView
					.findViewById(R.id.item_right_txt);
			swipeListView.hiddenRight(convertView);
			convertView.setTag(holder);
		} else {
			// A reused view may have been coloured for the other parity, so the background is set
			// again on each bind.
			if(position%2==0)
			{
				LinearLayout setcolor = (LinearLayout) convertView
						.findViewById(R.id.xt_order_food_ll);
				setcolor.setBackgroundResource(R.color.listviewcolor1);
			}
			else 
			{
				
				LinearLayout setcolor = (LinearLayout) convertView
						.findViewById(R.id.xt_order_food_ll);
				setcolor.setBackgroundResource(R.color.listviewcolor2);
			}
			swipeListView.hiddenRight(convertView);
			holder = (ViewHolder) convertView.getTag();
		}
		// All bindings below run for new and reused rows, replacing the previous shop's image,
		// texts and panel width.
		BaseApplication.mInstance.display(list.get(position).getImgUrl(), holder.shopImg);
		LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_right.setLayoutParams(rightParams);
		String storeName = list.get(position).getShopName();
		String storeAddr = list.get(position).getShopAddress();
		holder.shopName.setText(storeName);
		holder.shopAddr.setText(storeAddr);
		// Rebound on each call so the captured position matches the shop now in the row; mListener
		// is read only when the click happens.
		holder.item_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {   
	                mListener.onRightItemClick(v, position);   
	            }   
			}
		});
		return convertView;
	}

	public interface onRightItemClickListener {   
        void onRightItemClick(View v, int position);   
    } 
	
	public void setOnRightItemClickListener(onRightItemClickListener listener) {   
        mListener  = listener;   
    }
}
