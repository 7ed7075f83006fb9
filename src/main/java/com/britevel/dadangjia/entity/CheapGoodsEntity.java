/*
 * Holds one discounted goods record as a serializable bean in which every attribute, including
 * prices, stock and start and end times, is a public String. Each attribute can be read directly
 * or through plain getters and setters that neither check nor convert values. The static strings
 * hold key names. Unlike GoodsEntity, prices are split into an old and a current price, and the
 * record also carries a goods type.
 */
package com.britevel.dadangjia.entity;

import java.io.Serializable;

public class CheapGoodsEntity implements Serializable{
	/**
	 * Java serialization compares this value on read; it stays 1 across edits, so removing or
	 * retyping a field can make older serialized copies fail to load or drop values.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Key strings; each one except GOODS_ETITY and GOODS_PRICE equals the name of a field below.
	 */
	public static String GOODS_ETITY = "goodsEntity";
	public static String GOODS_ID = "id";
	public static String GOODS_NAME = "goodsName";
	public static String GOODS_PRICE_ITEM = "goodsPriceItem";
	/**
	 * No field here is named goodsPrice; the prices live in goodsOldPrice and goodsNowPrice, so
	 * this key matches no field of this class.
	 */
	public static String GOODS_PRICE = "goodsPrice";
	public static String GOODS_COUNTS = "goodsCounts";

	public static String IMG_URL = "imgUrl";
	public static String GOODS_PLACE = "goodsPlace";

	public static String GOODS_PHONE = "goodsPhone";
	public static String GOODS_E_MAIL = "goodsEmail";

	/**
	 * 商家的标示
	 */
	public String shopId;

	/**
	 * 商品编码
	 */
	public String goodsCode;
	/**
	 * 图片地址
	 */
	public String imgUrl;
	/**
	 * 产地
	 */
	public String goodsPlace;
	/**
	 * 商家电话
	 */
	public String goodsPhone;
	/**
	 * 商家邮箱
	 */
	public String goodsEmail;

	/**
	 * 原来价格
	 */
	public String goodsOldPrice;
	
	/**
	 * The identifier is kept as text, so when compared as strings, "7" and "07" are different ids.
	 */
	public String id;
	public String goodsName;
	/**
	 * 现在价格
	 */
	public String goodsNowPrice;
	
	public String goodsPriceItem;

	/**
	 * 结束时间
	 */
	public String endTime;
	/**
	 * 开始时间
	 */
	public String startTime;

	/**
	 * 状态
	 */
	public String state;

	/**
	 * 库存
	 */
	public String goodsCounts;

	/**
	 * 商品介绍
	 */
	public String productintr;
	/**
	 * 商品的类型
	 */
	public String goodsType;
	/**
	 * 本商品属于同一类型的其他商品
	 */
	public String style;
	/**
	 * 图片的id
	 */
	public String imgId;

	/**
	 * Accessors only pass references through; null and empty values are stored and returned
	 * unchanged.
	 */
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * The current price is text; a value such as "12.5" must be parsed or formatted by the caller,
	 * for example with MathUtil.getBigDecimal, which turns it into "12.50".
	 */
	public String getGoodsNowPrice() {
		return goodsNowPrice;
	}

	public void setGoodsNowPrice(String goodsNowPrice) {
		this.goodsNowPrice = goodsNowPrice;
	}

	public String getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getProductintr() {
		return productintr;
	}

	public void setProductintr(String productintr) {
		this.productintr = productintr;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getGoodsCode() {
		return goodsCode;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getGoodsPlace() {
		return goodsPlace;
	}

	public void setGoodsPlace(String goodsPlace) {
		this.goodsPlace = goodsPlace;
	}

	public String getGoodsPhone() {
		return goodsPhone;
	}

	public void setGoodsPhone(String goodsPhone) {
		this.goodsPhone = goodsPhone;
	}

	public String getGoodsEmail() {
		return goodsEmail;
	}

	public void setGoodsEmail(String goodsEmail) {
		this.goodsEmail = goodsEmail;
	}

	public String getGoodsOldPrice() {
		return goodsOldPrice;
	}

	public void setGoodsOldPrice(String goodsOldPrice) {
		this.goodsOldPrice = goodsOldPrice;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsPriceItem() {
		return goodsPriceItem;
	}

	public void setGoodsPriceItem(String goodsPriceItem) {
		this.goodsPriceItem = goodsPriceItem;
	}

	/**
	 * Stock is text too, so it must be parsed before any arithmetic.
	 */
	public String getGoodsCounts() {
		return goodsCounts;
	}

	public void setGoodsCounts(String goodsCounts) {
		this.goodsCounts = goodsCounts;
	}
}
