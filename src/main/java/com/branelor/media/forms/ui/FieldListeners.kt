package com.branelor.media.forms.ui

import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.branelor.hopewell.R
import com.branelor.media.forms.data.remote.model.FormData
import com.branelor.media.forms.data.remote.model.FormField
import com.branelor.media.forms.data.remote.model.FormOption

/** Sends each field's answer by its key; a date-time field's date and time join into one answer. */
class SubmitListener(
    private val fragment: FormsFragment,
    private val builder: FormLayoutBuilder,
    private val form: FormData
) : View.OnClickListener {
    override fun onClick(v: View) {
        val answers = LinkedHashMap<String, String>()
        for ((key, view) in builder.fieldRefs) {
            val answer = when (view) {
                is RadioGroup -> view.findViewById<RadioButton>(view.checkedRadioButtonId)?.text
                is TextView -> view.text // an input, or a checkbox question's checked labels
                else -> null
            }?.toString().orEmpty()
            answers[key] = answers[key]?.let { "$it $answer".trim() } ?: answer
        }
        fragment.getBaseViewModel().submit(form, answers)
    }
}

/** Opens or closes a radio question's options; the divider is highlighted while they are open. */
class FieldClickListener(
    private val builder: FormLayoutBuilder,
    private val divider: View,
    private val questionView: TextView,
    private val options: RadioGroup,
    private val status: ImageView
) : View.OnClickListener {
    override fun onClick(v: View) {
        val open = builder.toggle(options, status)
        divider.setBackgroundColor(
            ContextCompat.getColor(questionView.context, if (open) R.color.colorPrimary else R.color.mediumGray)
        )
    }
}

/** Shows the chosen option on the question, marks it answered and closes the options. */
class RadioCheckedListener(
    private val builder: FormLayoutBuilder,
    private val options: RadioGroup,
    private val questionView: TextView,
    private val field: FormField,
    private val divider: View,
    private val status: ImageView
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val option = group.findViewById<RadioButton>(checkedId) ?: return
        questionView.text = option.text
        status.setImageResource(R.drawable.ic_field_answered)
        status.contentDescription = "${field.title}: ${option.text}"
        if (options.visibility == View.VISIBLE) builder.toggle(options, status)
        divider.setBackgroundColor(ContextCompat.getColor(divider.context, R.color.mediumGray))
    }
}

/** The checked labels of a checkbox question, in the order of its options, shown on the question. */
class SelectionTracker(
    builder: FormLayoutBuilder,
    private val selectedOptions: ArrayList<String>,
    private val questionView: TextView,
    private val field: FormField
) {
    fun set(label: String, checked: Boolean) {
        if (checked) selectedOptions.add(label) else selectedOptions.remove(label)
        questionView.text = field.options.map { it.label }.filter { it in selectedOptions }.joinToString(", ")
    }
}

class CheckboxCheckedListener(
    builder: FormLayoutBuilder,
    private val option: FormOption,
    private val tracker: SelectionTracker
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) = tracker.set(option.label, isChecked)
}

/** Opens or closes a checkbox question's options. */
class ToggleClickListener(
    private val builder: FormLayoutBuilder,
    private val options: View,
    private val status: ImageView
) : View.OnClickListener {
    override fun onClick(v: View) {
        builder.toggle(options, status)
    }
}
