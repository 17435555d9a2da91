/*
 * Serializable holder for one hotel's basic listing data: identity, name, star rating, picture,
 * features, city, business district, price, positive-rating share, address, x and y coordinates
 * and a distance value. Each value is stored as a String through plain getters and setters, and
 * toString prints all thirteen fields for logging.
 */
package com.evlavex.android.zhanpianyi.models.hotel;

import java.io.Serializable;

/**
 * @descript 酒店基本vo
 */
public class HotelBaseVO implements Serializable {
	//-----ID----
	private String ID;
	//-----Name----
	private String Name;
	//-----星级----
	private String Star;
	//-----图片----
	private String Picture;
	//-----特色----
	private String Service;
	//-----城市----
	private String CityName;
	//-----商圈----
	private String CBD;
	//-----价格----
	private String Price;
	//-----好评率----
	private String Haoping;
	//-----地址----
	private String Address;
	//-----坐标x----
	private String X;
	//-----坐标y----
	private String Y;
	//-----距离----
	private String juli;

	/**
	 * Accessors store and return values unchanged, with no null checks or format checks, so any
	 * parsing of numbers happens in the caller.
	 */
	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getStar() {
		return Star;
	}

	public void setStar(String star) {
		Star = star;
	}

	public String getPicture() {
		return Picture;
	}

	public void setPicture(String picture) {
		Picture = picture;
	}

	public String getService() {
		return Service;
	}

	public void setService(String service) {
		Service = service;
	}

	public String getCityName() {
		return CityName;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
	}

	public String getCBD() {
		return CBD;
	}

	public void setCBD(String cBD) {
		CBD = cBD;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		Price = price;
	}

	public String getHaoping() {
		return Haoping;
	}

	public void setHaoping(String haoping) {
		Haoping = haoping;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	/**
	 * X and Y are coordinates kept as text, so map or distance code must convert them before
	 * arithmetic.
	 */
	public String getX() {
		return X;
	}

	public void setX(String x) {
		X = x;
	}

	public String getY() {
		return Y;
	}

	public void setY(String y) {
		Y = y;
	}

	/**
	 * The juli value is distance stored as text, with its unit not set here.
	 */
	public String getJuli() {
		return juli;
	}

	public void setJuli(String juli) {
		this.juli = juli;
	}

	/**
	 * Every field appears in declaration order, and a null field prints as the text null.
	 */
	@Override
	public String toString() {
		return "HotelBaseVO [ID=" + ID + ", Name=" + Name + ", Star=" + Star + ", Picture="
				+ Picture + ", Service=" + Service + ", CityName=" + CityName + ", CBD=" + CBD
				+ ", Price=" + Price + ", Haoping=" + Haoping + ", Address=" + Address + ", X=" + X
				+ ", Y=" + Y + ", juli=" + juli + "]";
	}

}
