/*
 * Draws a row of equal-width icons, one per menu item, into views the caller supplies through the
 * builder, and routes each tap. A tap on a questions, actions, edit, notes or engagement item
 * posts the matching event on the default EventBus. Any other type goes to an ActionMenu, built
 * once per display call. display does nothing until both the activity and the icon layout are set.
 */
package com.velnevio.mydefaultpname.menu

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.config.MenuItem
import com.velnevio.mydefaultpname.events.ConnectivityCheckEvent
import com.velnevio.mydefaultpname.events.NotesEditEvent
import com.velnevio.mydefaultpname.events.OpenActionsEvent
import com.velnevio.mydefaultpname.events.OpenLeadEditEvent
import com.velnevio.mydefaultpname.events.OpenQuestionsEvent
import com.velnevio.mydefaultpname.images.ImageLoader
import com.velnevio.mydefaultpname.menu.actions.ActionMenu
import org.greenrobot.eventbus.EventBus

/** A bar of one icon per menu item; a tap posts the item's event or runs its action. */
class TertiaryMenu private constructor(private val builder: Builder) {

    fun display() {
        val activity = builder.activity ?: return
        val icons = builder.iconLayout ?: return
        val conference = builder.conference
        // An empty or missing navBgColor falls back to the fixed blue; a malformed config colour
        // makes parseColor throw IllegalArgumentException.
        builder.background?.setImageDrawable(ColorDrawable(Color.parseColor(conference?.config?.navBgColor?.takeIf { it.isNotEmpty() } ?: "#1565C0")))
        builder.menuLayout?.visibility = View.VISIBLE
        // Clearing first lets display run again without duplicating icons.
        icons.removeAllViews()
        // One instance is shared by every icon's click handler; it is null when no builder was
        // set, and then unmatched taps do nothing.
        val actionMenu = builder.actionMenuBuilder?.build()
        builder.menu.orEmpty().forEach { item ->
            val icon = ImageView(activity)
            // Zero width with weight 1 splits the bar evenly, so four items each take a quarter.
            icon.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
            icon.contentDescription = item.title
            // This stock icon stays when an item has no iconURL or no image loader was set.
            icon.setImageResource(android.R.drawable.ic_menu_info_details)
            item.iconURL?.let { builder.imageLoader?.displayImage(icon, it) }
            icon.setOnClickListener { onItemClick(item, actionMenu) }
            icons.addView(icon)
        }
    }

    private fun onItemClick(item: MenuItem, actionMenu: ActionMenu?) {
        val event: Any? = when (item.type) {
            "questions" -> OpenQuestionsEvent()
            "actions" -> OpenActionsEvent()
            "edit" -> OpenLeadEditEvent()
            "notes" -> NotesEditEvent()
            "engagement" -> ConnectivityCheckEvent()
            else -> null
        }
        // Types such as facebook or twitter reach the action menu; its false result for a type it
        // doesn't know is ignored.
        if (event != null) EventBus.getDefault().post(event) else actionMenu?.open(item.type)
    }

    /**
     * The setters return Unit, so calls can't be chained.
     */
    class Builder {
        internal var activity: Activity? = null
        internal var imageLoader: ImageLoader? = null
        internal var conference: Conference? = null
        internal var menu: List<MenuItem>? = null
        internal var background: ImageView? = null
        internal var menuLayout: RelativeLayout? = null
        internal var iconLayout: LinearLayout? = null
        internal var actionMenuBuilder: ActionMenu.Builder? = null

        fun setActivity(activity: Activity) { this.activity = activity }
        fun setImageLoader(imageLoader: ImageLoader) { this.imageLoader = imageLoader }
        fun setConference(conference: Conference) { this.conference = conference }
        fun setMenu(menu: List<MenuItem>?) { this.menu = menu }
        fun setBackground(background: ImageView) { this.background = background }
        fun setMenuLayout(menuLayout: RelativeLayout) { this.menuLayout = menuLayout }
        fun setIconLayout(iconLayout: LinearLayout) { this.iconLayout = iconLayout }
        fun setActionMenuBuilder(builder: ActionMenu.Builder) { this.actionMenuBuilder = builder }
        fun build() = TertiaryMenu(this)
    }
}
