/*
 * Holds an order's price summary: amount, coupon bonus, discount, goods price, floor shipping fee
 * and recharge-card figures, mostly as strings. The first block of fields has getters and setters.
 * The later integral fields, discount_list and the nested Discount class have getters only, so
 * code outside can read them but not assign them.
 */
package com.ixsafen.app.domin;

import java.util.List;

public class Total {
	private String amount;
	private String bonus;
	private String can_virtual_money;// 最多可使用的充值卡
	private String discount;
	private String goods_price;
	private String region_id;
	private String shipping_floor_fee;
	private String supplier_id;
	private String virtual_money;
	private String virtual_money_cost;
	/**
	 * This is the only int among the figures, so it reads 0 when unset, while the string amounts
	 * read null.
	 */
	private int virtual_money_used;
	public String getCan_virtual_money() {
		return can_virtual_money;
	}
	public void setCan_virtual_money(String can_virtual_money) {
		this.can_virtual_money = can_virtual_money;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getBonus() {
		return bonus;
	}
	public void setBonus(String bonus) {
		this.bonus = bonus;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getGoods_price() {
		return goods_price;
	}
	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}
	public String getRegion_id() {
		return region_id;
	}
	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}
	public String getShipping_floor_fee() {
		return shipping_floor_fee;
	}
	public void setShipping_floor_fee(String shipping_floor_fee) {
		this.shipping_floor_fee = shipping_floor_fee;
	}
	public String getSupplier_id() {
		return supplier_id;
	}
	public void setSupplier_id(String supplier_id) {
		this.supplier_id = supplier_id;
	}
	public String getVirtual_money() {
		return virtual_money;
	}
	public void setVirtual_money(String virtual_money) {
		this.virtual_money = virtual_money;
	}
	public String getVirtual_money_cost() {
		return virtual_money_cost;
	}
	public void setVirtual_money_cost(String virtual_money_cost) {
		this.virtual_money_cost = virtual_money_cost;
	}
	public int getVirtual_money_used() {
		return virtual_money_used;
	}
	public void setVirtual_money_used(int virtual_money_used) {
		this.virtual_money_used = virtual_money_used;
	}

	// 旧版结算（SubmitOrderActivity2）使用
	private String integral;// 可抵购的积分
	/**
	 * This and integral have no setters, so they stay null unless a reflection-based parser such
	 * as Gson fills them.
	 */
	private String integral_money;// 积分抵扣金额
	/**
	 * The older checkout sent discount_list as a list; the current one sends a single object, which
	 * SubmitOrderActivity reads with org.json. transient keeps Gson off it so the current reply
	 * still parses; Gson therefore leaves it null.
	 */
	private transient List<Discount> discount_list;

	public String getIntegral() {
		return integral;
	}

	public String getIntegral_money() {
		return integral_money;
	}

	/**
	 * Nothing in this class assigns the transient field, so callers receive null here and must
	 * check before iterating.
	 */
	public List<Discount> getDiscount_list() {
		return discount_list;
	}

	/**
	 * As a static nested class it can be created without a Total instance. Both of its strings
	 * have getters only.
	 */
	public static class Discount {
		private String act_name;// 促销活动名称
		private String discount_item;// 优惠金额

		public String getAct_name() {
			return act_name;
		}

		public String getDiscount_item() {
			return discount_item;
		}
	}
	
	
	
}
