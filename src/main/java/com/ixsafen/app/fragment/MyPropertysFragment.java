/*
 * Shows one of the user's assets (balance, virtual coin or points) with its total and a paged
 * history list loaded from the server. init(type, sum) may arrive before the views exist, so it
 * stores both values, and isCreated decides whether showType runs at once or later from
 * onActivityCreated. showType picks a setter that fills the header texts, resets page to 1 and
 * calls initData. Pull-down reloads page 1 and pull-up requests the next page, and both feed the
 * shared data list and adapter. The reply's code leads to a toast, a login dialog, a silent
 * re-login with retry, or filling the list.
 */
package com.ixsafen.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixsafen.app.R;
import com.ixsafen.app.activity.MainActivity_clear;
import com.ixsafen.app.activity.RechargeActivity;
import com.ixsafen.app.adapter.AccountItemAdapter;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.dialog.ShowDialogToLogin;
import com.ixsafen.app.domin.MoneyInfo;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.utils.CallPhone;
import com.ixsafen.app.utils.ToastUtil;
import com.ixsafen.app.views.PullToRefreshListView.PullToRefreshBase;
import com.ixsafen.app.views.PullToRefreshListView.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的资产（余额、虚拟币、积分），侧拉菜单中的 MyPropertyActivity
 */
public class MyPropertysFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private Activity mActivity;
    private View rootView;
    private AccountItemAdapter adapter;
    private Button btnRecharge;
    private PullToRefreshListView listView;
    private LinearLayout layout;

    /**
     * Zero matches none of the constants below, so showType does nothing until init supplies 1, 2
     * or 3.
     */
    private int type = 0;//0-初始，1-余额，2-虚拟币，3-积分
    /**
     * Shown unchanged in tvSum and passed to the recharge screen as user_money.
     */
    private String Sum = "";

    public static final int BALANCE = 1;//余额
    public static final int VIRTUAL = 2;//虚拟币
    public static final int INTEGRAL = 3;//积分

    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvService;
    private LinearLayout layoutCircle;

    private TextView tvType;
    private TextView tvSum;
    private TextView tvExplain;
    private TextView tvVirtualExplain;//虚拟币额外说明信息

    /**
     * Shared by every request: a first-page reply clears it and later pages append to it, and the
     * adapter reads this same list.
     */
    private List<MoneyInfo.MoneyContent> data = new ArrayList<>();

    /**
     * Reset to 1 by each setter and by pull-down, and raised by one on pull-up before the request
     * is sent.
     */
    private int page = 1;//请求数据的页码
    private TextView tvNoLabel;//没有数据的提示信息

    /**
     * 控件是否已初始化；之前调用 init 只记下类型和数额，在 onActivityCreated 中显示
     */
    private boolean isCreated = false;

    /**
     * 参数存入 bundle，本类不再读取
     */
    public static MyPropertysFragment newInstance(String param1, String param2) {
        MyPropertysFragment fragment = new MyPropertysFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        rootView = inflater.inflate(R.layout.activity_my_property, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views must be found before isCreated becomes true and showType runs, because every
        // setter writes to them.
        initView();
        isCreated = true;
        // Shows the type that init stored earlier; if init was not called yet, type is still 0 and
        // nothing is shown.
        showType();
    }

    /**
     * 显示资产
     *
     * @param type 1-余额，2-虚拟币，3-积分
     * @param sum  数额
     */
    public void init(int type, String sum) {
        this.type = type;
        this.Sum = sum;
        // Before onActivityCreated the views are still null, so showing is deferred and
        // onActivityCreated performs it later.
        if (isCreated) {
            showType();
        }
    }

    private void showType() {
        if (type == VIRTUAL) {//虚拟币
            setVirtual();
        } else if (type == BALANCE) {//余额
            setBalance();
        } else if (type == INTEGRAL) {//积分
            setIntegral();
        }
    }

    /**
     * 初始化
     */
    private void initView() {
        tvBack = (TextView) rootView.findViewById(R.id.text_property_title_back);
        tvBack.setText(getResources().getString(R.string.menu));
        tvBack.setOnClickListener(this);
        tvTitle = (TextView) rootView.findViewById(R.id.text_property_title);
        //标题栏客服电话
        tvService = (TextView) rootView.findViewById(R.id.text_title_myProperty_service);
        tvService.setOnClickListener(this);

        layoutCircle = (LinearLayout) rootView.findViewById(R.id.layout_my_property_circle);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.list_property);

        tvType = (TextView) rootView.findViewById(R.id.text_my_property_type);
        tvSum = (TextView) rootView.findViewById(R.id.text_my_property_sum);
        tvExplain = (TextView) rootView.findViewById(R.id.text_my_property_explain);
        tvVirtualExplain = (TextView) rootView.findViewById(R.id.text_my_property_virtual_explain);
        btnRecharge = (Button) rootView.findViewById(R.id.btn_property_recharge);
        btnRecharge.setOnClickListener(this);

        layout = (LinearLayout) rootView.findViewById(R.id.layout_blank_page_balance);
        tvNoLabel = (TextView) rootView.findViewById(R.id.text_blank_page_balance);
        //设置字体
        Typeface iconfont = Typeface.createFromAsset(mActivity.getAssets(), "iconfont.ttf");
        tvBack.setTypeface(iconfont);
        tvService.setTypeface(iconfont);

        //适配器
        adapter = new AccountItemAdapter(data, mActivity, type);
        listView.setAdapter(adapter);

        //设置上下拉刷新模式
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Starting over at page 1 with isAdd false makes the reply replace the list
                // instead of extending it.
                page = 1;
                initData(false, type);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                // The field type is passed, so both pull directions reload the asset currently
                // shown.
                initData(true, type);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_property_title_back://打开侧拉菜单
                MainActivity_clear.showDrawer();
                break;
            case R.id.text_title_myProperty_service://客服电话
                CallPhone.inputPhone(mActivity);
                break;
            case R.id.btn_property_recharge://充值
                // Only the balance view opens recharge, passing the shown sum as user_money.
                if (type == BALANCE) {
                    Intent itRecharge = new Intent(mActivity, RechargeActivity.class);
                    itRecharge.putExtra("amount", "");
                    itRecharge.putExtra("user_money", Sum);
                    itRecharge.putExtra("style", 2);//样式，是否隐藏余额
                    startActivity(itRecharge);
                } else if (type == INTEGRAL) {//积分换购
                }
                break;
        }
    }

    //虚拟币界面
    private void setVirtual() {
        tvTitle.setText("辅材币");
        layoutCircle.setBackgroundResource(R.drawable.cirvle_background_virtual);
        tvType.setText("辅材币总计(个)");
        tvSum.setText(Sum);
        tvExplain.setText("辅材币用于在线支付时抵现金用");
        tvVirtualExplain.setText("100辅材币=1元");
        tvVirtualExplain.setVisibility(View.VISIBLE);
        // The button is hidden here, so a click can only come from the balance or points view.
        btnRecharge.setVisibility(View.GONE);//虚拟币界面无充值按钮
        page = 1;
        // The constant equals the field type here, because showType routes to this setter only
        // when type is VIRTUAL.
        initData(false, VIRTUAL);
    }

    //余额界面
    private void setBalance() {
        tvTitle.setText("账户余额");
        layoutCircle.setBackgroundResource(R.drawable.cirvle_background_balance);
        tvType.setText("资产总计(元)");
        tvSum.setText(Sum);
        tvExplain.setText("账户余额用于在线支付");
        tvVirtualExplain.setVisibility(View.GONE);
        btnRecharge.setVisibility(View.VISIBLE);//显示充值按钮
        btnRecharge.setText("立即充值");
        page = 1;
        initData(false, BALANCE);
    }

    //积分界面
    private void setIntegral() {
        tvTitle.setText("账户积分");
        layoutCircle.setBackgroundResource(R.drawable.cirvle_background_integral);
        tvType.setText("积分总计(分)");
        tvSum.setText(Sum);
        tvExplain.setText("积分可用于商城换购礼品");
        tvVirtualExplain.setVisibility(View.GONE);
        btnRecharge.setVisibility(View.VISIBLE);//显示按钮
        btnRecharge.setText("积分换购");
        page = 1;
        initData(false, INTEGRAL);
    }

    /**
     * 虚拟币余额积分相关数据请求
     */
    private void initData(final boolean isAdd, final int type) {
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(mActivity,
                "https://sv2.shop.example/Service/UsersPrivate/userAssetLogs"));
        params.addBodyParameter("user_id", MyPreferenceManager.getUserId(mActivity));
        // type_t uses the same numbering as the constants: 1 for balance, 2 for virtual coin, 3
        // for points.
        params.addBodyParameter("type_t", type + "");
        params.addBodyParameter("page", page + "");
        // Ten records per page, so page 3 asks for records 21 to 30.
        params.addBodyParameter("num", "10");
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                //解析
                HttpResult httpResult = new Gson().fromJson(s, HttpResult.class);
                if (httpResult.isSuccess()) {//请求成功
                    listView.onRefreshComplete();
                    // The parsed data object is cast to Map and wrapped in a JSONObject only to
                    // read its code.
                    JSONObject jsonObject = new JSONObject((Map) httpResult.getData());
                    // optInt gives 0 when code is missing, and 0 falls through to default, leaving
                    // the list as it was.
                    int code = jsonObject.optInt("code");
                    switch (code) {
                        case 302:
                            ToastUtil.showShort(mActivity, "请重新登录");
                            break;
                        case -202://未登录的用户需要登录
                            ShowDialogToLogin.show(mActivity);
                            break;
                        case -203://自动登录后重新请求
                            // On a successful re-login, the same request is sent again with the
                            // same isAdd, type and current page.
                            if (HttpLogin.login(mActivity)) {
                                initData(isAdd, type);
                            }
                            break;
                        case 305://调取成功数据，进行列表展示
                            if (!isAdd) {//下拉刷新时,清空原数据
                                data.clear();
                            }
                            JSONObject json2 = null;
                            try {
                                // The rows are re-read from the raw reply at data.data; if parsing
                                // fails, json2 stays null and no rows are added.
                                json2 = new JSONObject(s).getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            JSONArray jsonArray = json2 != null ? json2.optJSONArray("data") : null;
                            // The loop stops at once on a missing array, and null entries are
                            // skipped instead of being added.
                            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                JSONObject jobj = jsonArray.optJSONObject(i);
                                if (jobj != null) {
                                    MoneyInfo.MoneyContent mo = new Gson().fromJson(jobj.toString(), MoneyInfo.MoneyContent.class);
                                    data.add(mo);
                                }
                            }
                            //翻页之后没有数据时，显示相应的无数据页面
                            if (data.size() > 0) {
                                layout.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            } else {
                                layout.setVisibility(View.VISIBLE);
                                if (type == BALANCE) {
                                    tvNoLabel.setText(getResources().getString(R.string.blank_page_no_balance));
                                } else if (type == VIRTUAL) {
                                    tvNoLabel.setText(getResources().getString(R.string.blank_page_no_virtual));
                                } else if (type == INTEGRAL) {
                                    tvNoLabel.setText(getResources().getString(R.string.blank_page_no_integral));
                                }
                                listView.setVisibility(View.GONE);
                            }

                            // A first page gets a new adapter with this request's type, while
                            // later pages only notify the existing adapter about the appended
                            // rows.
                            if (!isAdd) {
                                adapter = new AccountItemAdapter(data, mActivity, type);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed request only stops the refresh indicator; the rows already shown stay
                // in place.
                listView.onRefreshComplete();
            }

            @Override
            public void onCancelled(CancelledException e) {
                listView.onRefreshComplete();
            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancel alike, so the indicator is always
                // stopped, even when an earlier callback already did so.
                listView.onRefreshComplete();
            }
        });
    }
}
