/*
 * Copies a user profile JSON object into stored preferences through MyPreferenceManager, or blanks
 * most of those stored fields. save reads every field first and only then writes, mapping JSON
 * names onto preference keys. clean writes empty strings and zeros to most of the same keys.
 */
package com.ixsafen.app.sharepreference;

import android.content.Context;

import org.json.JSONObject;

public class UpdataProfiles {
	public static void save(Context context,JSONObject job){
		 // optString and optInt yield an empty string or 0 for missing fields, so an absent field
		 // overwrites its stored value with a blank.
		 String user_name = job.optString("user_name");
         String mobile_phone = job.optString("mobile_phone");
         String user_id = job.optString("user_id");
		 String nickname = job.optString("nickname");
		 String wxid = job.optString("wxid");
         String headimg = job.optString("headimg");
         // The stored private key comes from cipher_text, and the open id below comes from wxid.
         String private_key = job.optString("cipher_text");
         int visit_count = job.optInt("visit_count");
         // job must contain a user_token_data object. Otherwise optJSONObject gives null and the
         // next line throws NullPointerException, and because every read comes before the writes,
         // nothing is stored in that case.
         JSONObject user_token_data = job.optJSONObject("user_token_data");
         String user_token = user_token_data.optString("user_token");
         long last_time = user_token_data.optLong("last_time");
         long expire_time = user_token_data.optLong("expire_time");
         //用户信息存储到本地
         MyPreferenceManager.setPhoneNumber(context, mobile_phone);
         MyPreferenceManager.setUserName(context, user_name);
         MyPreferenceManager.setNickName(context, nickname);
         MyPreferenceManager.setHeadimg(context, headimg);
         MyPreferenceManager.setUserId(context, user_id);
         MyPreferenceManager.setOpenId(context, wxid);
         MyPreferenceManager.setPrivateKey(context, private_key);
         MyPreferenceManager.setVisitCount(context, visit_count);
         MyPreferenceManager.setUserToken(context, user_token);
         MyPreferenceManager.setLastTime(context, last_time);
         MyPreferenceManager.setExpireTime(context, expire_time);
	}
	/**
	 * The visit count, which save writes, is not reset here.
	 */
	public static void clean(Context context){
        MyPreferenceManager.setPhoneNumber(context, "");
        //用户密钥
        MyPreferenceManager.setPrivateKey(context, "");
        MyPreferenceManager.setUserName(context, "");
        MyPreferenceManager.setNickName(context, "");
        MyPreferenceManager.setHeadimg(context, "");
        MyPreferenceManager.setUserId(context, "");
        //用户token
        MyPreferenceManager.setUserToken(context, "");
        MyPreferenceManager.setLastTime(context, 0);
        MyPreferenceManager.setExpireTime(context, 0);
        MyPreferenceManager.setOpenId(context, "");
	}
}
