/*
 * Wraps a ShopSite together with four store status strings. The accessors only read and write
 * their fields; nothing ties the status strings to each other or to the wrapped ShopSite.
 */
package com.ixsafen.app.domin;

public class ShopSiteDetail {

	private String close_comment; // 暂停关闭的理由
	private String shop_city;// 门店城市
	/**
	 * This and shop_closed are separate strings, so callers decide how to combine them.
	 */
	private String licensed;// 是否营业中
	private String shop_closed; // 门店状态

	private ShopSite data;

	public String getClose_comment() {
		return close_comment;
	}

	public void setClose_comment(String close_comment) {
		this.close_comment = close_comment;
	}

	public String getShop_city() {
		return shop_city;
	}

	public void setShop_city(String shop_city) {
		this.shop_city = shop_city;
	}

	public String getLicensed() {
		return licensed;
	}

	public void setLicensed(String licensed) {
		this.licensed = licensed;
	}

	public String getShop_closed() {
		return shop_closed;
	}

	public void setShop_closed(String shop_closed) {
		this.shop_closed = shop_closed;
	}

	public ShopSite getData() {
		return data;
	}

	public void setData(ShopSite data) {
		this.data = data;
	}

}
