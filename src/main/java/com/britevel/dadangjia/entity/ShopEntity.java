/*
 * Holds one shop's details as public string fields with trivial accessors; even coordinates, times
 * and distance are strings and need parsing before any arithmetic or comparison. The two static
 * names give string keys that match the shopId and shopName field names.
 */
package com.britevel.dadangjia.entity;

/**
 * 商铺
 */
public class ShopEntity {
	/**
	 * Static and shared by every instance; the value is the field name itself, usable as a key
	 * when passing a shop's id.
	 */
	public static String SHOP_ID = "shopId";
	/**
	 * Same pattern for the shop name key.
	 */
	public static String SHOP_NAME = "shopName";

	/**
	 * 商铺编号
	 */
	public String shopId;
	/**
	 * 商铺名称
	 */
	public String shopName;
	/**
	 * 联系电话
	 */
	public String shopPhone;
	/**
	 * 纬度
	 */
	public String shopLat;
	/**
	 * 经度
	 */
	public String shopLon;
	/**
	 * 商铺介绍
	 */
	public String storeInfo;
	/**
	 * 商铺类型
	 */
	public String storeFlag;
	/**
	 * 图片地址
	 */
	public String imgUrl;
	/**
	 * 地址
	 */
	public String shopAddress;
	/**
	 * 开始营业时间
	 */
	public String startTime;
	/**
	 * 结束营业时间
	 */
	public String stopTime;
	/**
	 * 营业状态，2为休息
	 */
	public String reststate;
	/**
	 * 距离（米）
	 */
	public String shopDistance;

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopPhone() {
		return shopPhone;
	}

	public void setShopPhone(String shopPhone) {
		this.shopPhone = shopPhone;
	}

	public String getShopLat() {
		return shopLat;
	}

	public void setShopLat(String shopLat) {
		this.shopLat = shopLat;
	}

	public String getShopLon() {
		return shopLon;
	}

	public void setShopLon(String shopLon) {
		this.shopLon = shopLon;
	}

	public String getStoreInfo() {
		return storeInfo;
	}

	public void setStoreInfo(String storeInfo) {
		this.storeInfo = storeInfo;
	}

	public String getStoreFlag() {
		return storeFlag;
	}

	public void setStoreFlag(String storeFlag) {
		this.storeFlag = storeFlag;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getShopAddress() {
		return shopAddress;
	}

	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStopTime() {
		return stopTime;
	}

	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;
	}

	public String getReststate() {
		return reststate;
	}

	public void setReststate(String reststate) {
		this.reststate = reststate;
	}

	public String getShopDistance() {
		return shopDistance;
	}

	public void setShopDistance(String shopDistance) {
		this.shopDistance = shopDistance;
	}
}
