package com.velnevio.mydefaultpname.query

import com.velnevio.mydefaultpname.database.QueryBuilder

class QueryParams : QueryBuilder() {
    fun d(field: String, value: String?) = equalTo(field, value)
}
