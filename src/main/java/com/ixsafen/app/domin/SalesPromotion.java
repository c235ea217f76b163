/*
 * Holds one promotional message: title, content, image URL, extra URL and add time. Each field has
 * a plain getter and setter with no checks. Strings read null until set.
 */
package com.ixsafen.app.domin;

// 营销推广
public class SalesPromotion {
	private String img_url;
	private String extra_url;
	/**
	 * This is a long, so an unset time reads 0; the unit is not fixed here.
	 */
	private long add_time;// 时间
	private String message_title;// 标题
	private String message_content;// 内容

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getExtra_url() {
		return extra_url;
	}

	public void setExtra_url(String extra_url) {
		this.extra_url = extra_url;
	}

	public long getAdd_time() {
		return add_time;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}

	public String getMessage_title() {
		return message_title;
	}

	public void setMessage_title(String message_title) {
		this.message_title = message_title;
	}

	public String getMessage_content() {
		return message_content;
	}

	public void setMessage_content(String message_content) {
		this.message_content = message_content;
	}

}
