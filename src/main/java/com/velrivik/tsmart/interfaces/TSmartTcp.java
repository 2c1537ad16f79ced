package com.velrivik.tsmart.interfaces;

import android.app.Application;

import com.velrivik.tsmart.tcp.CommandFactory;
import com.velrivik.tsmart.tcp.TSmartAP;
import com.velrivik.tsmart.utils.AppLanguageUtils;

/**
 * Static entry to the local (hotspot-mode) devices: init starts the command dispatcher, plain TCP
 * since a device's hotspot has no certificate; getTSmartAP returns null before init and after
 * release.
 */
public class TSmartTcp {
    private static TSmartAP ap;

    public static void init(Application application) {
        String lang = AppLanguageUtils.getAppLanguage().toString();
        String companyId = TSmartEnvironment.getCompanyId();
        CommandFactory.init(application, lang, companyId, null);
        // lang and companyId are read once here, so a later language change takes effect only
        // after another init.
        ap = new TSmartAP(application, lang, companyId);
    }

    public static void release() {
        if (ap != null) {
            // Stops the scan first so its broadcast receiver is unregistered before the reference
            // is dropped.
            ap.stopScanWifi2();
            ap = null;
        }
        CommandFactory.release();
    }

    public static TSmartAP getTSmartAP() {
        return ap;
    }
}
