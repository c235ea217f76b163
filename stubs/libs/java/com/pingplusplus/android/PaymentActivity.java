package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Ping++ Android payment screen (com.pingplusplus.android, not served by any
 * registry). No payment channel (WeChat Pay, Alipay, ...) can be reached, so nothing is paid: it
 * takes the charge JSON from the extra "com.pingplusplus.android.PaymentActivity.CHARGE" and
 * finishes at once with RESULT_OK and the extras pay_result = "cancel" (error_msg
 * "user_cancelled"), or "fail" (error_msg "invalid_charge") when the charge is missing or not a
 * JSON object. Only a test may make it answer otherwise, through setTestResult.
 */
public class PaymentActivity extends Activity {

    private static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    private static String testResult;

    /**
     * For tests only (the app never calls it): the pay_result given for every valid charge from
     * now on, e.g. "success"; null restores the unpaid answer "cancel".
     */
    public static void setTestResult(String result) {
        testResult = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String payResult;
        String errorMsg;
        if (!isCharge(getIntent().getStringExtra(EXTRA_CHARGE))) {
            payResult = "fail";
            errorMsg = "invalid_charge";
        } else if (testResult != null) {
            payResult = testResult;
            errorMsg = "";
        } else {
            payResult = "cancel";
            errorMsg = "user_cancelled";
        }
        Intent data = new Intent();
        data.putExtra("pay_result", payResult);
        data.putExtra("error_msg", errorMsg);
        data.putExtra("extra_msg", "");
        setResult(RESULT_OK, data);
        finish();
    }

    private static boolean isCharge(String charge) {
        if (charge == null) {
            return false;
        }
        try {
            new JSONObject(charge);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
