package com.velrivik.base.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Bundle;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivik.base.BaseApplication;
import com.velrivik.base.CommonWebPageActivity;
import com.velrivik.base.constant.Constant;
import com.velrivik.tsmart.Got;
import com.velrivik.tsmart.SdkHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class RouterRulerTest {
    /** The answers to the test before are not this one's. */
    @Before
    public void setUp() throws Exception {
        SdkHarness.settle();
    }

    /**
     * Registers route tables as ARouter's Gradle plugin does in LogisticsCenter.loadRouterMap() (its
     * dex scan finds nothing on the JVM), then initialises ARouter again as BaseApplication does.
     */
    public static void registerLikeThePlugin(String... tables) throws Exception {
        // ARouter only lets destroy reset it in debug mode, so debug is turned on first, letting
        // init run again.
        ARouter.openDebug();
        ARouter.getInstance().destroy();
        // register is private to LogisticsCenter, so it is reached by reflection.
        Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
        register.setAccessible(true);
        for (String table : tables) {
            // The plugin's tables are classes named ARouter$$ followed by the table name in the
            // routes package.
            register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$" + table);
        }
        RouterRuler.getInstance().init(RuntimeEnvironment.getApplication(), true);
    }

    /** Registers every route table of the build, as the plugin does: each Root and Providers table of the routes package. */
    public static void registerEveryTable() throws Exception {
        // The routes package is listed as a folder, so this needs the test classes as files on
        // disk, not in a jar.
        File routes = new File(RouterRulerTest.class.getResource("/com/alibaba/android/arouter/routes").toURI());
        // Only Root and Providers tables are registered; a file such as ARouter$$Root$$base.class
        // becomes "Root$$base".
        registerLikeThePlugin(Arrays.stream(routes.list()).filter(n -> n.matches("ARouter\\$\\$(Root|Providers)\\$\\$\\w+\\.class"))
                .map(n -> n.substring("ARouter$$".length(), n.length() - ".class".length())).toArray(String[]::new));
    }

    @Test
    public void commonWebPageOpensByItsRoute() throws Exception {
        registerLikeThePlugin("Root$$arouterapi", "Providers$$arouterapi", "Root$$base", "Providers$$base");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString(Constant.KEY_FOR_WEB_PAGE_URL, "https://h5.example.test/ad");
        RouterRuler.getInstance().startCommonWebPageActivity(host, 12, extras);

        // Navigation starts the screen asynchronously, so the test waits on the main looper for
        // it.
        Got.awaitMain(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CommonWebPageActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(12, started.requestCode);
        assertEquals("https://h5.example.test/ad", started.intent.getStringExtra(Constant.KEY_FOR_WEB_PAGE_URL));
    }

    /** Every path that RouterRuler opens is in a route table, and its screen is in the manifest. */
    @Test
    public void everyPathOfTheRulerReachesAScreenOfTheManifest() throws Exception {
        registerEveryTable();
        List<String> lost = new ArrayList<>();
        // getFields lists only public fields, so every path constant must be public to be checked.
        for (Field path : RouterRuler.class.getFields()) {
            if (!path.getName().startsWith("ROUTER_PATH_")) continue;
            Postcard card = ARouter.getInstance().build((String) path.get(null));
            try {
                // completion fills in the destination class, or throws when no table holds the
                // path.
                LogisticsCenter.completion(card);
            } catch (NoRouteFoundException e) {
                lost.add(path.getName());
                continue;
            }
            // Throws, and so fails the test, when the destination is not declared in the manifest.
            RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), card.getDestination()), 0);
        }
        // Exactly one path is allowed to have no route.
        assertEquals("its screen is no part of this program", "[ROUTER_PATH_ROOMBA_ACTIVITY]", lost.toString());
    }
}
