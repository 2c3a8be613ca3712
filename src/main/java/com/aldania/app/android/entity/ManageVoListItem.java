/*
 * Read-only category recommendation entry. Every field, sort and the flags included, is a string,
 * so recommendFlag and showFlag must be compared with the strings "1" and "0", not ints, and sort
 * must be parsed before numeric ordering.
 */
package com.aldania.app.android.entity;

public class ManageVoListItem{

	/**
	 * 推荐类目的id
	 */
	private String cateId;
	/**
	 * 类目顺序值
	 */
	private String sort;
	/**
	 * 标签名
	 */
	private String title;
	/**
	 * 类目的id
	 */
	private String id;
	/**
	 * 内容
	 */
	private String content;
	/**
	 * 类目名字
	 */
	private String categoryName;
	/**
	 * 1 人工推荐  0 自动推荐
	 */
	private String recommendFlag;
	/**
	 * 状态 显示是1 不显示是0
	 */
	private String showFlag;
	/**
	 * 标签的id
	 */
	private String type;

	public String getRecommendFlag() {
		return recommendFlag;
	}

	public String getCateId() {
		return cateId;
	}

	public String getId() {
		return id;
	}

	public String getSort() {
		return sort;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getContent() {
		return content;
	}

	public String getShowFlag() {
		return showFlag;
	}
}
