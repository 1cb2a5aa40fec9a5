package validation

import android.widget.EditText

object TextUtil {

    /** True when the field is blank; a non-empty [message] is then shown as the field's error. */
    fun isEmpty(editText: EditText, message: String): Boolean {
        val empty = editText.text.toString().trim().isEmpty()
        if (empty && message != "") editText.error = message
        return empty
    }
}
