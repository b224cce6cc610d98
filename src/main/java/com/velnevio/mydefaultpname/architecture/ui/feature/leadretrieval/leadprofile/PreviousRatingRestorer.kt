package com.velnevio.mydefaultpname.architecture.ui.feature.leadretrieval.leadprofile

import kotlin.jvm.internal.Ref

/** After a touch on the rating bar: a lead's rating can't be cleared, so a touch that left no star puts the previous rating back. */
class PreviousRatingRestorer(private val previousRating: Ref.FloatRef, private val activity: LeadProfileActivity) : Runnable {
    override fun run() {
        if (activity.leadRating.rating == 0f && previousRating.element > 0f) activity.leadRating.rating = previousRating.element
    }
}
