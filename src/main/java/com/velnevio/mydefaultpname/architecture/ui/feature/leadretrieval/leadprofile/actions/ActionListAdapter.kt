package com.velnevio.mydefaultpname.architecture.ui.feature.leadretrieval.leadprofile.actions

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The action tags of a lead, one cell each; selected tags are highlighted. */
class ActionListAdapter : RecyclerView.Adapter<ActionListAdapter.Holder>() {
    val items = mutableListOf<String>()
    val selected = mutableSetOf<String>()
    private var selectable = true
    private var textColor = Color.BLACK

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun setTags(tags: List<String>, selectAll: Boolean) {
        items.clear()
        items.addAll(tags.filter { it.isNotBlank() })
        selected.clear()
        if (selectAll) selected.addAll(items)
        notifyDataSetChanged()
    }

    fun setSelectable(selectable: Boolean) { this.selectable = selectable }

    fun setTextColor(color: Int) { textColor = color }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply {
        setPadding(16, 8, 16, 8)
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val tag = items[position]
        holder.text.text = tag
        holder.text.setTextColor(textColor)
        holder.text.setBackgroundColor(if (tag in selected) Color.parseColor("#1565C0") else Color.GRAY)
        holder.text.setOnClickListener {
            if (selectable) {
                if (!selected.remove(tag)) selected.add(tag)
                notifyItemChanged(holder.bindingAdapterPosition)
            }
        }
    }
}
