package com.cybetec.occft.model;

import java.io.Serializable;

/**
 * A finance product: {"id":1,"name":"...","productType":2,"rate":0.045,"days":0,"vip":false}.
 * productType 2 is the live product, any other a regular one.
 */
public class Product implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private int productType;
	/** Yearly rate as a fraction, 0.045 = 4.5%. */
	private double rate;
	/** Term in days, 0 for the live product. */
	private int days;
	private boolean vip;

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

	public int getProductType() {
		return productType;
	}

	public void setProductType(int productType) {
		this.productType = productType;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}
}
