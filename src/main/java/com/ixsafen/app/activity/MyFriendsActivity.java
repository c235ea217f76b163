package com.ixsafen.app.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.adapter.FragmentAdapter;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;
import com.ixsafen.app.fragment.FirstFragment;
import com.ixsafen.app.fragment.SecondFragment;

public class MyFriendsActivity extends BaseActivity {
    private TextView tvBack;
    private TextView tvService;
    private TextView tvTitle;

    private TabLayout tablayout;
    private ViewPager viewPager;

    private FirstFragment firstFragment = new FirstFragment();
    private SecondFragment secondFragment = new SecondFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friends);
        MyApplication.getInstance().addActivity(this);

        int pos = getIntent().getIntExtra("position",0);

        initView();

        viewPager.setCurrentItem(pos);
    }

    private void initView() {
        tvBack = findViewById(R.id.text_title_common_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvService = findViewById(R.id.text_title_common_service);
        tvService.setVisibility(View.GONE);
        tvTitle = findViewById(R.id.text_title_common);
        tvTitle.setText("我的邀请工友");
        Typeface typeface = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        tvBack.setTypeface(typeface);

        tablayout = findViewById(R.id.tabs_my_friend);
        viewPager = findViewById(R.id.viewpager_my_friend);
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        tablayout.setupWithViewPager(viewPager);

    }

    private void setupViewPager(ViewPager viewPager){
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(firstFragment,"一级工友");
        adapter.addFragment(secondFragment,"二级工友");
        viewPager.setAdapter(adapter);
    }
}
