/*
 * Holds shared java.util.Locale constants for the app's supported languages, each built from a
 * language code plus an optional country part.
 */
package com.velrivik.tsmart.utils

import java.util.Locale

object Languages {
    /**
     * The two-argument Locale constructor stores "Hans" and "Hant" as the country field, not as a
     * script subtag.
     */
    val CHINESE = Locale("zh", "Hans")
    val CHINESE_HANT = Locale("zh", "Hant")
    val ENGLISH = Locale("en", "")
    val JAPANESE = Locale("ja", "")
    val GERMAN = Locale("de", "")
    val FRENCH = Locale("fr", "")
    val SPANISH = Locale("es", "")
    val PORTUGUESE = Locale("pt", "")
    val HINDI = Locale("hi", "")
    val INDONESIAN = Locale("id", "")
    val RUSSIAN = Locale("ru", "")
    val THAI = Locale("th", "")
    val ARABIC = Locale("ar", "")
    val ARABIC_CN = Locale("ar", "CN")
}
