package com.velnevio.mydefaultpname.network

import android.content.Context
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.database.Database
import java.io.File

/**
 * Downloads one data type of an event: its rows from the server, which replace the stored ones,
 * or, with [images], the images that the stored rows of that type link to.
 */
open class BaseDownloader(
    private val conference: Conference?,
    private val type: String,
    private val images: Boolean = false
) : Downloader {

    override fun download(context: Context): Boolean {
        // With no conference, event is null: the path becomes "null/type" and rows are stored with
        // a null event.
        val event = conference?.appEventID
        val database = Database.get(context)
        if (!images) {
            // 404 gives false and leaves the stored rows as they were.
            val body = ServerApi.get(context, "$event/$type") ?: return false
            // A body that isn't a JSON array throws here, before the stored rows are touched.
            database.replace(type, event, JsonParser.parseString(body).asJsonArray)
            return true
        }
        val folder = File(context.filesDir, "images").apply { mkdirs() }
        database.rows(type).flatMap { imageUrls(JsonParser.parseString(it.second), null) }.distinct().forEach { url ->
            ServerApi.fetch(url, File(folder, url.substringAfterLast('/')))
        }
        return true
    }

    /** The http(s) values of every field, at any depth, whose name ends with "url". */
    private fun imageUrls(element: JsonElement, key: String?): List<String> = when {
        element.isJsonObject -> element.asJsonObject.entrySet().flatMap { imageUrls(it.value, it.key) }
        element.isJsonArray -> element.asJsonArray.flatMap { imageUrls(it, key) }
        // The name match ignores case, so imageURL and logoUrl both count. Arrays pass their
        // field's name down to each element.
        element.isJsonPrimitive && key != null && key.endsWith("url", true) ->
            listOf(element.asString).filter { it.startsWith("http") }
        else -> emptyList()
    }
}
