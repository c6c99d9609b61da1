package com.cybetec.occft.model;

import java.io.Serializable;

/**
 * The signed-in user, as the login answer's "user" gives it.
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String nickName;
	/** Money put into the live product, in cents. */
	private int invest;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getInvest() {
		return invest;
	}

	public void setInvest(int invest) {
		this.invest = invest;
	}

	@Override
	public String toString() {
		return "User[id=" + id + ", nickName=" + nickName + "]";
	}
}
