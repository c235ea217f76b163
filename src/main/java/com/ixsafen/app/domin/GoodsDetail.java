/*
 * Carries one product's details: id, name, prices, thumbnail, category, stock, cart count and a
 * list of GoodsGallery entries. Each accessor only reads or writes its field, with no validation
 * or derived values. The int fields read 0 and the strings and the list read null until they are
 * set.
 */
package com.ixsafen.app.domin;

import java.util.List;

public class GoodsDetail {
	/**
	 * An unset value and an explicit 0 look the same here.
	 */
	private int cart_num;
	private String goods_id;
	private String goods_name;
	private String shop_price;
	private String virtual_money;
	private String goods_thumb;
	private int cat_id;
	/**
	 * Both this and stock are strings, and nothing here keeps them consistent with each other.
	 */
	private String goods_number;
	private String extended_information;
	private String supplier_id;
	private String stock;
	
	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public int getCart_num() {
		return cart_num;
	}

	public void setCart_num(int cart_num) {
		this.cart_num = cart_num;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getShop_price() {
		return shop_price;
	}

	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}

	public String getVirtual_money() {
		return virtual_money;
	}

	public void setVirtual_money(String virtual_money) {
		this.virtual_money = virtual_money;
	}

	public String getGoods_thumb() {
		return goods_thumb;
	}

	public void setGoods_thumb(String goods_thumb) {
		this.goods_thumb = goods_thumb;
	}

	public int getCat_id() {
		return cat_id;
	}

	public void setCat_id(int cat_id) {
		this.cat_id = cat_id;
	}

	public String getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(String goods_number) {
		this.goods_number = goods_number;
	}

	public String getExtended_information() {
		return extended_information;
	}

	public void setExtended_information(String extended_information) {
		this.extended_information = extended_information;
	}

	public String getSupplier_id() {
		return supplier_id;
	}

	public void setSupplier_id(String supplier_id) {
		this.supplier_id = supplier_id;
	}

	/**
	 * getData returns the stored list itself, not a copy, so changes made through it show up in
	 * this object.
	 */
	private List<GoodsGallery> data;

	public List<GoodsGallery> getData() {
		return data;
	}

	public void setData(List<GoodsGallery> data) {
		this.data = data;
	}

}
