/*
 * Holds one shop comment as public fields with matching accessors, so code may set the fields
 * directly or through setters.
 */
package com.britevel.dadangjia.entity;

/**
 * 商铺评论
 */
public class CommentEntity {
	/**
	 * Comment key; like every field here it starts null until set.
	 */
	public String commentId;
	/**
	 * 评论内容
	 */
	public String commentInfo;
	/**
	 * 商铺编号
	 */
	public String shopId;
	/**
	 * 用户编号
	 */
	public String userId;
	/**
	 * 评论时间
	 */
	public String commentTime;
	/**
	 * 用户名
	 */
	public String userName;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getCommentInfo() {
		return commentInfo;
	}

	public void setCommentInfo(String commentInfo) {
		this.commentInfo = commentInfo;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * The time is kept as the text it was given, with no parsing or format check.
	 */
	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
