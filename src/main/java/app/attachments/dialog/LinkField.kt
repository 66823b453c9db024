package app.attachments.dialog

import android.widget.EditText
import com.branelor.hopewell.R

/** A link field's error state: the field shows the link error while set. */
var EditText.isError: Boolean
    get() = error != null
    set(value) { error = if (value) context.getString(R.string.link_error) else null }
