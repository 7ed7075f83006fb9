/*
 * Binds shop entities to list rows that show a shop image, name, address and a distance in meters,
 * with backgrounds alternating by position. getView inflates a row once and caches its views in a
 * ViewHolder tag. On every bind it sets the background and texts again, so recycled rows show the
 * current shop. setInfoList swaps the data without redrawing, while refreshAdapter swaps it and
 * redraws.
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
import com.britevel.dadangjia.entity.ShopEntity;

import java.util.List;

public class OrderFoodAdapter extends BaseAdapter {
    /**
     * Holds the size from the last getCount call made with a non-null list, and is returned again
     * if the list later becomes null.
     */
    private int count = 0;
    private List<ShopEntity> list;
    private int position = 0;

    private Context context;

    public OrderFoodAdapter(Context context, List<ShopEntity> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Keeps BaseAdapter's single view type, since every row uses the same layout.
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
        // Expects a non-null list and an index inside it.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 设置数据
     */
    public void setInfoList(List<ShopEntity> mlist) {
        // Does not notify, so the list view picks up the new data only on its next redraw.
        this.list = mlist;
    }

    /**
     * 刷新当前适配器数据
     *
     * @param items
     */
    public synchronized void refreshAdapter(List<ShopEntity> items) {
        this.list = items;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        this.position = position;
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.order_food_shop_item, null);

            // Even positions get listviewcolor1 and odd positions get white; for example, position
            // 3 is white.
            if (position % 2 == 0) {
                ((LinearLayout) convertView.findViewById(R.id.xt_order_food_ll))
                        .setBackgroundResource(R.color.listviewcolor1);
            } else {
                ((LinearLayout) convertView.findViewById(R.id.xt_order_food_ll))
                        .setBackgroundResource(R.color.white);
            }

            holder.shopImg = (ImageView) convertView
                    .findViewById(R.id.shopImg);

            holder.shopName = (TextView) convertView
                    .findViewById(R.id.xt_order_food_tv1);

            holder.shopDis = (TextView) convertView
                    .findViewById(R.id.xt_order_food_tv2);

            holder.shopAddr = (TextView) convertView
                    .findViewById(R.id.xt_order_food_tv3);


            convertView.setTag(holder);
        } else {
            // Set again here because a recycled view may have been built for a row of the other
            // parity.
            if (position % 2 == 0) {
                ((LinearLayout) convertView.findViewById(R.id.xt_order_food_ll))
                        .setBackgroundResource(R.color.listviewcolor1);
            } else {
                ((LinearLayout) convertView.findViewById(R.id.xt_order_food_ll))
                        .setBackgroundResource(R.color.white);
            }

            holder = (ViewHolder) convertView.getTag();
        }

        // Loads the shop image through the application-wide display helper into the cached
        // ImageView.
        BaseApplication.mInstance.display(list.get(position).getImgUrl(), holder.shopImg);

        String storeName = list.get(position).getShopName();

        String storeAddr = list.get(position).getShopAddress();

        String stroeDis = list.get(position).getShopDistance();

        holder.shopName.setText(storeName);

        holder.shopAddr.setText(storeAddr);

        // The distance text comes from the entity as is with 米 appended, so "350" shows as "350米".
        holder.shopDis.setText(stroeDis + "米");

        return convertView;
    }

    class ViewHolder {
        ImageView shopImg;
        TextView shopName;
        TextView shopAddr;
        TextView shopDis;
    }
}
