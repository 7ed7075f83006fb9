/*
 * Carries one banner picture and its link target as plain fields.
 */
package com.britevel.dadangjia.entity;

/**
 * 焦点图
 */
public class GalleryEntity {
	/**
	 * 图片编号
	 */
	public String picId;
	/**
	 * 图片地址
	 */
	public String picUrl;
	/**
	 * 链接：网址或商铺编号
	 */
	public String fid = "";

	public String getPicId() {
		return picId;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}
}
