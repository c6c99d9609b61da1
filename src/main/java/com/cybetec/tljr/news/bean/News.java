package com.cybetec.tljr.news.bean;

import java.io.Serializable;

/**
 * One news item of the lists and of the detail pages.
 */
public class News implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id; // server id
	private String type; // "my_news" opens in the app, anything else opens its url
	private String title;
	private String content;
	private String time;
	private String source;
	private String url;
	private String pUrl; // picture urls, '|' between them
	private String surl;
	private String letterSpecies; // the letter species of the news ("sp" of a tag's news list)
	private String special; // the channel's species number
	private String specialTitle;
	private String specialContent;
	private String digest;
	private String date; // "MM月dd日"
	private String imp_time; // relative time shown in the list
	private String simple_time; // short time shown in the list
	private String zan; // praise count
	private String cai; // oppose count
	private String collect; // collection count
	private boolean haveZan;
	private boolean haveCai;
	private boolean haveCollect;
	private boolean haveSee; // read by the user
	private String startColor;
	private String middleColor;
	private String endColor;
	private String[] tagIds; // ids of the news's tags
	private String[] tagPos; // label of each tag, in the order of tagIds
	private String author; // mark articles: the account's name
	private String authorAvatar; // mark articles: the account's head image

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getpUrl() {
		return pUrl;
	}

	public void setpUrl(String pUrl) {
		this.pUrl = pUrl;
	}

	public String getSurl() {
		return surl;
	}

	public void setSurl(String surl) {
		this.surl = surl;
	}

	public String getLetterSpecies() {
		return letterSpecies;
	}

	public void setLetterSpecies(String letterSpecies) {
		this.letterSpecies = letterSpecies;
	}

	public void setSpecial(String special) {
		this.special = special;
	}

	public String getSpecialTitle() {
		return specialTitle;
	}

	public void setSpecialTitle(String specialTitle) {
		this.specialTitle = specialTitle;
	}

	public String getSpecialContent() {
		return specialContent;
	}

	public void setSpecialContent(String specialContent) {
		this.specialContent = specialContent;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImp_time() {
		return imp_time;
	}

	public void setImp_time(String imp_time) {
		this.imp_time = imp_time;
	}

	public String getSimple_time() {
		return simple_time;
	}

	public void setSimple_time(String simple_time) {
		this.simple_time = simple_time;
	}

	public String getZan() {
		return zan;
	}

	public void setZan(String zan) {
		this.zan = zan;
	}

	public String getCai() {
		return cai;
	}

	public void setCai(String cai) {
		this.cai = cai;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}

	public boolean isHaveZan() {
		return haveZan;
	}

	public void setHaveZan(boolean haveZan) {
		this.haveZan = haveZan;
	}

	public boolean isHaveCai() {
		return haveCai;
	}

	public void setHaveCai(boolean haveCai) {
		this.haveCai = haveCai;
	}

	public boolean isHaveCollect() {
		return haveCollect;
	}

	public void setHaveCollect(boolean haveCollect) {
		this.haveCollect = haveCollect;
	}

	public boolean isHaveSee() {
		return haveSee;
	}

	public void setHaveSee(boolean haveSee) {
		this.haveSee = haveSee;
	}

	public String getStartColor() {
		return startColor;
	}

	public void setStartColor(String startColor) {
		this.startColor = startColor;
	}

	public String getMiddleColor() {
		return middleColor;
	}

	public void setMiddleColor(String middleColor) {
		this.middleColor = middleColor;
	}

	public String getEndColor() {
		return endColor;
	}

	public void setEndColor(String endColor) {
		this.endColor = endColor;
	}

	public String[] getTagIds() {
		return tagIds;
	}

	public void setTagIds(String[] tagIds) {
		this.tagIds = tagIds;
	}

	public String[] getTagPos() {
		return tagPos;
	}

	public void setTagPos(String[] tagPos) {
		this.tagPos = tagPos;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthorAvatar() {
		return authorAvatar;
	}

	public void setAuthorAvatar(String authorAvatar) {
		this.authorAvatar = authorAvatar;
	}
}
