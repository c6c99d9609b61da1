package com.cybetec.tljr.news.channel.bean;

import java.io.Serializable;

/**
 * A news channel: id (the species number), name and type ("news", "text", "report", "mark",
 * "collect").
 */
public class ChannelItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String type;

	public ChannelItem(int id, String name, String type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
