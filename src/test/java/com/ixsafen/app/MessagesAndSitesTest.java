/*
 * Robolectric tests that drive the message center and the shop-site chooser through the app's own
 * activities, against the stub server in ShopServer. Each test signs in a new phone, sets up
 * server state with direct API calls or ShopServer, and then clicks through the screens. Because
 * the lists and texts fill in asynchronously, each check polls with waitFor. A failing network is
 * made by pointing the ixsafen.server system property at an unreachable local address for a single
 * gesture, then restoring it. MyApplication.regionId is a static field that every test in the
 * process shares.
 */
package com.ixsafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsafen.app.activity.LoginOrRegistActivity;
import com.ixsafen.app.activity.MainWebviewActivity;
import com.ixsafen.app.activity.MainActivity_clear;
import com.ixsafen.app.activity.MessageCenterActivity;
import com.ixsafen.app.activity.OrderDetailActivity;
import com.ixsafen.app.activity.OrderMessageActivity;
import com.ixsafen.app.activity.SalesPromotionActivity;
import com.ixsafen.app.activity.ShopSiteActivity;
import com.ixsafen.app.activity.SystemInformsActivity;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.sharepreference.MapDataSaveUtils;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.sharepreference.UpdataProfiles;
import com.ixsafen.app.views.PullToRefreshListView.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;
import java.util.concurrent.Callable;

import shopstub.ShopServer;

/** The message center (order, promotion and system messages) and choosing a shop site. */
public class MessagesAndSitesTest extends AppTestBase {

    /**
     * Some tests set regionId to "53", and choosing a company site moves it to "138". Resetting it
     * after each test keeps the next test from starting on whichever site was left behind.
     */
    @After
    public void clearRegion() {
        MyApplication.regionId = "";
    }

    @Test
    public void anOrderThatIsPlacedAndShippedShowsInTheMessageCenterAndOpensItsDetail() throws Exception {
        MainActivity_clear main = login(newPhone());
        JSONObject order = placeOrder();
        // The order is shipped through the stub, so the newest order message reports shipping
        // rather than only the placed order.
        assertTrue(ShopServer.shipOrder(order.getString("order_id")));

        click(main, R.id.text_title_main_fragment_service);
        final MessageCenterActivity center = next(MessageCenterActivity.class);
        // The three summaries load separately, so the test polls until all three show their latest
        // message at the same time.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(center, R.id.textView_ordermessage_content).startsWith("您的订单已发货，请注意查收，订单号：")
                        && text(center, R.id.textView_salespromotiom_content).equals("春季建材节开幕")
                        && text(center, R.id.textView_systemInforms_content).equals("商城服务时间调整");
            }
        });
        click(center, R.id.linear_orderMeaaage);
        OrderMessageActivity messages = next(OrderMessageActivity.class);
        // Placing and paying give two messages and shipping gives a third, which is why three rows
        // are expected.
        ListView list = rows(messages, R.id.list_order_message, 3);
        // Adapter positions include the pull-to-refresh header. Offsetting by the header count
        // makes first the newest data row.
        int first = list.getHeaderViewsCount();
        // The row is built from the adapter instead of read from the laid-out children, so it does
        // not depend on what is on screen.
        View latest = list.getAdapter().getView(first, null, list);
        assertEquals(order.getString("orderNo"), text(latest, R.id.textView_order_num));
        assertEquals("送货中", text(latest, R.id.textView_order_type));
        // The position passed here counts the headers, the same as a real tap on that row would
        // report.
        list.performItemClick(latest, first, first);
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        assertEquals(order.getString("order_id"), detail.getIntent().getStringExtra("orderId"));
    }

    @Test
    public void openingPromotionsClearsOnlyTheirUnreadCountAndAPromotionOpensItsPage() throws Exception {
        MainActivity_clear main = login(newPhone());
        String user = MyPreferenceManager.getUserId(app);
        // Stores unread counts of 2 order, 3 promotion and 120 system messages for this user
        // before the center opens and reads them.
        MapDataSaveUtils.saveDataToSharedPreferences(user, 2, 3, 120, app);
        click(main, R.id.text_title_main_fragment_service);
        MessageCenterActivity center = next(MessageCenterActivity.class);
        assertEquals("2", text(center, R.id.textView_red_ordermessage));
        assertEquals("3", text(center, R.id.textView_red_salespromotion));
        // A count as large as 120 is shown as an ellipsis, while 2 and 3 are shown as digits.
        assertEquals("...", text(center, R.id.textView_red_systemInforms));

        click(center, R.id.linear_saleaPromotion);
        // Opening promotions hides only that badge. The stored counts below confirm that the order
        // count (2) and the system count (120) are untouched.
        assertEquals(View.GONE, center.findViewById(R.id.textView_red_salespromotion).getVisibility());
        Map<String, Object> unread = MapDataSaveUtils.readDataFromSharedPreferences(user, app);
        assertEquals(2, unread.get("ordermessage_num"));
        assertEquals(0, unread.get("salespromotion_num"));
        assertEquals(120, unread.get("systeminforms_num"));
        ListView list = rows(next(SalesPromotionActivity.class), R.id.list_sales_promotion, 2);
        int first = list.getHeaderViewsCount();
        // No row view is passed. The test expects the listener to open the page from the position
        // alone.
        list.performItemClick(null, first, first);
        MainWebviewActivity page = next(MainWebviewActivity.class);
        assertEquals("春季建材节开幕", page.getIntent().getStringExtra("title"));
        // Only the end of the url is checked, so the test does not depend on the server base that
        // was configured.
        assertTrue(page.getIntent().getStringExtra("url").endsWith("/page/spring.html"));
    }

    @Test
    public void aRefreshThatCannotReachTheServerLeavesEachMessageListWorking() throws Exception {
        MainActivity_clear main = login(newPhone());
        // One order gives two order messages, matching the count of 2 used for the order list
        // below.
        placeOrder();
        click(main, R.id.text_title_main_fragment_service);
        MessageCenterActivity center = next(MessageCenterActivity.class);
        // The center stays open under each list it starts, so its entries can be clicked again one
        // after another.
        click(center, R.id.linear_orderMeaaage);
        refreshWithoutServer(next(OrderMessageActivity.class), R.id.list_order_message, 2);
        click(center, R.id.linear_saleaPromotion);
        refreshWithoutServer(next(SalesPromotionActivity.class), R.id.list_sales_promotion, 2);
        click(center, R.id.linear_systemInforms);
        refreshWithoutServer(next(SystemInformsActivity.class), R.id.list_system_informs, 2);
    }

    @Test
    public void aPullUpThatCannotReachTheServerIsAskedForAgainOnTheNextPull() throws Exception {
        MainActivity_clear main = login(newPhone());
        // two messages an order: twelve, ten on the first page
        for (int i = 0; i < 6; i++) {
            placeOrder();
        }
        click(main, R.id.text_title_main_fragment_service);
        click(next(MessageCenterActivity.class), R.id.linear_orderMeaaage);
        OrderMessageActivity messages = next(OrderMessageActivity.class);
        rows(messages, R.id.list_order_message, 10);
        String server = System.getProperty("ixsafen.server");
        // The address is swapped for this one pull only and restored right after it, so the next
        // pull reaches the stub.
        System.setProperty("ixsafen.server", "http://127.0.0.1:1/");
        pullUp(messages, R.id.list_order_message);
        System.setProperty("ixsafen.server", server);
        // Lets the failed request finish before the second pull, so the two loads do not overlap.
        settle(500);
        pullUp(messages, R.id.list_order_message);
        // Twelve rows prove that the page that failed was asked for again rather than skipped.
        rows(messages, R.id.list_order_message, 12);
    }

    @Test
    public void anOpenCompanySiteIsChosenAClosedOneRefusedAndTheOfficialTabSwitchesBack() throws Exception {
        // Set before sign-in so the user starts on this site. Choosing a company later moves it to
        // "138", and choosing the city site moves it back.
        MyApplication.regionId = "53";
        MainActivity_clear main = login(newPhone());
        click(main, R.id.layout_header_layout_shop_site);
        ShopSiteActivity sites = next(ShopSiteActivity.class);
        ListView companies = (ListView) sites.findViewById(R.id.list_company_site);
        // Three companies are listed. Position 1 is one the stub marks closed, and position 0 is
        // open.
        waitForRows(companies, 3);
        companies.performItemClick(null, 1, 1);
        waitForToast("该装饰公司暂停营业");
        // A refused company leaves the chooser open; only a successful choice finishes it.
        assertFalse(sites.isFinishing());
        companies.performItemClick(null, 0, 0);
        assertTrue(sites.isFinishing());
        // Choosing a company stores its supplier id, name and payment flag, and switches the
        // region to that company's site.
        assertEquals(1, MyPreferenceManager.getSupplier_id(app));
        assertEquals("石家庄美居装饰", MyPreferenceManager.getCompanyName(app));
        assertEquals("1", MyPreferenceManager.getCompanyPay(app));
        assertEquals("138", MyApplication.regionId);
        // The shop list reloads asynchronously with the company's goods, so the test waits for a
        // known item to appear.
        waitForGoods(main, "美居定制PPR管 20mm");
        assertEquals("石家庄美居装饰", text(main, R.id.text_title_shop_fragment));

        click(main, R.id.text_title_shop_fragment);
        sites = next(ShopSiteActivity.class);
        ((ViewPager) sites.findViewById(R.id.viewpager_shop_site)).setCurrentItem(1);
        ListView cities = (ListView) sites.findViewById(R.id.list_web_site);
        waitForRows(cities, 3);
        // The city at position 2 is not open, so it is refused the same way as the closed company.
        cities.performItemClick(null, 2, 2);
        waitForToast("当前城市站点未开");
        assertFalse(sites.isFinishing());
        cities.performItemClick(null, 1, 1);
        assertTrue(sites.isFinishing());
        // Returning to a city site resets the supplier to 0 and the payment flag to "0", and
        // restores the region set at the start.
        assertEquals(0, MyPreferenceManager.getSupplier_id(app));
        assertEquals("0", MyPreferenceManager.getCompanyPay(app));
        assertEquals("53", MyApplication.regionId);
        waitForGoods(main, "伟星PPR冷热水管 20mm 白色");
        // The company's goods must be gone, not just joined by the city goods.
        assertFalse(shows(main.findViewById(R.id.list_fragment_shop_content), "美居定制PPR管 20mm"));
        assertEquals("天津", text(main, R.id.text_title_shop_fragment_city));
    }

    /**
     * Polls until the shop list exists, is shown and holds the named goods anywhere in its view
     * tree.
     */
    private static void waitForGoods(final Activity main, final String name) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View goods = main.findViewById(R.id.list_fragment_shop_content);
                return goods != null && goods.isShown() && shows(goods, name);
            }
        });
    }

    /** signs out whoever is signed in (as the app's log-in prompt does) and signs the phone in */
    private MainActivity_clear login(String phone) throws Exception {
        // Cleared before the login screen is built, so signIn starts from a signed-out state.
        UpdataProfiles.clean(app);
        return signIn(Robolectric.buildActivity(LoginOrRegistActivity.class).setup().get(), phone);
    }

    /** the signed-in user orders a goods of the city site, cash on delivery, with the calls the app makes */
    private JSONObject placeOrder() throws Exception {
        // Supplier 0 is the city site. placeOrder below orders from the same site.
        call("GoodsCart/addGoods", "goods_id", "5001", "goods_number", "1", "supplier_id", "0");
        JSONObject order = call("GoodsCart/placeOrder", "supplier_id", "0", "region_id", "138", "consignee", "张三",
                "mobile", "13800000000", "address", "中山路1号", "shipping_id", "21", "payment", "6")
                .getJSONObject("data").getJSONObject("order");
        // The order's own number and amount come from the placeOrder response, so the payment
        // matches the order just placed.
        call("Pay/payment", "channel", "cod", "orderNo", order.getString("orderNo"), "amount", order.getString("order_amount"));
        return order;
    }

    /**
     * Pulls the list down just far enough to refresh, with the server out of reach, and taps the
     * second row while that runs; a later refresh shows the rows again.
     */
    private static void refreshWithoutServer(Activity screen, int listId, int count) throws Exception {
        // Waits for the given row count first, so there is a second row to tap during the refresh.
        ListView list = rows(screen, listId, count);
        View view = screen.findViewById(listId);
        String server = System.getProperty("ixsafen.server");
        // Swapped only around the pull, so only the refresh that this pull starts meets the
        // unreachable address.
        System.setProperty("ixsafen.server", "http://127.0.0.1:1/");
        // the loading row is 50dp high and opens at a pull of twice its height
        pullDown(view, 2 * Math.round(50 * view.getResources().getDisplayMetrics().density));
        System.setProperty("ixsafen.server", server);
        // The child index skips header views, so this is the second data row on screen.
        View second = list.getChildAt(list.getHeaderViewsCount() + 1);
        long t = SystemClock.uptimeMillis();
        float x = second.getWidth() / 2f;
        float y = second.getTop() + second.getHeight() / 2f;
        // Down and up at the row's centre, 100 ms apart, form a tap made while the failing refresh
        // is still running.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        settle(500);
        // The server is back, so a pull of 500 pixels (well past the opening distance) refreshes
        // successfully. The same row count then shows the list recovered.
        pullDown(view, 500);
        rows(screen, listId, count);
    }

    /** pulls the list down from its top by the distance and lets go */
    private static void pullDown(View view, int distance) throws Exception {
        // The pull is measured from y=60, where the first move lands. The second move adds the
        // given distance, and the 100 ms pause before release lets the list react to the stretched
        // position.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x, 60 + distance, 0));
        settle(100);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, 60 + distance, 0));
    }

    /** waits for the pull-to-refresh list to hold the number of rows; returns its list view */
    private static ListView rows(Activity activity, int listId, final int count) throws Exception {
        // The id names the pull-to-refresh wrapper. The rows are counted on the ListView inside
        // it.
        final ListView list = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter adapter = list.getAdapter();
                // Header and footer views are excluded. For example, an adapter count of 12 with
                // one header and one footer gives 10 rows.
                return adapter != null && adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count;
            }
        });
        return list;
    }

    /**
     * Counts the whole adapter, with no header or footer subtracted. It is used on the chooser's
     * plain lists.
     */
    private static void waitForRows(final ListView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    /** whether a text view under the view shows the text */
    private static boolean shows(View view, String text) {
        // Matches the exact full text, and does not check whether the view is visible.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        // Depth-first search through every child, stopping at the first match.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String text(View view, int id) {
        // Fails with an exception if the id is not a TextView under the given view.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
