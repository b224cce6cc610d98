/*
 * Filters parsed JSON rows by equality on the fields chained in with equalTo.
 */
package com.velnevio.mydefaultpname.database

import com.google.gson.JsonObject

/** Selects the rows whose fields equal the given values. */
open class QueryBuilder {
    private val criteria = mutableListOf<Pair<String, String?>>()

    fun equalTo(field: String, value: String?): QueryBuilder {
        criteria.add(field to value)
        return this
    }

    /**
     * A missing or JSON null field counts as null, and with no criteria every row matches.
     */
    fun matches(row: JsonObject) = criteria.all { (field, value) ->
        row.get(field)?.takeUnless { it.isJsonNull }?.asString == value
    }
}
