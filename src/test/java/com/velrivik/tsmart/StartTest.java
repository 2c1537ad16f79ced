package com.velrivik.tsmart;

import static com.velrivik.tsmart.LoginScreensTest.await;
import static com.velrivik.tsmart.LoginScreensTest.click;
import static com.velrivik.tsmart.LoginScreensTest.home;
import static com.velrivik.tsmart.LoginScreensTest.next;
import static com.velrivik.tsmart.LoginScreensTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.velrivik.base.utils.SPHelper;
import com.velrivik.base.view.timing.TimingView;
import com.velrivik.tsmart.app.R;
import com.velrivik.tsmart.app.ui.AdActivity;
import com.velrivik.tsmart.app.ui.GuideActivity;
import com.velrivik.tsmart.app.ui.WelcomeActivity;
import com.velrivik.tsmart.cloud.db.DaoManager;
import com.velrivik.tsmart.cloud.entity.AdEntity;
import com.velrivik.tsmart.cloud.entity.AdEntityDao;
import com.velrivik.tsmart.user.ui.loginregister.ActivityLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** The app's start with MyApp as the application, behind the licence check. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        SdkHarness.startApp();
    }

    @Test
    public void firstLaunchAsksForTheAgreementThenGuidesToLogin() {
        AdActivity refused = privacyPopup();
        // Refusing finishes AdActivity and starts no other screen.
        popup().getContentView().findViewById(R.id.tv_cancel_btn_for_common_remind).performClick();
        assertTrue("refusing closes the app", refused.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // Nothing was recorded by refusing, so the popup shows again on this launch.
        privacyPopup();
        popup().getContentView().findViewById(R.id.tv_sure_btn_for_common_remind).performClick();
        GuideActivity guide = next(GuideActivity.class);
        ViewPager pages = guide.findViewById(R.id.vp_carousel);
        assertEquals(3, pages.getAdapter().getCount());
        // Moves to the last of the 3 pages before pressing the button.
        pages.setCurrentItem(2);
        click(guide, R.id.btn_immediate_experience);
        next(ActivityLogin.class);
    }

    @Test
    public void laterLaunchShowsTheStoredAdThenLoginOrWithATokenHome() {
        // With these preferences no agreement popup appears, and AdActivity goes straight to the
        // stored ad.
        agreedBefore();
        ShadowChoreographer.setPaused(true); // frames follow the clock, so the countdown takes its time
        AdEntityDao ads = DaoManager.getInstance().getDaoSession().getAdEntityDao();
        // The image path does not exist, yet the ad still shows its countdown and its link.
        ads.insert(new AdEntity("1", "Summer", "https://h5.example.test/ad", "/missing/ad.png", null));
        launch();
        AdActivity ad = next(AdActivity.class);
        TimingView countdown = ad.findViewById(R.id.view_timing);
        await(countdown::isRunning);
        assertTrue("the ad opens its link", ad.findViewById(R.id.image_ad).hasOnClickListeners());
        click(ad, R.id.btn_skip);
        assertFalse("skip ends the countdown", countdown.isRunning());
        next(ActivityLogin.class);
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the frame it held back

        // With no stored ad, the launch still ends at login.
        ads.deleteAll();
        launch();
        next(ActivityLogin.class);
        AccountTest.signIn("ada@mail.test");
        // With a signed-in account the launch ends at home instead of login.
        launch();
        home();
    }

    private static AdActivity privacyPopup() {
        launch();
        AdActivity ad = next(AdActivity.class);
        // The popup can show after the screen is set up, so it is awaited rather than read once.
        await(() -> popup() != null && popup().isShowing());
        return ad;
    }

    private static void agreedBefore() {
        SPHelper.setFirstLaunch(false);
        SPHelper.put("PROTOCOL_PRIVATE", false);
    }

    private static void launch() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
    }
}
