/*
 * Exercises ordering, payment and recharge under Robolectric against the shop backend server. Each
 * test signs in a fresh phone number with region 138, so the balances and orders on the server
 * belong to that test alone. The helpers chain in the order a user would act: putInCart fills the
 * cart from the shop tab, checkout opens the order screen and waits for its total, consignee fills
 * the address fields, payList and choose pick a pay method, and billing hands the payment screen's
 * result back to the screen that started it. Results between activities are passed by hand with
 * receiveResult, because Robolectric does not route them itself.
 */
package com.ixsafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pingplusplus.android.PaymentActivity;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.ixsafen.app.activity.CouponActivity;
import com.ixsafen.app.activity.LoginOrRegistActivity;
import com.ixsafen.app.activity.MainActivity_clear;
import com.ixsafen.app.activity.OrderDetailActivity;
import com.ixsafen.app.activity.RechargeActivity;
import com.ixsafen.app.activity.RechargeFailActivity;
import com.ixsafen.app.activity.SubmitOrderActivity;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.dialog.ProgressDialog;
import com.ixsafen.app.domin.Order;
import com.ixsafen.app.domin.PayListObject;
import com.ixsafen.app.fragment.ShopActivity;
import com.ixsafen.app.views.PullToRefreshListView.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import shopstub.ShopServer;

/** Submit an order from the cart, pay it, recharge the balance. */
public class SubmitOrderTest extends AppTestBase {

    /**
     * The phone number of this test's account; server lookups such as lastOrderId and addBalance
     * are keyed by it.
     */
    private String phone;
    /**
     * The main screen returned by the sign-in; its tabs and the order center's lists are looked up
     * on it.
     */
    private MainActivity_clear main;

    @Before
    public void signInInShijiazhuang() throws Exception {
        // Set before the sign-in so that the shop and its prices come from region 138.
        MyApplication.regionId = "138";
        ShopActivity.goodsLists.clear(); // a new process: no goods list yet
        phone = newPhone();
        main = signIn(Robolectric.buildActivity(LoginOrRegistActivity.class).setup().get(), phone);
        settle(1200); // the first-visit invite popup shows a second after the main screen, before any cart popup
    }

    /** the shop tab: the first goods of the list into the cart, as many as the number */
    private void putInCart(final String number) throws Exception {
        // Opens the shop tab; its list loads asynchronously, so the wait below looks for the first
        // row's number field.
        click(main, R.id.layout_header_layout_shop);
        final RecyclerView[] list = new RecyclerView[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list[0] = (RecyclerView) main.findViewById(R.id.list_fragment_shop_content);
                return list[0] != null && list[0].findViewById(R.id.edit_item_list_fragment_shop_content_number) != null;
            }
        });
        // a tap on the plus puts one in the cart and shows the number field, where the number is typed
        View plus = list[0].findViewById(R.id.text_item_shop_content_add);
        // The plus is driven with a raw down/up touch pair at its origin, both stamped with the
        // current uptime.
        long now = SystemClock.uptimeMillis();
        plus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        plus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        // Waiting for a cart total of 1 makes sure the first tap has counted before the typed
        // number replaces it.
        waitForCart("1");
        EditText count = (EditText) list[0].findViewById(R.id.edit_item_list_fragment_shop_content_number);
        count.requestFocus();
        // For "10", the cart total must then read exactly "10", because waitForCart compares the
        // whole text.
        count.setText(number);
        waitForCart(number);
    }

    private static void waitForCart(final String number) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads the shop's static total-number view, so the check works whichever screen
                // is in front.
                return ShopActivity.tvTotalNumber.getText().toString().equals(number);
            }
        });
    }

    /** the cart popup of the shop tab, then its button to the order screen */
    private SubmitOrderActivity checkout() throws Exception {
        // The first tap opens the cart popup, whose own button carries the same id; the wait
        // checks the popup's content for that id so the main screen's button is not matched.
        click(main, R.id.btn_fragment_shop_ok);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PopupWindow popup = shadowOf(app).getLatestPopupWindow();
                return popup != null && popup.isShowing()
                        && popup.getContentView().findViewById(R.id.btn_fragment_shop_ok) != null;
            }
        });
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_fragment_shop_ok).performClick();
        final SubmitOrderActivity submit = next(SubmitOrderActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An empty price means the order screen's totals have not arrived yet; callers
                // read the price as soon as this returns.
                return !text(submit, R.id.TextView_market_price).equals("");
            }
        });
        return submit;
    }

    /** the pay popup's list, once shown */
    private ListView payList() throws Exception {
        final ListView[] list = new ListView[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Only a showing dialog counts, and its list must also have an adapter, which
                // means the pay methods have loaded.
                list[0] = dialog == null || !dialog.isShowing() ? null : (ListView) dialog.findViewById(R.id.list_pay);
                return list[0] != null && list[0].getAdapter() != null;
            }
        });
        return list[0];
    }

    private static void choose(ListView list, String payName) {
        // Searches the list by pay name and clicks the first match with a null view; an unknown
        // name fails the test with that name as the message.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (payName.equals(((PayListObject.DataBean.DataBeanb) list.getAdapter().getItem(i)).getPay_name())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(payName);
    }

    /** the choose mode of the coupon screen: taps the first usable coupon and brings it back */
    private void chooseCoupon(SubmitOrderActivity submit) throws Exception {
        click(submit, R.id.button_coupon);
        final CouponActivity coupons = next(CouponActivity.class);
        final ListView[] list = new ListView[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PullToRefreshListView view = (PullToRefreshListView) coupons.findViewById(R.id.list_coupon_can_use);
                list[0] = view == null ? null : view.getRefreshableView();
                // Waits until the list reports more than two positions before tapping position 1,
                // which the helper's description names as the first usable coupon.
                return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 2;
            }
        });
        list[0].performItemClick(null, 1, 1);
        // Hands the coupon screen's result code and intent back to the order screen, which then
        // recomputes the price.
        shadowOf(submit).receiveResult(coupons.getIntent(), shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
    }

    private static void waitForText(final Activity activity, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The text is compared whole, so "￥115.00" does not match "￥115.0".
                return text(activity, id).equals(text);
            }
        });
    }

    private static void consignee(Activity submit, String name, String mobile, String address) {
        ((EditText) submit.findViewById(R.id.edit_submit_order_name)).setText(name);
        ((EditText) submit.findViewById(R.id.edit_submit_order_phoneNumber)).setText(mobile);
        ((EditText) submit.findViewById(R.id.editAddress)).setText(address);
    }

    /** places an order and cancels the pay popup: the order stays unpaid and the app goes to the order center */
    private String leaveUnpaid(String number) throws Exception {
        putInCart(number);
        SubmitOrderActivity submit = checkout();
        // The same consignee is used everywhere: a name, an 11-digit mobile and an address, which
        // pass the checks in the validation test.
        consignee(submit, "张三", "13812345678", "中山东路88号");
        click(submit, R.id.btn_fragment_shop_ok);
        payList();
        // Cancelling the pay popup leaves the order on the server unpaid, and the order screen
        // finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_payMoney).performClick();
        assertTrue(submit.isFinishing());
        // The order id is read from the server by phone number.
        return ShopServer.lastOrderId(phone);
    }

    /** waits until the order center's list (to pay, to send ...) shows the order, and returns its row */
    private View orderRow(final int listId, final String orderId) throws Exception {
        final View[] found = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PullToRefreshListView view = (PullToRefreshListView) main.findViewById(listId);
                ListView list = view == null ? null : view.getRefreshableView();
                // Only rows that are currently laid out are searched, so the order must be visible
                // among the list's children.
                for (int i = 0; list != null && i < list.getChildCount(); i++) {
                    // Maps each child view back to its adapter item; rows that are not an Order
                    // fail the type check and are skipped.
                    Object item = list.getItemAtPosition(list.getPositionForView(list.getChildAt(i)));
                    // Ids are compared as strings, with the app's id converted through
                    // String.valueOf.
                    if (item instanceof Order && String.valueOf(((Order) item).getOrder_id()).equals(orderId)) {
                        found[0] = list.getChildAt(i);
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** the billing stand-in's screen: started for a result, its answer handed back to the screen that started it */
    private void billing(Activity payer, boolean paid) throws Exception {
        PaymentActivity payment = next(PaymentActivity.class);
        if (paid) {
            // For a paid result, this also checks on the server that the latest charge went
            // through.
            assertTrue(ShopServer.chargeSucceeded(ShopServer.lastChargeId()));
        }
        shadowOf(payer).receiveResult(payment.getIntent(), shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
    }

    @After
    public void unpaidAgain() {
        // Clears the payment screen's set outcome, so the next test starts with the unpaid result
        // that the Alipay test relies on.
        PaymentActivity.setTestResult(null);
    }

    @Test
    public void anOrderFromTheCartWithACouponIsPaidByBalance() throws Exception {
        // A balance of 500 covers the total: 10 items give 135.00, the coupon takes off 20.00 for
        // 115.00, and the balance ends at 500 − 115 = 385.00.
        ShopServer.addBalance(phone, 500);
        putInCart("10");
        SubmitOrderActivity submit = checkout();
        assertEquals("￥135.00", text(submit, R.id.TextView_market_price));
        chooseCoupon(submit);
        waitForText(submit, R.id.TextView_market_price, "￥115.00");
        consignee(submit, "张三", "13812345678", "中山东路88号");
        click(submit, R.id.btn_fragment_shop_ok);
        choose(payList(), "余额支付");
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        String orderId = ShopServer.lastOrderId(phone);
        assertEquals(orderId, detail.getIntent().getStringExtra("orderId"));
        // back from the detail: the order center's tab of paid orders waiting to be sent
        click(detail, R.id.text_title_common_back);
        // Paid by balance, the order shows in the send tab with the discounted total.
        View row = orderRow(R.id.list_order_center_send, orderId);
        assertEquals("￥115.00", ((TextView) row.findViewById(R.id.text_item_order_center_money)).getText().toString());

        click(main, R.id.layout_header_layout_property);
        // The balance tab shows two decimals without a currency sign.
        waitForText(main, R.id.text_header_layout_sum_baclance, "385.00");
    }

    @Test
    public void anOrderWithoutConsigneePhoneOrAddressIsNotPlaced() throws Exception {
        putInCart("2");
        SubmitOrderActivity submit = checkout();
        MaterialEditText name = (MaterialEditText) submit.findViewById(R.id.edit_submit_order_name);
        MaterialEditText mobile = (MaterialEditText) submit.findViewById(R.id.edit_submit_order_phoneNumber);
        // The checks run one at a time: empty name, then empty mobile, then a 10-digit mobile,
        // then an empty address; each one stops the submit before any order is created.
        click(submit, R.id.btn_fragment_shop_ok);
        assertEquals("请输入收货人姓名", String.valueOf(name.getError()));
        consignee(submit, "张三", "", "");
        click(submit, R.id.btn_fragment_shop_ok);
        assertEquals("收货人电话为空", String.valueOf(mobile.getError()));
        consignee(submit, "张三", "1381234567", "");
        click(submit, R.id.btn_fragment_shop_ok);
        assertEquals("手机号码不正确", String.valueOf(mobile.getError()));
        consignee(submit, "张三", "13812345678", "");
        click(submit, R.id.btn_fragment_shop_ok);
        waitForToast("收货人地址不能为空");
        // No order exists on the server, and the button is clickable again for another try.
        assertNull(ShopServer.lastOrderId(phone));
        assertTrue(submit.findViewById(R.id.btn_fragment_shop_ok).isClickable());
    }

    @Test
    public void floorVirtualMoneyAndPickUpChangeTheTotalAndAShortBalanceAsksForTheRest() throws Exception {
        // The prices trace as follows: 10 items give 135.00, the floor choice at position 4 adds
        // 8.00 for 143.00, virtual money takes off 12.00 for 131.00, and pick-up takes off 18.00
        // for 113.00; the balance of 99.80 leaves 13.20 to recharge.
        ShopServer.addBalance(phone, 99.8);
        putInCart("10");
        SubmitOrderActivity submit = checkout();
        click(submit, R.id.linearLayout_checkout_floor);
        ListView floors = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list_pop_ten_notes);
        floors.performItemClick(null, 4, 4);
        waitForText(submit, R.id.TextView_market_price, "￥143.00");
        click(submit, R.id.SwitchButton_virtual_money);
        waitForText(submit, R.id.TextView_market_price, "￥131.00");
        assertEquals("-￥12.00", text(submit, R.id.textView_virtual_money));
        click(submit, R.id.layout_submit_order_get);
        waitForText(submit, R.id.TextView_market_price, "￥113.00");

        consignee(submit, "张三", "13812345678", "中山东路88号");
        click(submit, R.id.btn_fragment_shop_ok);
        choose(payList(), "余额支付");
        // The balance is too small, so balance payment opens the recharge screen with the
        // shortfall filled in.
        RechargeActivity recharge = next(RechargeActivity.class);
        assertEquals("13.20", text(recharge, R.id.TextView_Recharge_amount_2));
        waitForText(recharge, R.id.TextView_account_balance, "￥99.80");
        // the shortfall offered (113.00 - 99.80 in doubles is a little more than 13.20) is taken
        click(recharge, R.id.TextView_promptly_recharge);
        // Taking the shortfall leads to the payment screen for the recharge.
        next(PaymentActivity.class);
    }

    @Test
    public void anUnpaidAlipayPaymentLeavesTheOrderToPayInTheOrderCenter() throws Exception {
        putInCart("2");
        SubmitOrderActivity submit = checkout();
        consignee(submit, "张三", "13812345678", "中山东路88号");
        click(submit, R.id.btn_fragment_shop_ok);
        // The payment screen returns its unpaid result, so the app shows the cancel toast,
        // finishes the order screen and leaves the order in the to-pay list.
        choose(payList(), "支付宝支付");
        billing(submit, false);
        waitForToast("取消支付");
        assertTrue(submit.isFinishing());
        orderRow(R.id.list_order_center_to_pay, ShopServer.lastOrderId(phone));
    }

    @Test
    public void aRechargeFailsUnpaidAndOncePaidPaysTheOrderThePopupWasOpenedFor() throws Exception {
        // Two unpaid orders of 10 and then 9 items have different totals, so paying the first one
        // must ask for 135.00 and not for the second order's total.
        String first = leaveUnpaid("10");
        leaveUnpaid("9");
        // Pays the first order from its row in the to-pay list.
        orderRow(R.id.list_order_center_to_pay, first).findViewById(R.id.btn_item_order_center_pay).performClick();
        choose(payList(), "余额支付");
        RechargeActivity recharge = next(RechargeActivity.class);
        assertEquals("135.00", text(recharge, R.id.TextView_Recharge_amount_2));

        click(recharge, R.id.TextView_promptly_recharge);
        // An unpaid recharge opens the failure screen; its retry button leads back to the recharge
        // screen, which is still open.
        billing(recharge, false);
        click(next(RechargeFailActivity.class), R.id.immediately_Recharge);

        // The next payment succeeds; once the recharge is paid, the app pays the first order and
        // opens its detail.
        PaymentActivity.setTestResult("success");
        click(recharge, R.id.TextView_promptly_recharge);
        billing(recharge, true);
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        assertEquals(first, detail.getIntent().getStringExtra("orderId"));
    }

    @Test
    public void anOrderRefusedForAnExpiredLoginOrShortStockLeavesNoSpinnerBehind() throws Exception {
        putInCart("2");
        final SubmitOrderActivity submit = checkout();
        consignee(submit, "张三", "13812345678", "中山东路88号");
        // The token is expired on the server, so the submit is refused for the login.
        ShopServer.expireToken(phone);
        click(submit, R.id.btn_fragment_shop_ok);
        // the app signs in again in the background; the button can be tapped again
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return submit.findViewById(R.id.btn_fragment_shop_ok).isClickable();
            }
        });
        // The refusal leaves no loading dialog behind.
        assertNull(ProgressDialog.loadingDialog);
        // Lets the background sign-in finish before the second submit.
        settle(1000);

        // The first goods' stock drops to 1 while the cart holds 2, so the server refuses the
        // order.
        ShopServer.setStock(ShopActivity.goodsLists.get(0).getGoods_id(), 1);
        click(submit, R.id.btn_fragment_shop_ok);
        waitForToast("提交订单失败");
        assertTrue(submit.isFinishing());
        assertNull(ProgressDialog.loadingDialog);
        assertNull(ShopServer.lastOrderId(phone));
    }

    @Test
    public void aRechargeWithCentsIsChargedInWholeFenAfterABadAmountAndAFailedRequest() throws Exception {
        // Opens the balance tab and waits for its recharge button to become visible.
        click(main, R.id.layout_header_layout_balance);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View button = main.findViewById(R.id.btn_property_recharge);
                return button != null && button.getVisibility() == View.VISIBLE;
            }
        });
        click(main, R.id.btn_property_recharge);
        RechargeActivity recharge = next(RechargeActivity.class);
        EditText amount = (EditText) recharge.findViewById(R.id.editText_Recharge_amount_num);
        View button = recharge.findViewById(R.id.TextView_promptly_recharge);
        // A lone "." is refused as an amount, and the button must stay clickable.
        amount.setText(".");
        button.performClick();
        assertTrue(button.isClickable());

        // 1.15 * 100 is 114.99999999999999 in doubles; the server is out of reach for this one request
        amount.setText("1.15");
        String server = System.getProperty("ixsafen.server");
        // Port 1 on the loopback address refuses connections, so this one request fails; the old
        // value is put back right after the click.
        System.setProperty("ixsafen.server", "http://127.0.0.1:1/");
        button.performClick();
        // Restored before the toast wait so that the retry below reaches the server.
        System.setProperty("ixsafen.server", server);
        waitForToast("网络连接错误，请检查网络");
        assertTrue(button.isClickable());

        PaymentActivity.setTestResult("success");
        button.performClick();
        billing(recharge, true);
        // A balance of 1.15, not 1.14, shows that the amount was charged as 115 fen rather than
        // the truncated 114.
        waitForText(recharge, R.id.TextView_account_balance, "￥1.15");
    }
}
