/*
 * Holds the SDK's static network settings: the HTTP base host and port, the full user, device and
 * domain URLs built from them, the MQTT host and port, the log switch and the company id read from
 * the manifest. init runs once until release, picks one of three host profiles by host type, and
 * then builds each full URL from the base host, the port and a business name. The setters let
 * callers override a full URL, the port or the MQTT endpoint afterwards, and setHttpPort rebuilds
 * the URLs from the stored business names. getSslContext makes the HTTP setup depend on an app
 * signature check.
 */
package com.velrivik.tsmart.interfaces;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.velrivik.tsmart.R;
import com.velrivik.tsmart.utils.AppLanguageUtils;
import com.velrivik.tsmart.utils.SSLContextGenerator;
import com.velrivik.tsmart.utils.SignatureVerification;

import javax.net.ssl.SSLContext;

public class TSmartEnvironment {
    /**
     * Host type values for init; HOST_RELEASE is the default used by the shorter init overloads,
     * and any other value falls to the develop branch.
     */
    public static final int HOST_DEVELOP = 1;
    public static final int HOST_RELEASE = 3;
    public static final int HOST_TEST = 2;
    /**
     * Business names stored by the setXBusiness methods so that setHttpPort can rebuild the full
     * URLs; domainBusiness stays null when the domain URL is set directly.
     */
    private static String deviceBusiness = null;
    private static String domainBusiness = null;
    private static String httpBaseHost = null;
    private static String httpDeviceFullHost = null;
    private static String httpDomainFullHost = null;
    private static String httpPort = null;
    private static String httpUserFullHost = null;
    private static boolean init = false;
    private static int mHostType;
    private static String mqttHost;
    private static String mqttPort;
    public static boolean openLog;
    private static String userBusiness;
    private static String mCompanyId = null;

    static {
        // Loaded when the class is first used; if the library is missing, the class initializer
        // fails with UnsatisfiedLinkError.
        System.loadLibrary("CheckSignature");
        httpBaseHost = "https://tsmart-user-api.vendor-service.example";
        mqttHost = "tsmart-mqtt.vendor-service.example";
        mqttPort = ":8883";
        // The defaults match the release profile, and all three full URLs start as this empty
        // string, so they read empty until init or a setter fills them.
        httpPort = "";
        httpDomainFullHost = httpPort;
        httpUserFullHost = httpPort;
        httpDeviceFullHost = httpPort;
    }

    public static void init(Application application) {
        init(application, 3, false);
    }

    public static void init(Application application, int hostType) {
        init(application, hostType, false);
    }

    public static void init(Application application, int hostType, boolean openLog2) {
        // The flag turns later calls into no-ops until release, so the first host type and log
        // setting stay in force.
        if (!init) {
            init = true;
            openLog = openLog2;
            mHostType = hostType;
            AppLanguageUtils.init(application);
            PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder().methodCount(2).methodOffset(1).tag("TSmartSdk").build();
            // isLoggable reads the static flag on every log call, so changing openLog later turns
            // SDK logging on or off without adding the adapter again.
            Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
                @Override
                public boolean isLoggable(int priority, @Nullable String tag) {
                    return TSmartEnvironment.openLog;
                }
            });
            // Reads the company id before the host switch; if the lookup fails, the id stays null
            // and init still continues.
            getCompanyId(application);
            // Any host type other than test or release falls back to the develop environment
            switch (hostType) {
                default:
                    mqttPort = ":8884";
                    httpPort = ":743";
                    mqttHost = "inner-dev.vendor-service.example";
                    httpBaseHost = "https://inner-dev.vendor-service.example";
                    // httpBaseHost and httpPort are assigned first because each setXBusiness call
                    // reads them; this base host has no {business} placeholder, so replace leaves
                    // it unchanged and each URL becomes the base host, then :743, then a slash and
                    // the business name.
                    setDomainBusiness("tsmart-domain");
                    setUserBusiness("tsmart-user-api");
                    setDeviceBusiness("tsmart-device-api");
                    break;
                case HOST_TEST:
                    mqttPort = ":9883";
                    httpPort = ":743";
                    mqttHost = "inner.vendor-service.example";
                    httpBaseHost = "https://inner.vendor-service.example";
                    setDomainBusiness("tsmart-domain");
                    setUserBusiness("tsmart-user-api");
                    setDeviceBusiness("tsmart-device-api");
                    break;
                case HOST_RELEASE:
                    mqttPort = ":8883";
                    httpPort = "";
                    mqttHost = "tsmart-mqtt.vendor-service.example";
                    // Here the {business} placeholder is filled separately for each URL:
                    // setUserBusiness puts tsmart-user-api in its place and, with the empty port,
                    // appends /tsmart-user-api.
                    httpBaseHost = "https://{business}.vendor-service.example";
                    // In release mode the domain URL is set directly, so domainBusiness stays null
                    // and a later setHttpPort leaves the domain URL as it is.
                    setHttpDomainHost("https://common-smart.vendor-service.example");
                    setUserBusiness("tsmart-user-api");
                    setDeviceBusiness("tsmart-device-api");
                    break;
            }
            Logger.d("TSmartEnvironment->setEnvironment---userHttpHost:" + getUserURL());
            Logger.d("TSmartEnvironment->setEnvironment---deviceHttpHost:" + getDeviceURL());
            Logger.d("TSmartEnvironment->setEnvironment---MQTTHost:" + getMqttHostPort());
            Logger.d("TSmartEnvironment-->init---success");
        }
    }

    private static void getCompanyId(Application application) {
        try {
            // Without PackageManager.GET_META_DATA, metaData is null.
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // getString returns null for an absent key, so mCompanyId can stay null even when
                // metaData exists.
                mCompanyId = info.metaData.getString("COMPANY_ID");
            } else {
                Logger.e("AndroidManifest.xml need to add: <application > <meta-data  android:name=\"COMPANY_ID\"  android:value=\"xxxx\"/>  </application>");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void release() {
        // Clears the hosts, the ports and the flag so that a later init applies a profile again;
        // the domain URL and the business names are not reset here.
        httpPort = null;
        httpBaseHost = null;
        httpUserFullHost = null;
        httpDeviceFullHost = null;
        mqttHost = null;
        mqttPort = null;
        init = false;
        Logger.d("TSmartEnvironment-->release---success");
    }

    public static int getHostType() {
        return mHostType;
    }

    public static String getCompanyId() {
        return mCompanyId;
    }

    public static SSLContext getSslContext(Context appContext) {
        // A non-zero result from the native check resets init so that a later init can try again,
        // then logs and throws, so the caller never receives an SSL context.
        if (new SignatureVerification().checkSignature(appContext) != 0) {
            init = false;
            Logger.e("SDK校验签名失败");
            throw new RuntimeException("SDK校验签名失败");
        }
        // Builds the context from the root certificate stored in the app's raw resources, opened
        // as a stream and handed to SSLContextGenerator.
        return SSLContextGenerator.INSTANCE.trustServer(appContext.getResources().openRawResource(R.raw.digicert_ov_dv_root), null, null);
    }

    public static String getHttpBaseHost() {
        return httpBaseHost;
    }

    public static String getHttpBasePort() {
        return httpPort;
    }

    public static String getDomainURL() {
        return httpDomainFullHost;
    }

    public static void setHttpDomainHost(String httpHost) {
        httpDomainFullHost = httpHost;
    }

    public static void setDomainBusiness(String domainBusiness2) {
        domainBusiness = domainBusiness2;
        // Requires a non-null httpBaseHost, which holds after the static initializer or init but
        // not after release, where calling replace on the null base host throws
        // NullPointerException.
        httpDomainFullHost = httpBaseHost.replace("{business}", domainBusiness2) + httpPort + "/" + domainBusiness2;
    }

    public static String getUserURL() {
        return httpUserFullHost;
    }

    public static void setHttpUserHost(String httpHost) {
        // Sets the full user URL exactly as given, with no port or path added; a later setHttpPort
        // or setUserBusiness replaces it.
        httpUserFullHost = httpHost;
    }

    public static void setUserBusiness(String userBusiness2) {
        userBusiness = userBusiness2;
        httpUserFullHost = httpBaseHost.replace("{business}", userBusiness2) + httpPort + "/" + userBusiness2;
    }

    public static String getDeviceURL() {
        return httpDeviceFullHost;
    }

    public static void setHttpDeviceHost(String httpHost) {
        httpDeviceFullHost = httpHost;
    }

    public static void setDeviceBusiness(String deviceBusiness2) {
        deviceBusiness = deviceBusiness2;
        httpDeviceFullHost = httpBaseHost.replace("{business}", deviceBusiness2) + httpPort + "/" + deviceBusiness2;
    }

    public static String getMqttHostPort() {
        // Joins the two values as stored; the port already carries its leading colon, which
        // setMqttPort ensures.
        return mqttHost + mqttPort;
    }

    public static void setHttpPort(String port) {
        // Turns 8443 into :8443; a value that already starts with a colon, or a null, is kept as
        // it is.
        if (port != null && !port.startsWith(":")) {
            port = ":" + port;
        }
        httpPort = port;
        // Rebuilds the URLs, overwriting any host set directly through the setHttp*Host
        // methods; the domain URL is rebuilt only when a domain business is set.
        if (domainBusiness != null) {
            httpDomainFullHost = httpBaseHost.replace("{business}", domainBusiness) + httpPort + "/" + domainBusiness;
        }
        // userBusiness and deviceBusiness must already be set by init, because replace with a null
        // replacement throws NullPointerException.
        httpUserFullHost = httpBaseHost.replace("{business}", userBusiness) + httpPort + "/" + userBusiness;
        httpDeviceFullHost = httpBaseHost.replace("{business}", deviceBusiness) + httpPort + "/" + deviceBusiness;
    }

    public static void setMqttHostPort(String hostPort) {
        // Both parts are cleared first, so a value without a port leaves mqttPort null, and an
        // empty or null argument leaves both null.
        setMqttHost(null);
        setMqttPort(null);
        if (!TextUtils.isEmpty(hostPort)) {
            // Example: host:1883 splits into host and 1883, which setMqttPort turns into :1883;
            // any parts after a second colon are ignored.
            String[] array = hostPort.split(":");
            for (int i = 0; i < array.length; i++) {
                if (i == 0) {
                    setMqttHost(array[0]);
                } else if (i == 1) {
                    setMqttPort(array[1]);
                }
            }
        }
    }

    public static void setMqttHost(String host) {
        mqttHost = host;
    }

    public static void setMqttPort(String port) {
        if (port != null && !port.startsWith(":")) {
            port = ":" + port;
        }
        mqttPort = port;
    }
}
