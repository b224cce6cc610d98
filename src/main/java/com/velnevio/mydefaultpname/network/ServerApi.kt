/*
 * Makes blocking HTTP calls through HttpURLConnection: GET and POST relative to the server URL
 * from settings, and fetch for absolute URLs, which it streams into a file. Every connection gets
 * the same timeouts and is disconnected in a finally block, so it is released even when reading
 * throws. On Android these calls must run off the main thread.
 */
package com.velnevio.mydefaultpname.network

import android.content.Context
import com.velnevio.mydefaultpname.settings.Settings
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** HTTP calls to the event server at the base URL of the settings. */
object ServerApi {
    private fun open(url: String) = (URL(url).openConnection() as HttpURLConnection).apply {
        // 15 seconds to connect and 30 seconds between reads; a slower server raises
        // SocketTimeoutException.
        connectTimeout = 15000
        readTimeout = 30000
    }

    /** The body of GET {base}/{path}; null when the server has none (404). */
    fun get(context: Context, path: String): String? {
        val connection = open("${Settings(context).serverUrl}/$path")
        return try {
            connection.inputStream.bufferedReader().use { it.readText() }
        } catch (e: FileNotFoundException) {
            null
        } finally {
            connection.disconnect()
        }
    }

    /** POSTs a JSON body to {base}/{path} and returns the answer. */
    fun post(context: Context, path: String, json: String): String {
        val connection = open("${Settings(context).serverUrl}/$path")
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(json.toByteArray()) }
            // Any status other than 200, including 201 or 204, fails the post.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("HTTP ${connection.responseCode} for $path")
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    fun fetch(url: String, file: File) {
        val connection = open(url)
        try {
            // An error status throws from inputStream before the file is opened, so no file is
            // created in that case.
            connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
        } finally {
            connection.disconnect()
        }
    }
}
