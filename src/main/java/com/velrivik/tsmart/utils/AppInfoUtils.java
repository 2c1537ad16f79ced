package com.velrivik.tsmart.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.velrivik.lib.itv.Tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Facts about installed packages.
 */
public final class AppInfoUtils {

    private AppInfoUtils() {
    }

    /**
     * Digest of the first signing certificate of packageName as lowercase hex without
     * separators; type is a MessageDigest name such as "SHA1", "MD5" or "SHA256". "" when the
     * package or its signature is not found.
     */
    @SuppressWarnings("deprecation")
    public static String getSingInfo(Context context, String packageName, String type) {
        if (context == null || packageName == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // A package can report no signatures or a null first entry. Both give "" rather than a
            // digest of nothing.
            if (signatures == null || signatures.length == 0 || signatures[0] == null) {
                return "";
            }
            MessageDigest digest = MessageDigest.getInstance(digestName(type));
            return Tools.bytesToHexString(digest.digest(signatures[0].toByteArray()));
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException | RuntimeException e) {
            MyLogger.commLog().e("getSingInfo failed: " + e);
            return "";
        }
    }

    private static String digestName(String type) {
        // A null type is digested with SHA-1.
        if (type == null) {
            return "SHA-1";
        }
        // Case and dashes are ignored, so "sha-256", "SHA256" and "Sha256" all become "SHA-256".
        // Any other name goes to MessageDigest unchanged, and an unknown one ends in the catch
        // above.
        switch (type.toUpperCase(Locale.ROOT).replace("-", "")) {
            case "SHA1":
                return "SHA-1";
            case "SHA256":
                return "SHA-256";
            case "MD5":
                return "MD5";
            default:
                return type;
        }
    }
}
