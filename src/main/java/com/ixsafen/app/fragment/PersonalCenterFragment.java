/*
 * Shows the user's personal center: a header with avatar and nickname, order-status shortcuts,
 * wallet figures and function entries, each opening another activity. Views are looked up through
 * the host activity once, in onActivityCreated, and kept in fields that every later method reuses.
 * Each onResume first fills the header from values cached in MyPreferenceManager, then getDefault
 * posts the user and region ids to the server. A successful reply overwrites the nickname and the
 * balance, virtual money, points and coupon-count fields. intentToProperty later reads those
 * displayed texts back and passes them on.
 */
package com.ixsafen.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixsafen.app.R;
import com.ixsafen.app.activity.CouponActivity;
import com.ixsafen.app.activity.MainActivity_clear;
import com.ixsafen.app.activity.MyPropertyActivity;
import com.ixsafen.app.activity.OrderCenterActivity;
import com.ixsafen.app.activity.PersonalSettingActivity;
import com.ixsafen.app.activity.RecommendRebateActivity;
import com.ixsafen.app.activity.ShopSiteActivity;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.dialog.ShowDialogToLogin;
import com.ixsafen.app.domin.UserDefault;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.views.CircleImageView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Serves as the click listener for every tappable view wired in initView, so one switch on the
 * view id decides what happens.
 */
public class PersonalCenterFragment extends Fragment implements View.OnClickListener {
    // 个人中心 item
    private TextView tvIconBalance;
    private TextView tvIconIntegral;
    private TextView tvIconCoupon;
    private TextView tvRebate;
    private TextView tvSite;
    // 余额 积分 优惠券 等
    private TextView tvMoney;
    private TextView tvVirualMoney;
    private TextView tvIntegral;
    private TextView tvBonus;
    // 我的订单
    private LinearLayout layoutToPay;
    private LinearLayout layoutSend;
    private LinearLayout layoutFinish;
    private LinearLayout layoutAfterSale;
    // 余额 积分 优惠券 等
    private LinearLayout layoutBalance;
    private LinearLayout layoutVirtualMoney;
    private LinearLayout layoutIntegral;
    private LinearLayout layoutCoupon;
    private LinearLayout layoutRebate;
    private LinearLayout layoutSite;
    // 默认信息
    private CircleImageView imageView;
    private TextView tvName;
    // 布局 点击可跳转到 设置界面
    private LinearLayout layoutInfoCenter;
    // title
    private TextView tv24;
    private TextView tv241;
    // 返回、客服
    private TextView tvBack;
    private TextView tvService;
    // 功能列表
    private TextView tvRight1;
    private TextView tvRight2;
    /**
     * Holds the host activity captured in onCreateView; all view lookups, preferences and intents
     * go through it, and other classes can reach it because it is public and static.
     */
    public static Activity mActivity;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored here so that onActivityCreated and initView, which run later, have the activity
        // to work with.
        mActivity =this.getActivity();
        // Passing a null root means the layout is not attached to the container here; the fragment
        // manager adds the returned view itself.
        return inflater.inflate(R.layout.activity_personal_center, null);
    }

    /**
     * Views are found here rather than in onCreateView because initView searches the activity's
     * hierarchy, which contains the fragment's view only once it has been created and attached.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 入栈管理
        MyApplication.getInstance().addActivity(mActivity);
        // 初始化控件
        initView();
    }

    /**
     * Builds the fragment with both strings in its arguments bundle, which the framework keeps
     * when it re-creates the fragment through the no-argument constructor.
     */
    public static PersonalCenterFragment newInstance(String param1,String param2)
    {
        PersonalCenterFragment fragment = new PersonalCenterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Becomes true on the first onResume and is never set back, so init does nothing until the
     * fragment has been resumed once and its views are known to be bound.
     */
    private boolean onResume = false;
    /**
     * Repeats the refresh done in onResume for callers outside the lifecycle; an empty nickname
     * makes the header open PersonalSettingActivity directly, which has the same effect as
     * sendMsgGotoSetting.
     */
    public void init() {
        if (onResume) {
            // 获取默认信息
            getDefault();
            final String img = MyPreferenceManager.getHeadImg(mActivity);
            // Equals is called on the literal, so a null image path cannot throw there; either a
            // null or an empty path leaves the current image in place.
            if (!"".equals(img) && img != null) {
                ImageLoader.getInstance().displayImage(img, imageView);
            }
            // With no cached nickname the header becomes a tappable shortcut to the settings
            // screen; otherwise it is disabled, and a disabled view ignores clicks even if an
            // earlier listener is still attached.
            if (MyPreferenceManager.getNickName(mActivity) == null || "".equals(MyPreferenceManager.getNickName(mActivity))) {
                layoutInfoCenter.setEnabled(true);
                tvName.setText("请设置昵称");
                layoutInfoCenter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent it = new Intent(mActivity, PersonalSettingActivity.class);
                        startActivity(it);
                    }
                });
            }
            else {
                tvName.setText(MyPreferenceManager.getNickName(mActivity));
                layoutInfoCenter.setEnabled(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onResume = true;
        // 获取默认信息
        getDefault();
        final String img = MyPreferenceManager.getHeadImg(mActivity);
        if (!"".equals(img) && img != null) {
            ImageLoader.getInstance().displayImage(img, imageView);
        }
        if (MyPreferenceManager.getNickName(mActivity) == null || "".equals(MyPreferenceManager.getNickName(mActivity))) {
            layoutInfoCenter.setEnabled(true);
            tvName.setText("请设置昵称");
            layoutInfoCenter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendMsgGotoSetting();
                }
            });
        }
        else {
            tvName.setText(MyPreferenceManager.getNickName(mActivity));
            layoutInfoCenter.setEnabled(false);
        }
    }

    /**
     * Every id is searched in the whole activity, so this must run after the fragment's view is in
     * the activity hierarchy, as onActivityCreated ensures.
     */
    private void initView() {
        // 个人中心 item
        tvIconBalance = (TextView) mActivity.findViewById(R.id.text_people_main_balance);
        tvIconIntegral = (TextView) mActivity.findViewById(R.id.text_people_main_integral);
        tvIconCoupon = (TextView) mActivity.findViewById(R.id.text_people_main_coupon);
        tvRebate = (TextView) mActivity.findViewById(R.id.text_people_main_rebate);
        tvSite = (TextView) mActivity.findViewById(R.id.text_people_main_site);
        // 余额 积分 优惠券 等
        tvMoney = (TextView) mActivity.findViewById(R.id.text_personal_center_balance);
        tvVirualMoney = (TextView) mActivity.findViewById(R.id.text_personal_center_user_virtual_money);
        tvIntegral = (TextView) mActivity.findViewById(R.id.text_personal_center_integral);
        tvBonus = (TextView) mActivity.findViewById(R.id.text_personal_center_bonus);
        // 默认信息
        imageView = (CircleImageView) mActivity.findViewById(R.id.image_personal_center_head_image);
        // A width of zero draws no border, so the yellow color set next has no visible effect
        // until the width is raised.
        imageView.setBorderWidth(0);
        imageView.setBorderColor(getResources().getColor(R.color.comm_yellow));
        tvName = (TextView) mActivity.findViewById(R.id.text_personal_center_name);
        layoutInfoCenter = (LinearLayout) mActivity.findViewById(R.id.layout_personal_center);
        // title
        tv24 = (TextView) mActivity.findViewById(R.id.text_person_fragment_24);
        tv241 = (TextView) mActivity.findViewById(R.id.text_person_fragment_241);
        // These two title views are shown only on API 21 (Lollipop) and above and removed from
        // layout below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tv24.setVisibility(View.VISIBLE);
            tv241.setVisibility(View.VISIBLE);
        } else {
            tv24.setVisibility(View.GONE);
            tv241.setVisibility(View.GONE);
        }
        // 返回、客服
        tvBack = (TextView) mActivity.findViewById(R.id.text_person_title_back);
        tvBack.setText(R.string.menu);
        tvBack.setOnClickListener(this);
        tvService = (TextView) mActivity.findViewById(R.id.text_person_title_service);
        tvService.setText(R.string.setting1);
        tvService.setOnClickListener(this);
        // 功能列表
        tvRight1 = (TextView) mActivity.findViewById(R.id.text_personal_center_right1);
        tvRight2 = (TextView) mActivity.findViewById(R.id.text_personal_center_right2);
        // 获取字体
        Typeface iconfont = Typeface.createFromAsset(mActivity.getAssets(), "iconfont.ttf");
        // 设置字体
        tvBack.setTypeface(iconfont);
        tvService.setTypeface(iconfont);
        tvIconBalance.setTypeface(iconfont);
        tvIconIntegral.setTypeface(iconfont);
        tvIconCoupon.setTypeface(iconfont);
        tvRebate.setTypeface(iconfont);
        tvSite.setTypeface(iconfont);
        tvRight1.setTypeface(iconfont);
        tvRight2.setTypeface(iconfont);

        // 我的订单
        layoutToPay = (LinearLayout) mActivity.findViewById(R.id.layout_people_main_to_pay);
        layoutToPay.setOnClickListener(this);
        layoutSend = (LinearLayout) mActivity.findViewById(R.id.layout_people_main_on_send);
        layoutSend.setOnClickListener(this);
        layoutFinish = (LinearLayout) mActivity.findViewById(R.id.layout_people_main_finish);
        layoutFinish.setOnClickListener(this);
        layoutAfterSale = (LinearLayout) mActivity.findViewById(R.id.layout_people_main_after_sale);
        layoutAfterSale.setOnClickListener(this);
        // 我的钱包
        layoutBalance = (LinearLayout) mActivity.findViewById(R.id.layout_people_main_balance);
        layoutBalance.setOnClickListener(this);
        layoutVirtualMoney = (LinearLayout) mActivity.findViewById(R.id.layout_people_main_virtual_money);
        layoutVirtualMoney.setOnClickListener(this);
        layoutIntegral = (LinearLayout) mActivity.findViewById(R.id.layout_people_main_integral);
        layoutIntegral.setOnClickListener(this);
        layoutCoupon = (LinearLayout) mActivity.findViewById(R.id.layout_people_main_coupon);
        layoutCoupon.setOnClickListener(this);
        // 功能列表
        layoutRebate = (LinearLayout) mActivity.findViewById(R.id.layout_people_main_recommend_rebate);
        layoutRebate.setOnClickListener(this);
        layoutSite = (LinearLayout) mActivity.findViewById(R.id.layout_people_main_shop_site);
        layoutSite.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Order entries pass a tab index from 0 to 3 to OrderCenterActivity, while wallet entries
        // pass a position from 0 to 2 to intentToProperty; ids not listed fall through with no
        // action.
        switch (v.getId()) {
            case R.id.text_person_title_back:
                // 打开左边 滑动菜单
                MainActivity_clear.showDrawer();
                break;
            case R.id.text_person_title_service:
                // 设置昵称，头像，etc
                Intent it = new Intent(mActivity, PersonalSettingActivity.class);
                startActivity(it);
                break;
            // 我的订单
            case R.id.layout_people_main_to_pay:
                sendMsgGotoOrder(0);
                break;
            case R.id.layout_people_main_on_send:
                sendMsgGotoOrder(1);
                break;
            case R.id.layout_people_main_finish:
                sendMsgGotoOrder(2);
                break;
            case R.id.layout_people_main_after_sale:
                sendMsgGotoOrder(3);
                break;
            // 我的钱包
            case R.id.layout_people_main_virtual_money:
                intentToProperty(1);
                break;
            case R.id.layout_people_main_coupon:
                // The coupon screen gets no amount, only a canBack flag, unlike the other wallet
                // entries, which go to MyPropertyActivity.
                Intent itCoupon = new Intent(mActivity,CouponActivity.class);
                itCoupon.putExtra("canBack",true);
                startActivity(itCoupon);
                break;
            case R.id.layout_people_main_balance:
                intentToProperty(0);
                break;
            case R.id.layout_people_main_integral:
                intentToProperty(2);
                break;
            // 功能列表
            case R.id.layout_people_main_recommend_rebate:
                Intent itRebate = new Intent(mActivity, RecommendRebateActivity.class);
                startActivity(itRebate);
                break;
            case R.id.layout_people_main_shop_site:
                Intent itZhandian = new Intent(mActivity, ShopSiteActivity.class);
                startActivity(itZhandian);
                break;
        }
    }

    // http 获取默认信息
    private void getDefault() {
        String userId = MyPreferenceManager.getUserId(mActivity);
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(mActivity,"https://sv2.mall-api.example/Service/UsersPrivate/userCenterIndex"));
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                HttpResult result = new Gson().fromJson(s, HttpResult.class);
                // The reply has two layers: the outer result must report success, then a code
                // inside its data payload picks among showing user data (301), asking the user to
                // log in (-202) and logging in again (-203); any other code changes nothing.
                if (result.isSuccess()) {
                    //判断code码关系到登录
                    JSONObject jsonObject3 ;
                    // The data payload is wrapped as a map into a JSONObject only to read its
                    // code; optInt returns 0 when code is missing, which matches no case.
                    jsonObject3 =new  JSONObject((Map)result.getData());
                    int JsonCode=jsonObject3.optInt("code");
                    switch (JsonCode){
                        case 301: //成功，解析用户数据
                            JSONObject jsonObject1 = null;
                            try {
                                // The user object is read again from the raw response string at
                                // data.data; if either level is missing, the exception is printed
                                // and the null check below skips the update.
                                jsonObject1 = new JSONObject(s).getJSONObject("data");
                                jsonObject1 = jsonObject1.getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (jsonObject1 == null) {
                                break;
                            }
                            // The nickname from the server overrides the cached one shown in
                            // onResume, and the header is re-enabled or disabled with the same
                            // rule.
                            UserDefault userDefault = new Gson().fromJson(jsonObject1.toString().trim(), UserDefault.class);
                            if (userDefault.getNickname() == null || "".equals(userDefault.getNickname())) {
                                tvName.setText("请设置昵称");
                                layoutInfoCenter.setEnabled(true);
                                layoutInfoCenter.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        sendMsgGotoSetting();
                                    }
                                });
                            }
                            else {
                                tvName.setText(userDefault.getNickname());
                                layoutInfoCenter.setEnabled(false);
                            }
                            tvMoney.setText(userDefault.getUser_money());
                            tvVirualMoney.setText(userDefault.getVirtual_money());
                            tvIntegral.setText(userDefault.getPay_points());
                            // Appending an empty string turns the count into a String, so setText
                            // treats it as text; a bare int there would be looked up as a string
                            // resource id.
                            tvBonus.setText(userDefault.getBonus_count() + "");
                            break;
                        case -202: //弹出提示框提示登录
                            ShowDialogToLogin.show(mActivity);
                            break;
                        case -203: //重新登录，成功后再次获取
                            // A new request is sent only when HttpLogin.login reports success, so
                            // a failed login ends the refresh with the old values still shown.
                            if (HttpLogin.login(mActivity)) getDefault();
                            break;
                    }
                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
            }
            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
            @Override
            public void onFinished() {

            }
        });
    }
    // 根据应用调 pos 打开不同的界面
    private void sendMsgGotoOrder(int pos) {
        Intent it = new Intent(mActivity, OrderCenterActivity.class);
        it.putExtra("pos", pos);
        startActivity(it);
        // 标记
        MainActivity_clear.canBack  = true;
    }

    /**
     * Maps the wallet position to a type and sends the amount shown on screen as "sum". For
     * example, tapping the points row calls this with 2, which sends type 3 and the trimmed text
     * of tvIntegral. Any other position starts the activity with no extras.
     */
    private void intentToProperty(int pos) {
        Intent it = new Intent(mActivity, MyPropertyActivity.class);
        if (pos == 0) {
            it.putExtra("type", 1);
            // The sum is whatever text the view holds, so before the first successful getDefault
            // it is the layout's initial text.
            it.putExtra("sum", tvMoney.getText().toString().trim());
        } else if (pos == 1){
            it.putExtra("type", 2);
            it.putExtra("sum", tvVirualMoney.getText().toString().trim());
        }else if (pos == 2){
            it.putExtra("type", 3);
            it.putExtra("sum", tvIntegral.getText().toString().trim());
        }
        startActivity(it);
    }

    /**
     * Shared by the nickname-header listeners set in onResume and getDefault.
     */
    private void sendMsgGotoSetting() {
        Intent it = new Intent(mActivity, PersonalSettingActivity.class);
        startActivity(it);
    }
}
