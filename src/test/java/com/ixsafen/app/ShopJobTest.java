package com.ixsafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Job: shop, cart and goods detail (trades, categories, filters, paging, cart, goods detail). */
public class ShopJobTest extends JobTestBase {

    /** signs a new user in and opens the shop through the drawer: the first trade's first category */
    private MainActivity_clear openShop() throws Exception {
        MyApplication.regionId = "138"; // the region the start-up found (石家庄)
        ShopActivity.goodsLists.clear(); // a new process: no goods list yet
        MainActivity_clear main = signIn(Robolectric.buildActivity(LoginOrRegistActivity.class).setup().get(), newPhone());
        click(main, R.id.layout_header_layout_shop);
        waitForRow(main, "伟星PPR冷热水管 20mm 白色");
        return main;
    }

    private static RecyclerView goods(Activity main) {
        return (RecyclerView) main.findViewById(R.id.list_fragment_shop_content);
    }

    /** waits until the goods list holds a goods of this name, scrolls to its row and returns it */
    private static View waitForRow(final Activity main, final String name) throws Exception {
        final View[] row = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = goods(main);
                for (int i = 0; list != null && list.isShown() && i < ShopActivity.goodsLists.size(); i++) {
                    if (name.equals(ShopActivity.goodsLists.get(i).getGoods_name())) {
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
                return ShopActivity.goodsLists.size() == count;
            }
        });
    }

    private static void waitForText(final View root, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) root.findViewById(id)).getText().toString());
            }
        });
    }

    /** a finger tap, as LongTouchBtn reads it */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** taps the plus or minus of a goods row and waits for the cart count the bottom bar shows */
    private static void tapRow(Activity main, String name, int button, String cartCount) throws Exception {
        tap(waitForRow(main, name).findViewById(button));
        waitForText(main.getWindow().getDecorView(), R.id.text_fragment_shop_total_numbers, cartCount);
    }

    /** clicks the first shown view under root whose text is text (a filter option, say) */
    private static boolean clickText(View root, String text) {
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

    private static void pickFilter(Activity main, String option) throws Exception {
        goods(main).scrollToPosition(0);
        settle(100);
        assertTrue(option, clickText(goods(main), option));
    }

    private static void pickSide(Activity main, String name) {
        ListView side = (ListView) main.findViewById(R.id.list_fragment_shop_side);
        for (int i = 0; i < side.getAdapter().getCount(); i++) {
            if (name.equals(((ShopSide) side.getAdapter().getItem(i)).getCat_name())) {
                side.performItemClick(side.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no category " + name);
    }

    /** drags the goods list up by most of its height, as a finger would */
    private static void dragUp(RecyclerView list) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * (y - 20) / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, 10, 0));
        settle(200);
    }

    /** opens the shop's cart popup with the cart icon and returns its content */
    private static View shopCart(Activity main) throws Exception {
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
        ViewGroup lines = (ViewGroup) pop.findViewById(R.id.elistView_pop_cart);
        for (int i = 0; i < lines.getChildCount(); i++) {
            TextView tv = (TextView) lines.getChildAt(i).findViewById(R.id.text_item_cart_goods_list_child_name);
            if (tv != null && name.equals(tv.getText().toString())) {
                return lines.getChildAt(i);
            }
        }
        throw new AssertionError("no cart line " + name);
    }

    private PopupWindow waitForPopup() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PopupWindow pop = shadowOf(app).getLatestPopupWindow();
                return pop != null && pop.isShowing();
            }
        });
        return shadowOf(app).getLatestPopupWindow();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void pickATradeACategoryAndAGoodsAndFindItInTheCart() throws Exception {
        MainActivity_clear main = openShop();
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

    @Test
    public void filtersNarrowTheListAndScrollingToTheEndAddsTheNextPage() throws Exception {
        MainActivity_clear main = openShop();
        waitForGoods(10);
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
        assertEquals(6, more.getAdapter().getCount());
        more.performItemClick(null, 5, 5);
        waitForGoods(1);
        waitForRow(main, "摩恩面盆龙头");
    }

    @Test
    public void aRowCountIsHeldToTheStockAndAtZeroTheGoodsLeavesTheCart() throws Exception {
        MainActivity_clear main = openShop();
        pickFilter(main, "日丰");
        waitForGoods(1);
        String name = "日丰PPR冷热水管 20mm 白色"; // stock 5
        tapRow(main, name, R.id.text_item_shop_content_add, "1");
        TextView number = (TextView) waitForRow(main, name).findViewById(R.id.edit_item_list_fragment_shop_content_number);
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
        waitForText(main.getWindow().getDecorView(), R.id.text_fragment_shop_pay_money, "实付款：￥ 0.00");
        assertEquals(View.GONE, main.findViewById(R.id.text_fragment_shop_total_numbers).getVisibility());
        assertEquals(View.INVISIBLE, number.getVisibility());
        click(main, R.id.RelativeLayout_shop_icon_shopping);
        waitForToast("购物车商品为空");
    }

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
        View remove = cartLine(pop, "伟星PPR冷热水管 20mm 白色").findViewById(R.id.text_item_cart_goods_list_child_icon_remove);
        remove.performClick();
        waitForText(pop, R.id.text_fragment_shop_total_numbers, "1");
        remove.performClick();
        waitForToast("您的购物车为空");
        assertTrue(!ShopActivity.popupWindow.isShowing());
        assertEquals("实付款：￥ 0.00", text(main, R.id.text_fragment_shop_pay_money));
        assertEquals(View.GONE, main.findViewById(R.id.text_fragment_shop_total_numbers).getVisibility());
        settle(200);
        assertEquals(View.INVISIBLE, waitForRow(main, "伟星PPR冷热水管 20mm 白色")
                .findViewById(R.id.edit_item_list_fragment_shop_content_number).getVisibility());
    }
}
