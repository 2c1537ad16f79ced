/*
 * Holds one shared instance each of the SDK's user, device, family, group, message, scene-linkage
 * and other handlers, created by init after the environment, the HTTP client and the database
 * manager are set up. Callers run init before any accessor, because each accessor returns its
 * static field as it is, which is null before init and after release clears it. Release tears down
 * the HTTP client and the user, device, family and group handlers, then clears the flag so a later
 * init runs setup again. The message, scene-linkage and other handlers keep their instances and
 * are reused by that later init.
 */
package com.velrivik.tsmart.interfaces;

import android.app.Application;

import androidx.annotation.NonNull;

import com.velrivik.lib.httplib.http.impl.HttpClient;
import com.velrivik.tsmart.cloud.TSmartDevice;
import com.velrivik.tsmart.cloud.TSmartFamily;
import com.velrivik.tsmart.cloud.TSmartGroup;
import com.velrivik.tsmart.cloud.TSmartMessage;
import com.velrivik.tsmart.cloud.TSmartOther;
import com.velrivik.tsmart.cloud.TSmartSceneLinkage;
import com.velrivik.tsmart.cloud.TSmartUser;
import com.velrivik.tsmart.cloud.db.DaoManager;

public class TSmartApi {
    private static ITSmartDevice device;
    private static ITSmartFamily family;
    private static ITSmartGroup group;
    private static boolean init;
    private static ITSmartMessage message;
    private static ITSmartOther other;
    private static ITSmartSceneLinkage sceneLinkage;
    private static ITSmartUser user;

    /**
     * Uses host type 3, which is TSmartEnvironment.HOST_RELEASE.
     */
    public static void init(@NonNull Application application, boolean openLog) {
        init(application, 3, openLog);
    }

    public static void init(@NonNull Application application, int hostType, boolean openLog) {
        // Runs on every call, before this class's guard, but TSmartEnvironment.init keeps its own
        // flag, so a second call changes neither the host type nor the log setting until
        // TSmartEnvironment.release runs.
        TSmartEnvironment.init(application, hostType, openLog);
        // Double-checked on the class lock so that concurrent first callers create the handlers
        // only once.
        if (!init) {
            synchronized (TSmartApi.class) {
                if (!init) {
                    init = true;
                    HttpClient instance = HttpClient.instance();
                    // getSslContext checks the app signature first and throws a RuntimeException
                    // when the check fails, which leaves this method before the database and
                    // handlers are created.
                    instance.init(application, TSmartEnvironment.openLog, TSmartEnvironment.getSslContext(application)).setWriteTimeout(50L);
                    HttpClient.instance().addVerifyHosts("vendor-service.example");
                    DaoManager.getInstance().init(application);
                    if (user == null) {
                        // Of all the handlers, only the user handler needs the Application, and it
                        // gets it through its own init before it is stored in the field.
                        TSmartUser smartUser = new TSmartUser();
                        smartUser.init(application);
                        user = smartUser;
                    }
                    if (device == null) {
                        device = new TSmartDevice();
                    }
                    if (other == null) {
                        other = new TSmartOther();
                    }
                    if (sceneLinkage == null) {
                        sceneLinkage = new TSmartSceneLinkage();
                    }
                    if (message == null) {
                        message = new TSmartMessage();
                    }
                    if (family == null) {
                        family = new TSmartFamily();
                    }
                    if (group == null) {
                        group = new TSmartGroup();
                    }
                }
            }
        }
    }

    /**
     * The HTTP client is released first, and each handler field is nulled after its own release,
     * so the accessors return null until the next init.
     */
    public static void release() {
        HttpClient.instance().release();
        ITSmartUser smartUser = user;
        if (smartUser != null) {
            smartUser.release();
            user = null;
        }
        ITSmartDevice smartDevice = device;
        if (smartDevice != null) {
            smartDevice.release();
            device = null;
        }
        ITSmartFamily smartFamily = family;
        if (smartFamily != null) {
            smartFamily.release();
            family = null;
        }
        ITSmartGroup smartGroup = group;
        if (smartGroup != null) {
            smartGroup.release();
            group = null;
        }
        init = false;
    }

    public static ITSmartUser TSmartUser() {
        return user;
    }

    public static ITSmartDevice TSmartDevice() {
        return device;
    }

    public static ITSmartOther TSmartOther() {
        return other;
    }

    public static ITSmartSceneLinkage TSmartSceneLinkage() {
        return sceneLinkage;
    }

    public static ITSmartMessage TSmartMessage() {
        return message;
    }

    public static ITSmartFamily TSmartFamily() {
        return family;
    }

    public static ITSmartGroup TSmartGroup() {
        return group;
    }
}
