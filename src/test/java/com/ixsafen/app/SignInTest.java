/*
 * Exercises the login screen's phone and SMS code sign-in, the WeChat path through the binding
 * screen, and the prompt shown when the server refuses the stored token. Codes are read back from
 * ShopServer, and results are checked in the stored preferences and in which activity starts next.
 * A WeChat openid is passed through a system property that is cleared after every test.
 */
package com.ixsafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.ixsafen.app.activity.BindWechatActivity;
import com.ixsafen.app.activity.LoginOrRegistActivity;
import com.ixsafen.app.activity.MainActivity_clear;
import com.ixsafen.app.dialog.ProgressDialog;
import com.ixsafen.app.sharepreference.MyPreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import shopstub.ShopServer;

/** Sign in (phone and SMS code; WeChat, binding a new WeChat account) and forced re-login. */
public class SignInTest extends AppTestBase {

    @After
    public void clearOpenid() {
        // System properties last for the whole test run, so a WeChat openid set by one test would
        // otherwise reach later tests.
        System.clearProperty("stub.wechat.openid");
    }

    private static String error(Activity activity, int id) {
        // Gives null when the field has no error set, so a test can tell no error from an empty
        // one.
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** types the phone, asks for the code and waits until it is sent; returns the code */
    private static String askCode(final Activity screen, int numberId, int buttonId, final String phone) throws Exception {
        ((TextView) screen.findViewById(numberId)).setText(phone);
        click(screen, buttonId);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits both for the server to record a code for this phone and for a non-empty
                // key to be stored; callers clear the key first, so a stored key shows the app's
                // request completed.
                return ShopServer.lastSmsCode(phone) != null && !MyPreferenceManager.getPrivateKey(screen).equals("");
            }
        });
        return ShopServer.lastSmsCode(phone);
    }

    /**
     * The terms link must open a material dialog; after the code is sent the button reads 登录, and
     * signing in stores the server's user id, the phone, a token and an expiry time later than now
     * in seconds.
     */
    @Test
    public void aNewPhoneSignsInWithItsSmsCodeAndReachesTheMainScreen() throws Exception {
        MyPreferenceManager.setPrivateKey(app, "");
        LoginOrRegistActivity login = Robolectric.buildActivity(LoginOrRegistActivity.class).setup().get();
        click(login, R.id.text_login_deal);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog terms = ShadowDialog.getLatestDialog();
                return terms instanceof com.gc.materialdesign.widgets.Dialog && terms.isShowing();
            }
        });
        ShadowDialog.getLatestDialog().dismiss();

        String phone = newPhone();
        String code = askCode(login, R.id.edit_login_number, R.id.btn_login_login, phone);
        assertEquals("登录", text(login, R.id.btn_login_login));
        ((TextView) login.findViewById(R.id.edit_login_code)).setText(code);
        click(login, R.id.btn_login_login);
        next(MainActivity_clear.class);
        assertEquals(ShopServer.userId(phone), MyPreferenceManager.getUserId(app));
        assertEquals(phone, MyPreferenceManager.getMobilePhone(app));
        assertTrue(MyPreferenceManager.getUserToken(app).length() > 0);
        assertTrue(MyPreferenceManager.getExpireTime(app) > System.currentTimeMillis() / 1000);
    }

    /**
     * No phone gives an error at once; a five-digit number gives its error after a wait and the
     * button stays at 下一步. A missing code is flagged locally, and a code chosen to differ from the
     * real one gives a toast, starts no screen and creates no user on the server.
     */
    @Test
    public void aMissingBadOrWrongCodeOrPhoneSignsNobodyIn() throws Exception {
        LoginOrRegistActivity login = Robolectric.buildActivity(LoginOrRegistActivity.class).setup().get();
        click(login, R.id.btn_login_login);
        assertEquals("请输入手机号", error(login, R.id.edit_login_number));

        ((TextView) login.findViewById(R.id.edit_login_number)).setText("12345");
        click(login, R.id.btn_login_login);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "手机号号码错误".equals(error(login, R.id.edit_login_number));
            }
        });
        assertEquals("下一步", text(login, R.id.btn_login_login));

        MyPreferenceManager.setPrivateKey(app, "");
        String phone = newPhone();
        String code = askCode(login, R.id.edit_login_number, R.id.btn_login_login, phone);
        click(login, R.id.btn_login_login);
        assertEquals("请填写验证码", error(login, R.id.edit_login_code));

        ((TextView) login.findViewById(R.id.edit_login_code)).setText(code.equals("000000") ? "111111" : "000000");
        click(login, R.id.btn_login_login);
        waitForToast("验证码或者密钥错误");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShopServer.userId(phone));
    }

    /**
     * The loading dialog must show right after the tap, and the refused reply must clear the
     * static dialog to null and start no screen.
     */
    @Test
    public void aLoginTheServerRefusesTakesTheSpinnerAway() throws Exception {
        MyPreferenceManager.setPrivateKey(app, "");
        LoginOrRegistActivity login = Robolectric.buildActivity(LoginOrRegistActivity.class).setup().get();
        String code = askCode(login, R.id.edit_login_number, R.id.btn_login_login, newPhone());
        ((TextView) login.findViewById(R.id.edit_login_code)).setText(code);
        try (FailingBackend refused = new FailingBackend(0, "{\"code\":0}")) {
            click(login, R.id.btn_login_login);
            assertTrue(ProgressDialog.loadingDialog.isShowing());
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ProgressDialog.loadingDialog == null;
                }
            });
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * A unique openid from nanoTime makes the account new, so the first WeChat sign-in goes
     * through binding to a phone; a second WeChat sign-in with the stored user id blanked reaches
     * the main screen and stores the bound user's id again.
     */
    @Test
    public void aNewWechatAccountIsBoundToAPhoneThenSignsInStraightAway() throws Exception {
        String openid = "wx" + System.nanoTime();
        System.setProperty("stub.wechat.openid", openid);
        MyPreferenceManager.setPrivateKey(app, "");
        LoginOrRegistActivity login = Robolectric.buildActivity(LoginOrRegistActivity.class).setup().get();
        click(login, R.id.layout_login_or_rigist_wechat);
        BindWechatActivity bind = next(BindWechatActivity.class);
        String phone = newPhone();
        String code = askCode(bind, R.id.edit_bind_wechat_number, R.id.btn_bind_wechat_login, phone);
        ((TextView) bind.findViewById(R.id.edit_bind_wechat_code)).setText(code);
        click(bind, R.id.btn_bind_wechat_login);
        next(MainActivity_clear.class);
        assertEquals(openid, MyPreferenceManager.getOpenid(app));

        login = Robolectric.buildActivity(LoginOrRegistActivity.class).setup().get();
        MyPreferenceManager.setUserId(app, "");
        click(login, R.id.layout_login_or_rigist_wechat);
        next(MainActivity_clear.class);
        assertEquals(ShopServer.userId(phone), MyPreferenceManager.getUserId(app));
    }

    /**
     * A token the server does not know makes the property page request fail; accepting the prompt
     * closes it, opens the login screen, blanks the stored user id and token and finishes the main
     * screen.
     */
    @Test
    public void aRefusedTokenAsksToSignInAgainAndClearsTheProfile() throws Exception {
        MainActivity_clear main = signIn(Robolectric.buildActivity(LoginOrRegistActivity.class).setup().get(), newPhone());
        MyPreferenceManager.setUserToken(app, "signed-in-elsewhere");
        click(main, R.id.layout_header_layout_property);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof com.gc.materialdesign.widgets.Dialog && dialog.isShowing();
            }
        });
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((com.gc.materialdesign.widgets.Dialog) prompt).getButtonAccept().performClick();
        assertFalse(prompt.isShowing());
        next(LoginOrRegistActivity.class);
        assertEquals("", MyPreferenceManager.getUserId(app));
        assertEquals("", MyPreferenceManager.getUserToken(app));
        assertTrue(main.isFinishing());
    }
}
