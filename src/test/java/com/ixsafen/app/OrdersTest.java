/*
 * Robolectric tests of the order center: four tabs (to pay, delivery, finished, after sale), each
 * a pull-to-refresh list of Order rows, plus the order detail. Orders are created by posting to
 * the stub server's cart, order and payment endpoints, and moved along with ShopServer (ship, add
 * balance) or direct confirm and cancel calls. The tests then switch tabs with tab(), find a row
 * by order id with row(), press its buttons, and answer confirmation dialogs with pressOk. The
 * phone and the main activity are set before each test and shared by all the helpers.
 */
package com.ixsafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsafen.app.activity.LoginOrRegistActivity;
import com.ixsafen.app.activity.MainActivity_clear;
import com.ixsafen.app.activity.OrderDetailActivity;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.domin.Order;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.views.PullToRefreshListView.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import shopstub.ShopServer;

/** The order center's four tabs, the actions of a row, and the order detail. */
public class OrdersTest extends AppTestBase {

    /**
     * The signed-in phone. placeOrder sends it as the order's mobile, and ShopServer credits its
     * balance.
     */
    private String phone;
    /**
     * The activity that hosts the order center. Every lookup of tabs, lists and rows goes through
     * it.
     */
    private MainActivity_clear main;

    @Before
    public void signInOnTheSite() throws Exception {
        // the site the splash found for the user
        MyApplication.regionId = "138";
        phone = newPhone();
        main = signIn(Robolectric.buildActivity(LoginOrRegistActivity.class).setup().get(), phone);
    }

    @Test
    public void placedOrdersMoveBetweenTheTabsAsTheUserCancelsAndConfirms() throws Exception {
        // Enough balance for the balance payments made below.
        ShopServer.addBalance(phone, 1000);
        // A null channel leaves the order unpaid, so it stays on the to-pay tab.
        String unpaid = placeOrder("1002", 1, null).getString("order_id");
        // Paid by balance, the order moves to the delivery tab. Cancelled there, it should end up
        // in after sale.
        String toCancel = placeOrder("1001", 2, "balance").getString("order_id");
        JSONObject shipped = placeOrder("1003", 1, "balance");
        String toConfirm = shipped.getString("order_id");
        // Shipped, so its row offers the confirm-receipt button.
        assertTrue(ShopServer.shipOrder(toConfirm));

        click(main, R.id.layout_header_layout_order_center);
        View row = row(R.id.list_order_center_to_pay, unpaid);
        // The row's time begins with today's date in yyyy-MM-dd form, which is the first 10
        // characters.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                text(row, R.id.text_item_order_center_time).substring(0, 10));

        tab(1);
        row(R.id.list_order_center_send, toCancel).findViewById(R.id.btn_item_order_center_cancel).performClick();
        // Cancelling asks for confirmation in a dialog, and pressOk accepts it.
        pressOk();
        waitForToast("订单取消成功");
        row(R.id.list_order_center_send, toConfirm).findViewById(R.id.btn_item_order_center_has_receive).performClick();
        pressOk();
        waitForToast("确认成功");
        // Both orders have left the delivery tab: one cancelled, one confirmed.
        assertEquals(0, rows(R.id.list_order_center_send));

        // the finished tab was loaded empty beside the delivery tab: its blank page reloads it
        tab(2);
        click(main, R.id.layout_blank_page_order2);
        row = row(R.id.list_order_center_finish, toConfirm);
        tab(3);
        row(R.id.list_order_center_after_sale, toCancel);
        // The after-sale tab holds only the cancelled order, not the confirmed one.
        assertEquals(1, rows(R.id.list_order_center_after_sale));

        tab(2);
        row.performClick();
        // Clicking the finished row opens the detail of the order that was shipped and confirmed.
        final OrderDetailActivity detail = next(OrderDetailActivity.class);
        // The detail fills in after it loads, so the test polls until the order id text is set.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(detail, R.id.text_frag_order_msg_order_id).length() > 0;
            }
        });
        assertEquals(shipped.getString("orderNo"), text(detail, R.id.text_frag_order_msg_order_id));
        // The total is the order amount from placeOrder, prefixed with the yuan sign.
        assertEquals("￥" + shipped.getString("order_amount"), text(detail, R.id.text_frag_order_msg_total_pay));
        // the money rows show; the promotion row only for an order with a promotion
        assertTrue(detail.findViewById(R.id.text_frag_order_msg_total_pay).isShown());
        assertEquals(View.GONE, detail.findViewById(R.id.table_order_message).getVisibility());
        // The detail's time must match the time shown on the row.
        assertEquals(text(row, R.id.text_item_order_center_time), text(detail, R.id.text_frag_order_msg_time));
        assertEquals(app.getString(R.string.order_detail_receive), text(detail, R.id.text_order_msg));
        // The order had one kind of goods, so the first group holds exactly one child item.
        assertEquals(1, ((android.widget.ExpandableListView) detail.findViewById(R.id.elistView_goods_fragment))
                .getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void theActionsOfARowFollowItsPaymentAndShipping() throws Exception {
        // An unpaid online order shows pay, change and the to-pay cancel button (cancel1).
        String online = placeOrder("1001", 1, null).getString("order_id");
        String cod = placeOrder("1002", 1, "cod").getString("order_id");
        String codShipped = placeOrder("1003", 1, "cod").getString("order_id");
        assertTrue(ShopServer.shipOrder(codShipped));

        click(main, R.id.layout_header_layout_order_center);
        assertActions(row(R.id.list_order_center_to_pay, online), "(在线支付)",
                R.id.btn_item_order_center_pay, R.id.btn_item_order_center_change_order, R.id.btn_item_order_center_cancel1);
        // Cash-on-delivery orders go straight to the delivery tab, so only the online order is
        // waiting for payment.
        assertEquals(1, rows(R.id.list_order_center_to_pay));

        // pay: the payment choice of the order, by balance, then the paid order's detail
        ShopServer.addBalance(phone, 100);
        row(R.id.list_order_center_to_pay, online).findViewById(R.id.btn_item_order_center_pay).performClick();
        // The payment dialog is built after the click, so the test polls until it shows with its
        // list of choices.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.list_pay) != null;
            }
        });
        ListView pay = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_pay);
        // Picks the balance choice by its label, not by position, so the order of choices in the
        // dialog does not matter.
        for (int i = 0; i < pay.getAdapter().getCount(); i++) {
            View choice = pay.getAdapter().getView(i, null, pay);
            if (text(choice, R.id.tv_alipay_name).equals("余额支付")) {
                pay.performItemClick(choice, i, i);
            }
        }
        // After paying, the app opens the detail of the paid order.
        assertEquals(online, next(OrderDetailActivity.class).getIntent().getStringExtra("orderId"));

        tab(1);
        // Unshipped cash-on-delivery orders use the delivery tab's cancel button, not cancel1.
        assertActions(row(R.id.list_order_center_send, cod), "(货到付款)",
                R.id.btn_item_order_center_change_order, R.id.btn_item_order_center_cancel);
        assertActions(row(R.id.list_order_center_send, codShipped), "(货到付款)",
                R.id.btn_item_order_center_has_receive);

        // received: finished, with only ordering again left
        row(R.id.list_order_center_send, codShipped).findViewById(R.id.btn_item_order_center_has_receive).performClick();
        pressOk();
        waitForToast("确认成功");
        tab(2);
        // The finished tab was loaded before this order was confirmed, so its blank page is tapped
        // to reload it.
        click(main, R.id.layout_blank_page_order2);
        assertActions(row(R.id.list_order_center_finish, codShipped), "(货到付款)", R.id.btn_item_order_center_one_more);
    }

    @Test
    public void changingAnOrderTakesItsGoodsBackToTheShopAndHoldsOffOrderingAgain() throws Exception {
        String finished = placeOrder("1003", 1, "cod").getString("order_id");
        assertTrue(ShopServer.shipOrder(finished));
        // Confirmed directly through the API, so the order starts on the finished tab.
        post(true, "Order/confirmOrder", "user_id", MyPreferenceManager.getUserId(app), "order_id", finished);
        // Three units, so the cart check below can tell these goods came back.
        String unpaid = placeOrder("1001", 3, null).getString("order_id");

        click(main, R.id.layout_header_layout_order_center);
        row(R.id.list_order_center_to_pay, unpaid).findViewById(R.id.btn_item_order_center_change_order).performClick();
        pressOk();
        // Changing an order switches the main activity to its shop fragment, which the test waits
        // to see visible.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentByTag("shop") != null
                        && main.getSupportFragmentManager().findFragmentByTag("shop").isVisible();
            }
        });
        // The change button's text now marks the order as being changed.
        assertEquals("正在修改", ((com.gc.materialdesign.views.ButtonFlat) row(R.id.list_order_center_to_pay, unpaid)
                .findViewById(R.id.btn_item_order_center_change_order)).getTextView().getText().toString());
        assertEquals(0, MyPreferenceManager.getSupplier_id(app));
        // The city-site cart holds the three units taken back from the changed order.
        assertEquals("3", new JSONObject(post(true, "GoodsCart/getCartList", "user_id", MyPreferenceManager.getUserId(app),
                "supplier_id", "0")).getJSONObject("data").getJSONObject("data").getJSONArray("goods_list")
                .getJSONObject(0).getString("goods_number"));

        click(main, R.id.layout_header_layout_order_center);
        tab(2);
        row(R.id.list_order_center_finish, finished).findViewById(R.id.btn_item_order_center_one_more).performClick();
        // While an order is being changed, ordering another one again is refused.
        waitForToast("您有正在修改的订单，请完成后再选再来一单");
    }

    @Test
    public void orderingAgainFromACompanySiteChecksTheCompanyIsOpen() throws Exception {
        // Supplier "2" is a company the stub treats as closed, and supplier "1" one it treats as
        // open.
        String closed = placeOrder("2", "7201", 1, "cod").getString("order_id");
        String open = placeOrder("1", "7001", 1, "cod").getString("order_id");
        // Each order is shipped and confirmed, so both reach the finished tab.
        for (String order : new String[]{closed, open}) {
            assertTrue(ShopServer.shipOrder(order));
            post(true, "Order/confirmOrder", "user_id", MyPreferenceManager.getUserId(app), "order_id", order);
        }

        click(main, R.id.layout_header_layout_order_center);
        tab(2);
        row(R.id.list_order_center_finish, closed).findViewById(R.id.btn_item_order_center_one_more).performClick();
        waitForToast("该装饰公司暂停营业,不能修改");
        // The refusal leaves the user on the city site (supplier 0).
        assertEquals(0, MyPreferenceManager.getSupplier_id(app));

        row(R.id.list_order_center_finish, open).findViewById(R.id.btn_item_order_center_one_more).performClick();
        // Switching to the open company happens asynchronously, so the test polls the stored
        // supplier id.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MyPreferenceManager.getSupplier_id(app) == 1;
            }
        });
        assertEquals("1", MyPreferenceManager.getCompanyPay(app));
        assertEquals("石家庄美居装饰", MyPreferenceManager.getCompanyName(app));
    }

    @Test
    public void eachTabFindsItsOwnListWhenThePagerRebuildsItAndAnEmptyTabShowsItsBlankPage() throws Exception {
        String unpaid = placeOrder("1001", 1, null).getString("order_id");

        click(main, R.id.layout_header_layout_order_center);
        row(R.id.list_order_center_to_pay, unpaid);
        // tab by tab to the last and back: the pages left behind are made anew on the way back
        tab(1);
        tab(2);
        tab(3);
        // Tab 3 has no orders, so its blank page shows and its list is hidden.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View blank = main.findViewById(R.id.layout_blank_page_order3);
                return blank != null && blank.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, main.findViewById(R.id.list_order_center_after_sale).getVisibility());
        tab(2);
        tab(1);
        tab(0);
        // On the way back the rebuilt to-pay page must find its own list again and show the order
        // exactly once.
        row(R.id.list_order_center_to_pay, unpaid);
        assertEquals(1, rows(R.id.list_order_center_to_pay));
    }

    @Test
    public void aPageThatCouldNotBeLoadedIsAskedForAgainOnTheNextPull() throws Exception {
        String userId = MyPreferenceManager.getUserId(app);
        ShopServer.addBalance(phone, 1000);
        // Each pass adds one order to every tab: unpaid, cash on delivery, confirmed, and paid
        // then cancelled. Eleven passes make a full page of ten plus one on each tab.
        for (int i = 0; i < 11; i++) {
            placeOrder("1001", 1, null);
            placeOrder("1002", 1, "cod");
            String finished = placeOrder("1003", 1, "cod").getString("order_id");
            assertTrue(ShopServer.shipOrder(finished));
            post(true, "Order/confirmOrder", "user_id", userId, "order_id", finished);
            post(true, "Order/cancelOrder", "user_id", userId, "order_id", placeOrder("1001", 1, "balance").getString("order_id"));
        }
        click(main, R.id.layout_header_layout_order_center);
        nextPageAfterAFailedOne(R.id.list_order_center_to_pay);
        tab(1);
        nextPageAfterAFailedOne(R.id.list_order_center_send);
        tab(2);
        nextPageAfterAFailedOne(R.id.list_order_center_finish);
        tab(3);
        nextPageAfterAFailedOne(R.id.list_order_center_after_sale);
    }

    // ------------------------------------------------------------ helpers

    /** ten orders show; a pull up that cannot reach the server, then one that can, brings the eleventh */
    private void nextPageAfterAFailedOne(final int listId) throws Exception {
        // The first page holds ten rows. The eleventh only arrives with a pull up.
        waitForRows(listId, 10);
        String server = System.getProperty("ixsafen.server");
        // Only the first pull up meets the unreachable address. The property is restored right
        // after it.
        System.setProperty("ixsafen.server", "http://127.0.0.1:1/");
        pullUp(main, listId);
        System.setProperty("ixsafen.server", server);
        // Lets the failed load finish before pulling again.
        settle(500);
        pullUp(main, listId);
        // Eleven rows prove that the failed page was asked for again.
        waitForRows(listId, 11);
    }

    private void waitForRows(final int listId, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tab's page may not exist yet, so a missing list counts as not ready.
                return main.findViewById(listId) != null && rows(listId) == count;
            }
        });
    }

    /**
     * Places an order the way the app does: the goods into the cart of the site, the order from the
     * cart, then (when a channel is given) pays it; returns the order as GoodsCart/placeOrder gives it.
     */
    private JSONObject placeOrder(String goodsId, int number, String channel) throws Exception {
        // Supplier "0" orders from the city site.
        return placeOrder("0", goodsId, number, channel);
    }

    private JSONObject placeOrder(String supplier, String goodsId, int number, String channel) throws Exception {
        String userId = MyPreferenceManager.getUserId(app);
        post(true, "GoodsCart/addGoods", "user_id", userId, "goods_id", goodsId, "goods_number", String.valueOf(number),
                "supplier_id", supplier);
        // Fixed city, district and area ids and a fixed address. The mobile is the signed-in
        // phone.
        JSONObject order = new JSONObject(post(true, "GoodsCart/placeOrder", "user_id", userId, "shipping_area_id", "11",
                "shipping_region_id", "1381", "supplier_id", supplier, "consignee", "张三", "province", "13", "city", "138",
                "district", "1381", "address", "中山路1号", "mobile", phone, "bonus_id", "", "shipping_id", "22",
                "virtual_money", "0", "payment", "0", "postscript", "暂无订单备注", "floor", "1"))
                .getJSONObject("data").getJSONObject("data").getJSONObject("order");
        if (channel != null) {
            JSONObject paid = new JSONObject(post(false, "Pay/payment", "user_id", userId, "channel", channel,
                    "amount", order.getString("order_amount"), "orderNo", order.getString("orderNo")));
            // The stub answers cash on delivery with code 2007 and any other channel with 2005.
            // Any other code fails the test here.
            assertEquals(channel.equals("cod") ? 2007 : 2005, paid.getJSONObject("data").getInt("code"));
        }
        return order;
    }

    private void tab(int pos) throws Exception {
        // Right after opening the order center the tab strip may not be attached yet, so the test
        // waits for it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.tabs_order_center) != null;
            }
        });
        ((TabLayout) main.findViewById(R.id.tabs_order_center)).getTabAt(pos).select();
        // Gives the selected page time to build and start loading its list.
        settle(200);
    }

    private ListView list(int listId) {
        return ((PullToRefreshListView) main.findViewById(listId)).getRefreshableView();
    }

    /** number of order rows the tab's list holds */
    private int rows(int listId) {
        ListView list = list(listId);
        // getCount includes header and footer views. For example, 12 items with one header and one
        // footer give 10 order rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** waits until the tab's list shows the order, and returns its row */
    private View row(final int listId, final String orderId) throws Exception {
        // An anonymous Callable can only capture effectively final locals, so the found row is
        // passed out through this one-slot array.
        final View[] found = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (main.findViewById(listId) == null) {
                    return false;
                }
                ListView list = list(listId);
                // Only laid-out children are scanned, so the order's row must be on screen to be
                // found.
                for (int i = 0; i < list.getChildCount(); i++) {
                    View child = list.getChildAt(i);
                    // The child's adapter position includes headers. Header items are not Order
                    // objects, so the type check skips them.
                    Object item = list.getItemAtPosition(list.getPositionForView(child));
                    // The id is compared as text, since getOrder_id may not return a String.
                    if (item instanceof Order && String.valueOf(((Order) item).getOrder_id()).equals(orderId)) {
                        found[0] = child;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** the row's payment label, and exactly the given action buttons shown */
    private static void assertActions(View row, String payment, int... shown) {
        assertEquals(payment, text(row, R.id.text_item_order_center_pay_online));
        int[] all = {R.id.btn_item_order_center_pay, R.id.btn_item_order_center_change_order,
                R.id.btn_item_order_center_cancel1, R.id.btn_item_order_center_cancel,
                R.id.btn_item_order_center_has_receive, R.id.btn_item_order_center_one_more};
        for (int id : all) {
            boolean expected = false;
            for (int s : shown) {
                expected |= s == id;
            }
            // The failure message is the button's resource name, which identifies the button that
            // was wrong.
            assertEquals(row.getResources().getResourceEntryName(id), expected,
                    row.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void pressOk() {
        // Fails with an exception if no dialog has been shown or the latest one has no OK button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
    }
}
