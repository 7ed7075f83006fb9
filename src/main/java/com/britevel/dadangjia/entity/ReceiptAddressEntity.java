/*
 * Represents one delivery address and implements Serializable, so an instance can be put into an
 * Intent or Bundle extra and read back on another screen. All fields are strings or a boolean,
 * which serialize without extra work, and accessors only read and write the public fields.
 */
package com.britevel.dadangjia.entity;

import java.io.Serializable;

/**
 * 收货地址
 */
public class ReceiptAddressEntity implements Serializable {
	/**
	 * Fixed so serialized copies written before a field change can still be read by the changed
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 地址编号
	 */
	public String trainaddid;
	/**
	 * 联系人
	 */
	public String userName;
	/**
	 * 联系电话
	 */
	public String phone;
	/**
	 * 邮编
	 */
	public String zip_code;
	/**
	 * 地址
	 */
	public String address;
	/**
	 * 是否常用地址
	 */
	public boolean usual;
	/**
	 * 用户编号
	 */
	public String userId;

	public String getTrainaddid() {
		return trainaddid;
	}

	public void setTrainaddid(String trainaddid) {
		this.trainaddid = trainaddid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getZip_code() {
		return zip_code;
	}

	public void setZip_code(String zip_code) {
		this.zip_code = zip_code;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isUsual() {
		return usual;
	}

	public void setUsual(boolean usual) {
		this.usual = usual;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
