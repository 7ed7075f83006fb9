/*
 * Binds goods entities to order rows with an image, a name, a unit price and an editable quantity
 * with minus and plus buttons. Each getView call makes a MyListenner tied to that row's position
 * and view and attaches it to both buttons. A click reads the row's ViewHolder from the view tag,
 * changes the shown quantity, writes it into the entity at that position and reports the position
 * to IsSelectedListener. Because the quantity is kept in the entity, a recycled row shows the
 * right value when it is bound again. Prices are shown with two decimals through getBigDecimal.
 */
package com.britevel.dadangjia.viewcomponent;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britevel.dadangjia.BaseApplication;
import com.britevel.dadangjia.R;
import com.britevel.dadangjia.entity.GoodsEntity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class OrderFoodShopGoodsAdapter extends BaseAdapter {
    /**
     * Holds the size from the last getCount call made with a non-null list, and is returned again
     * if the list later becomes null.
     */
    private int count = 0;
    private List<GoodsEntity> list;

    private Context context;

    private int position = 0;
    /**
     * Must be set before the first button press, because onClick calls it without a null check.
     */
    private IsSelectedListener isSelectedListener;

    /**
     * Called after each quantity change with the row's position; the new count is already stored
     * in the entity by then.
     */
    public interface IsSelectedListener {
        public void SelectChange(int position);
    }

    public void setIsSelectedListener(IsSelectedListener isSelectedListener) {
        this.isSelectedListener = isSelectedListener;
    }

    public OrderFoodShopGoodsAdapter(Context context, List<GoodsEntity> list) {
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

    /**
     * 设置数据
     */
    public void setInfoList(List<GoodsEntity> mlist) {
        this.list = mlist;
    }

    /**
     * 刷新当前适配器数据
     *
     * @param items
     */
    public synchronized void refreshAdapter(List<GoodsEntity> items) {
        this.list = items;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh listener per bind carries this bind's position, so a press on a recycled row
        // updates the right entity.
        MyListenner myListener = new MyListenner();
        this.position = position;
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.order_food_shop_goods_item, null);

            // Even positions get listviewcolor1 and odd positions get white, and the same rule is
            // repeated for recycled rows.
            if (position % 2 == 0) {
                ((LinearLayout) convertView.findViewById(R.id.xt_order_food_ll))
                        .setBackgroundResource(R.color.listviewcolor1);
            } else {
                ((LinearLayout) convertView.findViewById(R.id.xt_order_food_ll))
                        .setBackgroundResource(R.color.white);
            }

            holder.goodsImg = (ImageView) convertView
                    .findViewById(R.id.goodsImg);
            holder.goodsName = (TextView) convertView
                    .findViewById(R.id.goodsname);
            holder.goodsPriceItem = (TextView) convertView
                    .findViewById(R.id.goodspriceitem);
            holder.goodsCounts = (EditText) convertView
                    .findViewById(R.id.goodscount);
            holder.btn_minus = (Button) convertView.findViewById(R.id.btn_minus);
            holder.btn_plus = (Button) convertView.findViewById(R.id.btn_plus);

            // Binds the new listener to this position and row before attaching it to both buttons.
            myListener.setListenner(position, convertView);
            holder.btn_minus.setOnClickListener(myListener);
            holder.btn_plus.setOnClickListener(myListener);

            convertView.setTag(holder);
        } else {
            if (position % 2 == 0) {
                ((LinearLayout) convertView.findViewById(R.id.xt_order_food_ll))
                        .setBackgroundResource(R.color.listviewcolor1);
            } else {
                ((LinearLayout) convertView.findViewById(R.id.xt_order_food_ll))
                        .setBackgroundResource(R.color.white);
            }

            // This holder is used only to find the buttons in the recycled view, so the new
            // listener replaces the one holding the old position; the tagged holder remains the
            // one used for binding.
            ViewHolder holder2 = new ViewHolder();

            holder2.btn_minus = (Button) convertView.findViewById(R.id.btn_minus);
            holder2.btn_plus = (Button) convertView.findViewById(R.id.btn_plus);

            myListener.setListenner(position, convertView);
            holder2.btn_minus.setOnClickListener(myListener);
            holder2.btn_plus.setOnClickListener(myListener);

            holder = (ViewHolder) convertView.getTag();
        }

        BaseApplication.mInstance.display(list.get(position).getImgUrl(), holder.goodsImg);

        String goodsName = list.get(position).getGoodsName();

        String goodsPriceItem = list.get(position).getGoodsPriceItem();

        // Reads the quantity back from the entity, which onClick updates on every press.
        String goodsCounts = list.get(position).getGoodsCounts();

        holder.goodsName.setText(goodsName);
        // The price is shown with two decimals and 元 appended, so "8.5" shows as "8.50元".
        holder.goodsPriceItem.setText(getBigDecimal(goodsPriceItem) + "元");

        holder.goodsCounts.setText(goodsCounts);


        return convertView;
    }

    class ViewHolder {
        ImageView goodsImg;
        TextView goodsName;
        TextView goodsPriceItem;
        EditText goodsCounts;
        Button btn_minus;
        Button btn_plus;
    }

    /**
     * Click handler for one row's minus and plus buttons, fixed to the position and row view given
     * through setListenner.
     */
    class MyListenner implements View.OnClickListener {

        private int position;
        private View convertView;

        /**
         * Must be called before the listener is attached, because onClick reads both fields.
         */
        public void setListenner(int position, View convertView) {
            this.position = position;
            this.convertView = convertView;
        }

        @Override
        public void onClick(View v) {

            int count;
            // Uses the holder tagged on the row when it was created, which holds the quantity
            // field.
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            switch (v.getId()) {
                case R.id.btn_minus:
                    String countStr_m = viewHolder.goodsCounts.getText()
                            .toString();
                    // Empty text counts as 0, so pressing minus on an empty field shows "0".
                    if (TextUtils.isEmpty(countStr_m)) {
                        count = 0;
                    } else {
                        // Non-numeric text in the field makes parseInt throw
                        // NumberFormatException.
                        count = Integer.parseInt(countStr_m);
                    }

                    // "3" becomes "2"; a field already at "0" stays "0", so presses never go below
                    // zero from there.
                    if (count > 0) {
                        count--;
                        viewHolder.goodsCounts.setText(Integer.toString(count));
                    } else if (count <= 0) {
                        viewHolder.goodsCounts.setText("0");
                    }

                    // Stores the new count in the entity, so it survives row recycling and is read
                    // back when the row is bound again.
                    list.get(position).setGoodsCounts(Integer.toString(count));

                    isSelectedListener.SelectChange(position);
                    break;
                case R.id.btn_plus:
                    String countStr_p = viewHolder.goodsCounts.getText()
                            .toString();
                    if (TextUtils.isEmpty(countStr_p)) {
                        // Empty text starts at 0 before the increment, so the first press on an
                        // empty field shows "1".
                        count = 0;
                    } else {
                        count = Integer.parseInt(countStr_p);
                    }

                    // "4" becomes "5"; no upper limit is applied.
                    count++;
                    viewHolder.goodsCounts.setText(Integer.toString(count));

                    list.get(position).setGoodsCounts(Integer.toString(count));

                    isSelectedListener.SelectChange(position);
                    break;
                default:
                    break;
            }
        }
    }

    // 格式化数字为字符串
    private String getBigDecimal(String someDate) {
        // 用String来够造BigDecimal
        BigDecimal num = new BigDecimal(someDate);

        // Formats with exactly two decimals, so "7" gives "7.00" and "12.5" gives "12.50"; text
        // that is not a number makes the BigDecimal constructor throw NumberFormatException.
        DecimalFormat df = new DecimalFormat("0.00");

        //控制输出字符串小数点后的位数
        String res = df.format(num);
        return res;
    }
}
