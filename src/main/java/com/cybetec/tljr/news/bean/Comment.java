package com.cybetec.tljr.news.bean;

import java.io.Serializable;

/**
 * 新闻评论
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/** 所属新闻id */
	private String newsId;
	/** 评论人昵称 */
	private String name;
	private String content;
	private String time;
	/** 头像地址，没有时为 "default" */
	private String aurl;
	/** 赞数 */
	private String praise;
	/** 踩数 */
	private String cai;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAurl() {
		return aurl;
	}

	public void setAurl(String aurl) {
		this.aurl = aurl;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public String getCai() {
		return cai;
	}

	public void setCai(String cai) {
		this.cai = cai;
	}
}
