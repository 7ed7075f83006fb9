/*
 * Stores one points record as public string fields with trivial accessors; nothing here parses or
 * validates the values.
 */
package com.britevel.dadangjia.entity;

/**
 * 积分记录
 */
public class IntegralEntity {
	public String id;
	/**
	 * 用户编号
	 */
	public String userId;
	/**
	 * 说明
	 */
	public String desc;
	/**
	 * 时间
	 */
	public String integralTime;
	/**
	 * 积分
	 */
	public String integralNum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIntegralTime() {
		return integralTime;
	}

	public void setIntegralTime(String integralTime) {
		this.integralTime = integralTime;
	}

	public String getIntegralNum() {
		return integralNum;
	}

	public void setIntegralNum(String integralNum) {
		this.integralNum = integralNum;
	}
}
