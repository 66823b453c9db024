/*
 * Builds the form's question rows. The private helper inflates the shared question shell detached
 * and inflates the body layout for each kind into its content container. Every row binding extends
 * QuestionItemBinding: assigning a question sets the title and then calls the kind's show hook to
 * draw the answer. The text row also writes typed text back into the bound question, so the answer
 * lives in the model and survives row recycling. Choice lists bind through ChoiceItemBinding,
 * which checks the radio button from the choice's selected flag.
 */
package app.forms.details.adapter.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import app.core.base.databinding.BaseBinding
import app.forms.details.adapter.FormViewModel
import app.forms.details.adapter.models.Choice
import app.forms.details.adapter.models.QuestionUI
import com.branelor.hopewell.R
import com.google.android.material.slider.Slider
import com.google.android.material.textfield.TextInputLayout

/** form_question_item.xml with the body [layout] of the question's kind in its content (the adapter never attaches). */
private fun question(layout: Int, inflater: LayoutInflater, parent: ViewGroup?): View =
    inflater.inflate(R.layout.form_question_item, parent, false).also { inflater.inflate(layout, it.findViewById(R.id.content), true) }

/** What every question shows: its title, "*" after a required one, then the answer so far. */
abstract class QuestionItemBinding<Q : QuestionUI>(root: View) : BaseBinding(root) {
    val tvQuestion: TextView = root.findViewById(R.id.tvQuestion)

    /**
     * Assigning null returns before the field is set, so the previous question stays bound and no
     * view changes.
     */
    var question: Q? = null
        set(value) {
            field = value ?: return
            // A required question titled "Age" shows "Age *", and an optional one shows "Age".
            tvQuestion.text = if (value.required) "${value.title} *" else value.title
            show(value)
        }

    /**
     * The default does nothing, so rows that don't override it (single option, single select,
     * multiple select) show only their title.
     */
    protected open fun show(question: Q) {}
}

/** The field writes the answer into the question. */
class FormQuestionTextItemBinding(root: View) : QuestionItemBinding<QuestionUI.TextQuestion>(root) {
    val etAnswerResponse: EditText = root.findViewById(R.id.etAnswerResponse)
    val defaultTextInputLayout: TextInputLayout = root.findViewById(R.id.defaultTextInputLayout)
    var viewModel: FormViewModel? = null

    init {
        // Registered once per binding, so it writes into whichever question is bound when the text
        // changes. The setText in show also fires it, but it only writes back the same answer.
        etAnswerResponse.doAfterTextChanged { question?.answer = it.toString() }
    }

    override fun show(question: QuestionUI.TextQuestion) {
        // Skipping setText when the text already matches keeps the cursor and avoids re-firing the
        // listener while the user types.
        if (etAnswerResponse.text.toString() != question.answer) etAnswerResponse.setText(question.answer)
    }

    companion object {
        /**
         * The row view comes from the shared shell with the text body inside it.
         */
        fun inflate(i: LayoutInflater, p: ViewGroup?, a: Boolean) = FormQuestionTextItemBinding(question(R.layout.form_question_text_item, i, p))
    }
}

/** A field that opens its choices (radio buttons) below it. */
class FormQuestionSingleOptionItemBinding(root: View) : QuestionItemBinding<QuestionUI.SingleOptionQuestion>(root) {
    val autoCompleteTextView: AutoCompleteTextView = root.findViewById(R.id.autoCompleteTextView)
    val textInputLayout: TextInputLayout = root.findViewById(R.id.textInputLayout)
    val radioGroup: RadioGroup = root.findViewById(R.id.radioGroup)

    companion object {
        fun inflate(i: LayoutInflater, p: ViewGroup?, a: Boolean) =
            FormQuestionSingleOptionItemBinding(question(R.layout.form_question_single_option_item, i, p))
    }
}

/** A field that opens its checkable choices below it and shows the checked ones. */
class FormQuestionMultipleOptionItemBinding(root: View) : QuestionItemBinding<QuestionUI.MultipleOptionQuestion>(root) {
    val autoCompleteTextView: AutoCompleteTextView = root.findViewById(R.id.autoCompleteTextView)
    val textInputLayout: TextInputLayout = root.findViewById(R.id.textInputLayout)
    val choicesRecycler: RecyclerView = root.findViewById(R.id.choicesRecycler)

    init {
        // The choices list starts hidden, so a fresh row shows only the field.
        choicesRecycler.isVisible = false
    }

    override fun show(question: QuestionUI.MultipleOptionQuestion) {
        // With choices A (selected), B and C (selected) the field reads "A, C". With none selected
        // it is empty.
        autoCompleteTextView.setText(question.choices.filter { it.selected }.joinToString { it.text })
    }

    companion object {
        fun inflate(i: LayoutInflater, p: ViewGroup?, a: Boolean) =
            FormQuestionMultipleOptionItemBinding(question(R.layout.form_question_multiple_option_item, i, p))
    }
}

/**
 * Has no show override, so only the title is drawn by this class.
 */
class FormQuestionSingleSelectItemBinding(root: View) : QuestionItemBinding<QuestionUI.SingleSelectionQuestion>(root) {
    val radioGroup: RadioGroup = root.findViewById(R.id.radioGroup)

    companion object {
        fun inflate(i: LayoutInflater, p: ViewGroup?, a: Boolean) =
            FormQuestionSingleSelectItemBinding(question(R.layout.form_question_single_select_item, i, p))
    }
}

/**
 * Like the single-select row, this draws only the title.
 */
class FormQuestionMultipleSelectItemBinding(root: View) : QuestionItemBinding<QuestionUI.MultipleSelectionQuestion>(root) {
    val choicesRecycler: RecyclerView = root.findViewById(R.id.choicesRecycler)

    companion object {
        fun inflate(i: LayoutInflater, p: ViewGroup?, a: Boolean) =
            FormQuestionMultipleSelectItemBinding(question(R.layout.form_question_multiple_select_item, i, p))
    }
}

/** The slider with its ends, and the tooltip with the chosen value. */
class FormQuestionScaleOptionItemBinding(root: View) : QuestionItemBinding<QuestionUI.ScaleQuestion>(root) {
    val slider: Slider = root.findViewById(R.id.slider)
    val toolTip: TextView = root.findViewById(R.id.toolTip)
    val valueFrom: TextView = root.findViewById(R.id.valueFrom)
    val valueTo: TextView = root.findViewById(R.id.valueTo)

    override fun show(question: QuestionUI.ScaleQuestion) {
        // The range is set before the value, so the value is placed into the new bounds.
        slider.valueFrom = question.min.toFloat()
        slider.valueTo = question.max.toFloat()
        // With no answer the thumb rests at min. For min 1, max 5 and no answer the thumb sits at
        // 1 and the tooltip is hidden. With sliderValue 3 it sits at 3 and the tooltip reads "3".
        slider.value = (question.sliderValue ?: question.min).toFloat()
        valueFrom.text = question.min.toString()
        valueTo.text = question.max.toString()
        toolTip.text = question.sliderValue?.toString()
        toolTip.isVisible = question.sliderValue != null
    }

    companion object {
        fun inflate(i: LayoutInflater, p: ViewGroup?, a: Boolean) =
            FormQuestionScaleOptionItemBinding(question(R.layout.form_question_scale_option_item, i, p))
    }
}

/** The row after the last question. */
class FormEmptyItemBinding(root: View) : BaseBinding(root) {
    companion object {
        /**
         * Not a question row, so it inflates its own layout directly, without the question shell.
         */
        fun inflate(i: LayoutInflater, p: ViewGroup?, a: Boolean) = FormEmptyItemBinding(i.inflate(R.layout.form_empty_item, p, false))
    }
}

/** A choice as a radio button. */
abstract class ChoiceItemBinding(root: View) : BaseBinding(root) {
    /**
     * The layout root must itself be a RadioButton, or the cast throws at construction.
     */
    val text1 = root as RadioButton

    var choice: Choice? = null
        set(value) {
            field = value
            // Null or unselected choices leave the button unchecked. Only selected == true checks
            // it.
            text1.isChecked = value?.selected == true
        }
}

/**
 * Inflates single_selection_item; its choice handling comes from ChoiceItemBinding.
 */
class SingleSelectionItemBinding(root: View) : ChoiceItemBinding(root) {
    companion object {
        fun inflate(i: LayoutInflater, p: ViewGroup?, a: Boolean) = SingleSelectionItemBinding(i.inflate(R.layout.single_selection_item, p, false))
    }
}

/**
 * Same as SingleSelectionItemBinding, but over single_option_list_item.
 */
class SingleOptionListItemBinding(root: View) : ChoiceItemBinding(root) {
    companion object {
        fun inflate(i: LayoutInflater, p: ViewGroup?, a: Boolean) = SingleOptionListItemBinding(i.inflate(R.layout.single_option_list_item, p, false))
    }
}
