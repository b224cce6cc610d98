/*
 * A QueryBuilder subtype that adds nothing of its own.
 */
package com.velnevio.mydefaultpname.query

import com.velnevio.mydefaultpname.database.QueryBuilder

class QueryParams : QueryBuilder()
