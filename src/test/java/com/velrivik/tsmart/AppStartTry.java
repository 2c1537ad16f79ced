package com.velrivik.tsmart;

import static com.velrivik.tsmart.LoginScreensTest.await;
import static com.velrivik.tsmart.LoginScreensTest.click;
import static com.velrivik.tsmart.LoginScreensTest.next;
import static com.velrivik.tsmart.LoginScreensTest.popup;
import static com.velrivik.tsmart.LoginScreensTest.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.velrivik.tsmart.app.R;
import com.velrivik.tsmart.app.ui.AdActivity;
import com.velrivik.tsmart.app.ui.GuideActivity;
import com.velrivik.tsmart.app.ui.HomePageActivity;
import com.velrivik.tsmart.app.ui.WelcomeActivity;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.user.ui.loginregister.ActivityLogin;
import com.velrivik.tsmart.user.ui.loginregister.ActivityLoginDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app behind the licence check, with the stand-ins: first launch, privacy, guide, login and a
 * password login, printing what each screen shows. Run with {@code mvn -B test -Dtest=AppStartTry}.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppStartTry {
    @Test
    public void firstLaunchToALogin() throws Exception {
        print("application " + SdkHarness.startApp().getClass().getName() + ", SDK behind the licence check, cloud at "
                + SdkHarness.cloud.url(""));
        AccountTest.register(TSmartApi.TSmartUser(), "try@mail.test", "secret1");
        print("cloud: account try@mail.test registered, password secret1");

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        print("WelcomeActivity: no stored ad, first launch");
        next(AdActivity.class);
        await(() -> popup() != null && popup().isShowing());
        View pop = popup().getContentView();
        print("AdActivity pop-up: " + text(pop, R.id.tv_pop_title_for_common_remind) + " | " + text(pop, R.id.tv_remind_for_common_remind)
                + " | [" + text(pop, R.id.tv_cancel_btn_for_common_remind) + "] [" + text(pop, R.id.tv_sure_btn_for_common_remind) + "]");
        pop.findViewById(R.id.tv_sure_btn_for_common_remind).performClick();
        print("tap " + text(pop, R.id.tv_sure_btn_for_common_remind));

        GuideActivity guide = next(GuideActivity.class);
        ViewPager pages = guide.findViewById(R.id.vp_carousel);
        for (int i = 0; i < pages.getAdapter().getCount(); i++) {
            pages.setCurrentItem(i);
            print("GuideActivity page " + (i + 1) + " of " + pages.getAdapter().getCount());
        }
        print("tap " + text(guide.getWindow().getDecorView(), R.id.btn_immediate_experience));
        click(guide, R.id.btn_immediate_experience);

        ActivityLogin login = next(ActivityLogin.class);
        print("ActivityLogin: [" + text(login, R.id.btn_account_login) + "] [" + text(login, R.id.btn_ver_code_login) + "] ["
                + text(login, R.id.tv_register) + "] [" + text(login, R.id.btn_qq_login) + "] [" + text(login, R.id.btn_wechat_login) + "]");
        click(login, R.id.btn_account_login);
        print("tap " + text(login, R.id.btn_account_login));
        ActivityLoginDetails details = next(ActivityLoginDetails.class);
        type(details, R.id.input_layout_account, "try@mail.test");
        type(details, R.id.input_layout_password, "secret1");
        print("ActivityLoginDetails: " + text(details, R.id.tv_top_title) + ", typed try@mail.test / secret1, tap " + text(details, R.id.btn_login));
        click(details, R.id.btn_login);
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        print("signed in: toast \"" + ShadowToast.getTextOfLatestToast() + "\", user " + TSmartApi.TSmartUser().loginUser().getUserId());
        HomePageActivity home = next(HomePageActivity.class);
        print("HomePageActivity opened: toast \"" + ShadowToast.getTextOfLatestToast() + "\" (asked before a family is chosen)");
        String[] tags = {"device", "smart", "mine"};
        int[] tabs = {R.id.tab_device, R.id.tab_smart, R.id.tab_mine};
        int[] names = {R.id.tv_text_for_device_tab, R.id.tv_text_for_smart_tab, R.id.tv_text_for_mine_tab};
        for (int i : new int[]{1, 2, 0}) {
            click(home, tabs[i]);
            print("tap tab " + text(home, names[i]) + ": " + home.getSupportFragmentManager().findFragmentByTag(tags[i]).getClass().getSimpleName() + " shown");
        }
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void print(String line) {
        System.out.println("TRY: " + line);
    }
}
