/*
 * Keeps every downloaded data type in a single SQLite table of JSON text rows, each tagged with
 * its type and event id. A downloader calls replace to swap in a fresh set for one type and event
 * inside one transaction. Readers list the rows of a type in insertion order, and update or delete
 * single rows by their generated id. get returns the instance the application holds.
 */
package com.velnevio.mydefaultpname.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.JsonArray
import com.velnevio.mydefaultpname.EventScribeApplication

/** The app's one database: rows of JSON by data type and event. */
class Database(context: Context) : SQLiteOpenHelper(context, "eventscribe.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // The event column may be null for rows stored without a conference, and json holds one
        // element of the server's array as text.
        db.execSQL("CREATE TABLE rows (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, event TEXT, json TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Replaces the stored rows of one type for one event. */
    fun replace(type: String, event: String?, rows: JsonArray) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            // IS is used rather than = so that a null event matches rows stored with a null event,
            // because = never matches NULL in SQL.
            db.delete("rows", "type = ? AND event IS ?", arrayOf(type, event))
            // insert goes through writableDatabase, which returns the same open connection, so
            // these inserts join the transaction and an exception also rolls back the delete.
            rows.forEach { insert(type, event, it.toString()) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun insert(type: String, event: String?, json: String) {
        writableDatabase.insert("rows", null, ContentValues().apply {
            put("type", type)
            put("event", event)
            put("json", json)
        })
    }

    /** The id and JSON of every row of a type. */
    fun rows(type: String): List<Pair<Long, String>> =
        readableDatabase.rawQuery("SELECT _id, json FROM rows WHERE type = ? ORDER BY _id", arrayOf(type)).use { c ->
            generateSequence { if (c.moveToNext()) c.getLong(0) to c.getString(1) else null }.toList()
        }

    /**
     * True only when a row with that id existed and was rewritten.
     */
    fun update(id: Long, json: String) =
        writableDatabase.update("rows", ContentValues().apply { put("json", json) }, "_id = ?", arrayOf(id.toString())) > 0

    fun delete(id: Long) = writableDatabase.delete("rows", "_id = ?", arrayOf(id.toString()))

    companion object {
        // The cast throws ClassCastException unless the application is an EventScribeApplication.
        fun get(context: Context) = (context.applicationContext as EventScribeApplication).database
    }
}
