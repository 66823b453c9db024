/*
 * Turns a TextInputLayout's end icon into a clear button that reports the text before erasing it,
 * and shows the icon only while the field has text. The init block registers a shared attach
 * listener, which installs a text watcher on each attached edit text, and sets the click handler
 * that passes the text on, clears it and refreshes the icon drawable.
 */
package app.rooms.message_thread.ui

import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputLayout

class EndIconClearHelper(
    private val textInputLayout: TextInputLayout,
    private val listener : (String) -> Unit
) {
    init {
        textInputLayout.addOnEditTextAttachedListener(EditTextAttachedListener)

        textInputLayout.setEndIconOnClickListener {
            val text = textInputLayout.editText?.text

            // The listener is called before the clear, so it receives the content the user had
            // entered.
            listener.invoke(text.toString())
            text?.clear()
            textInputLayout.refreshEndIconDrawableState()
        }
    }




    object EditTextAttachedListener :
        TextInputLayout.OnEditTextAttachedListener {
        override fun onEditTextAttached(textInputLayout: TextInputLayout) {
            textInputLayout.editText?.let { editText ->
                with(editText) {
                    addTextChangedListener(ClearIconTextWatcher(textInputLayout))
                    // The first visibility also requires focus; later updates from the watcher
                    // check only whether the text is non-empty.
                    textInputLayout.isEndIconVisible = hasFocus() && text.isNotEmpty()
                }
            }
        }

        class ClearIconTextWatcher(val textInputLayout: TextInputLayout) : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // While a suffix text is set, typing leaves the icon's visibility as it was.
                    if (textInputLayout.suffixText == null) {
                        textInputLayout.isEndIconVisible = s.isNotEmpty()
                    }
                }
            }

        }
    }
}
