package com.velrivik.amaplib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.velrivik.tsmart.Got;
import com.velrivik.tsmart.SdkHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Reverse geocoding (AMap's own and the Geocoder form) and a location fix reach AMap; with no network its error reaches the caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AMapManagerTest {

    @Test
    public void requestsReachAMapAndItsErrorReachesTheCaller() throws Exception {
        Application app = SdkHarness.start(); // behind the licence check, as after the app's start
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AMapManager.getInstance().init(app);
        int[] codes = {0, 0, 0};
        AMapManager.getInstance().getPositionInfo(Locale.ENGLISH, 121.47, 31.23, new AMapHttpCallback<RegeocodeResult>() {
            public void onSuccess(RegeocodeResult t) { codes[0] = 1000; }
            public void onFailure(int code, String msg) { codes[0] = code; }
        });
        AMapManager.getInstance().getAddress(Locale.ENGLISH, 121.47, 31.23, new AMapHttpCallback<Address>() {
            public void onSuccess(Address t) { codes[1] = 1000; }
            public void onFailure(int code, String msg) { codes[1] = code; }
        });
        AMapManager.getInstance().getGPSLocation2(new AMapManager.AAMapLocationListener() {
            public void onLocation(double latitude, double longitude) { codes[2] = 1; }
            public void onLocation(com.amap.api.location.AMapLocation location) { }
            public void onFailure() { codes[2] = -1; }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // past AMap's wait for a GPS fix (2.8 s after boot on its clock)
        Got.awaitMain(() -> codes[0] * codes[1] * codes[2] != 0);
        assertEquals(AMapException.CODE_AMAP_CLIENT_UNKNOWHOST_EXCEPTION + " " + AMapException.CODE_AMAP_CLIENT_UNKNOWHOST_EXCEPTION + " -1",
                codes[0] + " " + codes[1] + " " + codes[2]);
    }

    @Test
    public void aGpsLocationIsAnsweredOnceAndStopsTheUpdates() throws Exception {
        Application app = SdkHarness.start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AMapManager.getInstance().init(app);
        List<Double> latitudes = new ArrayList<>();
        AMapManager.getInstance().getGPSLocation(new AMapManager.AAMapLocationListener() {
            public void onLocation(double latitude, double longitude) { latitudes.add(latitude); }
            public void onLocation(com.amap.api.location.AMapLocation location) { }
            public void onFailure() { }
        });
        LocationManager locations = app.getSystemService(LocationManager.class);
        for (double latitude : new double[]{31.23, 32.23}) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(121.47);
            fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        }
        assertEquals(Collections.singletonList(31.23), latitudes);
    }
}
