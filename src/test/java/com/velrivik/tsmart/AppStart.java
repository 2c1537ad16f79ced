package com.velrivik.tsmart;

import com.velrivik.tsmart.app.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * The app started as Android starts it: the application that the manifest names (MyApp), then the
 * launcher WelcomeActivity. The licence check refuses, so MyApp.onCreate stops. Run with
 * {@code mvn -B test -Dtest=AppStart}; it prints how the start ended.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppStart {
    @Test
    public void start() {
        try {
            System.out.println("START: application " + RuntimeEnvironment.getApplication().getClass().getName());
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            System.out.println("START: WelcomeActivity shows");
        } catch (RuntimeException e) {
            System.out.println("START: stopped: " + e);
            for (StackTraceElement frame : e.getStackTrace()) {
                if (frame.getClassName().startsWith("com.velrivik")) {
                    System.out.println("START:     at " + frame);
                }
            }
        }
    }
}
