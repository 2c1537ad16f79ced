package com.velrivik.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.velrivik.base.utils.DialogUtil;
import com.velrivik.tsmart.Got;
import com.velrivik.tsmart.SdkHarness;
import com.velrivik.tsmart.cloud.entity.CountryEntity;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A screen on BaseActivity, as the app's screens use it, with its view model's loading, toasts and HTTP results. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BaseActivityTest {
    /** The answers to the test before are not this one's. */
    @Before
    public void setUp() throws Exception {
        // Shared SDK and app state outlives each test, so it is brought back to a known start
        // before every one.
        SdkHarness.settle();
    }

    /**
     * A smallest BaseActivity whose permission callbacks are logged in the order they arrive.
     */
    public static class Screen extends BaseActivity<BaseViewModel> {
        final List<String> permissionResults = new ArrayList<>();

        @Override
        protected int getCenterLayoutId() {
            // Borrowed layout, so that a known view, tv_product_title, lands in the centre
            // container.
            return R.layout.item_product_title;
        }

        @Override
        protected void initUi() {
            getMTitleBar().setTitleText("Screen");
        }

        @Override
        protected void initData() {
        }

        @Override
        protected void initLiveData() {
        }

        @Override
        public void onPermissionsSuccess(int requestCode) {
            permissionResults.add("granted " + requestCode);
        }

        @Override
        public void onPermissionsFailure(int requestCode) {
            permissionResults.add("denied " + requestCode);
        }

        void requestCamera() {
            // Request code 7 is the code both callbacks must report back.
            getPermissionsManager().requestPermissions(7, this, Manifest.permission.CAMERA);
        }
    }

    /**
     * LiveData.postValue and the loading dialog and toasts land on the main looper, and only run
     * once it is idled.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void centreUnderTheTitleAndTheLeftButtonGoesBack() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        View content = screen.findViewById(R.id.tv_product_title);
        assertSame(screen.findViewById(R.id.layout_center), content.getParent());
        assertEquals("Screen", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // Content begins at or below the title bar; the next check makes sure the bar has a
        // height, so this is not passed by two zeros.
        assertTrue(screen.findViewById(R.id.layout_center).getTop() >= screen.findViewById(R.id.title_bar).getBottom());
        assertTrue(screen.findViewById(R.id.title_bar).getBottom() > 0);

        screen.findViewById(R.id.tv_left).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void permissionRequestEndsInSuccessOrFailure() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        screen.requestCamera();
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // The first request is answered by hand as denied; after the grant, the second request
        // reports success with no result call, so the log reads denied then granted.
        screen.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.requestCamera();
        assertEquals("[denied 7, granted 7]", screen.permissionResults.toString());
    }

    @Test
    public void viewModelShowsLoadingAndToasts() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        BaseViewModel vm = controller.get().getVm();
        vm.showLoading(true);
        idle();
        assertTrue(DialogUtil.isLoading());
        // The view model is told of the cancel and the dialog itself is then cancelled; after that
        // the loading value must read false.
        vm.onDialogCancel(controller.get());
        DialogUtil.getLoading().cancel();
        idle();
        assertFalse("cancelling the dialog ends the loading state", vm.getLoadingShow().getValue());
        vm.showLoading(true);
        idle();
        vm.showLoading(false);
        idle();
        assertFalse(DialogUtil.isLoading());

        vm.showToast("Saved");
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        vm.showToast(R.string.user_validation_failed);
        idle();
        assertEquals("Verification failed", ShadowToast.getTextOfLatestToast());
        controller.destroy();
    }

    @Test
    public void httpCallbackPostsTheResultOrNullAndShowsTheError() throws Exception {
        SdkHarness.start();
        SdkHarness.cloud.addCountry("966", "966", "Saudi Arabia", "沙特阿拉伯");
        MutableLiveData<List<CountryEntity>> countries = new MutableLiveData<>();
        TSmartApi.TSmartUser().getCountryList(new HttpUICallback<List<CountryEntity>>(countries) {});
        // The callback answers off the test thread, so the test waits on the main looper until the
        // value is posted.
        Got.awaitMain(() -> countries.getValue() != null);
        assertTrue(countries.getValue().stream().anyMatch(c -> "Saudi Arabia".equals(c.getNameEn())));

        // Nothing is expected to listen on port 1 of loopback, so both hosts fail to connect.
        TSmartEnvironment.setHttpUserHost("http://127.0.0.1:1");
        TSmartEnvironment.setHttpDomainHost("http://127.0.0.1:1");
        TSmartApi.TSmartUser().getCountryList(new HttpUICallback<List<CountryEntity>>(countries) {});
        // A failure posts null into the same LiveData, replacing the list posted before.
        Got.awaitMain(() -> countries.getValue() == null);
        idle();
        assertEquals("Network error, please check your connection", ShadowToast.getTextOfLatestToast());
        assertNull(countries.getValue());
    }
}
