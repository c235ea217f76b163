/*
 * Shows a recharge failure screen opened by RechargeActivity after a failed, cancelled or
 * unavailable payment. It sets the title, hides the service button and applies the icon font; the
 * back arrow and the "recharge now" button both just finish, returning to the recharge screen
 * beneath.
 */
package com.ixsafen.app.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;

public class RechargeFailActivity extends BaseActivity {
    private TextView text_title_shop_fragment,text_title_shop_fragment_back;
    private TextView tvService;//客服
    private TextView error_image;// 充值失败图标
    private TextView immediately_Recharge;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_fail);
        MyApplication.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        text_title_shop_fragment_back = (TextView) findViewById(R.id.text_title_back);// 返回键
        text_title_shop_fragment =  (TextView) findViewById(R.id.text_title);// 标题
        tvService=(TextView)findViewById(R.id.text_title_service);
        // The service button is hidden on this screen.
        tvService.setVisibility(View.INVISIBLE);
        immediately_Recharge =(TextView) findViewById(R.id.immediately_Recharge);// 立即充值
        error_image=(TextView) findViewById(R.id.error_image);// 充值失败图标
        text_title_shop_fragment_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 设置监听事件
        immediately_Recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Finishing is enough to retry: RechargeActivity has re-enabled its button before
                // opening this screen.
                finish();
            }
        });

        // iconfont字体库
        Typeface typeface = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        // The icon font turns the glyph text of these views into the back arrow and failure icons.
        text_title_shop_fragment_back.setTypeface(typeface);
        immediately_Recharge.setTypeface(typeface);
        error_image.setTypeface(typeface);
        text_title_shop_fragment.setText("充值失败");
    }
}
