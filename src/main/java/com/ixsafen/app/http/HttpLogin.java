/*
 * Logs the stored user back in with the server. It reads the phone number, private key and openid
 * from preferences, turns the key into a fresh cipher text, and posts it with the region to the
 * login endpoint. The asynchronous xUtils callback parses the reply. For codes 23 and 106 it saves
 * the returned profile through UpdataProfiles. getCipher_text can also be called on its own to
 * re-stamp a stored key.
 */
package com.ixsafen.app.http;

import android.content.Context;

import com.google.gson.Gson;
import com.ixsafen.app.DES.DES;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.sharepreference.UpdataProfiles;

import java.util.Calendar;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpLogin {


    public static Boolean login(final Context context) {
        // A one-element array, so the anonymous callback can write the flag even though it can
        // only capture effectively final locals.
        final Boolean[] ok = {false};



        String number = MyPreferenceManager.getMobilePhone(context);
        String private_key = MyPreferenceManager.getPrivateKey(context);
        String openid = MyPreferenceManager.getOpenid(context);

        // The stored key is not sent as it is; it is re-encrypted with the current time first.
        private_key = getCipher_text(private_key);



        RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://sv2.shopapi.example/Service/Users/userLogin"));
        params.addBodyParameter("froms", "Android");
        params.addBodyParameter("cipher_text", private_key);

        params.addBodyParameter("region_id", MyApplication.regionId);
        // An openid takes precedence: when it is present the user is identified by wxid and the
        // phone number is not sent.
        if (openid != null && !openid.equals("")) {
            params.addBodyParameter("wxid", openid);
        } else {
            params.addBodyParameter("mobile_phone", number);
        }

        x.http().post(params, new Callback.CommonCallback<String>(){
            @Override
            public void onSuccess(String httpResult) {
                try {
                    HttpResult result = new Gson().fromJson(httpResult, HttpResult.class);
                    if (result.isSuccess()) {
                        // The Gson check only covers the outer envelope. The business code sits
                        // inside data, and the accepted codes carry a further nested data object
                        // holding the profile.
                        JSONObject obj = new JSONObject(httpResult).optJSONObject("data");
                        int code = obj.optInt("code");
                        switch (code) {
                            case 23:
                            case 106:
                                JSONObject jsonObject = obj.getJSONObject("data");
                                UpdataProfiles.save(context, jsonObject);
                                ok[0] = true;
                                break;
                            case 27:
                                ok[0] = false;
                                break;
                            case 101:
                                ok[0] = false;
                                break;
                            default:
                                ok[0] = false;
                                break;
                        }
                    }
                } catch (Exception e) {
                    ok[0] = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ok[0] = false;
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                ok[0] = false;
            }

            @Override
            public void onFinished() {
                ok[0] = false;
            }
        });
        return ok[0];
    }

    /**
     * Decrypts the DES text, drops its first 10 characters, prefixes the current time in whole
     * seconds and encrypts again with the same key. For example, a decrypted "1234567890abc" at
     * time T becomes the encryption of T followed by "abc". If decryption fails, or the plain text
     * is shorter than 10 characters, the exception is caught and the input comes back unchanged.
     */
    public static String getCipher_text(String text) {
        try {
            long now = Calendar.getInstance().getTimeInMillis() / 1000;
            String res = new String(DES.decodeValue("YOUR_KEY", text));
            text =  DES.encode("YOUR_KEY", now + res.substring(10, res.length()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

}
