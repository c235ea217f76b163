/*
 * Holds a regular expression that callers match phone numbers against.
 */
package com.ixsafen.app.utils;

public class PhoneNumberUtils {
	// 中国大陆手机号，可带 0、86 或 17951 前缀
	public static String telRegex = "^(0|86|17951)?(13[0-9]|15[012356789]|17[035678]|18[0-9]|14[57])[0-9]{8}$";
}
