package com.velrivik.tsmart;

import com.velrivik.tsmart.app.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppStartTry {
    @Test
    public void firstLaunchToALogin() throws Exception {
        System.out.println("TRY: application " + SdkHarness.startApp().getClass().getName());
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        System.out.println("TRY: WelcomeActivity shows");
    }
}
