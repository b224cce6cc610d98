package com.velnevio.mydefaultpname.attendees

import android.view.View
import android.widget.EditText

/** Fills an empty URL field with the prefix on focus, and empties it again if nothing was added. */
class AttendeeUrlPrefixFocusListener(private val prefix: String) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        val field = view as? EditText ?: return
        val text = field.text.toString()
        if (hasFocus && text.isEmpty()) {
            field.setText(prefix)
            field.setSelection(prefix.length)
        } else if (!hasFocus && text == prefix) {
            field.setText("")
        }
    }
}
