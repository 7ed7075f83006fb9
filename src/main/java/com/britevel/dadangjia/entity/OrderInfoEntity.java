/*
 * Models one order as it comes from the server, with status, payment, booking and delivery fields
 * plus the list of ordered goods. Most fields are strings carrying the codes documented on them,
 * so comparisons are string comparisons; only paystate is numeric. No accessor validates or
 * converts anything, and fields are public, so values can also be set directly.
 */
package com.britevel.dadangjia.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单
 */
public class OrderInfoEntity {
	/**
	 * 订单号
	 */
	public String orderId;
	/**
	 * 订单编号（服务器id）
	 */
	public String orderCode;
	/**
	 * 下单时间（毫秒）
	 */
	public String orderTime;
	/**
	 * 订单类型：1订餐 2外卖 3超市 4订房
	 */
	public String flag;
	/**
	 * 订单状态
	 */
	public int paystate;
	/**
	 * 金额
	 */
	public String paypriceString;
	/**
	 * 预定时间
	 */
	public String booking_time;
	/**
	 * 人数
	 */
	public String ordernum;
	/**
	 * 支付宝支付状态，1为已付款
	 */
	public String alipay_state;
	/**
	 * 商铺名称
	 */
	public String shopname;
	/**
	 * 席位：1包间 2大厅
	 */
	public String room;
	/**
	 * 支付方式：1货到付款 2支付宝 3预定
	 */
	public String payway;
	/**
	 * 地址编号
	 */
	public String trainid;
	/**
	 * 收货地址
	 */
	public String trainid_addr;
	/**
	 * 联系人
	 */
	public String train_name;
	/**
	 * 联系电话
	 */
	public String train_tel;
	/**
	 * 订单商品
	 */
	public List<OrderGoodsEntity> ordergoodsentity = new ArrayList<OrderGoodsEntity>();

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public int getPaystate() {
		return paystate;
	}

	public void setPaystate(int paystate) {
		this.paystate = paystate;
	}

	public String getPaypriceString() {
		return paypriceString;
	}

	public void setPaypriceString(String paypriceString) {
		this.paypriceString = paypriceString;
	}

	public String getBooking_time() {
		return booking_time;
	}

	public void setBooking_time(String booking_time) {
		this.booking_time = booking_time;
	}

	public String getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}

	public String getAlipay_state() {
		return alipay_state;
	}

	public void setAlipay_state(String alipay_state) {
		this.alipay_state = alipay_state;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public String getPayway() {
		return payway;
	}

	public void setPayway(String payway) {
		this.payway = payway;
	}

	public String getTrainid() {
		return trainid;
	}

	public void setTrainid(String trainid) {
		this.trainid = trainid;
	}

	public String getTrainid_addr() {
		return trainid_addr;
	}

	public void setTrainid_addr(String trainid_addr) {
		this.trainid_addr = trainid_addr;
	}

	public String getTrain_name() {
		return train_name;
	}

	public void setTrain_name(String train_name) {
		this.train_name = train_name;
	}

	public String getTrain_tel() {
		return train_tel;
	}

	public void setTrain_tel(String train_tel) {
		this.train_tel = train_tel;
	}

	/**
	 * Returns the live list, so adding to the result changes this order's goods.
	 */
	public List<OrderGoodsEntity> getOrdergoodsentity() {
		return ordergoodsentity;
	}

	/**
	 * Stores the given reference as is; passing null replaces the default empty list with null.
	 */
	public void setOrdergoodsentity(List<OrderGoodsEntity> ordergoodsentity) {
		this.ordergoodsentity = ordergoodsentity;
	}
}
