/*
 * Wraps the key-value store behind MySharedPrefsAccesser in typed getter and setter pairs, one
 * pair per key constant. Each setter passes its key and value to saveData, whose overload Java
 * picks from the value's static type, and returns that call's boolean result. Each getter reads
 * the same key through the typed accessor matching that type. UpdataProfiles writes and clears
 * login data through these methods, and the tutorial popup clears the first-run flag through
 * setIsFirst.
 */
package com.ixsafen.app.sharepreference;

import android.content.Context;

public class MyPreferenceManager {
	/**
	 * 密码
	 */
	private static final String PASSWORD = "password";
	/**
	 * 手机号码
	 */
	private static final String MOBILE_PHONE = "mobile_phone";
	/**
	 * 用户id
	 */
	private static final String USER_ID = "user_id";
	/**
	 * 用户名
	 */
	private static final String USER_NAME = "user_name";
	/**
	 * 用户token
	 */
	private static final String USER_TOKEN = "user_token";
	/**
	 * 上次获取时间
	 */
	private static final String LAST_TIME = "last_time";
	/**
	 * 过期时间
	 */
	private static final String EXPIRE_TIME = "expire_time";
	/**
	 * 用户等级
	 */
	private static final String USER_RANK = "user_rank";
	/**
	 * 真实姓名
	 */
	private static final String REAL_NAME = "real_name";
	/**
	 * 头像
	 */
	private static final String HEAD_IMG = "headimg";
	/**
	 * 昵称
	 */
	private static final String NICK_NAME = "nick_name";
	/**
	 * 微信OPENID
	 */
	private static final String OPENID = "openid";
	/**
	 * 版本号
	 */
	private static final String VERSION = "version";
	/**
	 * 供应商id
	 */
	private static final String SUPPLIER_ID = "supplier_id";
	/**
	 * 本地版本号
	 */
	private static final String LOCAL_VERSION_CODE = "local_version_code";
	/**
	 * 公司名称
	 */
	private static final String COMPANY_NAME = "company_name";
	/**
	 * 城市名称
	 */
	private static final String CITY_NAME = "city_name";
	/**
	 * The key strings are the names values are saved under, so renaming any of them leaves values
	 * saved under the old name unreadable through these getters; company_pay is stored and read as
	 * a String.
	 */
	private static final String COMPANY_PAY = "company_pay";
	/**
	 * 联系地址
	 */
	private static final String ADDRESS = "address";
	/**
	 * 状态
	 */
	private static final String STATUS = "status";
	/** 
	 * 联系电话
	 */
	private static final String TEL = "tel";
	/**
	 * 图片版本号
	 */
	private static final String IMAGE_VERSION = "image_version";
	/**
	 * 用户密钥
	 */
	private static final String PRIVATE_KEY = "private_key";
	/**
	 * 是否第一次打开APP
	 */
	private static final String IS_FIRST = "is_first";
	/**
	 * 访问次数
	 */
	private static final String VISIT_COUNT = "visit_count";
	/**
	 * jpush_registration_id
	 */
	private static final String JPUSH_REGISTRATION_ID = "jpush_registration_id";
	
	
	
	
	/**
	 * Each setter returns whatever saveData reports, so a caller can detect a failed write; String
	 * keys like this one are read back through getStringData.
	 */
	public static boolean setPassword(Context context,String password){
		return MySharedPrefsAccesser.saveData(context, PASSWORD, password);
	}
	
	public static String getPassword(Context context){
		return MySharedPrefsAccesser.getStringData(context, PASSWORD);
	}
	
	/**
	 * Written under mobile_phone; the matching reader is getMobilePhone. UpdataProfiles.clean
	 * resets it to an empty string.
	 */
	public static boolean setPhoneNumber(Context context,String phoneNumber){
		return MySharedPrefsAccesser.saveData(context, MOBILE_PHONE, phoneNumber);
	}
	
	public static String getMobilePhone(Context context){
		return MySharedPrefsAccesser.getStringData(context, MOBILE_PHONE);
	}
	
	public static boolean setUserId(Context context,String userId){
		return MySharedPrefsAccesser.saveData(context, USER_ID, userId);
	}
	
	public static String getUserId(Context context){
		return MySharedPrefsAccesser.getStringData(context, USER_ID);
	}
	
	public static boolean setUserName(Context context,String userName){
		return MySharedPrefsAccesser.saveData(context, USER_NAME, userName);
	}
	
	public static String getUserName(Context context){
		return MySharedPrefsAccesser.getStringData(context, USER_NAME);
	}
	/**
	 * The token and the two long timestamps below are written together by UpdataProfiles.save from
	 * its user_token_data object, and reset together by clean to an empty string and 0.
	 */
	public static boolean setUserToken(Context context,String userToken){
		return MySharedPrefsAccesser.saveData(context, USER_TOKEN, userToken);
	}
	
	public static String getUserToken(Context context){
		return MySharedPrefsAccesser.getStringData(context, USER_TOKEN);
	}
	
	/**
	 * The long parameter selects the long saveData overload, and getLastTime reads it back with
	 * getLongData, so both sides must keep the long type.
	 */
	public static boolean setLastTime(Context context,long lastTime){
		return MySharedPrefsAccesser.saveData(context, LAST_TIME, lastTime);
	}
	
	public static long getLastTime(Context context){
		return MySharedPrefsAccesser.getLongData(context, LAST_TIME);
	}
	public static boolean setExpireTime(Context context,long expireTime){
		return MySharedPrefsAccesser.saveData(context, EXPIRE_TIME, expireTime);
	}
	
	public static long getExpireTime(Context context){
		return MySharedPrefsAccesser.getLongData(context, EXPIRE_TIME);
	}
	/**
	 * Int keys such as user_rank go through the int overload and getIntData; changing the type on
	 * only one side would read the key with a different accessor than it was written with.
	 */
	public static boolean setUserRank(Context context,int userRank){
		return MySharedPrefsAccesser.saveData(context, USER_RANK, userRank);
	}
	
	public static int getUserRank(Context context){
		return MySharedPrefsAccesser.getIntData(context, USER_RANK);
	}
	
	public static boolean setRealName(Context context,String realName){
		return MySharedPrefsAccesser.saveData(context, REAL_NAME, realName);
	}
	
	public static String getRealName(Context context){
		return MySharedPrefsAccesser.getStringData(context, REAL_NAME);
	}
	/**
	 * Written under the headimg key; the matching reader is getHeadImg.
	 */
	public static boolean setHeadimg(Context context,String headImg){
		return MySharedPrefsAccesser.saveData(context, HEAD_IMG, headImg);
	}
	
	public static String getHeadImg(Context context){
		return MySharedPrefsAccesser.getStringData(context, HEAD_IMG);
	}
	public static boolean setNickName(Context context,String nickName){
		return MySharedPrefsAccesser.saveData(context, NICK_NAME, nickName);
	}
	
	public static String getNickName(Context context){
		return MySharedPrefsAccesser.getStringData(context, NICK_NAME);
	}
	/**
	 * Holds the wxid field of the login JSON, as written by UpdataProfiles.save; the matching
	 * reader is getOpenid.
	 */
	public static boolean setOpenId(Context context,String openId){
		return MySharedPrefsAccesser.saveData(context, OPENID, openId);
	}
	
	public static String getOpenid(Context context){
		return MySharedPrefsAccesser.getStringData(context, OPENID);
	}
	/**
	 * The app version is kept as a String, while image_version and local_version_code are ints;
	 * each must be read with its own typed getter.
	 */
	public static boolean setVersion(Context context,String version){
		return MySharedPrefsAccesser.saveData(context, VERSION, version);
	}
	
	public static String getVersion(Context context){
		return MySharedPrefsAccesser.getStringData(context, VERSION);
	}
	public static boolean setImageVersion(Context context,int version){
		return MySharedPrefsAccesser.saveData(context, IMAGE_VERSION, version);
	}
	
	public static int getImageVersion(Context context){
		return MySharedPrefsAccesser.getIntData(context, IMAGE_VERSION);
	}
	
	/**
	 * Supplier id is stored as an int, unlike user_id, which is a String.
	 */
	public static boolean setSupplier_id(Context context,int supplier_id){
		return MySharedPrefsAccesser.saveData(context, SUPPLIER_ID, supplier_id);
	}
	
	public static int getSupplier_id(Context context){
		return MySharedPrefsAccesser.getIntData(context, SUPPLIER_ID);
	}
	/**
	 * Company, city and company-pay values are Strings, written with snake_case setters and read
	 * with the camelCase getters getCompanyName, getCityName and getCompanyPay.
	 */
	public static boolean setCompany_name(Context context,String company_name){
		return MySharedPrefsAccesser.saveData(context, COMPANY_NAME, company_name);
	}
	
	public static String getCompanyName(Context context){
		return MySharedPrefsAccesser.getStringData(context, COMPANY_NAME);
	}
	public static boolean setCity_name(Context context,String city_name){
		return MySharedPrefsAccesser.saveData(context, CITY_NAME, city_name);
	}
	
	public static String getCityName(Context context){
		return MySharedPrefsAccesser.getStringData(context, CITY_NAME);
	}
	public static boolean setCompany_pay(Context context,String company_pay){
		return MySharedPrefsAccesser.saveData(context, COMPANY_PAY, company_pay);
	}
	
	public static String getCompanyPay(Context context){
		return MySharedPrefsAccesser.getStringData(context, COMPANY_PAY);
	}
	
	public static boolean setAddress(Context context , String address){
		return MySharedPrefsAccesser.saveData(context, ADDRESS, address);
	}
	
	public static String getAddress(Context context){
		return MySharedPrefsAccesser.getStringData(context, ADDRESS);
	}
	public static boolean setStatus(Context context , String status){
		return MySharedPrefsAccesser.saveData(context, STATUS, status);
	}
	
	public static String getStatus(Context context){
		return MySharedPrefsAccesser.getStringData(context, STATUS);
	}
	public static boolean setTel(Context context , String tel){
		return MySharedPrefsAccesser.saveData(context, TEL, tel);
	}
	
	public static String getTel(Context context){
		return MySharedPrefsAccesser.getStringData(context, TEL);
	}
	
	/**
	 * The local version code is stored as an int, separately from the String kept under version.
	 */
	public static boolean setLocalVersionCode(Context context ,int code){
		return MySharedPrefsAccesser.saveData(context, LOCAL_VERSION_CODE, code);
	}
	
	public static int getLocalVersionCode(Context context){
		return MySharedPrefsAccesser.getIntData(context,LOCAL_VERSION_CODE);
	}
	/**
	 * UpdataProfiles.save fills this key from the cipher_text field, and clean sets it to an empty
	 * string.
	 */
	public static boolean setPrivateKey(Context context ,String private_key){
		return MySharedPrefsAccesser.saveData(context, PRIVATE_KEY, private_key);
	}
	
	public static String getPrivateKey(Context context){
		return MySharedPrefsAccesser.getStringData(context,PRIVATE_KEY);
	}
	
	/**
	 * ShowTeachPopupwindow writes false here when its last tutorial image is tapped.
	 */
	public static boolean setIsFirst(Context context ,boolean is_first){
		return MySharedPrefsAccesser.saveData(context, IS_FIRST, is_first);
	}
	
	public static boolean getIsFirst(Context context){
		return MySharedPrefsAccesser.getBooleanData(context,IS_FIRST);
	}
	
	/**
	 * Set from the login JSON's visit_count by UpdataProfiles.save; clean leaves it unchanged.
	 */
	public static boolean setVisitCount(Context context ,int visit_count){
		return MySharedPrefsAccesser.saveData(context, VISIT_COUNT, visit_count);
	}
	
	public static int getVisitCount(Context context){
		return MySharedPrefsAccesser.getIntData(context,VISIT_COUNT);
	}
	/**
	 * The registration id is kept as a String under its own key, and its getter returns whatever
	 * getStringData yields, with no default added here.
	 */
	public static boolean setJpush_registration_id(Context context ,String jpush_registration_id){
		return MySharedPrefsAccesser.saveData(context, JPUSH_REGISTRATION_ID, jpush_registration_id);
	}
	
	public static String getJpush_registration_id(Context context){
		return MySharedPrefsAccesser.getStringData(context,JPUSH_REGISTRATION_ID);
	}
	
}
