/*
 * Drives the main screen under Robolectric against ShopServer, signing in a fresh user for each
 * scenario. Helpers let the looper run while waiting for popups, dialogs, the fragment shown in
 * the main frame and the filled low-price gallery. home() chains these to reach a loaded home
 * page. Tests that change ShopServer prices or replies put them back in finally, since the server
 * is static and kept across tests.
 */
package com.ixsafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixsafen.app.activity.LoginOrRegistActivity;
import com.ixsafen.app.activity.MainActivity_clear;
import com.ixsafen.app.activity.MainWebviewActivity;
import com.ixsafen.app.activity.ShopSiteActivity;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.fragment.CouponFragment;
import com.ixsafen.app.fragment.MainActivity;
import com.ixsafen.app.fragment.MyPropertysFragment;
import com.ixsafen.app.fragment.OrdersCenterFragment;
import com.ixsafen.app.fragment.PersonalCenterFragment;
import com.ixsafen.app.fragment.RecommendRebateFragment;
import com.ixsafen.app.fragment.ShopActivity;
import com.ixsafen.app.sharepreference.MyPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import shopstub.ShopServer;

/** The main screen (drawer, home page, first-visit invite code and tutorial, service call, teaching page). */
public class MainScreenTest extends AppTestBase {

    @Before
    public void officialSite() {
        // the city the start-up found: 石家庄's official site
        MyApplication.regionId = "138";
        MyPreferenceManager.setSupplier_id(app, 0);
    }

    /** waits for a popup other than the given one to show */
    private PopupWindow popupAfter(final PopupWindow previous) throws Exception {
        // Compares by identity, so a popup that is already showing is not taken again; passing
        // null accepts any showing popup.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PopupWindow popup = shadowOf(app).getLatestPopupWindow();
                return popup != null && popup != previous && popup.isShowing();
            }
        });
        // Reads the latest popup again after the wait rather than keeping the one the check saw.
        return shadowOf(app).getLatestPopupWindow();
    }

    private static String invite(PopupWindow invite, String code) {
        ((TextView) invite.getContentView().findViewById(R.id.edit_pop_invite_input)).setText(code);
        // The error text is read right after the click; server verdicts come later as toasts,
        // which the tests wait for separately.
        invite.getContentView().findViewById(R.id.btn_pop_invite_ok).performClick();
        return ((TextView) invite.getContentView().findViewById(R.id.text_pop_invite_error)).getText().toString();
    }

    /** the low-price goods names, once the home page has filled them (the gallery shows them one by one) */
    private static String lowPrice(final MainActivity_clear main, final int count) throws Exception {
        // Also serves as a wait for the page load, because it returns only once the adapter holds
        // exactly count items.
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
        RecyclerView.Adapter adapter = list.getAdapter();
        String names = "";
        // Binding each position to a new holder reads every item, however many rows are laid out.
        // Four goods give "a;b;c;d;", each name followed by ";".
        for (int i = 0; i < count; i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            names += text(row.itemView, R.id.text_item_gridview_fragment_main_hot_name) + ";";
        }
        return names;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** a new user signed in who gives no invite code (the shop's own code) and sees the home page */
    private MainActivity_clear home() throws Exception {
        MainActivity_clear main = signIn(Robolectric.buildActivity(LoginOrRegistActivity.class).setup().get(), newPhone());
        // The first popup after sign-in is the invite popup; waiting for four low-price goods is
        // the default site's count, as the first test asserts.
        invite(popupAfter(null), "400850");
        lowPrice(main, 4);
        return main;
    }

    /** the screen shown in the main screen's frame (a screen's own pages are left out) */
    private static Fragment shown(MainActivity_clear main) {
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only fragments in the main frame that are added and not hidden count; the assertion
            // fails if two show at once, and null is returned before any is shown.
            if (f != null && f.getId() == R.id.viewgroup && f.isAdded() && !f.isHidden()) {
                assertTrue("one screen at a time", shown == null);
                shown = f;
            }
        }
        return shown;
    }

    /** clicks a drawer item and waits for the screen it opens */
    private static void open(final MainActivity_clear main, int item, final Class<?> screen) throws Exception {
        click(main, item);
        showing(main, screen);
    }

    private static void showing(final MainActivity_clear main, final Class<?> screen) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isInstance is false for null, so the wait continues until some fragment is
                // shown.
                return screen.isInstance(shown(main));
            }
        });
    }

    private static void clickOk(Dialog dialog) {
        dialog.findViewById(R.id.dialog_ok).performClick();
    }

    private static Dialog dialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The latest dialog must also be showing, so a dialog closed earlier does not end
                // the wait.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewUserGivesAnInviteCodeFollowsTheTutorialAndSeesTheShopsHomePage() throws Exception {
        // First-visit flag on, so the tutorial popup follows the invite popup.
        MyPreferenceManager.setIsFirst(app, true);
        MainActivity_clear main = signIn(Robolectric.buildActivity(LoginOrRegistActivity.class).setup().get(), newPhone());

        PopupWindow invite = popupAfter(null);
        invite(invite, "400850");
        waitForToast("提交成功");
        assertFalse(invite.isShowing());

        // The tutorial must be a new popup instance, not the invite popup that was just closed.
        PopupWindow teach = popupAfter(invite);
        teach.getContentView().findViewById(R.id.image_pop_teach_main).performClick();
        // One click on the main image, then five on the step image, must leave the tutorial
        // closed.
        for (int i = 0; i < 5; i++) {
            teach.getContentView().findViewById(R.id.image_pop_teach).performClick();
        }
        assertFalse(teach.isShowing());

        assertEquals("伟星PPR管32mm;公牛五孔插座;东鹏厨卫墙砖 300x600;顶固不锈钢合页;", lowPrice(main, 4));
        // Two goods in the activity list and three ad pages are what ShopServer serves for this
        // site.
        assertEquals(2, ((ListView) main.findViewById(R.id.goods_activity)).getAdapter().getCount());
        ViewPager ads = (ViewPager) ((ViewGroup) main.findViewById(R.id.fragment_cycle_viewpager_content)).getChildAt(0);
        assertEquals(3, ads.getAdapter().getCount());
        assertEquals("石家庄", text(main, R.id.text_title_main_fragment));

        // The first ad page opens the web screen with that ad's title and a page URL ending in its
        // path.
        ads.getChildAt(0).performClick();
        MainWebviewActivity page = next(MainWebviewActivity.class);
        assertEquals("春季建材节", text(page, R.id.text_webview_title));
        assertTrue(page.getIntent().getStringExtra("url").endsWith("/page/spring.html"));
        click(main, R.id.linearlayout_activity_main_tile_shop);
        showing(main, ShopActivity.class);

        // neither popup comes again
        MainActivity_clear again = Robolectric.buildActivity(MainActivity_clear.class).setup().get();
        lowPrice(again, 4);
        // Any new popup would become the latest one, so identity with the tutorial proves neither
        // popup came again.
        assertTrue(shadowOf(app).getLatestPopupWindow() == teach);
    }

    @Test
    public void theInviteCodeIsCheckedThenOnlyAnotherUsersCodeIsTaken() throws Exception {
        home();
        // Computed before the next sign-in replaces the stored user id: the inviter's code is that
        // id plus 400850, so id 5 gives "400855".
        String inviterCode = String.valueOf(Integer.parseInt(MyPreferenceManager.getUserId(app)) + 400850);

        MainActivity_clear main = signIn(Robolectric.buildActivity(LoginOrRegistActivity.class).setup().get(), newPhone());
        PopupWindow invite = popupAfter(shadowOf(app).getLatestPopupWindow());
        // Each rejection shows its message at once, and the popup stays open.
        assertEquals("请输入邀请码", invite(invite, ""));
        assertEquals("邀请码位数不正确", invite(invite, "40085"));
        assertEquals("您输入的邀请码不正确", invite(invite, "123456"));
        // a phone number by mistake: the field takes six digits of it
        assertEquals("您输入的邀请码不正确", invite(invite, "13812345678"));
        // The new user's own code goes to the server, which refuses it with a toast; the visit
        // count stays at 1.
        invite(invite, String.valueOf(Integer.parseInt(MyPreferenceManager.getUserId(app)) + 400850));
        waitForToast("邀请码输入错误，请重写填写");
        assertTrue(invite.isShowing());
        assertEquals(1, MyPreferenceManager.getVisitCount(app));

        invite(invite, inviterCode);
        waitForToast("提交成功");
        assertFalse(invite.isShowing());
        // An accepted code closes the popup and sets the visit count to -1.
        assertEquals(-1, MyPreferenceManager.getVisitCount(app));
        lowPrice(main, 4);
    }

    @Test
    public void goingHomeAfterASiteSwitchShowsTheNewSitesLowPriceGoods() throws Exception {
        MainActivity_clear main = home();
        click(main, R.id.layout_header_layout_shop_site);
        ShopSiteActivity sites = next(ShopSiteActivity.class);
        final ListView list = (ListView) sites.findViewById(R.id.list_web_site);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The site list is filled from the server; three sites are expected.
                return list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        });
        // Picking the second site switches the region to "53" and shows the shop screen.
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(main) instanceof ShopActivity;
            }
        });
        assertEquals("53", MyApplication.regionId);

        open(main, R.id.layout_header_layout_main, MainActivity.class);
        // Waiting for three items keeps the check from reading the old site's four goods still in
        // the adapter.
        assertEquals("熊猫BV单芯铜线 2.5平方;东鹏仿古地砖 600x600;自攻螺丝套装;", lowPrice(main, 3));
    }

    @Test
    public void eachDrawerItemOpensItsScreen() throws Exception {
        final MainActivity_clear main = home();
        // The two arrays are parallel: items[i] must open screens[i], ending back on the home
        // page.
        int[] items = {R.id.layout_header_layout_shop, R.id.layout_header_layout_order_center,
                R.id.layout_header_layout_personal, R.id.layout_header_layout_rebate,
                R.id.layout_header_layout_coupon, R.id.layout_header_layout_balance, R.id.layout_header_layout_main};
        Class<?>[] screens = {ShopActivity.class, OrdersCenterFragment.class, PersonalCenterFragment.class,
                RecommendRebateFragment.class, CouponFragment.class, MyPropertysFragment.class, MainActivity.class};
        for (int i = 0; i < items.length; i++) {
            open(main, items[i], screens[i]);
        }

        click(main, R.id.layout_header_layout_property);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The sums load from the server; the wait ends on the virtual sum, and the coupon
                // sum is expected to be set by then.
                return text(main, R.id.text_header_layout_sum_virtual).equals("20");
            }
        });
        assertEquals("2", text(main, R.id.text_header_layout_sum_coupon));

        click(main, R.id.layout_header_layout_message_center);
        // Confirming the dialog starts a call intent to the service number from resources.
        clickOk(dialog());
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + app.getString(R.string.service_phone), call.getDataString());

        click(main, R.id.layout_header_layout_video);
        MainWebviewActivity video = next(MainWebviewActivity.class);
        assertEquals("教学视频", text(video, R.id.text_webview_title));
        // The teaching page URL is built on whatever server the system property points at.
        assertTrue(video.getIntent().getStringExtra("url").startsWith(System.getProperty("ixsafen.server") + "Service/"));

        // With a shop site chosen, going home asks for confirmation and resets the supplier to 0.
        MyPreferenceManager.setSupplier_id(app, 7);
        open(main, R.id.layout_header_layout_shop, ShopActivity.class);
        click(main, R.id.layout_header_layout_main);
        clickOk(dialog());
        showing(main, MainActivity.class);
        assertEquals(0, MyPreferenceManager.getSupplier_id(app));
    }

    @Test
    public void aLowPriceRowThatShowedTheJoinPromptShowsTheNextPriceInFullSize() throws Exception {
        // A price of "0" makes the first low-price row show the join prompt instead of a price;
        // finally restores the default so later tests see it.
        ShopServer.setPrice("1005", "0");
        try {
            MainActivity_clear main = home();
            RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
            RecyclerView.Adapter adapter = list.getAdapter();
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, 0);
            TextView price = (TextView) row.itemView.findViewById(R.id.text_item_gridview_fragment_main_hot_price);
            assertEquals(app.getString(R.string.joinSFC), price.getText().toString());
            // A fresh holder bound to row 1 gives the reference text size for a normal price.
            RecyclerView.ViewHolder fresh = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(fresh, 1);
            // the row recycled for the next goods
            adapter.bindViewHolder(row, 1);
            assertEquals("￥15.80", price.getText().toString());
            // Rebinding the prompt row to a priced item must restore the same text size as the
            // fresh row, within 0.01.
            assertEquals(((TextView) fresh.itemView.findViewById(R.id.text_item_gridview_fragment_main_hot_price)).getTextSize(),
                    price.getTextSize(), 0.01f);
        } finally {
            ShopServer.setPrice("1005", "25.00");
        }
    }

    @Test
    public void homeRepliesWithoutListsLeaveTheHomePageWithoutThoseSections() throws Exception {
        final MainActivity_clear main = home();
        // no ads and no goods in either section
        ShopServer.answer("Goods/indexCommonAd", "{\"code\":709,\"data\":\"\"}");
        ShopServer.answer("Goods/indexSpecialLow", "{\"code\":715,\"data\":\"\"}");
        try {
            // Cleared so the toast count covers only this reload.
            ShadowToast.reset();
            // the reload the home page gets after the first-visit popups: city check, then the page
            MainActivity.handler.sendEmptyMessage(0);
            final ViewPager ads = (ViewPager) ((ViewGroup) main.findViewById(R.id.fragment_cycle_viewpager_content)).getChildAt(0);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Passes only once the ads are empty and both goods sections are hidden.
                    return ads.getAdapter().getCount() == 0
                            && main.findViewById(R.id.LinearLayout_low_price_discount).getVisibility() == View.GONE
                            && main.findViewById(R.id.linearLayout_Brand).getVisibility() == View.GONE;
                }
            });
            assertEquals("no error shown", 0, ShadowToast.shownToastCount());
        } finally {
            ShopServer.answer("Goods/indexCommonAd", null);
            ShopServer.answer("Goods/indexSpecialLow", null);
        }
    }

    @Test
    public void goingHomeFromAShopSiteBeforeTheShopWasOpenedAndAfterARecreation() throws Exception {
        MainActivity_clear main = home();
        // a shop site chosen at an earlier start; the shop page not opened yet
        MyPreferenceManager.setSupplier_id(app, 7);
        click(main, R.id.layout_header_layout_main);
        clickOk(dialog());
        showing(main, MainActivity.class);
        assertEquals(0, MyPreferenceManager.getSupplier_id(app));

        // turned while the shop is shown: the screen comes back with one home page, shown alone
        ActivityController<MainActivity_clear> controller = Robolectric.buildActivity(MainActivity_clear.class).setup();
        // Waits for the page to load before opening the shop, so recreation happens with the shop
        // shown over a loaded home page.
        lowPrice(controller.get(), 4);
        open(controller.get(), R.id.layout_header_layout_shop, ShopActivity.class);
        controller.recreate();
        MainActivity_clear turned = controller.get();
        showing(turned, MainActivity.class);
        int homes = 0;
        // Counts fragments tagged "main" across the whole manager; a recreation that added a
        // second home page would give 2.
        for (Fragment f : turned.getSupportFragmentManager().getFragments()) {
            if (f != null && "main".equals(f.getTag())) {
                homes++;
            }
        }
        assertEquals(1, homes);
        // Switching away and back must still work on the recreated screen.
        open(turned, R.id.layout_header_layout_personal, PersonalCenterFragment.class);
        open(turned, R.id.layout_header_layout_main, MainActivity.class);
    }
}
