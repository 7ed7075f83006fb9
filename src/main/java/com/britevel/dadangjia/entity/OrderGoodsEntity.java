/*
 * Describes one goods line inside an order, nested in OrderInfoEntity's goods list.
 */
package com.britevel.dadangjia.entity;

/**
 * 订单中的商品
 */
public class OrderGoodsEntity {
	/**
	 * 图片地址
	 */
	public String picPath;
	/**
	 * 数量
	 */
	public int goodsCount;
	/**
	 * 名称
	 */
	public String goodsName;
	/**
	 * 商品编号
	 */
	public String proid;
	/**
	 * 价格
	 */
	public String price;

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public int getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getProid() {
		return proid;
	}

	public void setProid(String proid) {
		this.proid = proid;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
