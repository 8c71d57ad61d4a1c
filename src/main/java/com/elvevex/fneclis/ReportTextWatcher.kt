/*
 * Copies the field's text into the shared string holder on each change, but skips empty text, so
 * clearing the field keeps the last non-empty message.
 */
package com.elvevex.fneclis

import android.text.Editable
import android.text.TextWatcher
import kotlin.jvm.internal.Ref

class ReportTextWatcher(
        private val questionMessage: Ref.ObjectRef<String>
) : TextWatcher {
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if(s.isNotEmpty()){
            questionMessage.element = s.toString()
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        //empty
    }

    override fun afterTextChanged(s: Editable) {
        if(s.isNotEmpty()){
            questionMessage.element = s.toString()
        }
    }
}
