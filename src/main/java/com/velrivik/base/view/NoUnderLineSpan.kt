package com.velrivik.base.view

import android.text.TextPaint
import android.text.style.ClickableSpan

/**
 * Clickable text without an underline. [linkText] is the text the span stands for: toString()
 * returns it, so TextViewUtils.matchClickableString can search for it. With [textColorOrigin] the
 * text keeps its own colour; otherwise it takes the link colour.
 */
abstract class NoUnderLineSpan(private val linkText: String?, private val textColorOrigin: Boolean) : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        if (!textColorOrigin) {
            // The link colour comes from the TextView's link text colour.
            ds.color = ds.linkColor
        }
        // The underline is always off, whatever textColorOrigin is.
        ds.isUnderlineText = false
    }

    /**
     * A null linkText gives "".
     */
    override fun toString(): String = linkText ?: ""
}
