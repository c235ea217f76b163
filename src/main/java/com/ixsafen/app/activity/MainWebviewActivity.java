/*
 * Shows the page from the url extra in an embedded WebView with JavaScript on, puts the title
 * extra in the header, and closes when the back glyph is tapped.
 */
package com.ixsafen.app.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;

/**
 * 网页界面：显示 url 对应的网页，标题为 title
 */
public class MainWebviewActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvBack;
    private TextView tvTitle;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_webview);
        MyApplication.getInstance().addActivity(this);
        initView();
        // Both extras come from the starting Intent; a missing title leaves the header text empty.
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        tvTitle.setText(title);
        // A missing or empty url leaves the WebView blank instead of loading anything.
        if (url != null && !"".equals(url)) {
            webView.loadUrl(url);
        }
    }

    private void initView() {
        tvBack = (TextView) findViewById(R.id.text_webview_title_back);
        tvBack.setText(getResources().getString(R.string.arrow_back));
        tvBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.text_webview_title);
        webView = (WebView) findViewById(R.id.webview_main);
        webView.getSettings().setJavaScriptEnabled(true);
        //在本界面内打开链接
        webView.setWebViewClient(new WebViewClient());
        // The back text is an icon-font glyph and shows as a mark only in this typeface.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        tvBack.setTypeface(iconfont);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_webview_title_back://返回
                finish();
                break;
        }
    }
}
