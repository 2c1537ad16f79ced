package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrivik.base.BaseApplication;
import com.velrivik.base.utils.RouterRulerTest;
import com.velrivik.base.utils.SPHelper;
import com.velrivik.base.view.InputLayoutView;
import com.velrivik.base.view.SwipeCaptchaDialog;
import com.velrivik.lib.authorize.AuthorizePlatformFactory;
import com.velrivik.lib.authorize.AuthorizeTest;
import com.velrivik.lib.authorize.interfaces.IUserInfo;
import com.velrivik.lib.authorize.platform.WeChatPlatform;
import com.velrivik.stubs.auth.WeChatStandIn;
import com.velrivik.tsmart.app.ui.HomePageActivity;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.user.R;
import com.velrivik.tsmart.user.ui.loginregister.ActivityForgetPswFirst;
import com.velrivik.tsmart.user.ui.loginregister.ActivityForgetPswSecond;
import com.velrivik.tsmart.user.ui.loginregister.ActivityForgetPswThird;
import com.velrivik.tsmart.user.ui.loginregister.ActivityLogin;
import com.velrivik.tsmart.user.ui.loginregister.ActivityLoginDetails;
import com.velrivik.tsmart.user.ui.loginregister.ActivityRegisterFirst;
import com.velrivik.tsmart.user.ui.loginregister.ActivityRegisterSecond;
import com.velrivik.tsmart.user.ui.loginregister.ActivityRegisterThird;
import com.velrivik.tsmart.user.ui.loginregister.ActivityVerCodeLoginFist;
import com.velrivik.tsmart.user.ui.loginregister.ActivityVerCodeLoginSecond;
import com.velrivik.tsmart.user.ui.loginregister.SelectCountryRegionActivity;
import com.velrivik.tsmart.user.ui.personalcenter.ActivityBindThirdAccountFirst;
import com.velrivik.tsmart.user.ui.personalcenter.ActivityBindThirdAccountSecond;
import com.velrivik.tsmart.user.vm.LoginVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The login, registration and password screens driven as a user does, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LoginScreensTest {
    @Before
    public void setUp() throws Exception {
        SdkHarness.start();
        // Registers the router tables so the screens can start one another by route.
        RouterRulerTest.registerEveryTable();
        // Gives the country picker an entry to offer and confirm.
        SdkHarness.cloud.addCountry("86", "CHN", "China", "中国");
    }

    @Test
    public void passwordLoginAsksForHomeOrShowsTheServersMessage() {
        AccountTest.register(TSmartApi.TSmartUser(), "pat@mail.test", "secret1");
        click(login(), R.id.btn_account_login);
        ActivityLoginDetails details = next(ActivityLoginDetails.class);
        type(details, R.id.input_layout_account, "pat@mail.test");
        click(details, R.id.btn_login);
        toast(details.getString(R.string.user_login_password_empty));
        // An empty password is rejected with a toast before any request, so no screen is started.
        assertNull("an empty password signs nobody in", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        type(details, R.id.input_layout_password, "wrong12");
        click(details, R.id.btn_login);
        // The server's own message is shown as the toast.
        toast("account or password wrong");
        type(details, R.id.input_layout_password, "secret1");
        click(details, R.id.btn_login);
        home();
        assertEquals("pat@mail.test", SPHelper.getAccount());
    }

    @Test
    public void codeLoginAfterTheCaptchaOrTheAgreementForANewAccount() {
        AccountTest.register(TSmartApi.TSmartUser(), "cody@mail.test", "secret1");
        // Set so the test can check that logging in clears it.
        SPHelper.setFirstLaunch(true);
        click(login(), R.id.btn_ver_code_login);
        ActivityVerCodeLoginFist first = next(ActivityVerCodeLoginFist.class);
        type(first, R.id.input_layout_account, "cody@mail.test");
        click(first, R.id.btn_get_code);
        slide();
        code(next(ActivityVerCodeLoginSecond.class), "cody@mail.test");
        home();
        assertFalse("the guide is not shown again", SPHelper.isFirstLaunch());

        // The first screen is still there after going home and is reused for the new account.
        type(first, R.id.input_layout_account, "newcomer@mail.test");
        click(first, R.id.btn_get_code);
        slide();
        // An unregistered account gets a popup; confirming it goes on to the code screen and
        // registers the account.
        await(() -> popup() != null && popup().isShowing());
        assertEquals(first.getString(R.string.user_login_unregistered_title),
                ((TextView) popup().getContentView().findViewById(R.id.tv_pop_title_for_common_remind)).getText().toString());
        popup().getContentView().findViewById(R.id.tv_sure_btn_for_common_remind).performClick();
        code(next(ActivityVerCodeLoginSecond.class), "newcomer@mail.test");
        home();
        assertEquals("newcomer@mail.test", SPHelper.getAccount());
    }

    @Test
    public void registrationFromCountryToSignedIn() {
        ActivityLogin login = login();
        click(login, R.id.tv_register);
        pickCountry(login);
        ActivityRegisterFirst first = next(ActivityRegisterFirst.class);
        type(first, R.id.input_layout_account, "reg@mail.test");
        click(first, R.id.btn_get_code);
        slide();
        code(next(ActivityRegisterSecond.class), "reg@mail.test");
        ActivityRegisterThird third = next(ActivityRegisterThird.class);
        type(third, R.id.input_layout_password, "secret9");
        click(third, R.id.btn_sure);
        home();
        assertEquals("reg@mail.test", SPHelper.getAccount());
    }

    @Test
    public void forgotPasswordThenLoginWithTheNewOne() {
        AccountTest.register(TSmartApi.TSmartUser(), "fay@mail.test", "secret1");
        click(login(), R.id.btn_account_login);
        ActivityLoginDetails details = next(ActivityLoginDetails.class);
        type(details, R.id.input_layout_account, "fay@mail.test");
        click(details, R.id.tv_login_forget_psw);
        ActivityForgetPswFirst first = next(ActivityForgetPswFirst.class);
        click(first, R.id.btn_get_code);
        slide();
        ActivityForgetPswSecond second = next(ActivityForgetPswSecond.class);
        code(second, "fay@mail.test");
        ActivityForgetPswThird third = next(ActivityForgetPswThird.class);
        type(third, R.id.input_layout_password, "secret2");
        click(third, R.id.btn_sure);
        // Each finished screen hands its result back to the one that started it, innermost first,
        // until the login details screen goes home.
        result(second, third);
        result(first, second);
        result(details, first);
        home();
    }

    @Test
    public void weChatLoginBindsANewIdentityOpensHomeForABoundOneAndCancelsWithoutOne() throws Exception {
        AuthorizePlatformFactory.init(RuntimeEnvironment.getApplication(), true);
        WeChatStandIn weChat = new WeChatStandIn();
        WeChatPlatform.setApiHost(weChat.host());
        try {
            ActivityLogin login = login();
            click(login, R.id.btn_wechat_login);
            toast(login.getString(R.string.user_third_login_not_install_client_wechat));
            weChat.signIn("wx-bind", "wx-token", "Wei", "http://img/w.png");
            weChatAnswers(login, weChat);
            // An identity not yet bound asks for a country, then an account to bind to.
            pickCountry(login);
            ActivityBindThirdAccountFirst first = next(ActivityBindThirdAccountFirst.class);
            type(first, R.id.input_layout_account, "wei@mail.test");
            click(first, R.id.btn_get_code);
            slide();
            code(next(ActivityBindThirdAccountSecond.class), "wei@mail.test");
            home();

            // The same identity is now bound, so login goes straight home.
            weChatAnswers(login(), weChat);
            home();

            weChat.signIn(null, null, null, null);
            weChatAnswers(login(), weChat);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        } finally {
            // Stopped and released in finally so later tests never see this platform.
            weChat.stop();
            AuthorizePlatformFactory.release();
        }
    }

    /**
     * The WeChat platform's answer to the stand-in's, handed on as the login screen's view model
     * hands it: under Robolectric the SDK's check of the WeChat app keeps the screen from asking.
     */
    private static void weChatAnswers(ActivityLogin login, WeChatStandIn weChat) throws Exception {
        Object answer = AuthorizeTest.authorize(AuthorizePlatformFactory.getWeChatPlatform(), login, weChat);
        if (answer instanceof IUserInfo) {
            // The method is private and looked up by name, so renaming it or changing its
            // parameter breaks this test with NoSuchMethodException.
            Method thirdAccountLogin = LoginVM.class.getDeclaredMethod("thirdAccountLogin", IUserInfo.class);
            thirdAccountLogin.setAccessible(true);
            thirdAccountLogin.invoke(login.getVm(), answer);
        } else {
            assertEquals("cancel", answer);
        }
    }

    private static ActivityLogin login() {
        return Robolectric.buildActivity(ActivityLogin.class).setup().get();
    }

    /** The next screen the app started, built as Android builds it. */
    static <T extends Activity> T next(Class<T> type) {
        // Built with the started intent so the screen gets its extras.
        return Robolectric.buildActivity(type, opened(type)).setup().get();
    }

    /** The next screen the app started is of this type; returns its intent. */
    static Intent opened(Class<?> type) {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails if the app started some other screen first.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The app went home: the home page's route was started. */
    static void home() {
        opened(HomePageActivity.class);
    }

    /** A screen that the caller started for a result has finished: the caller receives it. */
    static void result(Activity caller, Activity done) {
        await(done::isFinishing);
        // Robolectric does not pass results between activities built on their own, so the result
        // is handed to the caller here with the original request intent.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Confirms the country offered first. */
    private static void pickCountry(ActivityLogin login) {
        SelectCountryRegionActivity country = next(SelectCountryRegionActivity.class);
        // Confirm works only once the country list has loaded.
        await(() -> ((androidx.recyclerview.widget.RecyclerView) country.findViewById(R.id.rv_country_region)).getAdapter().getItemCount() > 0);
        click(country, R.id.btn_confirm);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_confirm).performClick();
        result(login, country);
    }

    /** Slides the captcha's piece to the gap that the user sees. */
    static void slide() {
        await(() -> captcha() != null);
        Dialog captcha = captcha();
        int width = captcha.findViewById(R.id.image_captcha).getWidth();
        int piece = captcha.findViewById(R.id.image_swipe).getWidth();
        SeekBar seek = captcha.findViewById(R.id.seek_swipe);
        // Treats the point as thousandths of the image width and maps it onto the piece's travel
        // (width - piece) across the bar; for example width 300, piece 60, max 100 and point 500
        // give 500*300*100/(1000*240) = 62.5, rounded to 63.
        seek.setProgress(Math.round(SdkHarness.cloud.lastSlidePoint() * width * seek.getMax() / (1000f * (width - piece))));
        // setProgress does not fire this, and the answer is sent only when tracking stops.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
    }

    private static Dialog captcha() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Before layout the width is 0, and slide() would then compute no usable position.
            if (d instanceof SwipeCaptchaDialog && d.isShowing() && d.findViewById(R.id.image_captcha).getWidth() > 0) {
                return d;
            }
        }
        return null;
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Types the code that the account received. */
    static void code(Activity screen, String account) {
        EditText field = (EditText) ((ViewGroup) screen.findViewById(R.id.custom_view_sms_code)).getChildAt(0);
        field.setText(SdkHarness.cloud.lastCode(account));
    }

    static void type(Activity screen, int field, String text) {
        ((InputLayoutView) screen.findViewById(field)).setText(text);
    }

    static void click(Activity screen, int view) {
        screen.findViewById(view).performClick();
    }

    static void toast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper, its clock going on, until the condition holds. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("not within 10 s");
            }
            // Unlike Got.awaitMain, this also moves the looper clock forward by 50 ms, so delayed
            // posts such as countdowns and toasts get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
