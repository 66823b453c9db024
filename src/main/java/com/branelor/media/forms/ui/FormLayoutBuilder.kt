package com.branelor.media.forms.ui

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import app.utils.dpToPx
import com.branelor.hopewell.R
import com.branelor.media.forms.data.remote.model.FormField
import com.branelor.media.forms.data.remote.model.FormFieldType
import com.branelor.media.forms.ui.model.FieldRef
import com.google.android.material.radiobutton.MaterialRadioButton

/**
 * Builds a form's views into [layout] as one column below its two fixed children (the overlay and
 * the title). Each view's id is its index in [layout]; [fieldRefs] holds the answer views by key.
 */
class FormLayoutBuilder(val context: Context, val layout: ConstraintLayout, title: String) {

    val constraintSet = ConstraintSet()
    val fieldRefs = ArrayList<FieldRef>()
    val margin = dpToPx(8)
    val sectionMargin = dpToPx(24)
    val horizontalPadding = dpToPx(24)
    val optionSpacing = dpToPx(4)

    init {
        layout.findViewById<TextView>(R.id.tvFormTitle).text = title
    }

    /** The id of the view before the one added last. */
    fun previousViewId(): Int = layout.getChildAt(layout.childCount - 2).id

    private fun <V : View> add(view: V, width: Int = 0): V = view.apply {
        id = layout.childCount
        layoutParams = ConstraintLayout.LayoutParams(width, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        layout.addView(this)
    }

    /** The field's title (with its details if [needsDetails]); [visible]: placed in the column now, else the caller places it. */
    fun addFieldView(field: FormField, needsDetails: Boolean, visible: Boolean): TextView =
        add(TextView(context)).apply {
            text = listOf(field.title, if (needsDetails) field.details else "").filter { it.isNotEmpty() }.joinToString("\n")
            if (visible) constrainToParent(id, sectionMargin)
        }

    /** A text input in the column, or ([singleLine] false) a picker input that the caller places. */
    fun addInputField(field: FormField, singleLine: Boolean): EditText = add(EditText(context)).apply {
        isSingleLine = singleLine
        when (field.type) {
            FormFieldType.EMAIL -> inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            FormFieldType.PHONE -> inputType = InputType.TYPE_CLASS_PHONE
            FormFieldType.NUMBER -> inputType = InputType.TYPE_CLASS_NUMBER
            else -> {}
        }
        if (singleLine) constrainToParent(id, margin)
        fieldRefs.add(FieldRef(field.key, this))
    }

    /** Below [belowId]: the answer's text (a hint until answered) and the status icon at its end. */
    fun addPairViews(field: FormField, belowId: Int): List<View> {
        val answer = add(TextView(context)).apply { hint = context.getString(R.string.choose_answer) }
        val status = add(ImageView(context), ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            setImageResource(R.drawable.ic_field_open)
            contentDescription = field.title
        }
        constraintSet.apply {
            clone(layout)
            connect(answer.id, ConstraintSet.TOP, belowId, ConstraintSet.BOTTOM)
            connect(answer.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            connect(answer.id, ConstraintSet.END, status.id, ConstraintSet.START, margin)
            connect(status.id, ConstraintSet.BOTTOM, answer.id, ConstraintSet.BOTTOM)
            connect(status.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            applyTo(layout)
        }
        return listOf(answer, status)
    }

    fun constrainBelow(viewId: Int, topMargin: Int, belowId: Int) {
        constraintSet.apply {
            clone(layout)
            connect(viewId, ConstraintSet.TOP, belowId, ConstraintSet.BOTTOM, topMargin)
            connect(viewId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            connect(viewId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            applyTo(layout)
        }
    }

    /** Places the view added last below the one before it, across the column. */
    fun constrainToParent(viewId: Int, topMargin: Int) = constrainBelow(viewId, topMargin, previousViewId())

    fun createOption(label: String): RadioButton = MaterialRadioButton(context).apply {
        text = label
        layoutParams = RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT)
            .apply { bottomMargin = optionSpacing }
    }

    /** Opens or closes a question's options; the status icon points up while they are open. */
    fun toggle(options: View, status: ImageView): Boolean {
        options.isVisible = !options.isVisible
        status.rotation = if (options.isVisible) 180f else 0f
        return options.isVisible
    }
}
