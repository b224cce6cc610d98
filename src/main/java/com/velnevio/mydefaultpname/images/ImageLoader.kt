package com.velnevio.mydefaultpname.images

import android.widget.ImageView
import com.nostra13.universalimageloader.core.ImageLoader as UniversalImageLoader

/** The app's image loader, over Universal Image Loader (set up by the application). */
class ImageLoader {
    /**
     * Looked up on every call; the library throws if the application hasn't initialised it first.
     */
    private val loader get() = UniversalImageLoader.getInstance()

    /**
     * Takes the view first, the library the URL first.
     */
    fun displayImage(view: ImageView, url: String) = loader.displayImage(url, view)

    fun loadImage(view: ImageView, url: String, listener: ImageLoadListener) = loader.displayImage(url, view, listener)

    fun display(view: ImageView, url: String, options: ImageOptions) = loader.displayImage(url, view, options.options)
}
