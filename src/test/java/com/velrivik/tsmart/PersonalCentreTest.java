package com.velrivik.tsmart;

import static com.velrivik.tsmart.LoginScreensTest.await;
import static com.velrivik.tsmart.LoginScreensTest.click;
import static com.velrivik.tsmart.LoginScreensTest.code;
import static com.velrivik.tsmart.LoginScreensTest.next;
import static com.velrivik.tsmart.LoginScreensTest.opened;
import static com.velrivik.tsmart.LoginScreensTest.result;
import static com.velrivik.tsmart.LoginScreensTest.slide;
import static com.velrivik.tsmart.LoginScreensTest.toast;
import static com.velrivik.tsmart.LoginScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.velrivik.base.BaseApplication;
import com.velrivik.base.CommonPdfActivity;
import com.velrivik.base.CommonWebPageActivity;
import com.velrivik.base.bean.XgEvent;
import com.velrivik.base.constant.Constant;
import com.velrivik.base.utils.RouterRuler;
import com.velrivik.base.utils.RouterRulerTest;
import com.velrivik.base.view.InputLayoutView;
import com.velrivik.lib.authorize.AuthorizePlatformFactory;
import com.velrivik.lib.authorize.AuthorizeTest;
import com.velrivik.lib.authorize.interfaces.IUserInfo;
import com.velrivik.lib.authorize.platform.WeChatPlatform;
import com.velrivik.messagecenter.ui.MessageCenterActivity;
import com.velrivik.stubs.auth.WeChatStandIn;
import com.velrivik.tsmart.cloud.entity.TBProduct;
import com.velrivik.tsmart.cloud.entity.TBUser;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.user.R;
import com.velrivik.tsmart.user.ui.family.FamilyManagementActivity;
import com.velrivik.tsmart.user.ui.fragment.FragmentMine;
import com.velrivik.tsmart.user.ui.loginregister.ActivityLogin;
import com.velrivik.tsmart.user.ui.personalcenter.*;
import com.velrivik.tsmart.user.ui.repair.RepairListActivity;
import com.velrivik.tsmart.utils.AppLanguageUtils;
import com.velrivik.tsmart.utils.Languages;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The personal centre driven as a user does, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PersonalCentreTest {
    @Before
    public void setUp() throws Exception {
        SdkHarness.start();
        RouterRulerTest.registerEveryTable();
    }

    @Test
    public void mineTabShowsTheUserFollowsChangesAndOpensEachEntry() {
        AccountTest.signIn("mia@mail.test");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentMine mine = new FragmentMine();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        // The fragment fills in the account after it starts, so the text is awaited rather than
        // read at once.
        await(() -> text(mine.getView(), R.id.tv_account).contains("mia@mail.test"));
        // The nickname is changed on the cloud behind the fragment; only the posted update event
        // makes it reload, which the await below checks.
        Got.ok(new Got<JsonObject>() {}, g -> TSmartApi.TSmartUser().modifyNickname("Mia", g));
        XgEvent changed = new XgEvent();
        changed.setAction(Constant.TAG_FOR_UPDATE_USER_INFO);
        EventBus.getDefault().post(changed);
        await(() -> "Mia".equals(text(mine.getView(), R.id.tv_nickname)));

        // Each row pairs a clickable view id with the screen its click must start.
        Object[][] entries = {{R.id.cl_user_info, ActivityPersonalCenter.class}, {R.id.tv_family_management, FamilyManagementActivity.class},
                {R.id.tv_repair, RepairListActivity.class}, {R.id.tv_message_center, MessageCenterActivity.class},
                {R.id.tv_account_safe, ActivityAccountAndSafe.class}, {R.id.tv_feedback, ActivityFeedback.class},
                {R.id.tv_language, ActivityLanguage.class}, {R.id.tv_about, ActivityAbout.class}};
        for (Object[] entry : entries) {
            // The id comes back boxed from the Object array, so it is cast to int.
            mine.getView().findViewById((int) entry[0]).performClick();
            opened((Class<?>) entry[1]);
        }
    }

    @Test
    public void profileNicknameAvatarAndLogout() throws Exception {
        AccountTest.signIn("pia@mail.test");
        ActivityPersonalCenter profile = Robolectric.buildActivity(ActivityPersonalCenter.class).setup().get();
        // With no nickname set, the profile shows the account in its place.
        await(() -> "pia@mail.test".equals(text(profile.getWindow().getDecorView(), R.id.tv_nickname)));
        click(profile, R.id.ll_nickname);
        Dialog input = ShadowDialog.getLatestDialog();
        ((InputLayoutView) input.findViewById(R.id.input_content)).setText("Pia");
        input.findViewById(R.id.text_confirm).performClick();
        await(() -> "Pia".equals(text(profile.getWindow().getDecorView(), R.id.tv_nickname)));

        click(profile, R.id.iv_head);
        // The second dialog choice must lead to the gallery, which the ACTION_PICK check confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_content2).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked image's result is what makes the screen start the crop.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        // Nothing performs the crop here, so a 250 by 250 JPEG is written to the output the crop
        // intent names before its result is returned.
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        cropped.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        // The upload finishes after the result is handled; the avatar URL appears on the login
        // user only then.
        await(() -> {
            TBUser me = (TBUser) TSmartApi.TSmartUser().loginUser();
            return me.appUserInfo != null && me.appUserInfo.headImgUrl != null;
        });
        // The cropped image is also kept as avatar.jpg in the cache directory, and it must not be
        // empty.
        assertTrue(new File(profile.getCacheDir(), "avatar.jpg").length() > 0);

        // Earlier starts are cleared so the login screen found next can only come from logout.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(profile, R.id.tv_logout);
        opened(ActivityLogin.class);
        // Logout leaves an empty token.
        assertEquals("", TSmartApi.TSmartUser().getToken());
    }

    @Test
    public void accountAndSecurity() throws Exception {
        AuthorizePlatformFactory.init(RuntimeEnvironment.getApplication(), true);
        WeChatStandIn weChat = new WeChatStandIn();
        WeChatPlatform.setApiHost(weChat.host());
        AccountTest.signIn("sam@mail.test");
        ActivityAccountAndSafe account = Robolectric.buildActivity(ActivityAccountAndSafe.class).setup().get();
        // The account starts with no WeChat binding.
        await(() -> account.getString(R.string.user_personal_not_bind_yet).equals(text(account.getWindow().getDecorView(), R.id.tv_account_wechat_num)));
        click(account, R.id.tv_account_wechat_bg);
        toast(account.getString(R.string.user_third_login_not_install_client_wechat));
        // the SDK's check of the WeChat app keeps the screen from asking the platform under
        // Robolectric: the platform's answer to the stand-in's is handed on as the view model hands it
        weChat.signIn("wx-sam", "t", "Sam WX", "");
        account.getVm().getThirdLoginAuthorizeResult().postValue(
                (IUserInfo) AuthorizeTest.authorize(AuthorizePlatformFactory.getWeChatPlatform(), account, weChat));
        await(() -> "Sam WX".equals(text(account.getWindow().getDecorView(), R.id.tv_account_wechat_num)));

        click(account, R.id.tv_account_modify_psw_bg);
        ActivityModifyPsw byCode = next(ActivityModifyPsw.class);
        ((ViewGroup) byCode.findViewById(R.id.custom_view_sms_code)).getChildAt(1).performClick();
        await(() -> SdkHarness.cloud.lastCode("sam@mail.test") != null);
        code(byCode, "sam@mail.test");
        ActivityModifyPswSecond newPassword = next(ActivityModifyPswSecond.class);
        type(newPassword, R.id.input_layout_password, "secret7");
        click(newPassword, R.id.btn_sure);
        // Results are handed back innermost first: the new password screen to the code screen,
        // then that to the account screen.
        result(byCode, newPassword);
        result(account, byCode);
        toast(account.getString(R.string.user_modify_password_success));
        // Signing in with the new password proves the change reached the cloud.
        Got.ok(new Got<TBUser>() {}, g -> TSmartApi.TSmartUser().appLogin2("sam@mail.test", "secret7", g));

        // The e-mail already exists and goes through the modify flow; the phone does not and goes
        // through the bind flow.
        newAccount(account, R.id.tv_account_email_bg, ActivityModifyPhoneOrEmailFirst.class, "sam2@mail.test");
        assertTrue(text(account.getWindow().getDecorView(), R.id.tv_account_email_num).contains("sam2@mail.test"));
        newAccount(account, R.id.tv_account_phone_bg, ActivityBindPhoneOrEmailFirst.class, "13700000002");
        assertTrue(text(account.getWindow().getDecorView(), R.id.tv_account_phone_num).contains("13700000002"));

        click(account, R.id.tv_account_wechat_bg);
        ActivityUnbindThirdAccount unbind = next(ActivityUnbindThirdAccount.class);
        click(unbind, R.id.tv_confirm_unbind);
        result(account, unbind);
        await(() -> account.getString(R.string.user_personal_not_bind_yet).equals(text(account.getWindow().getDecorView(), R.id.tv_account_wechat_num)));

        click(account, R.id.tv_account_delete_account_bg);
        click(next(ActivityConfirmDeleteAccount.class), R.id.tv_confirm_delete);
        opened(ActivityLogin.class);
        // After deletion the changed e-mail and new password no longer sign in.
        Got.failure(new Got<TBUser>() {}, g -> TSmartApi.TSmartUser().appLogin2("sam2@mail.test", "secret7", g));
        weChat.stop();
        AuthorizePlatformFactory.release();
    }

    @Test
    public void feedbackIsSentCappedAt200CharactersAndNotWhenEmpty() {
        AccountTest.signIn("fred@mail.test");
        ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
        // The contact field is filled with the account.
        assertEquals("fred@mail.test", text(feedback.getWindow().getDecorView(), R.id.et_contact_way));
        click(feedback, R.id.tv_right1);
        // An empty submission only shows a toast.
        toast(feedback.getString(R.string.user_feedback_content_empty));
        ((TextView) feedback.findViewById(R.id.edt_feedback)).setText(new String(new char[250]).replace('\0', 'x'));
        assertEquals("200/200", text(feedback.getWindow().getDecorView(), R.id.tv_num));
        click(feedback, R.id.tv_right1);
        toast(feedback.getString(R.string.common_commit_success));
        // A successful send closes the screen.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void arabicRestartsTheAppInArabic() {
        // The chosen language is kept after the screen closes, so it is reset in finally whether
        // or not the asserts pass.
        try {
            ActivityLanguage language = Robolectric.buildActivity(ActivityLanguage.class).setup().get();
            click(language, R.id.text_ar);
            // The title bar's second right-hand button confirms the choice.
            language.mTitleBar.getTv_right2().performClick();
            LoginScreensTest.home();
            assertTrue(language.isFinishing());
            // A fresh screen must come up in Arabic, with Arabic marked as selected.
            ActivityLanguage again = Robolectric.buildActivity(ActivityLanguage.class).setup().get();
            assertEquals("ar", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
            assertTrue(again.findViewById(R.id.image_ar).isSelected());
        } finally {
            AppLanguageUtils.setSettingLanguage(null);
        }
    }

    @Test
    public void aboutOpensTheAgreementsAndTheUserGuideAProductsGuides() {
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        click(about, R.id.tv_user_protocol);
        assertEquals("用户协议-英文.pdf", opened(CommonPdfActivity.class).getStringExtra("path"));
        click(about, R.id.tv_privacy_policy);
        assertEquals("隐私政策-英文.pdf", opened(CommonPdfActivity.class).getStringExtra("path"));

        // The guide is registered under the product id; the product needs only its id and type id
        // to open the guide screen.
        SdkHarness.cloud.addUserGuide("p-guide", "Pairing", "http://docs.example/pairing");
        TBProduct product = new TBProduct();
        product.setId("p-guide");
        product.setProductTypeId("t1");
        RouterRuler.getInstance().startUserGuideActivity(about, product);
        ActivityUserGuide guides = next(ActivityUserGuide.class);
        // The guide list arrives after the screen opens.
        await(() -> itemTitled(guides.getWindow().getDecorView(), "Pairing") != null);
        itemTitled(guides.getWindow().getDecorView(), "Pairing").performClick();
        assertEquals("http://docs.example/pairing", opened(CommonWebPageActivity.class).getStringExtra(Constant.KEY_FOR_WEB_PAGE_URL));
    }

    /** Changes or binds the phone or e-mail from the account screen: new account, captcha, code. */
    private static void newAccount(ActivityAccountAndSafe account, int row, Class<? extends Activity> firstStep, String newAccount) {
        click(account, row);
        Activity first = next(firstStep);
        type(first, R.id.input_layout_account, newAccount);
        click(first, R.id.btn_get_code);
        slide();
        ActivityPhoneOrEmailSecond second = next(ActivityPhoneOrEmailSecond.class);
        code(second, newAccount);
        result(first, second);
        result(account, first);
    }

    /**
     * Depth-first search for the guide title with this id and text; returns its parent, the
     * clickable item, or null when none matches.
     */
    private static View itemTitled(View root, String title) {
        // getText returns a CharSequence, so contentEquals is used rather than equals.
        if (root instanceof TextView && root.getId() == R.id.tv_guide_title && title.contentEquals(((TextView) root).getText())) {
            return (View) root.getParent();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = itemTitled(((ViewGroup) root).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
