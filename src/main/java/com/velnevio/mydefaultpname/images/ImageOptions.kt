/*
 * Wraps Universal Image Loader display options; the nested builder forwards each setting to the
 * library's builder and returns itself so calls can be chained.
 */
package com.velnevio.mydefaultpname.images

import com.nostra13.universalimageloader.core.DisplayImageOptions

class ImageOptions(val options: DisplayImageOptions) {
    class Builder {
        private val builder = DisplayImageOptions.Builder()

        fun cacheOnDisc(cache: Boolean) = apply { builder.cacheOnDisk(cache) }

        fun cacheInMemory(cache: Boolean) = apply { builder.cacheInMemory(cache) }

        fun considerExifParams(consider: Boolean) = apply { builder.considerExifParams(consider) }

        fun build() = ImageOptions(builder.build())
    }
}
