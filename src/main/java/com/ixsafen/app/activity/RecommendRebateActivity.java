/*
 * Runs the referral-rebate screen. It shows an invite code derived from the stored user id,
 * fetches friend counts and QR-code links over HTTP, and lets the user copy the code, open the
 * rebate-detail or friend-list screens, or share an invitation image to WeChat or WeChat Moments.
 * The fields codeLink and shareImage start empty and act as caches: onClick checks them to decide
 * whether to share or show at once, or to fetch first. When the share image has to be fetched,
 * getShareImage posts message 0 or 1 to the Handler built in onCreate, which then builds the
 * ShareAction.
 */
package com.ixsafen.app.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixsafen.app.R;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.utils.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Screen state lives in fields filled by initView and by the HTTP callbacks, which xUtils delivers
 * on the main thread so they can touch views directly.
 */
public class RecommendRebateActivity extends BaseActivity implements View.OnClickListener {

    private Activity mActivity;
    private TextView tvBack;//返回按钮
    private TextView tvTitle;//标题
    private TextView tvService;//客服电话
    private TextView tv24;//24小时到账
    private TextView tvRebate24; //24小时到账

    private LinearLayout layoutDetails;//返利明细

    private LinearLayout layoutFirst;//第一层
    private LinearLayout layoutSecond;//第二层
    private LinearLayout layoutWechat;//微信
    private LinearLayout layoutWechatCircle;//微信朋友圈
    private LinearLayout layoutTwoCode;//二维码

    private TextView tvRight1;//右一
    private TextView tvAuxiliary;//工友
    private TextView tvFirstNum;//第一层用户数

    private TextView tvSecondNum;//第二层用户数
    private TextView tvInviteCode;//邀请码
    private TextView tvInviteCodeRed;//红色字体
    private ButtonFlat btnCopy;//复制

    /**
     * Empty until createQcode or createActivityQcode answers with code 101; onClick treats empty
     * as not yet fetched.
     */
    private String codeLink = "";//邀请码二维码的链接
    /**
     * Filled only from the acqcode field of createActivityQcode; while empty, the WeChat taps
     * request it before sharing.
     */
    private String shareImage = "";//分享图片url
    /**
     * Receives 0 to share to WEIXIN_CIRCLE or 1 to share to WEIXIN, once shareImage holds a URL.
     */
    private Handler handler;
    /**
     * A separate inflation of the screen layout, used only as the anchor view passed to
     * showAtLocation.
     */
    private View rootView;//控件所在的root
    /**
     * Stays 0 when no user id is stored; otherwise it is the stored id plus 400850, e.g. id 12
     * gives 400862.
     */
    private int code = 0;//邀请码
    /**
     * Raw today_affiliate text from friendsCount, kept as a string and parsed to a float before
     * display.
     */
    private String auxiliary = "0";//工友

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_rebate);
        mActivity = this;
        // Not the view tree shown by setContentView; views are looked up through mActivity
        // instead.
        rootView = View.inflate(mActivity, R.layout.activity_recommend_rebate, null);
        //添加到Activity栈中管理
        MyApplication.getInstance().addActivity(mActivity);
        // Prefetches the QR link without showing it, so a later tap on the QR layout can show
        // codeLink straight away.
        getTwoCode(false);
        initView();
        //查询好友数量
        getFriendsCounts();
        //获取到分享图片后进行分享：0 微信朋友圈，1 微信
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 0 goes to Moments and 1 to WeChat friends; getShareImage maps its
                // isCircle 1 to message 0 and isCircle 0 to message 1.
                if (msg.what == 0) {
                    UMImage shareImageNei = new UMImage(mActivity, shareImage);
                    ShareContent imageContent = new ShareContent();
                    imageContent.mMedia = shareImageNei;
                    new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(umShareListener).setShareContent(imageContent).share();
                }
                // Same share as above, differing only in the target platform.
                if (msg.what == 1) {
                    UMImage shareImageNei = new UMImage(mActivity, shareImage);
                    ShareContent imageContent = new ShareContent();
                    imageContent.mMedia = shareImageNei;
                    new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(umShareListener).setShareContent(imageContent).share();
                }
            }
        };
    }

    /**
     * Must run after setContentView because every lookup goes through the activity's content view;
     * the SDK check below, not this annotation, decides what shows at runtime.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initView() {
        tvBack = (TextView) mActivity.findViewById(R.id.text_title_common_back);
        tvBack.setText(getResources().getString(R.string.arrow_back));
        tvBack.setOnClickListener(this);

        tvTitle = (TextView) mActivity.findViewById(R.id.text_title_common);
        tvTitle.setText("推荐返利");
        tvTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        tvService = (TextView) mActivity.findViewById(R.id.text_title_common_service);
        //设置客服不显示
        tvService.setVisibility(View.INVISIBLE);
        //24 控件初始化以及显示
        tv24 = (TextView) mActivity.findViewById(R.id.text_title_common_24);
        tvRebate24 = (TextView) mActivity.findViewById(R.id.text_recommend_rebate_24);

        // Both 24-hour labels show on Lollipop (API 21) and later and are removed from layout
        // below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tv24.setVisibility(View.VISIBLE);
            tvRebate24.setVisibility(View.VISIBLE);
        } else {
            tv24.setVisibility(View.GONE);
            tvRebate24.setVisibility(View.GONE);
        }

        layoutDetails = (LinearLayout) mActivity.findViewById(R.id.layout_recommend_rebate_details);
        layoutDetails.setOnClickListener(this);

        layoutFirst = (LinearLayout) mActivity.findViewById(R.id.layout_recommend_rebate_first);
        layoutFirst.setOnClickListener(this);
        layoutSecond = (LinearLayout) mActivity.findViewById(R.id.layout_recommend_rebate_second);
        layoutSecond.setOnClickListener(this);
        layoutWechat = (LinearLayout) mActivity.findViewById(R.id.layout_rebate_wechat);
        layoutWechat.setOnClickListener(this);
        layoutWechatCircle = (LinearLayout) mActivity.findViewById(R.id.layout_rebate_wechat_circle);
        layoutWechatCircle.setOnClickListener(this);
        layoutTwoCode = (LinearLayout) mActivity.findViewById(R.id.layout_rebate_two_code);
        layoutTwoCode.setOnClickListener(this);

        tvRight1 = (TextView) mActivity.findViewById(R.id.text_recommend_rebate_right1);
        tvAuxiliary = (TextView) mActivity.findViewById(R.id.text_recommend_rebate_auxiliary);
        tvFirstNum = (TextView) mActivity.findViewById(R.id.text_recommend_rebate_first_num);
        tvSecondNum = (TextView) mActivity.findViewById(R.id.text_recommend_rebate_second_num);

        tvInviteCode = (TextView) mActivity.findViewById(R.id.text_rebate_my_invite_code);
        tvInviteCodeRed = (TextView) mActivity.findViewById(R.id.text_recommend_rebate_invite_code_red);
        // The id is only parsed when non-empty; parseInt requires it to be decimal digits, else
        // NumberFormatException is thrown.
        if (MyPreferenceManager.getUserId(mActivity) != null && !MyPreferenceManager.getUserId(mActivity).equals("")) {
            code = Integer.parseInt(MyPreferenceManager.getUserId(mActivity)) + 400850;
        }
        // The same code shows in brackets and as plain text; the copy button reads the plain one.
        tvInviteCodeRed.setText("(" + code + ")");
        tvInviteCode.setText("" + code);

        btnCopy = (ButtonFlat) mActivity.findViewById(R.id.btn_recommend_rebate_copy);
        btnCopy.setOnClickListener(this);

        //获取字体
        Typeface fromAsset = Typeface.createFromAsset(mActivity.getAssets(), "iconfont.ttf");
        // Icon-font glyphs render the back arrow and the right arrow.
        tvBack.setTypeface(fromAsset);
        tvRight1.setTypeface(fromAsset);
    }

    @Override
    public void onClick(View v) {
        // Each case is keyed by a view id registered in initView.
        switch (v.getId()) {
            case R.id.text_title_common_back:
                finish();
                break;
            case R.id.layout_recommend_rebate_details:
                /**查看返利明细*/
                Intent it = new Intent(mActivity, RebateDetailsActivity.class);
                startActivity(it);
                break;

            case R.id.layout_recommend_rebate_first:
                /**查看第一层级的用户*/
                Intent itFirst = new Intent(mActivity, MyFriendsActivity.class);
                // MyFriendsActivity gets position 0 for the first level and 1 for the second.
                itFirst.putExtra("position", 0);
                startActivity(itFirst);
                break;

            case R.id.layout_recommend_rebate_second:
                /**查看第二层级的用户*/
                Intent itSecond = new Intent(mActivity, MyFriendsActivity.class);
                itSecond.putExtra("position", 1);
                startActivity(itSecond);
                break;

            case R.id.layout_rebate_wechat:
                // With no cached image URL, getShareImage(0) fetches it and posts message 1, so
                // this one tap still ends in a WeChat share.
                if ("".equals(shareImage)) {
                    getShareImage(0, false);
                } else {
                    /**微信好友邀请*/
                    UMImage shareImageNei = new UMImage(mActivity, shareImage);
                    ShareContent imageContent = new ShareContent();
                    imageContent.mMedia = shareImageNei;
                    new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(umShareListener).setShareContent(imageContent).share();
                }
                break;
            case R.id.layout_rebate_wechat_circle:

                // getShareImage(1) posts message 0 after fetching, which shares to Moments.
                if ("".equals(shareImage)) {
                    getShareImage(1, false);
                } else {
                    /**微信朋友圈邀请*/
                    UMImage shareImageNei = new UMImage(mActivity, shareImage);
                    ShareContent imageContent = new ShareContent();
                    imageContent.mMedia = shareImageNei;
                    new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(umShareListener).setShareContent(imageContent).share();
                }
                break;
            case R.id.layout_rebate_two_code:
                /**获取二维码， 然后以页面的方式展现出来*/
                if (!"".equals(codeLink)) {
                    showTwoCode(codeLink);
                } else {
                    getShareImage(-1, true);
                }
                break;

            case R.id.btn_recommend_rebate_copy:
                /**复制邀请码到剪切板*/
                ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
                cmb.setText(tvInviteCode.getText().toString());
                ToastUtil.showShort(mActivity, "复制成功");
                break;
            default:

                break;
        }
    }

    /**
     * 获取好友的数量
     */
    private void getFriendsCounts() {
        // Sends user and region ids to the token-bearing friendsCount URL; only result code 307
        // updates the counts, and network failures change nothing.
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(mActivity, "https://sv2.shop-service.example/Service/UsersPrivate/friendsCount"));
        params.addBodyParameter("user_id", MyPreferenceManager.getUserId(mActivity));
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Gson turns data into a Map, so code is read through a JSONObject wrapper, while
                // the counts are read by parsing the raw result again down to data.data.
                HttpResult httpResult = new Gson().fromJson(result, HttpResult.class);
                if (httpResult.isSuccess()) {
                    Map map = (Map) httpResult.getData();
                    JSONObject jo = new JSONObject(map);
                    // optInt gives 0 when code is absent, which falls to the default toast.
                    int codeJo = jo.optInt("code");
                    switch (codeJo) {
                        case 307:
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(result);
                                jsonObject = jsonObject.getJSONObject("data").getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            tvFirstNum.setText(jsonObject.optString("one_friend_count"));
                            tvSecondNum.setText(jsonObject.optString("two_friend_count"));

                            //设置工友数
                            auxiliary = jsonObject.optString("today_affiliate");
                            // The value may come as decimal text: "3.0" parses to 3.0f and the
                            // cast shows 3.
                            float afllilate = Float.parseFloat(auxiliary);
                            int todayAffiliate = (int) afllilate;
                            tvAuxiliary.setText("" + todayAffiliate);

                            break;
                        default:
                            // Any code other than 307 only shows a failure toast; counts keep
                            // their current text.
                            ToastUtil.showShort(mActivity, "工友数量获取失败");
                            break;
                    }
                }
            }

            // Errors, cancels and completion need no handling here because only onSuccess changes
            // the screen.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 得到二维码的链接
     *
     * @param isShow 是否在获取到的时候显示二维码
     */
    private void getTwoCode(final boolean isShow) {
        // Code 101 stores data.qcode in codeLink; any other code leaves codeLink unchanged.
        RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://sv2.shop-service.example/Service/Validate/createQcode"));
        params.addBodyParameter("user_id", MyPreferenceManager.getUserId(mActivity));
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HttpResult httpResult = new Gson().fromJson(result, HttpResult.class);
                if (httpResult.isSuccess()) {
                    Map map = (Map) httpResult.getData();
                    JSONObject jo = new JSONObject(map);
                    int codeJo = jo.optInt("code");
                    switch (codeJo) {
                        case 101:
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(result).getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            codeLink = jsonObject.optString("qcode");
                            // false from onCreate only caches the link; true would also show the
                            // popup.
                            if (isShow) {
                                showTwoCode(codeLink);
                            }
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 获取分享的图片，然后并且获取图片的url
     *
     * @param isCircle {-1 显示二维码， 0 微信 1 微信朋友圈}
     */
    private void getShareImage(final int isCircle, final boolean isShow) {
        // One request fills both shareImage (acqcode) and codeLink (qcode), so later taps of any
        // of the three share layouts can skip the network.
        RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://sv2.shop-service.example/Service/Validate/createActivityQcode"));
        params.addBodyParameter("user_id", MyPreferenceManager.getUserId(mActivity));
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HttpResult httpResult = new Gson().fromJson(result, HttpResult.class);
                if (httpResult.isSuccess()) {
                    Map map = (Map) httpResult.getData();
                    JSONObject jo = new JSONObject(map);
                    int codeJo = jo.optInt("code");
                    switch (codeJo) {
                        case 101:
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(result).getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            shareImage = jsonObject.optString("acqcode");
                            codeLink = jsonObject.optString("qcode");
                            // isCircle -1 matches neither branch, so no share is posted.
                            if (isCircle == 1) {
                                handler.sendEmptyMessage(0);
                            } else if (isCircle == 0) {
                                handler.sendEmptyMessage(1);
                            }
                            // Uses the qcode just stored, not a value passed in.
                            if (isShow) {
                                showTwoCode(codeLink);
                            }

                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only this request logs its failure; the cached URLs stay empty and the next tap
                // tries again.
                Log.e("error", ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 显示二维码
     *
     * @param link 二维码的图片的链接
     */
    private void showTwoCode(String link) {
        // ImageLoader fills the ImageView asynchronously, so the popup may open before the picture
        // appears.
        final ImageView image = new ImageView(mActivity);
        ImageLoader.getInstance().displayImage(link, image);
        image.setPadding(50, 0, 50, 0);
        // Full-screen and focusable, so the popup takes input until dismissed.
        final PopupWindow popupWindow = new PopupWindow(image,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                true);
        // 设置PopupWindow可触摸
        popupWindow.setTouchable(true);
        // 触摸事件不拦截
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch through to the popup's own handling.
                return false;
            }
        });
        // A background drawable is what lets outside touches dismiss a PopupWindow; the
        // ColorDrawable set below replaces this one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击除PopupWindow以外的区域可使PopupWindow消失
        popupWindow.setOutsideTouchable(true);

        // ARGB with alpha 0x88 over black, about 53% opacity, dimming the screen behind the QR
        // image.
        ColorDrawable dw = new ColorDrawable(0x88000000);
        // 设置弹出窗口的背景
        popupWindow.setBackgroundDrawable(dw);

        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Dismisses on finger lift, so a tap anywhere on the full-screen image closes it.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    popupWindow.dismiss();
                }
                // Consuming every event keeps taps from reaching anything under the image.
                return true;
            }
        });
        //显示PopupWindow
        popupWindow.showAtLocation(rootView,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                0, 0);

    }

    /**
     * Shared by the direct shares in onClick and the Handler shares; each outcome only shows a
     * toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtil.showShort(mActivity, "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.showShort(mActivity, "分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.showShort(mActivity, "分享取消了");
        }
    };

}
