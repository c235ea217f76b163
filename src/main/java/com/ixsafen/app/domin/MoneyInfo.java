/*
 * Groups account ledger entries under one date string. The outer object holds the date and a list
 * of MoneyContent records, and each record describes one balance change: amounts, points, order
 * number and type. Both classes are plain holders with getters and setters. The toString methods
 * nest, because List.toString prints each entry through its own toString.
 */
package com.ixsafen.app.domin;

import java.util.List;

public class MoneyInfo {
	private String date;
	private List<MoneyContent> data;// 流水
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public List<MoneyContent> getData() {
		return data;
	}
	public void setData(List<MoneyContent> data) {
		this.data = data;
	}
	/**
	 * With date "d" and an empty list this returns MoneyInfo{date='d', data=[]}; a null list
	 * prints as data=null.
	 */
	@Override
	public String toString() {
		return "MoneyInfo{" +
				"date='" + date + '\'' +
				", data=" + data +
				'}';
	}
	/**
	 * This is a non-static inner class, so creating one outside MoneyInfo needs an enclosing
	 * instance, as in info.new MoneyContent(). Each entry keeps a reference to that instance.
	 */
	public class MoneyContent {
		private String change_desc;// 金额变化描述
		private long change_time;// 变化时间
		private String change_type;// 变化类型
		private String frozen_money;// 冻结金额
		private String frozen_virtual_money;// 冻结充值卡
		private String log_id;
		private String order_sn;// 订单号
		private int pay_points;// 积分
		private String rank_points;// 等级积分
		private String type_t;// 金额类型
		private String user_id;// 用户id

		/**
		 * The balance is a float and the card value an int, while the frozen amounts are strings,
		 * so comparing or adding them needs conversion first. A float also cannot hold most
		 * decimals exactly; for example, 0.1f is not exactly one tenth.
		 */
		private float user_money;// 余额
		private int virtual_money;// 充值卡
		public int getVirtual_money() {
			return virtual_money;
		}
		public void setVirtual_money(int virtual_money) {
			this.virtual_money = virtual_money;
		}
		public float getUser_money() {
			return user_money;
		}
		public void setUser_money(float user_money) {
			this.user_money = user_money;
		}
		public String getChange_desc() {
			return change_desc;
		}
		public void setChange_desc(String change_desc) {
			this.change_desc = change_desc;
		}
		public long getChange_time() {
			return change_time;
		}
		public void setChange_time(long change_time) {
			this.change_time = change_time;
		}
		public String getChange_type() {
			return change_type;
		}
		public void setChange_type(String change_type) {
			this.change_type = change_type;
		}
		public String getFrozen_money() {
			return frozen_money;
		}
		public void setFrozen_money(String frozen_money) {
			this.frozen_money = frozen_money;
		}
		public String getFrozen_virtual_money() {
			return frozen_virtual_money;
		}
		public void setFrozen_virtual_money(String frozen_virtual_money) {
			this.frozen_virtual_money = frozen_virtual_money;
		}
		public String getLog_id() {
			return log_id;
		}
		public void setLog_id(String log_id) {
			this.log_id = log_id;
		}
		public String getOrder_sn() {
			return order_sn;
		}
		public void setOrder_sn(String order_sn) {
			this.order_sn = order_sn;
		}
		public int getPay_points() {
			return pay_points;
		}
		public void setPay_points(int pay_points) {
			this.pay_points = pay_points;
		}
		public String getRank_points() {
			return rank_points;
		}
		public void setRank_points(String rank_points) {
			this.rank_points = rank_points;
		}
		public String getType_t() {
			return type_t;
		}
		public void setType_t(String type_t) {
			this.type_t = type_t;
		}
		public String getUser_id() {
			return user_id;
		}
		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		/**
		 * Every value is wrapped in quotes, numbers included: pay_points 5 prints as
		 * pay_points='5', and a null string field prints as 'null'.
		 */
		@Override
		public String toString() {
			return "MoneyContent{" +
					"change_desc='" + change_desc + '\'' +
					", change_time='" + change_time + '\'' +
					", change_type='" + change_type + '\'' +
					", frozen_money='" + frozen_money + '\'' +
					", frozen_virtual_money='" + frozen_virtual_money + '\'' +
					", log_id='" + log_id + '\'' +
					", order_sn='" + order_sn + '\'' +
					", pay_points='" + pay_points + '\'' +
					", rank_points='" + rank_points + '\'' +
					", type_t='" + type_t + '\'' +
					", user_id='" + user_id + '\'' +
					", user_money='" + user_money + '\'' +
					", virtual_money='" + virtual_money + '\'' +
					'}';
		}
	}
}
