package com.velnevio.mydefaultpname.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object FileUtils {
    /** The file path behind a file or media content Uri; null when there is none. */
    @JvmStatic
    fun getPath(context: Context, uri: Uri?): String? = when (uri?.scheme) {
        ContentResolver.SCHEME_FILE -> uri.path
        // Reads the DATA column. Null when the provider gives no cursor, no row or no path.
        ContentResolver.SCHEME_CONTENT ->
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }
        else -> null
    }
}
