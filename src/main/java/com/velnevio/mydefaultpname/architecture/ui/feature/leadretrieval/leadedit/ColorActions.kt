package com.velnevio.mydefaultpname.architecture.ui.feature.leadretrieval.leadedit

import android.widget.ImageView
import android.widget.TextView
import butterknife.Action

/** Tints each section icon with the accent colour. */
class IconColorSetter(private val color: Int) : Action<ImageView> {
    override fun apply(view: ImageView, index: Int) = view.setColorFilter(color)
}

/** Colours each section title with the accent colour. */
class ListRunnableColor(private val color: Int) : Action<TextView> {
    override fun apply(view: TextView, index: Int) = view.setTextColor(color)
}
