/*
 * Robolectric tests of the recommend-rebate flow: copying the invite code from the drawer tab, a
 * friend entering it, the level-one and level-two friend counts and lists, the rebate records
 * after a friend's confirmed order, and the QR and share buttons. There is no per-test setup; each
 * test switches accounts with login, which clears the stored profile before signing a phone in.
 * Server-side steps go through call and ShopServer, and screen checks go through helpers handed to
 * waitFor. Both the copied code and the one invite builds are the user's server id plus 400850.
 */
package com.ixsafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixsafen.app.activity.LoginOrRegistActivity;
import com.ixsafen.app.activity.MainActivity_clear;
import com.ixsafen.app.activity.MyFriendsActivity;
import com.ixsafen.app.activity.RebateDetailsActivity;
import com.ixsafen.app.activity.RecommendRebateActivity;
import com.ixsafen.app.sharepreference.UpdataProfiles;
import com.ixsafen.app.views.PullToRefreshListView.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import shopstub.ShopServer;

/** Recommend-rebate (invite code, friend counts and lists, rebate records, sharing, QR code). */
public class RebateTest extends AppTestBase {

    @Test
    public void aFriendWhoSignsUpWithTheInviteCodeShowsOnTheRebateScreenAndInTheFriendsList() throws Exception {
        String inviter = newPhone();
        MainActivity_clear main = login(inviter);
        openRebateTab(main);
        click(main, R.id.btn_recommend_rebate_copy);
        waitForToast("复制成功");
        String code = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        // The copied code must be the inviter's server id plus 400850; e.g. id 12 gives "400862".
        assertEquals(String.valueOf(Integer.parseInt(ShopServer.userId(inviter)) + 400850), code);

        String friend = newPhone();
        // Signing the friend in shows the invite popup over the new main screen, and the code goes
        // into its input.
        View invite = popupOn(login(friend));
        ((EditText) invite.findViewById(R.id.edit_pop_invite_input)).setText(code);
        invite.findViewById(R.id.btn_pop_invite_ok).performClick();
        waitForToast("提交成功");

        // The inviter is signed back in to reload the counts, which should be one level-one friend
        // and none at level two.
        main = login(inviter);
        openRebateTab(main);
        waitForText(main, R.id.text_recommend_rebate_first_num, "1");
        assertEquals("0", text(main, R.id.text_recommend_rebate_second_num));
        click(main, R.id.layout_recommend_rebate_first);
        MyFriendsActivity friends = next(MyFriendsActivity.class);
        assertEquals(masked(friend), text(firstRow(friends, R.id.list_my_friend1), R.id.text_item_rebate_detail_title));
    }

    @Test
    public void aFriendOfAFriendIsALevelTwoFriend() throws Exception {
        String first = newPhone();
        // Each user signs in once before anyone enters a code. The second user enters the first
        // user's code and the third enters the second user's code, which makes the third a
        // level-two friend of the first.
        login(first);
        String second = newPhone();
        login(second);
        invite(first);
        String third = newPhone();
        login(third);
        invite(second);

        final MainActivity_clear main = login(first);
        click(main, R.id.layout_header_layout_personal);
        // The click that follows needs the personal center's rebate entry, so the test waits for
        // it to be inflated.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.layout_people_main_recommend_rebate) != null;
            }
        });
        click(main, R.id.layout_people_main_recommend_rebate);
        RecommendRebateActivity rebate = next(RecommendRebateActivity.class);
        waitForText(rebate, R.id.text_recommend_rebate_second_num, "1");
        assertEquals("1", text(rebate, R.id.text_recommend_rebate_first_num));
        click(rebate, R.id.layout_recommend_rebate_second);
        MyFriendsActivity friends = next(MyFriendsActivity.class);
        // Opening from the level-two count puts the friends pager on page 1.
        assertEquals(1, ((ViewPager) friends.findViewById(R.id.viewpager_my_friend)).getCurrentItem());
        assertEquals(masked(third), text(firstRow(friends, R.id.list_my_friend2), R.id.text_item_rebate_detail_title));
    }

    @Test
    public void aFriendsReceivedOrderPaysARebateThatTheRecordsList() throws Exception {
        String inviter = newPhone();
        MainActivity_clear main = login(inviter);
        openRebateTab(main);
        click(main, R.id.layout_recommend_rebate_details);
        final RebateDetailsActivity empty = next(RebateDetailsActivity.class);
        // Before any friend orders anything, the details screen shows its blank page with the
        // no-records text.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.findViewById(R.id.layout_blank_page).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("暂无返利记录", text(empty, R.id.text_blank_page));

        String friend = newPhone();
        login(friend);
        invite(inviter);
        // The friend orders goods 5001, pays cash on delivery and has the order shipped, and the
        // confirmation must answer code 219.
        call("GoodsCart/addGoods", "goods_id", "5001", "goods_number", "1", "supplier_id", "0");
        JSONObject order = call("GoodsCart/placeOrder", "supplier_id", "0", "region_id", "138", "consignee", "张三",
                "mobile", friend, "address", "中山路1号", "shipping_id", "21", "payment", "6")
                .getJSONObject("data").getJSONObject("order");
        call("Pay/payment", "channel", "cod", "orderNo", order.getString("orderNo"), "amount", order.getString("order_amount"));
        assertTrue(ShopServer.shipOrder(order.getString("order_id")));
        assertEquals(219, call("Order/confirmOrder", "order_id", order.getString("order_id")).getInt("code"));

        main = login(inviter);
        openRebateTab(main);
        // The inviter's rebate figure becomes 8, matching the +8 level-one record that names the
        // masked friend.
        waitForText(main, R.id.text_recommend_rebate_auxiliary, "8");
        click(main, R.id.layout_recommend_rebate_details);
        View record = firstRow(next(RebateDetailsActivity.class), R.id.list_rebate_details);
        assertEquals("一级返利 " + masked(friend), text(record, R.id.text_item_list_item_account_balance_content));
        assertEquals("+8", text(record, R.id.text_item_list_item_account_balance_money));
    }

    @Test
    public void theQrCodeShowsOverTheScreenAndTheInvitePictureIsSharedToWechatAndMoments() throws Exception {
        MainActivity_clear main = login(newPhone());
        openRebateTab(main);
        click(main, R.id.layout_rebate_two_code);
        View qr = popupOn(main);
        assertTrue(qr instanceof ImageView);
        // The QR popup must carry main's window token, so it is shown over the main screen.
        assertEquals(main.getWindow().getDecorView().getWindowToken(),
                ((WindowManager.LayoutParams) qr.getRootView().getLayoutParams()).token);
        click(main, R.id.layout_rebate_wechat);
        waitForToast("分享成功");
        // Clears the recorded toasts between the two shares, so the second wait needs a toast from
        // the second click.
        ShadowToast.reset();
        click(main, R.id.layout_rebate_wechat_circle);
        waitForToast("分享成功");
    }

    /** signs out whoever is signed in (as the app's log-in prompt does) and signs the phone in */
    private MainActivity_clear login(String phone) throws Exception {
        UpdataProfiles.clean(app);
        return signIn(Robolectric.buildActivity(LoginOrRegistActivity.class).setup().get(), phone);
    }

    /** the signed-in user enters the inviter's code, as the invite popup sends it */
    private void invite(String inviter) throws Exception {
        // The same formula as the code the copy button puts on the clipboard; updateInfo with type
        // 7 must answer code 607.
        String code = String.valueOf(Integer.parseInt(ShopServer.userId(inviter)) + 400850);
        assertEquals(607, call("UsersPrivate/updateInfo", "info", code, "type", "7").getInt("code"));
    }

    /** opens the drawer's recommend-rebate tab and waits for the invite code */
    private void openRebateTab(final MainActivity_clear main) throws Exception {
        click(main, R.id.layout_header_layout_rebate);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View code = main.findViewById(R.id.text_rebate_my_invite_code);
                // The code text reads "0" until the server's answer fills it, so the wait ends on
                // any other value.
                return code != null && !((TextView) code).getText().toString().equals("0");
            }
        });
    }

    private static void waitForText(final Activity activity, final int id, final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This version reads the view's text with no null check, so it expects the view to
                // exist already.
                return text(activity, id).equals(expected);
            }
        });
    }

    /** waits for a popup of the screen to show; returns its content */
    private View popupOn(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the application's latest popup is checked, and its content must belong to
                // this activity, so a popup shown over an earlier screen doesn't end the wait.
                PopupWindow p = shadowOf(app).getLatestPopupWindow();
                return p != null && p.isShowing() && p.getContentView().getContext() == activity;
            }
        });
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** waits for the pull-to-refresh list to have a row; returns the first row's view */
    private static View firstRow(Activity activity, int listId) throws Exception {
        final ListView list = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter adapter = list.getAdapter();
                // The adapter's count includes the list's header and footer views, so a data row
                // exists only when the count is more than they make up.
                return adapter != null && adapter.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        // The first data row comes right after the headers; the adapter builds a new view for it
        // instead of using the one on screen.
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Keeps the first three characters and everything from the eighth on, e.g. "13800001111"
     * becomes "138****1111".
     */
    private static String masked(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
