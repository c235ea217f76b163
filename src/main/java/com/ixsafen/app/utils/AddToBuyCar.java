/*
 * Posts a goods id and quantity to the cart service together with the user id, region and
 * supplier, then reacts to the code inside the response data. Two codes lead to finishAdd, which
 * parses the same response again into Add_to_cart_Object and writes the cart count and amount into
 * whichever views the caller passed; the other codes show a toast, open the login dialog, retry,
 * or do nothing. Results are kept in static fields, so each response overwrites the previous one.
 */
package com.ixsafen.app.utils;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixsafen.app.R;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.dialog.ShowDialogToLogin;
import com.ixsafen.app.domin.Add_to_cart_Object;
import com.ixsafen.app.fragment.ShopActivity;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;

import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 添加商品到购物车的封装类
 */
public class AddToBuyCar {
    /**
     * Total count from the last handled response, as a string; "" is read as an empty cart.
     */
    private static String getTvPayNum_num;//购物车数量
    /**
     * Display text "实付款：￥" followed by the amount formatted with df.
     */
    private static String tvPayMoney_num;//实付款
    private static  Add_to_cart_Object add_to_cart_Object=new Add_to_cart_Object();
    /**
     * Always two decimals: 12.5 becomes "12.50", 3 becomes "3.00".
     */
    private static DecimalFormat df = new DecimalFormat("0.00");
/**
 * 添加到购物车。
 * 商品ID、商品数量、是否是点击圈圈弹出的PopWindow
 *PopWindow的控件可能为null，无需传参
 **/
    public static void Add_to_cart(final boolean isSetNum,final EditText editText , final Context context, final String goods_id, final String goods_number, final TextView view_num, final TextView view_money, final PopupWindow popupWindow, final TextView btnOk_confirm, final TextView textnum_confirm,
                                   final TextView tvPayMoney, final TextView tvTotalNumber, final TextView btnOk) {
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(context,"https://api.mallhost.example/Service/GoodsCart/addGoods"));
        // The user and supplier ids are concatenated with "" to send them as strings.
        params.addBodyParameter("user_id", MyPreferenceManager.getUserId(context.getApplicationContext())+ "");
        params.addBodyParameter("goods_id", goods_id);
        params.addBodyParameter("goods_number", goods_number);
        params.addBodyParameter("region_id", MyApplication.regionId);
        params.addBodyParameter("supplier_id", MyPreferenceManager.getSupplier_id(context)+"");
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public  void onSuccess(String s) {
                    HttpResult httpResult = new Gson().fromJson(s, HttpResult.class);
                    // Only a successful HttpResult is examined; its data is treated as a Map and
                    // wrapped in a JSONObject to read code, which optInt returns as 0 when absent,
                    // landing in the default toast.
                    if (httpResult.isSuccess()){
                        JSONObject object=new JSONObject((Map) (httpResult.getData()));
                        int codenpn = object.optInt("code");
                        switch (codenpn){
                            case -202://登陆失败
                                ShowDialogToLogin.show(context);
                                break;
                            case -203:
                                // On -203 the same request is repeated with identical arguments,
                                // but only when HttpLogin.login returns true.
                                if(HttpLogin.login(context)){//重连登陆
                                     Add_to_cart(isSetNum,editText,context,goods_id,goods_number,view_num,view_money,popupWindow,btnOk_confirm,textnum_confirm,tvPayMoney,tvTotalNumber,btnOk);
                                }
                                break;
                            case -201:
                                break;
                            case 24:
                                ToastUtil.showShort(context, "参数缺少");
                                break;
                            case 100127:
                                // 100127 and 100129 both go to finishAdd with the raw response
                                // string s rather than the HttpResult parsed above.
                                finishAdd(s, view_num, view_money, btnOk_confirm, context, textnum_confirm, tvPayMoney, btnOk, tvTotalNumber);
                                break;
                            case 100128:
                                ToastUtil.showShort(context, "加入购物车失败");
                                break;
                            case 100129:
                                finishAdd(s, view_num, view_money, btnOk_confirm, context, textnum_confirm, tvPayMoney, btnOk, tvTotalNumber);
                                break;
                            case 100130:
                                break;
                            case 100167:
                                ToastUtil.showShort(context, "该商品已经下架");
                                break;
                            case 100168:
                                ToastUtil.showShort(context, "对不起，您希望将该商品做为配件购买，可是购物车中还没有该商品的基本件");
                                break;
                            case 100169:
                                ToastUtil.showShort(context, "该商品不能单独销售");
                                break;
                            case 100723:
                                ToastUtil.showShort(context, "商品不存在");
                                break;
                            case 100724:
                                ToastUtil.showShort(context, "购买的商品数量大于商品库存");
                                break;
                            case 100725:
                                ToastUtil.showShort(context, "货品短缺");
                                break;
                            case 101031:
                                ToastUtil.showShort(context, "商品id 缺少");
                                break;
                            default:
                                ToastUtil.showjsonError(context);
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

    /**
     * Reads goods_amount and total_number from data.data.total of the response. view_num and
     * view_money may be null; tvPayMoney, btnOk and tvTotalNumber are used in both branches, and
     * btnOk_confirm and textnum_confirm are used whenever either popup view is non-null.
     */
    private static void finishAdd(String s, TextView view_num, TextView view_money, TextView btnOk_confirm, Context context, TextView textnum_confirm, TextView tvPayMoney, TextView btnOk, TextView tvTotalNumber) {
        add_to_cart_Object=null;
        add_to_cart_Object=new Gson().fromJson(s,Add_to_cart_Object.class);
        // goods_amount is parsed with Double.valueOf, so a value such as "25" shows as
        // "实付款：￥25.00".
        tvPayMoney_num="实付款："+"￥"+df.format(Double.valueOf(add_to_cart_Object.getData().getData().getTotal().getGoods_amount()));
        getTvPayNum_num=add_to_cart_Object.getData().getData().getTotal().getTotal_number();

        if(view_num!=null){
            view_num.setText(getTvPayNum_num);//圈圈的数量
        }

       if(view_money!=null){
           view_money.setText(tvPayMoney_num);//实付款
       }

        // An empty total count marks an empty cart: the popup controls are greyed and made
        // clickable, the bottom bar is reset to 0.00 with the count hidden, and ShopActivity's
        // popup is closed if present.
        if(getTvPayNum_num.equals("")){
            // Entered when either popup view was passed in.
            if(view_num!=null||view_money!=null){
                btnOk_confirm.setBackgroundColor(context.getResources().getColor(R.color.gray));
                textnum_confirm.setVisibility(View.GONE);
                ToastUtil.showShort(context,"您的购物车为空");
                btnOk.setClickable(true);
                ShopActivity.relativeLayout.setClickable(true);
                btnOk_confirm.setClickable(true);
            }

            tvPayMoney.setText("实付款："+"￥"+" 0.00");//实付款
            btnOk.setBackgroundColor(context.getResources().getColor(R.color.light_gray));//底部颜色
            tvTotalNumber.setVisibility(View.GONE);
            if(ShopActivity.popupWindow!=null){
                ShopActivity.popupWindow.dismiss();//关闭
            }
        }else{
            // Non-empty cart: base colour, count shown, and the same amount text written to the
            // bar.
            btnOk.setBackgroundColor(context.getResources().getColor(R.color.base_color));//底部颜色
            tvTotalNumber.setVisibility(View.VISIBLE);
            tvPayMoney.setText(""+tvPayMoney_num);//实付款
            tvTotalNumber.setText(""+getTvPayNum_num);
        }
    }
}
