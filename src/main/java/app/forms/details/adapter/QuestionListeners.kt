package app.forms.details.adapter

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.common.ui.adapter.BaseListAdapter
import app.common.ui.adapter.KeyDiff
import app.forms.details.adapter.QuestionAdapter.MultipleOptionViewHolder
import app.forms.details.adapter.QuestionAdapter.ScaleViewHolder
import app.forms.details.adapter.QuestionAdapter.SingleOptionViewHolder
import app.forms.details.adapter.models.Choice
import app.forms.details.adapter.models.QuestionUI
import com.branelor.hopewell.R
import com.google.android.material.slider.Slider

private val RecyclerView.ViewHolder.viewModel get() = (bindingAdapter as QuestionAdapter).viewModel

private fun QuestionUI.pick(choice: Choice) = choices.forEach { it.selected = it === choice }

/** Picks [choice] as the single selection. */
class ChoiceClickListener(
    private val choice: Choice, private val holder: QuestionAdapter.SingleSelectViewHolder, private val question: QuestionUI
) : View.OnClickListener {
    override fun onClick(v: View) {
        question.pick(choice)
        holder.viewModel.updateQuestion(question)
    }
}

/** Opens or closes the choices of a single-option field (index 0: the field, 1: its end icon). */
class OptionClickListener(
    private val index: Int, private val holder: SingleOptionViewHolder, private val question: QuestionUI.SingleOptionQuestion
) : View.OnClickListener {
    override fun onClick(v: View) = holder.toggleExpanded(holder, question)
}

/** Picks [choice] in the opened list of a single-option field, shows it in the field and closes the list. */
class SingleOptionChoiceClickListener(
    private val choice: Choice, private val holder: SingleOptionViewHolder, private val question: QuestionUI.SingleOptionQuestion
) : View.OnClickListener {
    override fun onClick(v: View) {
        question.pick(choice)
        holder.binding.autoCompleteTextView.setText(choice.text)
        holder.toggleExpanded(holder, question)
        holder.viewModel.updateQuestion(question)
    }
}

/** Opens or closes the checkable choices of a multiple-option field (index 0: the field, 1: its end icon). */
class MultipleOptionClickListener(
    private val index: Int, private val holder: MultipleOptionViewHolder, private val question: QuestionUI
) : View.OnClickListener {
    override fun onClick(v: View) {
        val open = !holder.binding.choicesRecycler.isVisible
        holder.binding.choicesRecycler.isVisible = open
        holder.viewModel.setRadioGroupHidden(!open)
    }
}

fun interface ChoiceListener {
    fun onChoiceChanged(choice: Choice, checked: Boolean)
}

/** Checks or unchecks a choice of a multiple selection. */
class ChoiceSelectionListener(private val holder: QuestionAdapter.MultipleSelectViewHolder, private val question: QuestionUI) :
    ChoiceListener {
    override fun onChoiceChanged(choice: Choice, checked: Boolean) {
        choice.selected = checked
    }
}

/** Checks or unchecks a choice of a multiple-option field; the field shows the checked ones. */
class MultipleOptionChoiceListener(private val holder: MultipleOptionViewHolder, private val question: QuestionUI.MultipleOptionQuestion) :
    ChoiceListener {
    override fun onChoiceChanged(choice: Choice, checked: Boolean) {
        choice.selected = checked
        holder.binding.question = question
    }
}

/** The choices of a multiple question as check boxes ([type] 1: of a multiple-option field, 3: of a multiple selection). */
class ChoiceListAdapter(
    val type: Int, private val question: QuestionUI, private val viewModel: FormViewModel, private val listener: ChoiceListener
) : BaseListAdapter<Choice, ChoiceListAdapter.ViewHolder>(DIFF_CALLBACK) {

    class ViewHolder(val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.choice_check_item, parent, false) as CheckBox)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val choice = getItem(position)
        with(holder.checkBox) {
            setOnCheckedChangeListener(null)
            text = choice.text
            isChecked = choice.selected
            setOnCheckedChangeListener { _, checked ->
                listener.onChoiceChanged(choice, checked)
                viewModel.updateQuestion(question)
            }
        }
    }

    companion object {
        val DIFF_CALLBACK = KeyDiff<Choice> { it.id }
    }
}

/** Places the tooltip over the thumb once the slider is laid out (its track width is known then). */
class ScaleLayoutChangeListener(private val holder: ScaleViewHolder, private val question: QuestionUI.ScaleQuestion) :
    View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
        // A listener left from an earlier bind removes itself.
        if (holder.binding.question !== question) return v.removeOnLayoutChangeListener(this)
        question.sliderValue?.let { holder.onSliderValueChanged(holder, question, it.toFloat()) }
    }
}

/** A value the user picks answers the question and shows in the tooltip (changes from a rebind do not). */
class ScaleSliderListener(private val holder: ScaleViewHolder, private val question: QuestionUI.ScaleQuestion) : Slider.OnChangeListener {
    override fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) {
        if (!fromUser || holder.binding.question !== question) return
        holder.binding.toolTip.isVisible = true
        holder.onSliderValueChanged(holder, question, value)
    }
}

/** Lets a long answer scroll inside its field rather than move the question list. */
object EditTextTouchListener : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        v.parent.requestDisallowInterceptTouchEvent(event.actionMasked != MotionEvent.ACTION_UP)
        return false
    }
}
