package com.velnevio.mydefaultpname.architecture.ui.feature.leadretrieval.leadprofile

import com.velnevio.mydefaultpname.config.Ribbon

/** Resource ribbons in their configured order. */
class ResourceRibbonComparator : Comparator<Ribbon> {
    override fun compare(a: Ribbon, b: Ribbon) = compareValuesBy(a, b, { it.sortOrder }, { it.id })
}

/** Category ribbons by name. */
class CategoryRibbonComparator : Comparator<Ribbon> {
    override fun compare(a: Ribbon, b: Ribbon) = compareValuesBy(a, b, { it.name?.lowercase() }, { it.id })
}

/** Booth ribbons by id. */
class BoothRibbonComparator : Comparator<Ribbon> {
    override fun compare(a: Ribbon, b: Ribbon) = a.id.compareTo(b.id)
}
