/*
 * Drives the app's start-up screens under Robolectric against the shop backend server. launch
 * resets the splash screen's static fields and the region, optionally sets a located city through
 * a system property, and then builds SplashActivity; each test follows the screens that start from
 * there. The tests cover the region lookup from the city, the guide on first start, the launch
 * picture when the picture version changes, routing to the main screen with a session, the
 * version-check dialog and the update download. clearCity runs after each test so that a city set
 * by one test never reaches the next.
 */
package com.ixsafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ixsafen.app.activity.AdvertisementActivity;
import com.ixsafen.app.activity.GuideActivity;
import com.ixsafen.app.activity.LoginOrRegistActivity;
import com.ixsafen.app.activity.MainActivity_clear;
import com.ixsafen.app.activity.SplashActivity;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.constant.SDPath;
import com.ixsafen.app.sharepreference.MyPreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import shopstub.ShopServer;

/** Start-up (location and region, version check, guide or launch ad, session routing). */
public class StartUpTest extends AppTestBase {

    /**
     * Needed because launch(null) leaves the property as it is, so a city from an earlier test
     * would otherwise decide the region of a later one.
     */
    @After
    public void clearCity() {
        System.clearProperty("stub.location.city");
    }

    /** a new start of the process: the splash's static state and the region start empty */
    private void launch(String city) throws Exception {
        // Resets the three statics by type: booleans become false, ints become 0, and any other
        // type is taken to be a List and emptied, so a field of another type would fail here with
        // a ClassCastException.
        for (String name : new String[]{"goAD", "imageVersion", "homeImagesData"}) {
            Field field = SplashActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            if (field.getType() == boolean.class) {
                // The fields are static, so the receiver is null.
                field.setBoolean(null, false);
            } else if (field.getType() == int.class) {
                field.setInt(null, 0);
            } else {
                ((List<?>) field.get(null)).clear();
            }
        }
        // An empty region makes the start look the region up again instead of reusing the one from
        // a previous test.
        MyApplication.regionId = "";
        if (city != null) {
            System.setProperty("stub.location.city", city);
        }
        // setup takes the splash screen through create, start and resume, which begins the
        // location, version and picture checks.
        Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /** waits for the update dialog the version check shows */
    private static com.gc.materialdesign.widgets.Dialog updateDialog() throws Exception {
        // Waits for any showing dialog; the cast below fails if the latest dialog is not the
        // material-design dialog of the version check.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing();
            }
        });
        return (com.gc.materialdesign.widgets.Dialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstStartLocatesTheCityShowsTheGuideThenTheLogin() throws Exception {
        // A city with an open site: "天津市" yields region 53, and the stored city name loses its
        // last character.
        launch("天津市");
        GuideActivity guide = next(GuideActivity.class);
        assertEquals("53", MyApplication.regionId);
        assertEquals("天津", MyPreferenceManager.getCityName(app));
        click(guide, R.id.text_guide_enter);
        next(LoginOrRegistActivity.class);
    }

    @Test
    public void aCityWithoutAnOpenSiteFallsBackTo138() throws Exception {
        // This city has no open site, so the region falls back to 138 and the guide still follows.
        launch("北京市");
        next(GuideActivity.class);
        assertEquals("138", MyApplication.regionId);
    }

    /**
     * Native graphics mode makes decoded bitmaps hold real pixels, which getPixel can then read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGuideShowsOnceThenANewLaunchPictureThenStraightOn() throws Exception {
        launch(null);
        click(next(GuideActivity.class), R.id.text_guide_enter);
        next(LoginOrRegistActivity.class);

        // A second start, after the guide was entered, shows the launch picture instead of the
        // guide.
        launch(null);
        final AdvertisementActivity ad = next(AdvertisementActivity.class);
        // The number of pictures handed to the ad screen, compared with a later start at the end
        // of the test.
        int pictures = ((List<?>) ad.getIntent().getSerializableExtra("images")).size();
        // the served picture (the stand-in's blue of guide pictures), not the grey placeholder
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable shown = ((ImageView) ad.findViewById(R.id.image_ad)).getDrawable();
                if (!(shown instanceof BitmapDrawable)) {
                    return false;
                }
                Bitmap picture = ((BitmapDrawable) shown).getBitmap();
                int pixel = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
                // A blue channel above 0xE0 with red below 0x80 rules out any grey, whose channels
                // are equal: 0xF0F0F0 passes the blue test but fails the red one.
                return Color.blue(pixel) > 0xE0 && Color.red(pixel) < 0x80;
            }
        });

        // started again in the same process: the statics of the last start count for nothing
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(LoginOrRegistActivity.class);
        // Resetting the stored picture version to 0 makes the next start see a newer version and
        // show the launch picture again.
        MyPreferenceManager.setImageVersion(app, 0);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The same count as at the first launch picture shows that the static picture list was not
        // filled twice across starts in one process.
        assertEquals(pictures, ((List<?>) next(AdvertisementActivity.class).getIntent()
                .getSerializableExtra("images")).size());
    }

    @Test
    public void aValidSessionGoesToTheMainScreen() throws Exception {
        // With a session, a stored version code of 1 and a picture version of 3, the start goes to
        // the main screen with no guide and no picture.
        signIn();
        MyPreferenceManager.setLocalVersionCode(app, 1);
        MyPreferenceManager.setImageVersion(app, 3);
        launch(null);
        next(MainActivity_clear.class);
    }

    @Test
    public void aNewerVersionIsOfferedAndLaterGoesOn() throws Exception {
        // The server reports version 2, which is above the app's, so the update dialog appears;
        // its cancel button lets the start continue to the guide.
        ShopServer.setLatestVersion(2, "2.0");
        launch(null);
        updateDialog().getButtonCancel().performClick();
        next(GuideActivity.class);
    }

    @Test
    public void aVersionCheckTheServerRefusesGoesOn() throws Exception {
        // The refusing answer is a try-with-resources resource, so it is in effect only for this
        // launch.
        try (FailingBackend refused = new FailingBackend(0, "{\"code\":0}")) {
            launch(null);
            next(GuideActivity.class);
        }
    }

    @Test
    public void aNewPictureVersionWithoutPicturesCountsDownAndGoesOn() throws Exception {
        MyPreferenceManager.setLocalVersionCode(app, 1);
        MyPreferenceManager.setImageVersion(app, 0);
        // A picture version of 5 with an empty list still opens the ad screen, which then moves on
        // to the login; the finally block clears the override for later tests.
        ShopServer.answer("Validate/guidepic", "{\"code\":100,\"version\":5,\"data\":[]}");
        try {
            launch(null);
            next(AdvertisementActivity.class);
            next(LoginOrRegistActivity.class);
        } finally {
            ShopServer.answer("Validate/guidepic", null);
        }
    }

    @Test
    public void backOnTheLaunchPictureOpensNoScreenAfterIt() throws Exception {
        MyPreferenceManager.setLocalVersionCode(app, 1);
        MyPreferenceManager.setImageVersion(app, 0);
        launch(null);
        // The started intent is taken directly instead of through next, so the ad screen can be
        // built by hand and driven through back and destroy.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(AdvertisementActivity.class.getName(), started[0].getComponent().getClassName());
        ActivityController<AdvertisementActivity> ad = Robolectric.buildActivity(AdvertisementActivity.class, started[0]).setup();
        ad.get().onBackPressed();
        ad.pause().stop().destroy();
        // Waits past the countdown; had it kept running, it would start the next screen and the
        // final check would fail.
        settle(6000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anUpdateIsDownloadedIntoTheFolderAndAFileNotSignedByTheAppIsNotInstalled() throws Exception {
        ShopServer.setLatestVersion(2, "2.0");
        launch(null);
        // Accepting downloads the update; the test then expects the failure toast, the success
        // toast, a non-empty sfc1.apk in SDPath.filePath, a closed dialog and no install screen
        // started.
        updateDialog().getButtonAccept().performClick();
        waitForToast("下载失败，请稍候再试");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.showedToast("下载成功"));
        assertTrue(new File(SDPath.filePath, "sfc1.apk").length() > 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
