package com.velnevio.mydefaultpname.architecture.ui.feature.leadretrieval.leadprofile

import androidx.recyclerview.widget.GridLayoutManager
import com.velnevio.mydefaultpname.architecture.ui.feature.leadretrieval.leadprofile.actions.ActionListAdapter

/** Gives each tag a share of the 100 spans that grows with its text, from a fifth to a whole row. */
class RibbonSpanSizeLookup(private val adapter: ActionListAdapter) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int) = (20 + adapter.items[position].length * 3).coerceAtMost(100)
}
