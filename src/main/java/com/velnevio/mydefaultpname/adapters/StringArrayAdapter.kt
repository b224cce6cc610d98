package com.velnevio.mydefaultpname.adapters

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/**
 * A spinner adapter of strings. The item at [specialPosition] (a placeholder or a reserved slot)
 * is greyed in the drop-down, or left out of it when [hideSpecial].
 */
class StringArrayAdapter @JvmOverloads constructor(
    context: Context,
    resource: Int,
    items: List<String>,
    private val specialPosition: Int,
    private val hideSpecial: Boolean = false
) : ArrayAdapter<String>(context, resource, items) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, null, parent)
        if (position == specialPosition) {
            if (hideSpecial) {
                view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
                view.visibility = View.GONE
            } else {
                (view as? TextView)?.setTextColor(Color.GRAY)
            }
        }
        return view
    }
}
