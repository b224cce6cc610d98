/*
 * Sets a view's layout height in pixels; the view must already have layout params.
 */
package com.velnevio.mydefaultpname.utils.ui

import android.view.View

object ViewUtils {
    @JvmStatic
    fun setHeight(view: View, height: Int) {
        view.layoutParams = view.layoutParams.apply { this.height = height }
    }
}
