package com.velrivik.tsmart.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * The app language: the one the user chose (kept in SharedPreferences), else the system
 * language. getAppLanguage returns one of the Languages constants, so callers compare with
 * equals / ==, and its toString() is sent as Accept-Language (e.g. "en", "ar", "zh_HANS").
 * The JVM default locale is never changed, so number parsing is not affected.
 */
public final class AppLanguageUtils {
    private static final String PREFS_NAME = "tsmart_app_language";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_COUNTRY = "country";

    /**
     * Both fields are written under the class lock and read without it. volatile makes a new value
     * visible to the reading threads.
     */
    private static volatile Context appContext;
    private static volatile Locale settingLanguage;

    private AppLanguageUtils() {
    }

    /**
     * Reads the stored choice; call once at start (TSmartEnvironment.init does).
     */
    public static synchronized void init(Application application) {
        if (application == null) {
            return;
        }
        Context context = application.getApplicationContext();
        // If the application reports no application context, the application itself is kept.
        appContext = context != null ? context : application;
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String language = prefs.getString(KEY_LANGUAGE, null);
        String country = prefs.getString(KEY_COUNTRY, "");
        // An empty stored language counts as no choice. A stored choice equal to a Languages
        // constant becomes that very constant, so == in callers keeps working after a restart.
        settingLanguage = language == null || language.isEmpty() ? null
                : canonical(new Locale(language, country == null ? "" : country));
    }

    /**
     * The language the user chose, or null when the app follows the system.
     */
    public static Locale getSettingLanguage() {
        return settingLanguage;
    }

    /**
     * Stores the user's choice; null means "follow the system". Open screens are not changed:
     * the caller restarts them (changeAppLanguage runs in each activity's onCreate).
     */
    public static void setSettingLanguage(Locale locale) {
        synchronized (AppLanguageUtils.class) {
            // The in-memory value changes even before init has run; it is then just not persisted.
            settingLanguage = locale == null ? null : canonical(locale);
            Context context = appContext;
            if (context != null) {
                SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
                if (locale == null) {
                    editor.remove(KEY_LANGUAGE).remove(KEY_COUNTRY);
                } else {
                    // Only language and country are stored, so a script or variant of locale is
                    // lost at the next init.
                    editor.putString(KEY_LANGUAGE, locale.getLanguage()).putString(KEY_COUNTRY, locale.getCountry());
                }
                // apply() writes in the background; the in-memory value set above is already
                // current.
                editor.apply();
            }
        }
    }

    /**
     * The chosen language, else the system language mapped to a Languages constant (English for
     * languages the app does not list).
     */
    public static Locale getAppLanguage() {
        Locale setting = getSettingLanguage();
        if (setting != null) {
            return setting;
        }
        return fromSystem(systemLocale());
    }

    /**
     * Applies the app language to the resources of context (and of the application), so views
     * inflated afterwards use it. With no choice stored, the system locale is applied.
     */
    @SuppressWarnings("deprecation")
    public static void changeAppLanguage(Context context) {
        if (context == null) {
            return;
        }
        Locale setting = getSettingLanguage();
        // A chosen Chinese constant is first turned into a real region locale, e.g. zh with
        // country "HANS" becomes zh_CN.
        Locale target = setting != null ? toResourceLocale(setting) : systemLocale();
        apply(context.getResources(), target);
        Context app = context.getApplicationContext();
        // The application's resources follow too, so strings loaded through the application
        // context match. This is skipped when context already is the application.
        if (app != null && app != context) {
            apply(app.getResources(), target);
        }
    }

    @SuppressWarnings("deprecation")
    private static void apply(Resources resources, Locale locale) {
        if (resources == null) {
            return;
        }
        Configuration config = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    @SuppressWarnings("deprecation")
    private static Locale systemLocale() {
        try {
            Configuration config = Resources.getSystem().getConfiguration();
            // From N on, the first entry of the user's locale list is used.
            Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
            if (locale != null) {
                return locale;
            }
        } catch (RuntimeException ignored) {
            // fall through to the JVM default
        }
        return Locale.getDefault();
    }

    /**
     * Maps a system locale to the matching Languages constant.
     */
    private static Locale fromSystem(Locale locale) {
        Languages l = Languages.INSTANCE;
        String language = locale.getLanguage();
        switch (language) {
            case "zh":
                // Locale.getScript exists only from API 21; before that, only the country tells
                // traditional from simplified.
                String script = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? locale.getScript() : "";
                String country = locale.getCountry();
                if ("Hant".equalsIgnoreCase(script) || "TW".equals(country) || "HK".equals(country)
                        || "MO".equals(country)) {
                    return l.getCHINESE_HANT();
                }
                return l.getCHINESE();
            case "ar":
                return l.getARABIC();
            case "ja":
                return l.getJAPANESE();
            case "de":
                return l.getGERMAN();
            case "fr":
                return l.getFRENCH();
            case "es":
                return l.getSPANISH();
            case "pt":
                return l.getPORTUGUESE();
            case "hi":
                return l.getHINDI();
            case "id":
            // Java's Locale can report Indonesian with the old code "in", so both codes map to the
            // same constant.
            case "in":
                return l.getINDONESIAN();
            case "ru":
                return l.getRUSSIAN();
            case "th":
                return l.getTHAI();
            default:
                return l.getENGLISH();
        }
    }

    /**
     * Returns the Languages constant equal to locale when there is one, else locale itself.
     */
    private static Locale canonical(Locale locale) {
        Languages l = Languages.INSTANCE;
        // Every Languages constant must be listed here. Otherwise a stored choice of it is not
        // mapped back to the constant, and == comparisons in callers fail.
        Locale[] all = {l.getCHINESE(), l.getCHINESE_HANT(), l.getENGLISH(), l.getJAPANESE(), l.getGERMAN(),
                l.getFRENCH(), l.getSPANISH(), l.getPORTUGUESE(), l.getHINDI(), l.getINDONESIAN(), l.getRUSSIAN(),
                l.getTHAI(), l.getARABIC(), l.getARABIC_CN()};
        for (Locale known : all) {
            if (known.equals(locale)) {
                return known;
            }
        }
        return locale;
    }

    /**
     * The locale to put in a resource Configuration ("zh"+"Hans"/"Hant" become zh_CN / zh_TW).
     */
    private static Locale toResourceLocale(Locale locale) {
        if ("zh".equals(locale.getLanguage())) {
            String country = locale.getCountry();
            // The Chinese constants carry the script in the country field (toString "zh_HANS"),
            // which is not a region that resources can match.
            if ("HANT".equalsIgnoreCase(country)) {
                return Locale.TRADITIONAL_CHINESE;
            }
            // A bare "zh" is treated as simplified.
            if ("HANS".equalsIgnoreCase(country) || country.isEmpty()) {
                return Locale.SIMPLIFIED_CHINESE;
            }
        }
        return locale;
    }
}
