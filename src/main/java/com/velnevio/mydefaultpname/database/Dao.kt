package com.velnevio.mydefaultpname.database

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** Reads the stored rows of one data type into [T]. */
open class Dao<T, ID>(context: Context, private val type: String, private val cls: Class<T>) {
    private val database = Database.get(context)

    private fun matching(query: QueryBuilder) = database.rows(type)
        .map { (id, json) -> id to JsonParser.parseString(json).asJsonObject }
        .filter { (_, row) -> query.matches(row) }

    fun query(query: QueryBuilder): List<T> = matching(query).map { gson.fromJson(it.second, cls) }

    /** The first matching row; throws NoSuchElementException when none matches. */
    fun findFirst(query: QueryBuilder): T = query(query).first()

    /** Writes [item] over the first matching row; false when none matches. */
    fun update(query: QueryBuilder, item: T): Boolean {
        val (id, _) = matching(query).firstOrNull() ?: return false
        return database.update(id, gson.toJson(item))
    }

    fun insert(event: String?, item: T) = database.insert(type, event, gson.toJson(item))

    fun delete(query: QueryBuilder) = matching(query).forEach { database.delete(it.first) }

    companion object {
        val gson = Gson()
    }
}
