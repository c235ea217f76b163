package com.pingplusplus.android;

/**
 * Stand-in for the Ping++ Android SDK entry (com.pingplusplus.android, not served by any
 * registry): the request code the app starts PaymentActivity with and checks in
 * onActivityResult.
 */
public class Pingpp {

    /** 支付请求码，须在16位以内（FragmentActivity只接受16位的请求码） */
    public static final int REQUEST_CODE_PAYMENT = 0x5051;
}
