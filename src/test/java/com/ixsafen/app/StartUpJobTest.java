package com.ixsafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.ixsafen.app.activity.AdvertisementActivity;
import com.ixsafen.app.activity.GuideActivity;
import com.ixsafen.app.activity.LoginOrRegistActivity;
import com.ixsafen.app.activity.MainActivity_clear;
import com.ixsafen.app.activity.SplashActivity;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.sharepreference.MyPreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import shopstub.ShopServer;

/** Job: start-up (location and region, version check, guide or launch ad, session routing). */
public class StartUpJobTest extends JobTestBase {

    @After
    public void clearCity() {
        System.clearProperty("stub.location.city");
    }

    /** a new start of the process: the splash's static state and the region start empty */
    private void launch(String city) throws Exception {
        for (String name : new String[]{"goAD", "imageVersion", "homeImagesData"}) {
            Field field = SplashActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            if (field.getType() == boolean.class) {
                field.setBoolean(null, false);
            } else if (field.getType() == int.class) {
                field.setInt(null, 0);
            } else {
                ((List<?>) field.get(null)).clear();
            }
        }
        MyApplication.regionId = "";
        if (city != null) {
            System.setProperty("stub.location.city", city);
        }
        Robolectric.buildActivity(SplashActivity.class).setup();
    }

    @Test
    public void firstStartLocatesTheCityShowsTheGuideThenTheLogin() throws Exception {
        launch("天津市");
        GuideActivity guide = next(GuideActivity.class);
        assertEquals("53", MyApplication.regionId);
        assertEquals("天津", MyPreferenceManager.getCityName(app));
        click(guide, R.id.text_guide_enter);
        next(LoginOrRegistActivity.class);
    }

    @Test
    public void aCityWithoutAnOpenSiteFallsBackTo138() throws Exception {
        launch("北京市");
        next(GuideActivity.class);
        assertEquals("138", MyApplication.regionId);
    }

    @Test
    public void theGuideShowsOnceThenANewLaunchPictureThenStraightOn() throws Exception {
        launch(null);
        click(next(GuideActivity.class), R.id.text_guide_enter);
        next(LoginOrRegistActivity.class);

        launch(null);
        AdvertisementActivity ad = next(AdvertisementActivity.class);
        assertTrue(ad.getIntent().getSerializableExtra("images") instanceof List);

        launch(null);
        next(LoginOrRegistActivity.class);
    }

    @Test
    public void aValidSessionGoesToTheMainScreen() throws Exception {
        signIn();
        MyPreferenceManager.setLocalVersionCode(app, 1);
        MyPreferenceManager.setImageVersion(app, 3);
        launch(null);
        next(MainActivity_clear.class);
    }

    @Test
    public void aNewerVersionIsOfferedAndLaterGoesOn() throws Exception {
        ShopServer.setLatestVersion(2, "2.0");
        launch(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing();
            }
        });
        com.gc.materialdesign.widgets.Dialog update = (com.gc.materialdesign.widgets.Dialog) ShadowDialog.getLatestDialog();
        update.getButtonCancel().performClick();
        next(GuideActivity.class);
    }
}
