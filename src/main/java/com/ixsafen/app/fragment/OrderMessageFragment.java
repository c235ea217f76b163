/*
 * Shows one order's details: amounts, a discount row, consignee, order time and a strip of status
 * steps with an image and a message. setValue stores the order and, once onActivityCreated has run
 * initView, fills the text fields through setView. While OrderDetailActivity.statusRes is -1,
 * getStatus works out a status code from the order. setStatus then picks the matching step method,
 * which sets the status image, colours the reached steps and writes the message. isFive, set from
 * the pay id, decides whether the to-pay step is part of the strip, and an order given before the
 * views exist is kept and shown later from onActivityCreated.
 */
package com.ixsafen.app.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.activity.OrderDetailActivity;
import com.ixsafen.app.domin.OrderDetail;
import com.ixsafen.app.utils.DateUtil;

public class OrderMessageFragment extends Fragment {

    /**
     * Starts as an empty OrderDetail so onActivityCreated can call getOrder_sn before any setValue
     * has run; setValue replaces it.
     */
    private OrderDetail order = new OrderDetail();
    //状态
    private ImageView imageStatus;
    private  TextView tvMsg,tvToPay,tvConfirmation,
            tvDistribution,tvSend,tvFinish,tvGetIntegral,
            tvGetVirtual,tvTotalPrice,tvSendFee,tvVirtual,tvIntegral,tvBouns,
            tvTotalPay,tvOrderId,tvTime,tvName,tvTel,tvAddress,tvPostscript,tvIconMessage;
    private View viewToPay;
    /**
     * True when the order's pay id is neither 6 nor 7; then the step methods keep the to-pay step
     * visible and coloured and use the drawables whose names end in 1.
     */
    private boolean isFive=false;
    private Activity mActivity;
    //满减活动
    private LinearLayout tableRow;
    private TextView textview_order_details_goods_move_name,textview_order_details_goods_move_money;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // Kept for initView and the font loading, which find views and assets through the activity
       // rather than through the inflated view.
       mActivity = getActivity();
        View view=inflater.inflate(R.layout.fragment_order_message,null);
        return view;

    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through mActivity once the activity is created; an order that
        // setValue took before that is shown now.
        initView();
        if(order.getOrder_sn()!=null){
            setValue(order);
        }
    }
    public void setValue(OrderDetail orderDetail){
        order=orderDetail;
        // tvMsg stays null until initView has run, so a call that comes earlier only stores the
        // order for onActivityCreated to show.
        if(tvMsg==null){
            return;
        }
        // Pay ids 6 and 7 take the branch without the to-pay step; any other id, for example 3,
        // sets isFive to true.
        if(order.getPay_id()!=6&&order.getPay_id()!=7){
            isFive=true;
        }else {
            isFive=false;
        }
        setView();
        // The status code lives in the static OrderDetailActivity.statusRes; only -1 makes this
        // method derive it, and any other value already held there is used as is. If getStatus
        // matches no case the code stays -1 and setStatus changes nothing.
        if(OrderDetailActivity.statusRes==-1){
            getStatus(order.getOrder_status(),order.getShipping_status(),order.getPay_status());
        }
        setStatus();
    }
    private void initView(){
        imageStatus=(ImageView)mActivity.findViewById(R.id.image_frag_order_msg_status);
        tvMsg=(TextView)mActivity.findViewById(R.id.text_order_msg);
        viewToPay=mActivity.findViewById(R.id.view_order_status_topay);
        tvToPay=(TextView)mActivity.findViewById(R.id.text_order_msg_topay);
        tvConfirmation=(TextView)mActivity.findViewById(R.id.text_order_msg_confirmation);
        tvDistribution=(TextView)mActivity.findViewById(R.id.text_order_msg_distribution);
        tvSend=(TextView)mActivity.findViewById(R.id.text_order_msg_send);
        tvFinish=(TextView)mActivity.findViewById(R.id.text_order_msg_finish);
        tvGetIntegral=(TextView)mActivity.findViewById(R.id.text_order_get_integral);
        tvGetVirtual=(TextView)mActivity.findViewById(R.id.text_order_get_virtual);
        tvTotalPrice=(TextView)mActivity.findViewById(R.id.text_frag_order_msg_total_price);
        tvSendFee=(TextView)mActivity.findViewById(R.id.text_frag_order_msg_send_fee);
        tvVirtual=(TextView)mActivity.findViewById(R.id.text_frag_order_msg_virtual);
        tvIntegral=(TextView)mActivity.findViewById(R.id.text_frag_order_msg_integral);
        tvBouns=(TextView)mActivity.findViewById(R.id.text_frag_order_msg_bouns);
        tvTotalPay=(TextView)mActivity.findViewById(R.id.text_frag_order_msg_total_pay);
        tvOrderId=(TextView)mActivity.findViewById(R.id.text_frag_order_msg_order_id);
        tvTime=(TextView)mActivity.findViewById(R.id.text_frag_order_msg_time);
        tvName=(TextView)mActivity.findViewById(R.id.text_frag_order_msg_people_name);
        tvTel=(TextView)mActivity.findViewById(R.id.text_frag_order_msg_phone);
        tvAddress=(TextView)mActivity.findViewById(R.id.text_frag_order_msg_address);
        tvPostscript=(TextView)mActivity.findViewById(R.id.text_frag_order_msg_postscript);
        textview_order_details_goods_move_name=(TextView)mActivity.findViewById(R.id.textview_order_details_goods_move_name);
        textview_order_details_goods_move_money=(TextView)mActivity.findViewById(R.id.textview_order_details_goods_move_money);
        tableRow=(LinearLayout) mActivity.findViewById(R.id.table_order_message);

        //图标
        tvIconMessage=(TextView)mActivity.findViewById(R.id.text_order_message_icon_message);
        // Loads the icon font from assets so tvIconMessage draws its glyph from iconfont.ttf.
        Typeface iconfont = Typeface.createFromAsset(mActivity.getAssets(), "iconfont.ttf");
        tvIconMessage.setTypeface(iconfont);
    }
    private void setView(){
        tvGetIntegral.setText(order.getWill_get_integral());
        tvGetVirtual.setText(order.getWill_get_virtual());
        // Each amount is shown as the raw string after the currency sign, and deductions get a
        // leading minus.
        tvTotalPrice.setText("￥"+order.getTotal_fee());
        tvSendFee.setText("￥"+order.getShipping_floor_fee());
        tvVirtual.setText("-￥"+order.getVirtual_money_cost());
        tvIntegral.setText("-￥"+order.getIntegral_money());
        tvBouns.setText("-￥"+order.getBonus());
        tvTotalPay.setText("￥"+order.getTotal_fee());

        // The discount row shows only when an activity name is present and the discount is
        // non-zero both as text and as a number: "0.00" fails the text test, while "0.0" passes it
        // but parses to 0, so both hide the row.
        if(order.getAct_name()!=null&&!order.getAct_name().equals("")&&!order.getDiscount().equals("0.00")&& Float.parseFloat(order.getDiscount())!=0
                ){
            tableRow.setVisibility(View.VISIBLE);
            textview_order_details_goods_move_name.setText(order.getAct_name());
            textview_order_details_goods_move_money.setText("-￥"+order.getDiscount());
        }else {
            tableRow.setVisibility(View.GONE);
        }

        tvOrderId.setText(order.getOrder_sn());
        // add_time is in seconds; multiplying by the long literal 1000L gives milliseconds as a
        // long value.
        String time=DateUtil.getDateHourFromMilliseconds(order.getAdd_time()*1000L);
        tvTime.setText(time);
        tvName.setText(order.getConsignee());
        tvTel.setText(order.getTel());
        // Region and address text are joined with no separator between them.
        tvAddress.setText(order.getRegion_name()+order.getAddress());
        tvPostscript.setText(order.getPostscript());
    }
    private void setStatus(){
        // Codes come from OrdersCenterFragment; CHANGESING and -1 fall to default and leave the
        // views as laid out.
        switch(OrderDetailActivity.statusRes){
            case OrdersCenterFragment.TOPAY:
                setToPay();
                break;
            case OrdersCenterFragment.DISTRIBUTION:
                setDistribution();
                break;
            case OrdersCenterFragment.SEND:
                setSend();
                break;
            case OrdersCenterFragment.COMPLETE:
                setFinish();
                break;
            case OrdersCenterFragment.CONFIRMATION:
                setConfirmation();
                break;
            default:
                break;
        }
    }

    /**
     * Only the first step is coloured, and the to-pay step is shown here whatever isFive says.
     */
    private void setToPay(){
        imageStatus.setBackgroundResource(R.drawable.order_status_topay);
        tvToPay.setTextColor(getResources().getColor(R.color.base_color));
        tvMsg.setText(getResources().getString(R.string.order_detail_pay));
        viewToPay.setVisibility(View.VISIBLE);
        tvToPay.setVisibility(View.VISIBLE);
    }

    /**
     * Each later step colours its own label and every earlier one, so the strip fills from left to
     * right. With isFive the to-pay step is shown and coloured first; otherwise it is hidden and
     * the drawable without the 1 suffix is used.
     */
    private void setConfirmation(){
        if(isFive){
            imageStatus.setBackgroundResource(R.drawable.order_status_queren1);
            tvToPay.setTextColor(getResources().getColor(R.color.base_color));
            viewToPay.setVisibility(View.VISIBLE);
            tvToPay.setVisibility(View.VISIBLE);
        }else{
            imageStatus.setBackgroundResource(R.drawable.order_status_queren);
            viewToPay.setVisibility(View.GONE);
            tvToPay.setVisibility(View.GONE);
        }
        tvConfirmation.setTextColor(getResources().getColor(R.color.base_color));
        tvMsg.setText(getResources().getString(R.string.order_detail_service));
    }
    private void setDistribution(){
        if(isFive){
            imageStatus.setBackgroundResource(R.drawable.order_status_distribution1);
            tvToPay.setTextColor(getResources().getColor(R.color.base_color));
            viewToPay.setVisibility(View.VISIBLE);
            tvToPay.setVisibility(View.VISIBLE);
        }else{
            imageStatus.setBackgroundResource(R.drawable.order_status_distributon);
            viewToPay.setVisibility(View.GONE);
            tvToPay.setVisibility(View.GONE);
        }
        tvConfirmation.setTextColor(getResources().getColor(R.color.base_color));
        tvDistribution.setTextColor(getResources().getColor(R.color.base_color));
        tvMsg.setText(getResources().getString(R.string.order_detail_distribution));
    }
    private void setSend(){
        if(isFive){
            imageStatus.setBackgroundResource(R.drawable.order_status_send1);
            tvToPay.setTextColor(getResources().getColor(R.color.base_color));
            viewToPay.setVisibility(View.VISIBLE);
            tvToPay.setVisibility(View.VISIBLE);
        }else{
            imageStatus.setBackgroundResource(R.drawable.order_status_send);
            viewToPay.setVisibility(View.GONE);
            tvToPay.setVisibility(View.GONE);
        }
        tvConfirmation.setTextColor(getResources().getColor(R.color.base_color));
        tvDistribution.setTextColor(getResources().getColor(R.color.base_color));
        tvSend.setTextColor(getResources().getColor(R.color.base_color));
        // The in-delivery message adds the driver's name and phone on a second line, read from the
        // order.
        tvMsg.setText(getResources().getString(R.string.order_detail_send)+"\n司机信息："+order.getShipping_driver()+"    "+order.getShipping_driver_tel());
    }
    private void setFinish(){
        if(isFive){
            imageStatus.setBackgroundResource(R.drawable.order_status_finish1);
            tvToPay.setTextColor(getResources().getColor(R.color.base_color));
            viewToPay.setVisibility(View.VISIBLE);
            tvToPay.setVisibility(View.VISIBLE);
        }else{
            imageStatus.setBackgroundResource(R.drawable.order_status_finish);
            viewToPay.setVisibility(View.GONE);
            tvToPay.setVisibility(View.GONE);
        }
        tvConfirmation.setTextColor(getResources().getColor(R.color.base_color));
        tvDistribution.setTextColor(getResources().getColor(R.color.base_color));
        tvSend.setTextColor(getResources().getColor(R.color.base_color));
        tvFinish.setTextColor(getResources().getColor(R.color.base_color));
        tvMsg.setText(getResources().getString(R.string.order_detail_receive));
    }
    /**
     * Maps the three string status fields to a code in OrderDetailActivity.statusRes, with
     * separate rules for pay ids 6 and 7. Each field is compared with equals on the argument
     * itself, so all three must be non-null.
     */
    private void getStatus(String order_status,String shipping_status,String pay_status){
        if(order.getPay_id()!=6&&order.getPay_id()!=7){//在线支付没有货到付款
            // For other pay ids, unpaid (pay_status "0") gives TOPAY; paid ("2") then goes by
            // order and shipping status, for example order "5" with shipping "1" gives SEND. Any
            // other pay_status sets nothing.
            if(pay_status.equals("0") &&order.getPay_id()!=6&&order.getPay_id()!=7){//货到付款不显示未付款，在线支付
                OrderDetailActivity.statusRes =OrdersCenterFragment.TOPAY;
            }else if(pay_status.equals("2")){
                if(order_status.equals("0")&&shipping_status.equals("0")){
                    OrderDetailActivity.statusRes =OrdersCenterFragment.CONFIRMATION;	//待确认
                }else if((order_status.equals("1")&&(shipping_status.equals("0")||shipping_status.equals("3")))
                        ||(order_status.equals("5")&&shipping_status.equals("5"))){
                    OrderDetailActivity.statusRes =OrdersCenterFragment.DISTRIBUTION;	//待配送
                }else if(order_status.equals("5")&&shipping_status.equals("1")){
                    OrderDetailActivity.statusRes =OrdersCenterFragment.SEND;	//配送中
                }else if((order_status.equals("5")||order_status.equals("1"))&&shipping_status.equals("2")){
                    OrderDetailActivity.statusRes =OrdersCenterFragment.COMPLETE;	//已完成
                }
            }
        }else if( order.getPay_id()==6||order.getPay_id()==7 ){
            // Pay ids 6 and 7 never get TOPAY. pay_status "0" or "2" both allow confirmation and
            // completion, while distribution and sending need "0"; for example order "1", shipping
            // "3", pay "0" gives DISTRIBUTION.
            if(order_status.equals("0")&&shipping_status.equals("0")
                    && (pay_status.equals("2") ||pay_status.equals("0"))){
                //待确认
                OrderDetailActivity.statusRes =OrdersCenterFragment.CONFIRMATION;
            }else if((order_status.equals("1")&&(shipping_status.equals("0")||shipping_status.equals("3")))&&pay_status.equals("0")||
                    (order_status.equals("5")&&shipping_status.equals("5"))&&pay_status.equals("0")){
                //待配送
                OrderDetailActivity.statusRes =OrdersCenterFragment.DISTRIBUTION;
            }else if(order_status.equals("5")&&shipping_status.equals("1")&&pay_status.equals("0")){
                //配送中
                OrderDetailActivity. statusRes =OrdersCenterFragment.SEND;
            }else if(shipping_status.equals("2")&&(order_status.equals("5")||order_status.equals("1"))
                    &&(pay_status.equals("2")||pay_status.equals("0"))){
                //已完成
                OrderDetailActivity. statusRes =OrdersCenterFragment.COMPLETE;
            }
        }
    }
}
