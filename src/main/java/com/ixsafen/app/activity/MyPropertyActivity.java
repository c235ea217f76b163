/*
 * Shows one asset ledger (balance, virtual coin or points), chosen by the "type" extra, with its
 * total and a paged, pull-to-refresh list of log entries loaded from the server. onCreate builds
 * the views, reads the extras, sets up the static handler and calls one of the three screen
 * setters. Each setter fills in its labels and requests page 1 through initData. Pull gestures
 * call initData again, sharing the page counter and the data list with the adapter. The static
 * handler lets other screens push a new total into tvSum.
 */
package com.ixsafen.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixsafen.app.R;
import com.ixsafen.app.adapter.AccountItemAdapter;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;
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
 * 我的资产界面（余额、虚拟币、积分）
 */
public class MyPropertyActivity extends BaseActivity implements View.OnClickListener{
    private Activity mActivity;
    private AccountItemAdapter adapter;
    private Button btnRecharge;
    private PullToRefreshListView listView;
    private LinearLayout layout;

    /**
     * Matches the BALANCE, VIRTUAL and INTEGRAL constants and is passed as type_t to the server;
     * it stays 0 when the extra is missing, so no screen setter runs.
     */
    private int type=0;//0-初始，1-余额，2-虚拟币，3-积分
    /**
     * Text shown in tvSum; it is also passed to the recharge screen as "user_money".
     */
    private String Sum="";

    public static final int BALANCE=1;//余额
    public static final int VIRTUAL=2;//虚拟币
    public static final int INTEGRAL=3;//积分

    /**
     * Derived as type - 1, so BALANCE (1) gives 0 and INTEGRAL (3) gives 2; a missing type extra
     * gives -1.
     */
    public static int Position = 0;//资产页序号：0-余额，1-辅材币，2-积分
    /**
     * Static, so it is reassigned on every onCreate and points at the handler of the most recent
     * instance.
     */
    public static Handler handler;//资产页传来余额、辅材币、积分总计

    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvService;
    private LinearLayout layoutCircle;

    private TextView tvType;
    private TextView tvSum;
    private TextView tvExplain;
    private TextView tvVirtualExplain;//虚拟币额外说明信息

    private List<MoneyInfo.MoneyContent>data=new ArrayList<>();

    private int page = 1;//请求数据的页码
    private TextView tvNoLabel;//没有数据的提示信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_property);
        MyApplication.getInstance().addActivity(this);
        mActivity=this;

        // initView runs before type is read, so the adapter it builds gets type 0; the first
        // successful page-1 load replaces it with one built for the real type.
        initView();
        Sum=getIntent().getStringExtra("sum");
        type=getIntent().getIntExtra("type",0);
        Position = type - 1;
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The bundle carries all three totals; only the key for this screen's type is
                // shown, e.g. type 2 reads "virtual_money".
                if (msg.what == 0) {//显示本页对应的总计
                    if (type == BALANCE) {
                        Sum = msg.getData().getString("user_money");
                    } else if (type == VIRTUAL) {
                        Sum = msg.getData().getString("virtual_money");
                    } else if (type == INTEGRAL) {
                        Sum = msg.getData().getString("user_point");
                    }
                    tvSum.setText(Sum);
                }
            }
        };
        // Only types 1 to 3 issue a request; any other value leaves the labels and list empty.
        if(type==VIRTUAL){//虚拟币
            setVirtual();
        }else if(type==BALANCE){//余额
            setBalance();
        }else if(type==INTEGRAL){//积分
            setIntegral();
        }
    }

    /**
     * 初始化
     */
    private void initView(){
        tvBack = (TextView) mActivity.findViewById(R.id.text_property_title_back);
        tvBack.setText(this.getResources().getString(R.string.arrow_back));
        tvBack.setOnClickListener(this);
        tvTitle = (TextView) mActivity.findViewById(R.id.text_property_title);
        //标题栏客服电话
        tvService = (TextView) mActivity.findViewById(R.id.text_title_myProperty_service);
        tvService.setOnClickListener(this);

        layoutCircle= (LinearLayout) mActivity.findViewById(R.id.layout_my_property_circle);
        listView = (PullToRefreshListView) mActivity.findViewById(R.id.list_property);

        tvType= (TextView) mActivity.findViewById(R.id.text_my_property_type);
        tvSum= (TextView) mActivity.findViewById(R.id.text_my_property_sum);
        tvExplain= (TextView) mActivity.findViewById(R.id.text_my_property_explain);
        tvVirtualExplain= (TextView) mActivity.findViewById(R.id.text_my_property_virtual_explain);
        btnRecharge= (Button) mActivity.findViewById(R.id.btn_property_recharge);
        btnRecharge.setOnClickListener(this);

        layout= (LinearLayout) mActivity.findViewById(R.id.layout_blank_page_balance);
        tvNoLabel= (TextView) mActivity.findViewById(R.id.text_blank_page_balance);
        //设置字体
        Typeface iconfont = Typeface.createFromAsset(mActivity.getAssets(), "iconfont.ttf");
        tvBack.setTypeface(iconfont);
        tvService.setTypeface(iconfont);


        //适配器
        adapter=new AccountItemAdapter(data,mActivity,type);
        listView.setAdapter(adapter);

        /**
         设置上下拉刷新模式
         */
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));// 刚下拉时，显示的提示
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));// 刷新时
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));// 下来达到一定距离时，显示的提示
        // Pull-down restarts from page 1 and replaces the list; pull-up asks for the next page and
        // appends it.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                initData(false, type);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The counter is bumped before the request, so after two pull-ups from page 1 the
                // request sends page=3, i.e. rows 21 to 30 at 10 per page.
                page++;
                initData(true,type);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_property_title_back://返回
                finish();
                break;
            case R.id.text_title_myProperty_service://客服电话
                CallPhone.inputPhone(mActivity);
                break;
            case R.id.btn_property_recharge://充值
                // Only the balance screen opens recharge, with an empty amount and the current
                // total; the points button does nothing, and the virtual screen hides the button.
                if(type==BALANCE) {
                    Intent itRecharge = new Intent(mActivity, RechargeActivity.class);
                    itRecharge.putExtra("amount", "");
                    itRecharge.putExtra("user_money", Sum);
                    itRecharge.putExtra("style", 2);//样式，是否隐藏余额
                    startActivity(itRecharge);
                }else if(type==INTEGRAL){//积分换购
                }
                break;
        }
    }

    /**
     * 具体分离虚拟币余额积分的界面
     */
    //虚拟币界面
    private void setVirtual(){
        tvTitle.setText("辅材币");
        layoutCircle.setBackgroundResource(R.drawable.cirvle_background_virtual);
        tvType.setText("辅材币总计(个)");
        tvSum.setText(Sum);
        tvExplain.setText("辅材币用于在线支付时抵现金用");
        tvVirtualExplain.setText("100辅材币=1元");
        tvVirtualExplain.setVisibility(View.VISIBLE);
        btnRecharge.setVisibility(View.GONE);//虚拟币界面无充值按钮
        // Resetting the page here makes the first request page 1 with isAdd false, so it replaces
        // any rows rather than appending.
        page = 1;
        initData(false,VIRTUAL);
    }

    //余额界面
    private void setBalance(){
        tvTitle.setText("账户余额");
        layoutCircle.setBackgroundResource(R.drawable.cirvle_background_balance);
        tvType.setText("资产总计(元)");
        tvSum.setText(Sum);
        tvExplain.setText("账户余额用于在线支付");
        tvVirtualExplain.setVisibility(View.GONE);
        btnRecharge.setVisibility(View.VISIBLE);//显示充值按钮
        btnRecharge.setText("立即充值");
        page = 1;
        initData(false,BALANCE);
    }

    //积分界面
    private void setIntegral(){
        tvTitle.setText("账户积分");
        layoutCircle.setBackgroundResource(R.drawable.cirvle_background_integral);
        tvType.setText("积分总计(分)");
        tvSum.setText(Sum);
        tvExplain.setText("积分可用于商城换购礼品");
        tvVirtualExplain.setVisibility(View.GONE);
        btnRecharge.setVisibility(View.VISIBLE);//显示按钮
        btnRecharge.setText("积分换购");
        page = 1;
        initData(false,INTEGRAL);
    }

    /**
     * 虚拟币余额积分相关数据请求
     */
    private void initData(final boolean isAdd, final int type) {
        // Each request asks for 10 rows (num) of the given page, filtered by type_t, for the
        // stored user and the app's current region.
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(mActivity,
                "https://sv2.shop.example/Service/UsersPrivate/userAssetLogs"));
        params.addBodyParameter("user_id", MyPreferenceManager.getUserId(mActivity));
        params.addBodyParameter("type_t",type+"");
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("num","10");
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                //解析
                HttpResult httpResult = new Gson().fromJson(s, HttpResult.class);
                // When the outer result is not a success nothing is changed here; onFinished still
                // stops the refresh indicator.
                if (httpResult.isSuccess()) {//请求成功
                    listView.onRefreshComplete();
                    JSONObject jsonObject = new JSONObject((Map) httpResult.getData());
                    // optInt yields 0 when "code" is absent, which becomes "0" and falls to the
                    // default branch.
                    String code = jsonObject.optInt("code")+"";
                    switch (code) {
                        case "302":
                            ToastUtil.showShort(mActivity, "请重新登录");
                            break;
                        case "-202"://未登录的用户需要登录
                            ShowDialogToLogin.show(mActivity);
                            break;
                        case "-203"://自动登录后重新请求
                            // After a successful automatic login the same request is repeated with
                            // the same isAdd and type; if login fails nothing more happens.
                            boolean isLogin= HttpLogin.login(mActivity);
                            if(isLogin){
                                initData(isAdd, type);
                            }
                            break;
                        case "305"://调取成功数据，进行列表展示
                            // Clearing happens before parsing, so a page-1 response that later
                            // fails to parse still leaves the list empty.
                            if (!isAdd) {//下拉刷新时,清空原数据
                                data.clear();
                            }
                            JSONObject json2 = null;
                            try {
                                // The raw response is parsed again to reach the nested array at
                                // data.data, since the entries are read from there rather than
                                // from httpResult.
                                json2 = new JSONObject(s).getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            JSONArray jsonArray = null;
                            MoneyInfo.MoneyContent mo=null;
                            try {
                                jsonArray = json2.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jobj = null;
                                    try {
                                        jobj = (JSONObject) jsonArray.get(i);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Each array element is turned into a MoneyContent by Gson and
                                    // appended after any rows already loaded by earlier pages.
                                    mo = new Gson().fromJson(jobj.toString(), MoneyInfo.MoneyContent.class);
                                    data.add(mo);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //翻页之后没有数据时，显示相应的无数据页面
                            if(data.size()>0){
                                layout.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }else{
                                layout.setVisibility(View.VISIBLE);
                                if(type==BALANCE){
                                    tvNoLabel.setText(getResources().getString(R.string.blank_page_no_balance));
                                }else if(type==VIRTUAL){
                                    tvNoLabel.setText(getResources().getString(R.string.blank_page_no_virtual));
                                }else if(type==INTEGRAL){
                                    tvNoLabel.setText(getResources().getString(R.string.blank_page_no_integral));
                                }
                                listView.setVisibility(View.GONE);
                            }

                            // A page-1 load builds a new adapter carrying the type passed to
                            // initData; appended pages only notify the existing adapter of the
                            // added rows.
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
                // All three callbacks stop the refresh indicator; onFinished follows success,
                // error and cancel alike, so the indicator is stopped even when onSuccess takes no
                // branch.
                listView.onRefreshComplete();
            }

            @Override
            public void onCancelled(CancelledException e) {
                listView.onRefreshComplete();
            }

            @Override
            public void onFinished() {
                listView.onRefreshComplete();
            }
        });
    }
}
