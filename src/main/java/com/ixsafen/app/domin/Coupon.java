/*
 * Holds one coupon as plain strings, each with a getter and setter, plus a selection flag that the
 * app sets itself. Nothing is parsed or checked here: amounts, dates, ids and colours stay text,
 * so callers convert them and must handle null for any field never set. Serializable lets a coupon
 * be passed as an Intent or Bundle extra.
 */
package com.ixsafen.app.domin;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding or removing
 * a field therefore stops older serialized coupons from being read back.
 */
public class Coupon implements Serializable {

	private String use_enddate;
	private String use_startdate;
	private String order_id;
	private String region_id;
	private String status_msg;
	private String supplier_id;
	private String type_desc_1;// 优惠券规则1
	private String type_desc_2;// 优惠券规则2
	/**
	 * The value is text, so arithmetic needs parsing first, and a null or non-numeric value fails
	 * at that point.
	 */
	private String type_money;
	private String type_name;
	private String bonus_id;
	private String background_color;// 背景颜色
	private String title_color;// 标题颜色
	private String des_color;// 描述颜色
	private String is_time;
	/**
	 * The flag is not transient, so it is written out with the coupon: a deserialized copy keeps
	 * its selection, and a new coupon starts unselected.
	 */
	private boolean isSelected = false;// 只用于外部标记是否选中
	public String getUse_enddate() {
		return use_enddate;
	}
	public void setUse_enddate(String use_enddate) {
		this.use_enddate = use_enddate;
	}
	public String getUse_startdate() {
		return use_startdate;
	}
	public void setUse_startdate(String use_startdate) {
		this.use_startdate = use_startdate;
	}
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getRegion_id() {
		return region_id;
	}
	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}
	public String getStatus_msg() {
		return status_msg;
	}
	public void setStatus_msg(String status_msg) {
		this.status_msg = status_msg;
	}
	public String getSupplier_id() {
		return supplier_id;
	}
	public void setSupplier_id(String supplier_id) {
		this.supplier_id = supplier_id;
	}
	public String getType_desc_1() {
		return type_desc_1;
	}
	public void setType_desc_1(String type_desc_1) {
		this.type_desc_1 = type_desc_1;
	}
	public String getType_desc_2() {
		return type_desc_2;
	}
	public void setType_desc_2(String type_desc_2) {
		this.type_desc_2 = type_desc_2;
	}
	public String getType_money() {
		return type_money;
	}
	public void setType_money(String type_money) {
		this.type_money = type_money;
	}
	public String getType_name() {
		return type_name;
	}
	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
	public String getBonus_id() {
		return bonus_id;
	}
	public void setBonus_id(String bonus_id) {
		this.bonus_id = bonus_id;
	}
	public String getBackground_color() {
		return background_color;
	}
	public void setBackground_color(String background_color) {
		this.background_color = background_color;
	}
	public String getTitle_color() {
		return title_color;
	}
	public void setTitle_color(String title_color) {
		this.title_color = title_color;
	}
	public String getDes_color() {
		return des_color;
	}
	public void setDes_color(String des_color) {
		this.des_color = des_color;
	}
	public String getIs_time() {
		return is_time;
	}
	public void setIs_time(String is_time) {
		this.is_time = is_time;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	
}
