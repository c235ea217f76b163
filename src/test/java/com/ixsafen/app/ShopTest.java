/*
 * Drives the shop screens end to end: each test signs a new user in, opens the shop through the
 * drawer and then works the goods list, its filters and paging, the cart bar and popup, and the
 * goods detail screen. The helpers find rows through the static ShopActivity.goodsLists and
 * ShopActivity.popupWindow, so they read state the shop screen fills in itself. Most helpers wait
 * by polling a condition through waitFor rather than asserting at once, because list loads, cart
 * updates and toasts arrive after the tap that causes them. Some tests make requests fail or
 * change the server's stock part way through and restore it in a finally block.
 */
package com.ixsafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixsafen.app.activity.GoodsDetailActivity;
import com.ixsafen.app.activity.LoginOrRegistActivity;
import com.ixsafen.app.activity.MainActivity_clear;
import com.ixsafen.app.activity.SubmitOrderActivity;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.domin.ShopSide;
import com.ixsafen.app.fragment.ShopActivity;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.utils.LoadingFooter;
import com.ixsafen.app.utils.RecyclerViewStateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import shopstub.ShopServer;

/** Shop, cart and goods detail (trades, categories, filters, paging, cart, goods detail). */
public class ShopTest extends AppTestBase {

    /** the phone of the user openShop signed in */
    private String phone;

    /** signs a new user in and opens the shop through the drawer: the first trade's first category */
    private MainActivity_clear openShop() throws Exception {
        MyApplication.regionId = "138"; // the region the start-up found (石家庄)
        ShopActivity.goodsLists.clear(); // a new process: no goods list yet
        // Kept in a field so a later test can expire this user's token on the server.
        phone = newPhone();
        MainActivity_clear main = signIn(Robolectric.buildActivity(LoginOrRegistActivity.class).setup().get(), phone);
        settle(1200); // the first-visit invite popup shows a second after the main screen, before any cart popup
        // The drawer header opens the shop; the wait below then needs the first category's goods
        // to be listed and shown.
        click(main, R.id.layout_header_layout_shop);
        waitForRow(main, "伟星PPR冷热水管 20mm 白色");
        return main;
    }

    /**
     * The list view of the shop screen; its adapter position 0 is the filter header, so goods sit
     * one position higher than in goodsLists.
     */
    private static RecyclerView goods(Activity main) {
        return (RecyclerView) main.findViewById(R.id.list_fragment_shop_content);
    }

    /** waits until the goods list holds a goods of this name, scrolls to its row and returns it */
    private static View waitForRow(final Activity main, final String name) throws Exception {
        // A one-slot array lets the anonymous Callable hand the found row back out.
        final View[] row = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = goods(main);
                // The loop stops at the first goods with this name; until the list is laid out and
                // shown it keeps returning false so waitFor polls again.
                for (int i = 0; list != null && list.isShown() && i < ShopActivity.goodsLists.size(); i++) {
                    if (name.equals(ShopActivity.goodsLists.get(i).getGoods_name())) {
                        // Scrolling first makes the RecyclerView bind a holder for that position;
                        // without it findViewHolderForAdapterPosition gives null for rows off
                        // screen. For goods index 3 the row is adapter position 4.
                        list.scrollToPosition(i + 1); // below the filter header
                        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i + 1);
                        row[0] = holder == null ? null : holder.itemView;
                        return row[0] != null && row[0].isShown();
                    }
                }
                return false;
            }
        });
        return row[0];
    }

    /** waits until the goods list holds this many goods */
    private static void waitForGoods(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares for an exact count, so a list that grows past count while polling never
                // satisfies it.
                return ShopActivity.goodsLists.size() == count;
            }
        });
    }

    private static void waitForText(final View root, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads the view again on every poll, since the id's text is set after a server
                // reply.
                return text.equals(((TextView) root.findViewById(id)).getText().toString());
            }
        });
    }

    /** a finger tap, as LongTouchBtn reads it */
    private static void tap(View view) {
        // Sends a real down and up 50 ms apart at (1, 1) inside the view, so touch listeners see a
        // short press; performClick alone would bypass them.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** taps the plus or minus of a goods row and waits for the cart count the bottom bar shows */
    private static void tapRow(Activity main, String name, int button, String cartCount) throws Exception {
        // The row is found again first, so a row scrolled off screen is brought back before its
        // button is tapped.
        tap(waitForRow(main, name).findViewById(button));
        waitForText(main.getWindow().getDecorView(), R.id.text_fragment_shop_total_numbers, cartCount);
    }

    /** clicks the first shown view under root whose text is text (a filter option, say) */
    private static boolean clickText(View root, String text) {
        // Depth-first search: a hidden TextView is skipped even if its text matches, and the first
        // match in child order wins.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The filter options live in the list header, so the list is scrolled to position 0 and given
     * time to lay it out before the search.
     */
    private static void pickFilter(Activity main, String option) throws Exception {
        goods(main).scrollToPosition(0);
        settle(100);
        assertTrue(option, clickText(goods(main), option));
    }

    /**
     * Matches the category by its ShopSide name in the adapter, then clicks the child at the same
     * index, which assumes every category row is laid out from the top.
     */
    private static void pickSide(Activity main, String name) {
        ListView side = (ListView) main.findViewById(R.id.list_fragment_shop_side);
        for (int i = 0; i < side.getAdapter().getCount(); i++) {
            if (name.equals(((ShopSide) side.getAdapter().getItem(i)).getCat_name())) {
                side.performItemClick(side.getChildAt(i), i, i);
                return;
            }
        }
        // Fails the test when the name is not among the side categories.
        throw new AssertionError("no category " + name);
    }

    /** drags the goods list up by most of its height, as a finger would */
    private static void dragUp(RecyclerView list) throws Exception {
        // Starts 10 px above the bottom and moves in ten 100 ms steps to y = 20; with a height of
        // 800 the start is 790 and each step lifts the finger 77 px.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * (y - 20) / 10, 0));
        }
        // The up comes two seconds after the down, slow enough that the list is dragged rather
        // than flung, and settle then lets the end-of-list check run.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, 10, 0));
        settle(200);
    }

    /** opens the shop's cart popup with the cart icon and returns its content */
    private static View shopCart(Activity main) throws Exception {
        // Remembers the popup already held in the static field, so only a newly created popup ends
        // the wait below.
        final PopupWindow before = ShopActivity.popupWindow;
        click(main, R.id.RelativeLayout_shop_icon_shopping);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShopActivity.popupWindow != before && ShopActivity.popupWindow.isShowing();
            }
        });
        return ShopActivity.popupWindow.getContentView();
    }

    /** the shown line of this goods in a cart popup */
    private static View cartLine(View pop, String name) {
        // Only lines currently laid out by the expandable list are searched; group rows have no
        // child name view and are skipped by the null check.
        ViewGroup lines = (ViewGroup) pop.findViewById(R.id.elistView_pop_cart);
        for (int i = 0; i < lines.getChildCount(); i++) {
            TextView tv = (TextView) lines.getChildAt(i).findViewById(R.id.text_item_cart_goods_list_child_name);
            if (tv != null && name.equals(tv.getText().toString())) {
                return lines.getChildAt(i);
            }
        }
        throw new AssertionError("no cart line " + name);
    }

    /**
     * The detail screen's cart popup is taken from Robolectric's latest popup instead of
     * ShopActivity.popupWindow, and only a popup carrying the cart count view counts, which skips
     * any other popup shown last.
     */
    private PopupWindow waitForPopup() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PopupWindow pop = shadowOf(app).getLatestPopupWindow();
                return pop != null && pop.isShowing()
                        && pop.getContentView().findViewById(R.id.text_fragment_shop_total_numbers) != null;
            }
        });
        return shadowOf(app).getLatestPopupWindow();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the failing backend has recorded at least one request for this route.
     */
    private static void waitForRequest(final FailingBackend backend, final String route) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.count(route) > 0;
            }
        });
    }

    private static void waitForFinish(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * Calls onKeyDown directly, so the activity's own back handling decides whether it finishes.
     */
    private static void pressBack(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Both taps must raise the bar's count, first to 1 then to 2; 31.60 for two sockets means
     * 15.80 each, and the popup must show the same totals and one group named after the trade.
     */
    @Test
    public void pickATradeACategoryAndAGoodsAndFindItInTheCart() throws Exception {
        MainActivity_clear main = openShop();
        // The electricity tab switches trade; waiting for one of its goods makes sure the side
        // list belongs to that trade before a category is picked.
        click(main, R.id.layout_fragment_shop_tabs_eletricity);
        waitForRow(main, "远东BV单芯铜线 1.5平方");
        pickSide(main, "开关插座");
        tapRow(main, "公牛五孔插座", R.id.text_item_shop_content_add, "1");
        tapRow(main, "公牛五孔插座", R.id.text_item_shop_content_add, "2");
        assertEquals("实付款：￥31.60", text(main, R.id.text_fragment_shop_pay_money));

        View pop = shopCart(main);
        ExpandableListView lines = (ExpandableListView) pop.findViewById(R.id.elistView_pop_cart);
        assertEquals(1, lines.getExpandableListAdapter().getGroupCount());
        assertEquals("电气", text(lines.getChildAt(0), R.id.text_item_goods_list_group_name));
        assertEquals("2", text(cartLine(pop, "公牛五孔插座"), R.id.edit_item_cart_goods_list_child_number));
        assertEquals("2", text(pop, R.id.text_fragment_shop_total_numbers));
        assertEquals("实付款：￥31.60", text(pop, R.id.text_fragment_shop_pay_money));

        assertEquals("确认料单", text(pop, R.id.btn_fragment_shop_ok));
        pop.findViewById(R.id.btn_fragment_shop_ok).performClick();
        next(SubmitOrderActivity.class);
    }

    /**
     * Page one holds 10 goods and the next page adds 3, so the list grows to 13; a brand filter
     * then leaves 6 and a size filter on top of it leaves 2, showing filters combine.
     */
    @Test
    public void filtersNarrowTheListAndScrollingToTheEndAddsTheNextPage() throws Exception {
        MainActivity_clear main = openShop();
        waitForGoods(10);
        // One drag may not reach the list end, so it drags up to ten times and stops as soon as
        // more goods arrive.
        for (int i = 0; i < 10 && ShopActivity.goodsLists.size() == 10; i++) {
            dragUp(goods(main));
        }
        waitForGoods(13);
        waitForRow(main, "日丰PPR冷热水管 20mm 白色");

        pickFilter(main, "联塑");
        waitForGoods(6);
        pickFilter(main, "25mm");
        waitForGoods(2);
        waitForRow(main, "联塑PPR冷热水管 25mm 白色");
        waitForRow(main, "联塑PPR冷热水管 25mm 绿色");

        // more brands than a row shows: "更多" lists them all, and a pick narrows the list to it
        pickSide(main, "水龙头");
        waitForGoods(6);
        pickFilter(main, "更多");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        GridView more = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView_more);
        // The more dialog lists all 6 brands of this category; clicking the last one with a null
        // view narrows the list to its single goods.
        assertEquals(6, more.getAdapter().getCount());
        more.performItemClick(null, 5, 5);
        waitForGoods(1);
        waitForRow(main, "摩恩面盆龙头");
    }

    /**
     * Typing 8 into a goods with stock 5 is cut back to 5 with a toast, so the cart shows 5 and 5
     * × 13.00 = 65.00; add at full stock is refused, and dropping the count to 0 hides the count
     * badge and the row's number field.
     */
    @Test
    public void aRowCountIsHeldToTheStockAndAtZeroTheGoodsLeavesTheCart() throws Exception {
        MainActivity_clear main = openShop();
        pickFilter(main, "日丰");
        waitForGoods(1);
        String name = "日丰PPR冷热水管 20mm 白色"; // stock 5
        tapRow(main, name, R.id.text_item_shop_content_add, "1");
        TextView number = (TextView) waitForRow(main, name).findViewById(R.id.edit_item_list_fragment_shop_content_number);
        // Tapping the number field first gives it focus, as a user's edit would, before the text
        // changes.
        tap(number);
        number.setText("8");
        waitForToast("商品库存不足，库存仅剩：5件");
        assertEquals("5", number.getText().toString());
        waitForText(main.getWindow().getDecorView(), R.id.text_fragment_shop_total_numbers, "5");
        assertEquals("实付款：￥65.00", text(main, R.id.text_fragment_shop_pay_money));

        tap(waitForRow(main, name).findViewById(R.id.text_item_shop_content_add));
        waitForToast("商品库存不足，添加失败");
        assertEquals("5", number.getText().toString());

        tap(number);
        number.setText("1");
        waitForText(main.getWindow().getDecorView(), R.id.text_fragment_shop_total_numbers, "1");
        tap(waitForRow(main, name).findViewById(R.id.text_item_shop_content_remove));
        // At zero the bar shows the amount with a space after the currency sign, unlike the
        // non-zero amounts.
        waitForText(main.getWindow().getDecorView(), R.id.text_fragment_shop_pay_money, "实付款：￥ 0.00");
        assertEquals(View.GONE, main.findViewById(R.id.text_fragment_shop_total_numbers).getVisibility());
        assertEquals(View.INVISIBLE, number.getVisibility());
        // With an empty cart the cart icon gives a toast instead of opening the popup.
        click(main, R.id.RelativeLayout_shop_icon_shopping);
        waitForToast("购物车商品为空");
    }

    /**
     * One of the first goods at 12.50 is in the cart; on the detail screen 5 of the second goods
     * at 13.00 are set, and leaving it must leave the cart at 1 + 5 = 6 and 12.50 + 65.00 = 77.50.
     * The detail bar writes its total as 应付款 with a different currency sign from the shop bar.
     */
    @Test
    public void aQuantitySetOnTheDetailScreenIsSavedOnLeavingIt() throws Exception {
        MainActivity_clear main = openShop();
        tapRow(main, "伟星PPR冷热水管 20mm 白色", R.id.text_item_shop_content_add, "1");
        pickFilter(main, "日丰");
        waitForRow(main, "日丰PPR冷热水管 20mm 白色").performClick();
        final GoodsDetailActivity detail = next(GoodsDetailActivity.class);
        waitForText(detail.getWindow().getDecorView(), R.id.text_goods_detail_name, "日丰PPR冷热水管 20mm 白色");
        assertEquals("￥13.00", text(detail, R.id.text_goods_detail_price));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                WebView web = (WebView) detail.findViewById(R.id.web_good_detail);
                // The detail description is loaded with loadDataWithBaseURL; the wait ends once
                // its table holds the goods' brand.
                return shadowOf(web).getLastLoadDataWithBaseURL() != null
                        && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<td>日丰</td>");
            }
        });
        waitForText(detail.getWindow().getDecorView(), R.id.text_fragment_shop_total_numbers, "1");
        assertEquals("应付款：¥12.50", text(detail, R.id.text_fragment_shop_pay_money));
        click(detail, R.id.RelativeLayout_shop_icon_shopping);
        View pop = waitForPopup().getContentView();
        assertEquals("1", text(pop, R.id.text_fragment_shop_total_numbers));
        assertEquals("应付款：¥12.50", text(pop, R.id.text_fragment_shop_pay_money));
        // Clears earlier toasts so the stock toast awaited below can only be one raised after this
        // point.
        ShadowToast.reset();

        tap(detail.findViewById(R.id.text_goods_detail_add));
        ((TextView) detail.findViewById(R.id.edit_goods_detail_number)).setText("8");
        waitForToast("商品库存不足，库存仅剩：5件");
        assertEquals("5", text(detail, R.id.edit_goods_detail_number));
        click(detail, R.id.text_goods_detail_icon_back);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        waitForText(main.getWindow().getDecorView(), R.id.text_fragment_shop_total_numbers, "6");
        assertEquals("实付款：￥77.50", text(main, R.id.text_fragment_shop_pay_money));
        assertEquals("5", text(waitForRow(main, "日丰PPR冷热水管 20mm 白色"), R.id.edit_item_list_fragment_shop_content_number));
    }

    /**
     * Cart holds 1 of the first goods and 1 of the second; adding one more of the first in the
     * popup gives 3 and 2 × 12.50 + 11.00 = 36.00, and both the popup and the shop bar must show
     * it.
     */
    @Test
    public void theCartPopupChangesQuantitiesAndClosesWhenEmptied() throws Exception {
        MainActivity_clear main = openShop();
        tapRow(main, "伟星PPR冷热水管 20mm 白色", R.id.text_item_shop_content_add, "1");
        tapRow(main, "联塑PPR冷热水管 20mm 白色", R.id.text_item_shop_content_add, "2");
        View pop = shopCart(main);
        cartLine(pop, "伟星PPR冷热水管 20mm 白色").findViewById(R.id.text_item_cart_goods_list_child_icon_add).performClick();
        waitForText(pop, R.id.text_fragment_shop_total_numbers, "3");
        assertEquals("实付款：￥36.00", text(pop, R.id.text_fragment_shop_pay_money));
        assertEquals("3", text(main, R.id.text_fragment_shop_total_numbers));

        cartLine(pop, "联塑PPR冷热水管 20mm 白色").findViewById(R.id.text_item_cart_goods_list_child_icon_remove).performClick();
        waitForText(pop, R.id.text_fragment_shop_total_numbers, "2");
        // The same remove view is clicked twice: its line stays in place while the first goods
        // goes from 2 to 1, and the second click empties the cart, which closes the popup with a
        // toast.
        View remove = cartLine(pop, "伟星PPR冷热水管 20mm 白色").findViewById(R.id.text_item_cart_goods_list_child_icon_remove);
        remove.performClick();
        waitForText(pop, R.id.text_fragment_shop_total_numbers, "1");
        remove.performClick();
        waitForToast("您的购物车为空");
        assertTrue(!ShopActivity.popupWindow.isShowing());
        assertEquals("实付款：￥ 0.00", text(main, R.id.text_fragment_shop_pay_money));
        assertEquals(View.GONE, main.findViewById(R.id.text_fragment_shop_total_numbers).getVisibility());
        settle(200);
        // After the list refreshes, the emptied goods' number field is hidden again.
        assertEquals(View.INVISIBLE, waitForRow(main, "伟星PPR冷热水管 20mm 白色")
                .findViewById(R.id.edit_item_list_fragment_shop_content_number).getVisibility());
    }

    /**
     * While page two is in flight the footer is in the Loading state and a further drag to the end
     * sends no second request; once the request has failed the footer shows NetWorkError and a new
     * drag fetches the same page, bringing the list to 13.
     */
    @Test
    public void whileTheNextPageLoadsItsFooterSaysSoAndAFailedPageIsAskedForAgain() throws Exception {
        final MainActivity_clear main = openShop();
        waitForGoods(10);
        FailingBackend down = new FailingBackend(null);
        try {
            // Drags only until the failing backend has seen a categoryGoods request, so exactly
            // one page request is made while it is open.
            for (int i = 0; i < 10 && down.count("Goods/categoryGoods") == 0; i++) {
                dragUp(goods(main));
            }
            waitForRequest(down, "Goods/categoryGoods");
            settle(200);
            // while page 2 loads its footer says so, and being at the end asks for nothing more
            assertEquals(LoadingFooter.State.Loading, RecyclerViewStateUtils.getFooterViewState(goods(main)));
            // Scrolling back and dragging to the end again would ask for another page if loading
            // were not blocked; the count must stay at 1.
            goods(main).scrollBy(0, -300);
            dragUp(goods(main));
            settle(500);
            assertEquals(1, down.count("Goods/categoryGoods"));
        } finally {
            down.close();
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RecyclerViewStateUtils.getFooterViewState(goods(main)) == LoadingFooter.State.NetWorkError;
            }
        });
        // the page that failed is asked for again, not the one after it
        for (int i = 0; i < 10 && ShopActivity.goodsLists.size() == 10; i++) {
            dragUp(goods(main));
        }
        waitForGoods(13);
        waitForRow(main, "日丰PPR冷热水管 20mm 白色");
    }

    /**
     * A bad reply to the category request must end with its toast and no open loading dialog; a
     * bad reply to the cart list request gives its own toast, and afterwards a real tap still
     * opens the popup with the one goods added earlier.
     */
    @Test
    public void theShopStaysUsableAfterAFailedCategoryOrCartReply() throws Exception {
        MainActivity_clear main = openShop();
        tapRow(main, "伟星PPR冷热水管 20mm 白色", R.id.text_item_shop_content_add, "1");
        FailingBackend failing = new FailingBackend("{\"code\":719}");
        try {
            click(main, R.id.layout_fragment_shop_tabs_eletricity);
            waitForToast("获取二级分类失败");
        } finally {
            failing.close();
        }
        assertTrue("loading dialog left open", !ShadowDialog.getLatestDialog().isShowing());

        failing = new FailingBackend("{\"code\":100998}");
        try {
            tap(main.findViewById(R.id.RelativeLayout_shop_icon_shopping));
            waitForToast("获得购物车商品清单失败");
        } finally {
            failing.close();
        }
        tap(main.findViewById(R.id.RelativeLayout_shop_icon_shopping)); // a person's tap: only a clickable icon opens
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShopActivity.popupWindow != null && ShopActivity.popupWindow.isShowing();
            }
        });
        assertEquals("1", text(ShopActivity.popupWindow.getContentView(), R.id.text_fragment_shop_total_numbers));
        ShopActivity.popupWindow.dismiss();
    }

    /**
     * The row is set to 100 of a goods with stock 300; on the detail screen the count is lowered
     * to 4, but the server's stock is first cut to 2, so leaving is refused with a toast and the
     * screen stays until 2 is entered.
     */
    @Test
    public void aCountTheServerRefusesKeepsTheDetailScreenOpenUntilOneIsSaved() throws Exception {
        MainActivity_clear main = openShop();
        String name = "伟星PPR冷热水管 20mm 绿色"; // goods 1002, stock 300
        tapRow(main, name, R.id.text_item_shop_content_add, "1");
        TextView rowNumber = (TextView) waitForRow(main, name).findViewById(R.id.edit_item_list_fragment_shop_content_number);
        tap(rowNumber);
        rowNumber.setText("100");
        waitForText(main.getWindow().getDecorView(), R.id.text_fragment_shop_total_numbers, "100");
        waitForRow(main, name).performClick();
        final GoodsDetailActivity detail = next(GoodsDetailActivity.class);
        waitForText(detail.getWindow().getDecorView(), R.id.edit_goods_detail_number, "100");

        // edited down to one digit, the field takes another tap
        EditText number = (EditText) detail.findViewById(R.id.edit_goods_detail_number);
        number.setText("4");
        tap(number);

        // the shop has only 2 left by now: 4 is refused and the screen stays for another count
        ShopServer.setStock("1002", 2);
        try {
            click(detail, R.id.text_goods_detail_icon_back);
            waitForToast("购买的商品数量大于商品库存");
            settle(300);
            assertTrue("closed on a refused count", !detail.isFinishing());
            number.setText("2");
            click(detail, R.id.text_goods_detail_icon_back);
            waitForFinish(detail);
        } finally {
            // Puts the server's stock back to 300 even when an assertion fails, so the change does
            // not carry into other tests.
            ShopServer.setStock("1002", 300);
        }
        waitForText(main.getWindow().getDecorView(), R.id.text_fragment_shop_total_numbers, "2");
        assertEquals("2", text(waitForRow(main, name), R.id.edit_item_list_fragment_shop_content_number));
    }

    /**
     * Four cases on the detail screen: a failed goods load still lets back leave; a failed send of
     * the count on back shows the network toast and leaves; an expired token is renewed in the
     * background and the cart popup still shows 1 and 12.50; a reply whose stock is empty keeps
     * the count at 0 when add is tapped.
     */
    @Test
    public void theDetailScreenCopesWithAFailingBackendAnExpiredTokenAndAnEmptyStock() throws Exception {
        MainActivity_clear main = openShop();
        tapRow(main, "伟星PPR冷热水管 20mm 白色", R.id.text_item_shop_content_add, "1");
        String name = "伟星PPR冷热水管 25mm 白色";

        // the goods could not be loaded: back still leaves
        FailingBackend down = new FailingBackend(null);
        GoodsDetailActivity detail;
        try {
            waitForRow(main, name).performClick();
            detail = next(GoodsDetailActivity.class);
            waitForRequest(down, "Goods/goodInfo");
        } finally {
            down.close();
        }
        // Gives the failed load time to finish before back is pressed, so back is tested on a
        // screen left without goods data.
        settle(500);
        pressBack(detail);
        assertTrue("back did nothing", detail.isFinishing());

        // the count cannot be sent: the error is shown and back leaves
        waitForRow(main, name).performClick();
        detail = next(GoodsDetailActivity.class);
        waitForText(detail.getWindow().getDecorView(), R.id.text_goods_detail_name, name);
        down = new FailingBackend(null);
        try {
            pressBack(detail);
            waitForRequest(down, "GoodsCart/addGoods");
        } finally {
            down.close();
        }
        waitForToast("网络连接错误，请检查网络");
        waitForFinish(detail);

        // the token ran out before the screen loaded its cart bar: the cart popup shows its own totals
        ShopServer.expireToken(phone);
        // The stored token is read before opening the screen so the wait below can tell when a new
        // one replaces it.
        final String token = MyPreferenceManager.getUserToken(app);
        waitForRow(main, name).performClick();
        detail = next(GoodsDetailActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !token.equals(MyPreferenceManager.getUserToken(app)); // signed in again in the background
            }
        });
        final PopupWindow before = shadowOf(app).getLatestPopupWindow();
        click(detail, R.id.RelativeLayout_shop_icon_shopping);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).getLatestPopupWindow() != before && shadowOf(app).getLatestPopupWindow().isShowing();
            }
        });
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("1", text(pop, R.id.text_fragment_shop_total_numbers));
        assertEquals("应付款：¥12.50", text(pop, R.id.text_fragment_shop_pay_money));
        pop.findViewById(R.id.layout_pop_cart_list).performClick();
        pressBack(detail);
        waitForFinish(detail);

        // a goods whose stock comes back empty: holding add changes nothing
        FailingBackend odd = new FailingBackend("{\"code\":101016,\"data\":{\"goods_gallery\":[],\"info\":{\"goods_id\":\"1003\","
                + "\"goods_name\":\"" + name + "\",\"extended_information\":\"\",\"shop_price\":\"16.80\","
                + "\"virtual_money\":\"0\",\"cart_num\":0,\"stock\":\"\"}}}");
        try {
            waitForRow(main, name).performClick();
            detail = next(GoodsDetailActivity.class);
            waitForText(detail.getWindow().getDecorView(), R.id.text_goods_detail_name, name);
        } finally {
            odd.close();
        }
        tap(detail.findViewById(R.id.text_goods_detail_add));
        settle(300);
        assertEquals("0", text(detail, R.id.edit_goods_detail_number));
    }
}
