/*
 * Shows the referral-rebate screen, where the user sees an invite code, friend counts and today's
 * rebate, and can share or show a QR code. onActivityCreated starts a request for the QR link,
 * wires views found in the host activity, derives the invite code from the stored user id, and
 * requests the friend counts. Clicks open the friend lists or rebate details, copy the code, share
 * an image to WEIXIN or WEIXIN_CIRCLE, or open the QR code in a popup. Sharing and the popup read
 * shareImage and codeLink, which the network callbacks fill in. When those fields are still empty,
 * a click starts a fetch, and the callback finishes the action, sharing through a message to
 * handler.
 */
package com.ixsafen.app.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixsafen.app.R;
import com.ixsafen.app.activity.MainActivity_clear;
import com.ixsafen.app.activity.MyFriendsActivity;
import com.ixsafen.app.activity.RebateDetailsActivity;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.model.RebateDetail;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.utils.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 推荐返利
 */

public class RecommendRebateFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity, captured in onCreateView. Every view lookup goes through
     * mActivity.findViewById, so views are found anywhere in the activity's hierarchy, not only
     * under this fragment's root.
     */
    private Activity mActivity;
    private TextView tvTitle, tvService, tv24, tvRebate24, tvRight1,
            tvAuxiliary, tvFirstNum, tvSecondNum, tvInviteCode, tvInviteCodeRed, tvBack;
    private LinearLayout layoutDetails, layoutFirst, layoutSecond, layoutWechat, layoutWechatCircle, layoutTwoCode;
    private ButtonFlat btnCopy;
    /**
     * QR code link taken from the "qcode" field of either the createQcode or the
     * createActivityQcode response. It stays empty until one of them succeeds, and the QR click
     * tests it for empty to decide whether to fetch first.
     */
    private String codeLink = "";
    /**
     * Image address taken from the "acqcode" field. While it is empty, both share clicks fetch it
     * before sharing.
     */
    private String shareImage = "";
    /**
     * A view inflated on its own and never added to a hierarchy. Its only use is as the view
     * passed to the popup's showAtLocation.
     */
    private View rootView;
    /**
     * Runs a share on the main thread once getShareImage has filled shareImage. Message 0 shares
     * to WEIXIN_CIRCLE and message 1 shares to WEIXIN.
     */
    private Handler handler;
    private ArrayList<RebateDetail> Rebatedata = new ArrayList<>();
    /**
     * Invite code on screen. It stays 0 when no user id is stored.
     */
    private int code = 0;
    /**
     * Today's affiliate amount, kept as the server's string form.
     */
    private String auxiliary = "0";
    private GoogleApiClient client;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // Inflated with no parent, so none of the container's layout params are applied to the
        // root.
        return inflater.inflate(R.layout.fragment_recomment_rebate, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Inflated from a different layout than onCreateView uses. It serves only as the anchor
        // for the QR popup.
        rootView = View.inflate(mActivity, R.layout.activity_recommend_rebate, null);
        MyApplication.getInstance().addActivity(mActivity);
        // Prefetches codeLink without showing it, so a later QR click can open the popup at once.
        getTwoCode(false);
        // Must run after onCreateView, because the lookups depend on the fragment's views being in
        // the activity.
        initView();
        getFriendsCounts();
        // The message numbers are swapped against getShareImage's argument. A circle click with an
        // empty shareImage calls getShareImage(1, false), which sends message 0, which shares to
        // WEIXIN_CIRCLE.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    UMImage image = new UMImage(mActivity, shareImage);
                    ShareContent shareContent = new ShareContent();
                    shareContent.mMedia = image;
                    new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(umShareListener).setShareContent(shareContent).share();
                }
                if (msg.what == 1) {
                    UMImage image = new UMImage(mActivity, shareImage);
                    ShareContent shareContent = new ShareContent();
                    shareContent.mMedia = image;
                    new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(umShareListener).setShareContent(shareContent).share();
                }
            }
        };
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Puts both strings in the argument bundle under ARG_PARAM1 and ARG_PARAM2, so they survive
     * when the system recreates the fragment.
     */
    public static RecommendRebateFragment newInstance(String param1, String param2) {
        RecommendRebateFragment fragment = new RecommendRebateFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initView() {
        tvBack = (TextView) mActivity.findViewById(R.id.text_title_common_back);
        tvBack.setText(getResources().getString(R.string.menu));
        tvBack.setOnClickListener(this);
        tvTitle = (TextView) mActivity.findViewById(R.id.text_title_common);
        tvTitle.setText("推荐返利");
        tvTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tvService = (TextView) mActivity.findViewById(R.id.text_title_common_service);
        tvService.setVisibility(View.INVISIBLE);
        tv24 = (TextView) mActivity.findViewById(R.id.text_title_common_24);
        tvRebate24 = (TextView) mActivity.findViewById(R.id.text_recommend_rebate_24);
        // The two "24" text views are visible only on API 21 and above. Below that they are GONE
        // and take no space.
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
        // 邀请码由用户 id 加固定偏移得出
        if (!MyPreferenceManager.getUserId(mActivity).equals("")) {
            // The stored id must be numeric, because parseInt throws on anything else. Example:
            // user id "12" gives 400862, shown as "(400862)" in the red text and as "400862" in
            // tvInviteCode.
            code = Integer.parseInt(MyPreferenceManager.getUserId(mActivity)) + 400850;
        }
        tvInviteCodeRed.setText("(" + code + ")");
        tvInviteCode.setText("" + code);
        btnCopy = (ButtonFlat) mActivity.findViewById(R.id.btn_recommend_rebate_copy);
        btnCopy.setOnClickListener(this);
        // Loads the icon font from assets for the back and right texts, so their characters draw
        // as icons.
        Typeface iconfont = Typeface.createFromAsset(mActivity.getAssets(), "iconfont.ttf");
        tvBack.setTypeface(iconfont);
        tvRight1.setTypeface(iconfont);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Each case ends with a break, so only one action
        // runs per click.
        switch (v.getId()) {
            case R.id.text_title_common_back://menu
                // Opens the navigation drawer through a static call on the main activity.
                MainActivity_clear.showDrawer();
                break;
            case R.id.layout_recommend_rebate_details: //记录
                Intent it = new Intent(mActivity, RebateDetailsActivity.class);
                startActivity(it);
                break;
            case R.id.layout_recommend_rebate_first://一级好友
                Intent itFirst = new Intent(mActivity, MyFriendsActivity.class);
                // The "position" extra picks the tab in MyFriendsActivity. It is 0 here for
                // first-level friends and 1 in the next case for second-level friends.
                itFirst.putExtra("position", 0);
                startActivity(itFirst);
                break;
            case R.id.layout_recommend_rebate_second://二级好友
                Intent itSecond = new Intent(mActivity, MyFriendsActivity.class);
                itSecond.putExtra("position", 1);
                startActivity(itSecond);
                break;
            case R.id.btn_recommend_rebate_copy:
                ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the displayed text, so when no user id is stored the copied code is "0".
                cmb.setText(tvInviteCode.getText().toString());
                ToastUtil.showShort(mActivity, "复制成功");
                break;
            case R.id.layout_rebate_wechat://微信好友
                // With no image yet, this fetches one with isCircle 0, which leads to message 1
                // and a WEIXIN share. The break ends the case before the direct share below.
                if ("".equals(shareImage)) {
                    getShareImage(0, false);
                    break;
                }
                UMImage image = new UMImage(mActivity, shareImage);
                ShareContent shareContent = new ShareContent();
                shareContent.mMedia = image;
                new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
                        .setShareContent(shareContent).share();
                break;
            case R.id.layout_rebate_wechat_circle://微信朋友圈
                // Same check as the friend share. isCircle 1 leads to message 0, which shares to
                // WEIXIN_CIRCLE.
                if ("".equals(shareImage)) {
                    getShareImage(1, false);
                    break;
                }
                UMImage image1 = new UMImage(mActivity, shareImage);
                ShareContent shareContent1 = new ShareContent();
                shareContent1.mMedia = image1;
                new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
                        .setShareContent(shareContent1).share();
                break;
            case R.id.layout_rebate_two_code://二维码
                // Reuses the cached link when there is one. Otherwise it fetches the activity QR
                // with isCircle -1, so no share message is sent, and isShow true opens the popup
                // when the data arrives.
                if (!"".equals(codeLink)) {
                    showTwoCode(codeLink);
                    break;
                }
                getShareImage(-1, true);
                break;
        }
    }

    /**
     * 获取一级、二级好友数量及今日返利
     */
    private void getFriendsCounts() {
        // Posts user_id and region_id to a token-bearing URL. The outer result must report success
        // and the inner "code" must be 307 before the counts are shown.
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(mActivity,
                "https://api.example/Service/UsersPrivate/friendsCount"));
        params.addBodyParameter("user_id", MyPreferenceManager.getUserId(mActivity));
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Gson turns the body into HttpResult. Its data map is then wrapped in a
                // JSONObject only to read the inner "code".
                HttpResult httpResult = new Gson().fromJson(s, HttpResult.class);
                if (httpResult.isSuccess()) {
                    JSONObject object = new JSONObject((Map) httpResult.getData());
                    int codeRe = object.optInt("code");
                    JSONObject object1 = null;
                    switch (codeRe) {
                        case 307:
                            try {
                                // Parses the raw string again to reach the nested data.data object
                                // that holds the counts.
                                object1 = new JSONObject(s).getJSONObject("data").getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            tvFirstNum.setText(object1.optString("one_friend_count"));
                            tvSecondNum.setText(object1.optString("two_friend_count"));
                            auxiliary = object1.optString("today_affiliate");
                            float affiliateFloat = Float.parseFloat(auxiliary);
                            // The cast drops the fraction, so "12.75" is shown as 12.
                            int affiliate = (int) affiliateFloat;
                            tvAuxiliary.setText("" + affiliate);
                            break;
                        default:
                            // Any inner code other than 307 only shows a toast. An outer result
                            // that is not a success shows nothing.
                            ToastUtil.showShort(mActivity, "工友数量获取失败");
                            break;
                    }
                }
            }

            // Cancel, error and finish do nothing here, so a failed request leaves the counts as
            // they were in the layout.
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
            }

        });
    }

    /**
     * Posts to createQcode through getApiUtils rather than the token URL. Inner code 101 stores
     * "qcode" in codeLink and opens the popup if isShow is true. Any other code leaves codeLink
     * unchanged.
     */
    private void getTwoCode(boolean isShow) {
        RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://api.example/Service/Validate/createQcode"));
        params.addBodyParameter("user_id", MyPreferenceManager.getUserId(mActivity));
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                HttpResult httpResult = new Gson().fromJson(s, HttpResult.class);
                if (httpResult.isSuccess()) {
                    JSONObject object = new JSONObject((Map) httpResult.getData());
                    int codeRe = object.optInt("code");
                    JSONObject object1 = null;
                    switch (codeRe) {
                        case 101:
                            try {
                                object1 = new JSONObject(s).getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            codeLink = object1.optString("qcode");
                            if (isShow) {
                                showTwoCode(codeLink);
                            }
                            break;
                        default:
                            break;

                    }

                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Fetches both the share image and the QR link. isCircle 1 sends message 0 (circle), 0 sends
     * message 1 (friend), and any other value, such as -1, sends no message. isShow opens the QR
     * popup afterwards.
     */
    private void getShareImage(final int isCircle, final boolean isShow) {
        RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://api.example/Service/Validate/createActivityQcode"));
        params.addBodyParameter("user_id", MyPreferenceManager.getUserId(mActivity));
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                HttpResult httpResult = new Gson().fromJson(s, HttpResult.class);
                if (httpResult.isSuccess()) {
                    JSONObject object = new JSONObject((Map) httpResult.getData());
                    int codeRe = object.optInt("code");
                    JSONObject object1 = null;
                    switch (codeRe) {
                        case 101:
                            try {
                                object1 = new JSONObject(s).getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            shareImage = object1.optString("acqcode");
                            // Also refreshes codeLink, so later QR clicks use this response's
                            // link.
                            codeLink = object1.optString("qcode");
                            if (isCircle == 1) {
                                handler.sendEmptyMessage(0);
                            } else if (isCircle == 0) {
                                handler.sendEmptyMessage(1);
                            }
                            if (isShow) {
                                showTwoCode(codeLink);
                            }
                            // Codes other than 101 match no case, so nothing happens and the
                            // fields stay empty.
                            break;
                    }

                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Only logs the error. The user gets no message, and the empty shareImage makes
                // the next click try again.
                Log.e("error", throwable.toString());
            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Reports the share result, failure or cancel as a short toast.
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


    /**
     * Builds a full-screen popup around an ImageView that ImageLoader fills asynchronously from
     * link. A tap releasing on the image closes the popup.
     */
    private void showTwoCode(String link) {
        ImageView image = new ImageView(mActivity);
        //加载二维码图片
        ImageLoader.getInstance().displayImage(link, image);
        // 50 px side padding keeps the QR image off the screen edges.
        image.setPadding(50, 0, 50, 0);
        // The final true makes the popup focusable, so it takes key events such as back.
        final PopupWindow popupWindow = new PopupWindow(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch go on to the popup's normal handling.
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x88000000);
        // This translucent black background replaces the one set just above. A non-null background
        // is what lets outside touches close the popup on older platform versions.
        popupWindow.setBackgroundDrawable(dw);
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    popupWindow.dismiss();
                }
                // Consumes every touch on the image and closes the popup only on ACTION_UP, so a
                // press alone does not close it.
                return true;
            }
        });
        // Shown at the bottom centre with no offset. With MATCH_PARENT size, it covers the window.
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

}
