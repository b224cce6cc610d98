package com.velnevio.mydefaultpname.leads.domain.download.model

/** Asks for the leads of the current conference. */
class LeadFetchRequest
