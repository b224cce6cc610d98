/*
 * Contract for a download step that reports success as a boolean.
 */
package com.velnevio.mydefaultpname.network

import android.content.Context

interface Downloader {
    fun download(context: Context): Boolean
}
