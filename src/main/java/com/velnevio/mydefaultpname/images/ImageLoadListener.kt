/*
 * The app's name for Universal Image Loader's loading callbacks.
 */
package com.velnevio.mydefaultpname.images

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

interface ImageLoadListener : ImageLoadingListener
