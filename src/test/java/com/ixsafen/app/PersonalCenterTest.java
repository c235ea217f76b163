/*
 * Robolectric tests that drive the signed-in main screen's personal center, property and coupon
 * tabs and the settings screen against the stub shop server. They check figures and list rows
 * after orders placed through the app's own API endpoints. Before each test, signInOnTheSite fixes
 * the region and signs a fresh phone in, leaving main for the test body. placeOrder posts to the
 * cart, order and payment endpoints in that order. The waitForText, waitForVisible and rows
 * helpers hand a check to waitFor, because the screens fill from requests that finish after the
 * click.
 */
package com.ixsafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixsafen.app.activity.CouponActivity;
import com.ixsafen.app.activity.LoginOrRegistActivity;
import com.ixsafen.app.activity.MainActivity_clear;
import com.ixsafen.app.activity.MyPropertyActivity;
import com.ixsafen.app.activity.OrderCenterActivity;
import com.ixsafen.app.activity.PersonalSettingActivity;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.sharepreference.MyPreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import shopstub.ShopServer;

/** The personal center, the property screens (balance, virtual money, points), coupons, settings. */
public class PersonalCenterTest extends AppTestBase {

    /**
     * The number signed in before each test; placeOrder also sends it as the consignee's mobile.
     */
    private String phone;
    /**
     * The main screen returned by signIn; tests click its drawer headers to switch tabs and to
     * open follow-up screens.
     */
    private MainActivity_clear main;

    @Before
    public void signInOnTheSite() throws Exception {
        // the site the splash found for the user
        MyApplication.regionId = "138";
        // A new number for each test, so each test works on its own account on the stub server.
        phone = newPhone();
        main = signIn(Robolectric.buildActivity(LoginOrRegistActivity.class).setup().get(), phone);
    }

    @Test
    public void thePersonalCenterShowsTheFiguresAfterAnOrderPaidByBalance() throws Exception {
        ShopServer.addBalance(phone, 500);
        String amount = placeOrder("1001", 2, "balance", "").getString("order_amount");
        // The expected balance is the 500 credited minus the paid order, formatted to two decimals
        // as the screen shows it; e.g. an order_amount of "123.4" gives "376.60".
        String balance = String.format("%.2f", 500 - Double.parseDouble(amount));

        click(main, R.id.layout_header_layout_personal);
        waitForText(main, R.id.text_personal_center_balance, balance);
        // The test asserts these starting figures for the new account: 20 virtual money, no points
        // and 2 coupons.
        assertEquals("20", text(main, R.id.text_personal_center_user_virtual_money));
        assertEquals("0", text(main, R.id.text_personal_center_integral));
        assertEquals("2", text(main, R.id.text_personal_center_bonus));

        click(main, R.id.layout_people_main_balance);
        MyPropertyActivity property = next(MyPropertyActivity.class);
        assertEquals(balance, text(property, R.id.text_my_property_sum));
        assertEquals(View.VISIBLE, property.findViewById(R.id.btn_property_recharge).getVisibility());
        // The balance payment row is listed above the 500.00 top-up, and both rows are dated today
        // in MM-dd form.
        assertEquals(list("-" + amount, "+500.00"), rows(property, R.id.text_item_list_item_account_balance_money, 2));
        assertEquals(list("余额支付", "在线充值"), rows(property, R.id.text_item_list_item_account_balance_category, 2));
        String today = new SimpleDateFormat("MM-dd").format(new Date());
        assertEquals(list(today, today), rows(property, R.id.text_item_list_item_account_balance_month, 2));
    }

    @Test
    public void eachAssetListsItsOwnLogAndAnEmptyOneItsBlankPage() throws Exception {
        // Opening the property tab and then its points header before any order shows the points
        // blank page and hides the list.
        click(main, R.id.layout_header_layout_property);
        click(main, R.id.layout_header_layout_integral);
        waitForText(main, R.id.text_blank_page_balance, app.getString(R.string.blank_page_no_integral));
        assertEquals(View.GONE, main.findViewById(R.id.list_property).getVisibility());

        ShopServer.addBalance(phone, 500);
        JSONObject placed = placeOrder("1001", 2, "balance", "");
        String order = placed.getString("order_id");
        // The order is shipped on the stub server and then confirmed through the API; the checks
        // that follow expect a +25 points row and virtual money rising from 20 to 22 after this.
        assertTrue(ShopServer.shipOrder(order));
        post(true, "Order/confirmOrder", "user_id", MyPreferenceManager.getUserId(app), "order_id", order);

        // Clicking the points header again reloads the log, which now holds one +25 row, with the
        // blank page hidden.
        click(main, R.id.layout_header_layout_integral);
        assertEquals(list("+25"), rows(main, R.id.text_item_list_item_account_balance_money, 1));
        assertEquals(View.GONE, main.findViewById(R.id.layout_blank_page_balance).getVisibility());

        click(main, R.id.layout_header_layout_personal);
        waitForText(main, R.id.text_personal_center_user_virtual_money, "22");
        // the center's order shortcut opens the order center on its tab
        click(main, R.id.layout_people_main_finish);
        OrderCenterActivity orders = next(OrderCenterActivity.class);
        // The pager must sit on page 2, the tab holding list_order_center_finish, where the
        // confirmed order's amount is shown with a ￥ prefix.
        assertEquals(2, ((ViewPager) orders.findViewById(R.id.viewpager_order_center)).getCurrentItem());
        assertEquals(list("￥" + placed.getString("order_amount")),
                rows(orders, R.id.list_order_center_finish, R.id.text_item_order_center_money, 1));
        click(main, R.id.layout_people_main_virtual_money);
        MyPropertyActivity virtual = next(MyPropertyActivity.class);
        assertEquals("22", text(virtual, R.id.text_my_property_sum));
        // The recharge button is hidden on the virtual-money screen, unlike the balance screen in
        // the first test, where it is visible.
        assertEquals(View.GONE, virtual.findViewById(R.id.btn_property_recharge).getVisibility());
        // The two virtual-money rows are the +2 order reward above the +20 the account had from
        // the start.
        assertEquals(list("+2", "+20"), rows(virtual, R.id.text_item_list_item_account_balance_money, 2));
        assertEquals(list("订单奖励", "活动奖励"), rows(virtual, R.id.text_item_list_item_account_balance_category, 2));
    }

    @Test
    public void aCouponUsedForAnOrderMovesFromTheUsableToTheUnusableTab() throws Exception {
        click(main, R.id.layout_header_layout_coupon);
        // The first tab's title carries the usable count, 2 for a new account, and the coupon
        // blank page stays hidden while that list has rows.
        waitForText(main, R.id.tabs_coupon, 0, "可用优惠券(2)");
        assertEquals(2, rows(main, R.id.text_item_coupon_name, 2).size());
        assertEquals(View.GONE, main.findViewById(R.id.layout_blank_page_coupon).getVisibility());
        // Tab 1 has its own blank page for the empty unusable list, while the usable tab's blank
        // page stays hidden.
        selectTab(main, R.id.tabs_coupon, 1);
        waitForVisible(main, R.id.layout_blank_page_coupon_unuse);
        assertEquals(View.GONE, main.findViewById(R.id.layout_blank_page_coupon).getVisibility());

        // Stays null if no usable coupon has the matching type_name.
        String coupon = null;
        // Lists the user's usable coupons (type_t 1, first page of 10 for supplier 0).
        JSONArray usable = new JSONObject(post(true, "UsersPrivate/userBonusList", "user_id",
                MyPreferenceManager.getUserId(app), "type_t", "1", "page", "1", "num", "10", "supplier_id", "0"))
                .getJSONObject("data").getJSONArray("data");
        // If several coupons match, the last one wins.
        for (int i = 0; i < usable.length(); i++) {
            if (usable.getJSONObject(i).getString("type_name").equals("新人专享券")) {
                coupon = usable.getJSONObject(i).getString("bonus_id");
            }
        }
        // Eight of goods 1001 with that coupon and a null channel, so placeOrder places the order
        // without paying it.
        placeOrder("1001", 8, null, coupon);

        click(main, R.id.layout_header_layout_personal);
        waitForText(main, R.id.text_personal_center_bonus, "1");
        click(main, R.id.layout_people_main_coupon);
        CouponActivity coupons = next(CouponActivity.class);
        // Both counts become 1: the used coupon appears under the unusable tab with its used mark,
        // and the other coupon stays usable.
        waitForText(coupons, R.id.tabs_coupon_activity, 1, "不可用优惠券(1)");
        assertEquals("可用优惠券(1)", tabText(coupons, R.id.tabs_coupon_activity, 0));
        assertEquals(list("满500减50"), rows(coupons, R.id.list_coupon_can_use, R.id.text_item_coupon_name, 1));
        assertEquals(list("已使用"), rows(coupons, R.id.list_coupon_unuse, R.id.text_item_coupon_mark, 1));
    }

    @Test
    public void aNicknameSetInTheSettingsShowsInThePersonalCenterAndTheDrawer() throws Exception {
        click(main, R.id.layout_header_layout_personal);
        // A new account shows this placeholder name until a nickname is saved.
        waitForText(main, R.id.text_personal_center_name, "请设置昵称");
        click(main, R.id.layout_personal_center);
        PersonalSettingActivity setting = next(PersonalSettingActivity.class);
        ((TextView) setting.findViewById(R.id.edit_personal_setting_nick_name)).setText("小王");
        click(setting, R.id.text_personal_setting_save);
        waitForToast("保存成功");
        // Saving finishes the settings screen and updates the nickname in main's drawer header
        // straight away.
        assertTrue(setting.isFinishing());
        assertEquals("小王", text(main, R.id.text_header_layout_nick_name));

        click(main, R.id.layout_header_layout_personal);
        waitForText(main, R.id.text_personal_center_name, "小王");
        // Once a nickname is set, the personal-center header row that opened the settings is
        // disabled.
        assertFalse(main.findViewById(R.id.layout_personal_center).isEnabled());
    }

    // ------------------------------------------------------------ helpers

    /**
     * Places an order the way the app does: the goods into the cart of the site, the order from the
     * cart with the coupon, then (when a channel is given) pays it; returns the order as placeOrder gives it.
     */
    private JSONObject placeOrder(String goodsId, int number, String channel, String bonusId) throws Exception {
        // The id stored by signIn; every request in the order flow sends it.
        String userId = MyPreferenceManager.getUserId(app);
        // Puts the goods into the cart of supplier 0; the next request orders that cart.
        post(true, "GoodsCart/addGoods", "user_id", userId, "goods_id", goodsId, "goods_number", String.valueOf(number),
                "supplier_id", "0");
        // Fixed address and shipping fields for region 138. bonusId is passed through as given,
        // and the order object sits two data levels deep in the answer.
        JSONObject order = new JSONObject(post(true, "GoodsCart/placeOrder", "user_id", userId, "shipping_area_id", "11",
                "shipping_region_id", "1381", "supplier_id", "0", "consignee", "张三", "province", "13", "city", "138",
                "district", "1381", "address", "中山路1号", "mobile", phone, "bonus_id", bonusId, "shipping_id", "22",
                "virtual_money", "0", "payment", "0", "postscript", "暂无订单备注", "floor", "1"))
                .getJSONObject("data").getJSONObject("data").getJSONObject("order");
        // With a channel, the order is paid with the amount and orderNo it came back with, and the
        // payment answer's code must be 2005.
        if (channel != null) {
            JSONObject paid = new JSONObject(post(false, "Pay/payment", "user_id", userId, "channel", channel,
                    "amount", order.getString("order_amount"), "orderNo", order.getString("orderNo")));
            assertEquals(2005, paid.getJSONObject("data").getInt("code"));
        }
        return order;
    }

    /**
     * A mutable list, so that assertEquals compares it element by element with the lists that rows
     * returns.
     */
    private static List<String> list(String... texts) {
        List<String> list = new ArrayList<>();
        for (String t : texts) {
            list.add(t);
        }
        return list;
    }

    private static void waitForText(final Activity activity, final int id, final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The null check keeps the condition false, instead of reading the text, while the
                // tab holding the view is not inflated yet.
                return activity.findViewById(id) != null && expected.equals(text(activity, id));
            }
        });
    }

    private static void waitForVisible(final Activity activity, final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = activity.findViewById(id);
                return view != null && view.getVisibility() == View.VISIBLE;
            }
        });
    }

    private static String tabText(Activity activity, int tabsId, int pos) {
        TabLayout tabs = (TabLayout) activity.findViewById(tabsId);
        // Gives null instead of throwing when the tab layout is absent or pos is past the last
        // tab, so a waiting check can run before the tabs exist.
        TabLayout.Tab tab = tabs == null || pos >= tabs.getTabCount() ? null : tabs.getTabAt(pos);
        return tab == null ? null : String.valueOf(tab.getText());
    }

    private static void waitForText(final Activity activity, final int tabsId, final int pos, final String expected)
            throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the title of tab pos until it equals expected; a missing tab only keeps
                // the wait going.
                return expected.equals(tabText(activity, tabsId, pos));
            }
        });
    }

    private static void selectTab(Activity activity, int tabsId, int pos) throws Exception {
        ((TabLayout) activity.findViewById(tabsId)).getTabAt(pos).select();
        // Pauses with settle(200) after the selection before the caller checks the page.
        settle(200);
    }

    /** the texts of the given view in the rows of the screen's one list, once it shows that many */
    private static List<String> rows(Activity activity, int textId, int count) throws Exception {
        // Passing 0 as the list id searches the whole window.
        return rows(activity, 0, textId, count);
    }

    /** the texts of the given view in the rows of the list (0: any list of the screen), once it shows that many */
    private static List<String> rows(final Activity activity, final int listId, final int textId, final int count)
            throws Exception {
        final List<String> texts = new ArrayList<>();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll clears the list and collects again, so texts from earlier polls don't
                // pile up.
                texts.clear();
                collect(listId == 0 ? activity.getWindow().getDecorView() : activity.findViewById(listId), textId, texts);
                // Only exactly count texts end the wait, so more rows than expected keep it
                // waiting just as too few do.
                return texts.size() == count;
            }
        });
        return texts;
    }

    /**
     * Walks the tree depth-first in child order and skips hidden views together with everything
     * under them. A view whose id matches is read as a TextView and not searched further.
     */
    private static void collect(View view, int textId, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == textId) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), textId, texts);
            }
        }
    }
}
