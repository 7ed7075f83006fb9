/*
 * Binds a list of order entities to swipeable list rows, each showing the order id, a formatted
 * order time, a payment-state label and a nested list of goods lines. getView inflates or reuses a
 * row and hides its right-hand swipe area through the SwipeListView. It then sizes that area to
 * the width passed to the constructor, fills the texts and rebuilds the goods views. Taps on the
 * right area go, with the row position, to the listener set through setOnRightItemClickListener,
 * and refreshAdapter swaps the list and redraws.
 */
package com.britevel.dadangjia.viewcomponent;

import android.content.Context;
import android.graphics.Color;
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
import com.britevel.dadangjia.app.Macro;
import com.britevel.dadangjia.entity.OrderGoodsEntity;
import com.britevel.dadangjia.entity.OrderInfoEntity;
import com.britevel.dadangjia.utils.MathUtil;
import com.britevel.dadangjia.widget.SwipeListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 我的订单列表适配器
 */
public class MyOrderAdapter extends BaseAdapter {
    /**
     * Returned by getCount only while list is null; nothing in this class changes it, so a null
     * list yields 0 rows.
     */
    private int count = 0;
    private List<OrderInfoEntity> list;

    private SwipeListView swipeListView ;

    //右侧控件的宽度
    private int mRightWidth = 0;
    /**
     * Callback for taps on a row's right-hand swipe area; it receives the tapped view and the
     * position the row had when it was last bound.
     */
    public interface onRightItemClickListener {
        void onRightItemClick(View v, int position);
    }

    /**
     * Stays null until setOnRightItemClickListener is called, and taps are ignored while it is
     * null.
     */
    private onRightItemClickListener mListener = null;

    private Context context;

    public MyOrderAdapter(Context context, List<OrderInfoEntity> list, int rightWidth, SwipeListView swipeListView) {
        this.context = context;
        this.list = list;
        this.swipeListView = swipeListView;
        mRightWidth = rightWidth;
    }

    @Override
	public int getCount() {
        // Falls back to count when no list is set.
        return list==null ? count : list.size();
    }

    @Override
	public Object getItem(int position) {
        return list==null? null : list.get(position);
    }

    @Override
	public long getItemId(int position) {
        return position;
    }

    /**
     * 刷新当前适配器数据
     *
     * @param items
     */
    public synchronized void refreshAdapter(List<OrderInfoEntity> items) {
        // Keeps the given list reference itself, so rows read from it directly on the redraw that
        // notifyDataSetChanged triggers.
        this.list = items;
        this.notifyDataSetChanged();
    }

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // getView expects a non-null list holding an entry at this position.
        OrderInfoEntity entity = list.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.my_order_item, null);
            holder.item_right = (RelativeLayout) convertView.findViewById(R.id.item_right);

            holder.orderStatus = (TextView)convertView.findViewById(R.id.orderStatus);
            holder.orderName = (TextView)convertView.findViewById(R.id.orderName);
            holder.orderTime = (TextView)convertView.findViewById(R.id.orderTime);
            holder.add_layout = (LinearLayout)convertView.findViewById(R.id.addlayout);

            //隐藏onRight
            swipeListView.hiddenRight(convertView);

            // The holder is stored on the view so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            //隐藏onRight
            swipeListView.hiddenRight(convertView);

            holder = (ViewHolder) convertView.getTag();
        }

        // Applied on every bind, to new and recycled rows alike, so the right area always has the
        // constructor's width and the full row height.
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.item_right.setLayoutParams(rightParams);

        holder.orderName.setText(list.get(position).getOrderId());

        Date dat = new Date();

        // The order time is a string of milliseconds since the epoch; for example "86400000" is
        // one day after it. The formatter uses the device's default time zone, and non-numeric
        // text makes parseLong throw NumberFormatException.
        dat.setTime(Long.parseLong(list.get(position).getOrderTime()));
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String str = sdf.format(dat);
        holder.orderTime.setText(str);

        int status = list.get(position).getPaystate();
        // State 0 is shown in red and every other state in black; both colors are set because a
        // recycled row may still carry red from an earlier order.
        if(status==0){
            holder.orderStatus.setTextColor(Color.RED);
        }else{
            holder.orderStatus.setTextColor(Color.BLACK);
        }

        // The label is looked up by the decimal text of the state, so state 2 uses the key "2".
        holder.orderStatus.setText(Macro.myOrderMap.get(Integer.toString(status)));

        List<OrderGoodsEntity> goodsEntitiesList = entity.getOrdergoodsentity();
        ImageView goodsIcon = null;
        TextView goodsName,goodsCount,goodsPrice;
        ImageView goods_xian;

        // Clears the goods views left from the row's previous binding; without this, a recycled
        // row would pile up goods from several orders.
        holder.add_layout.removeAllViews();
        for(int i=0;i<goodsEntitiesList.size();i++)
        {
            OrderGoodsEntity goodsEntity = goodsEntitiesList.get(i);

            View inflate = LayoutInflater.from(context).inflate(R.layout.my_order_goods_item, null);

            goodsIcon = (ImageView)inflate.findViewById(R.id.goodsIcon);

            BaseApplication.mInstance.display(goodsEntitiesList.get(i).getPicPath(), goodsIcon);

            goodsName = (TextView)inflate.findViewById(R.id.goodsName);
            goodsCount = (TextView)inflate.findViewById(R.id.goodsCount);
            goodsPrice = (TextView)inflate.findViewById(R.id.goodsPrice);

            goods_xian = (ImageView)inflate.findViewById(R.id.goods_xian);

            goodsName.setText(""+goodsEntitiesList.get(i).getGoodsName());
            goodsCount.setText("数量: "+goodsEntitiesList.get(i).getGoodsCount()+"件");
            // The price is formatted by MathUtil and suffixed with the 元 unit.
            goodsPrice.setText(MathUtil.getBigDecimal(goodsEntitiesList.get(i).getPrice())+"元");

            holder.add_layout.addView(inflate);
        }

        // 设置item_right点击监听
        holder.item_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new listener is attached on each bind, so a recycled row reports its current
                // position rather than an old one.
                if (mListener != null) {
                    mListener.onRightItemClick(v, position);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views so they are looked up once per inflated row.
     */
    class ViewHolder {
        RelativeLayout item_right;

        TextView orderName;
        TextView orderTime;
        TextView orderStatus;
        LinearLayout add_layout;
    }

    /**
     * Replaces any earlier listener; passing null turns tap forwarding off.
     */
    public void setOnRightItemClickListener(onRightItemClickListener listener) {
        mListener = listener;
    }
}
