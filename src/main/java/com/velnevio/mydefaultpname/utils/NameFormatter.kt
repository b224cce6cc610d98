/*
 * Builds display names with the pronouns shown at a smaller size.
 */
package com.velnevio.mydefaultpname.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan

object NameFormatter {
    /** The full name, followed by the pronouns in smaller text; empty without a name. */
    @JvmStatic
    fun formatName(fullName: String?, pronouns: String?, textSize: Float): CharSequence {
        if (fullName.isNullOrBlank()) return ""
        val text = SpannableStringBuilder(fullName.trim())
        if (!pronouns.isNullOrBlank()) {
            val start = text.length
            text.append(" (").append(pronouns.trim()).append(")")
            // The span covers the space, the parentheses and the pronouns at 70% of textSize,
            // truncated to whole pixels, so 20f gives 14.
            text.setSpan(AbsoluteSizeSpan((textSize * 0.7f).toInt()), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }
}
