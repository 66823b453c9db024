/*
 * Shows a form's questions as a scrolling list with one row layout per question kind, plus an
 * extra empty row after the last question. getItemCount and getItemViewType add that footer and
 * pick a layout for each row, onCreateViewHolder inflates the matching binding, and bindQuestion
 * fills it from currentList. Edits flow back through viewModel.updateQuestion, and the
 * single-option list opens or closes through a Boolean payload instead of a full rebind. Each
 * question holder dims and blurs every row except the one at position 0 and shows a counter that
 * leaves out the footer.
 */
package app.forms.details.adapter

import android.annotation.SuppressLint
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil
import app.common.ui.adapter.BaseListAdapter
import app.common.ui.adapter.BaseViewHolder
import app.forms.details.adapter.databinding.FormEmptyItemBinding
import app.forms.details.adapter.databinding.FormQuestionMultipleOptionItemBinding
import app.forms.details.adapter.databinding.FormQuestionMultipleSelectItemBinding
import app.forms.details.adapter.databinding.FormQuestionScaleOptionItemBinding
import app.forms.details.adapter.databinding.FormQuestionSingleOptionItemBinding
import app.forms.details.adapter.databinding.FormQuestionSingleSelectItemBinding
import app.forms.details.adapter.databinding.FormQuestionTextItemBinding
import app.forms.details.adapter.databinding.SingleOptionListItemBinding
import app.forms.details.adapter.databinding.SingleSelectionItemBinding
import app.forms.details.adapter.models.Choice
import app.forms.details.adapter.models.QuestionUI
import app.utils.intOrZero
import app.utils.isPositiveInt
import app.utils.isZero
import com.branelor.hopewell.R
import com.branelor.media.forms_v2.details.recyclerview.GradientBlurLayout

/**
 * Rows are built from QuestionUI items held in currentList. viewModel is handed to the text and
 * choice bindings and gets every answer change.
 */
class QuestionAdapter(val viewModel: FormViewModel) :
    BaseListAdapter<QuestionUI, BaseViewHolder>(DIFF_CALLBACK) {

    /**
     * Optional observer told when any holder is attached to or detached from the window.
     */
    var listener: QuestionListener? = null

    /**
     * Adds one footer row after the questions whenever the list count passes isPositiveInt. For
     * example, 3 questions give 4 rows, with the footer at position 3. Otherwise the count is
     * returned unchanged, so an empty list shows no footer either.
     */
    override fun getItemCount(): Int {
        return if (super.getItemCount().isPositiveInt()) {
            super.getItemCount() + 1
        } else {
            super.getItemCount()
        }
    }

    /**
     * The last position is always the footer, so currentList is only read for positions below it.
     * A QuestionUI subtype with no branch here throws IllegalStateException.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == itemCount - 1) {
            VIEW_TYPE_EMPTY
        } else when (currentList[position]) {
            is QuestionUI.TextQuestion -> VIEW_TYPE_TEXT
            is QuestionUI.SingleOptionQuestion -> VIEW_TYPE_SINGLE_OPTION
            is QuestionUI.MultipleOptionQuestion -> VIEW_TYPE_MULTIPLE_OPTION
            is QuestionUI.SingleSelectionQuestion -> VIEW_TYPE_SINGLE_SELECT
            is QuestionUI.MultipleSelectionQuestion -> VIEW_TYPE_MULTIPLE_SELECT
            is QuestionUI.ScaleQuestion -> VIEW_TYPE_SCALE
            else -> throw IllegalStateException()
        }
    }

    /**
     * A full bind with no payload.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        bindQuestion(holder, position)
    }

    /**
     * A non-empty payload list means a partial update. Here that is only the Boolean that
     * toggleExpanded sends for a single-option row, which shows or hides its choice group without
     * inflating the choices again.
     */
    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means a full rebind.
        if (payloads.isEmpty()) {
            bindQuestion(holder, position)
        } else {
            when (holder) {
                is SingleOptionViewHolder -> {
                    // Several pending toggles can arrive merged into one payload list. Only the
                    // last value is applied, since it holds the latest expanded state.
                    if (payloads.last() is Boolean) {
                        val isExpanded = payloads.last() as Boolean
                        holder.binding.radioGroup.visibility =
                            if (isExpanded) View.VISIBLE else View.GONE
                        // Tells the view model whether the choice group is now hidden, based on
                        // the visibility just set.
                        viewModel.setRadioGroupHidden(holder.binding.radioGroup.visibility != View.VISIBLE)
                    }
                }
            }
        }
    }

    /**
     * The listener hears of the detach before the holder is marked detached, so it still sees the
     * old attached state.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        listener?.onDetached(holder)
        holder.markDetached()
    }

    /**
     * As with detach, the listener runs before markAttached.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        listener?.onAttached(holder)
        holder.markAttached()
    }

    /**
     * Each view type inflates its own binding without attaching it to the parent, which
     * RecyclerView handles itself. Only the text holder receives viewModel through its binding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {

            VIEW_TYPE_TEXT -> {
                val text =
                    FormQuestionTextItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                TextQuestionViewHolder(text).also {
                    it.binding.viewModel = viewModel
                }
            }

            VIEW_TYPE_SINGLE_OPTION -> {
                val singleOption =
                    FormQuestionSingleOptionItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                SingleOptionViewHolder(singleOption)
            }

            VIEW_TYPE_MULTIPLE_OPTION -> {
                val multipleOption =
                    FormQuestionMultipleOptionItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                MultipleOptionViewHolder(multipleOption)
            }

            VIEW_TYPE_EMPTY -> {
                val emptyBinding =
                    FormEmptyItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                EmptyViewHolder(emptyBinding)
            }

            VIEW_TYPE_SINGLE_SELECT -> {
                val singleSelect =
                    FormQuestionSingleSelectItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                SingleSelectViewHolder(singleSelect)
            }

            VIEW_TYPE_MULTIPLE_SELECT -> {
                val multipleSelectBinding =
                    FormQuestionMultipleSelectItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                MultipleSelectViewHolder(multipleSelectBinding)
            }

            VIEW_TYPE_SCALE -> {
                val scaleBinding =
                    FormQuestionScaleOptionItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                ScaleViewHolder(scaleBinding)
            }

            else -> {
                // Any unknown view type falls back to the single-select layout.
                val singleSelect =
                    FormQuestionSingleSelectItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                SingleSelectViewHolder(singleSelect)
            }
        }
    }

    /**
     * Fills a recycled holder from the question at its position. Every branch first calls
     * updateCounter so the dimming and the counter match the position. Each branch also resets
     * state left over from an earlier question, such as filters, child views or listeners.
     */
    private fun bindQuestion(holder: BaseViewHolder, position: Int) {
        when (holder) {

            is TextQuestionViewHolder -> {
                val question = currentList[position] as QuestionUI.TextQuestion
                // updateCounter reads adapterPosition, so it is valid here only once the holder is
                // bound to this position.
                holder.updateCounter()
                holder.binding.question = question
                // The length filter must be replaced on every bind. If it were not, a recycled
                // field would keep the limit of the question it showed before.
                if (question.maxLength.isPositiveInt()) {
                    holder.binding.etAnswerResponse.filters =
                        arrayOf<InputFilter>(InputFilter.LengthFilter(question.maxLength))
                } else {
                    holder.binding.etAnswerResponse.filters = arrayOf()
                }
            }

            is SingleSelectViewHolder -> {
                val question = currentList[position] as QuestionUI.SingleSelectionQuestion
                holder.updateCounter()
                holder.binding.question = question
                // Clears the radio buttons of any earlier question before inflating one per
                // choice.
                holder.binding.radioGroup.removeAllViews()
                question.choices.forEach { choice ->
                    val choiceRadioButtonBinding = SingleSelectionItemBinding.inflate(
                        LayoutInflater.from(holder.binding.radioGroup.context),
                        holder.binding.radioGroup, false
                    )
                    // Each radio button gets a unique id because RadioGroup tracks the checked
                    // child by view id.
                    choiceRadioButtonBinding.root.id = View.generateViewId()
                    choiceRadioButtonBinding.choice = choice
                    choiceRadioButtonBinding.text1.text = choice.text
                    choiceRadioButtonBinding.text1.setOnClickListener(
                        ChoiceClickListener(
                            choice,
                            holder,
                            question
                        )
                    )
                    holder.binding.radioGroup.addView(choiceRadioButtonBinding.root)
                }
            }

            is SingleOptionViewHolder -> {
                val question = currentList[position] as QuestionUI.SingleOptionQuestion
                holder.updateCounter()
                holder.binding.question = question
                // Tapping the field and tapping the end icon both open the same kind of listener,
                // but with different first arguments (0 and 1).
                holder.binding.autoCompleteTextView.setOnClickListener(
                    OptionClickListener(
                        0,
                        holder,
                        question
                    )
                )
                holder.binding.textInputLayout.setEndIconOnClickListener(
                    OptionClickListener(
                        1,
                        holder,
                        question
                    )
                )
                // Shows the text of the first selected choice, or an empty field when no choice is
                // selected.
                holder.binding.autoCompleteTextView.setText(question.choices.find { it.selected }?.text)
                holder.binding.radioGroup.removeAllViews()
                question.choices.forEach { choice ->
                    val choiceRadioButtonBinding = SingleOptionListItemBinding.inflate(
                        LayoutInflater.from(holder.binding.radioGroup.context),
                        holder.binding.radioGroup, false
                    )
                    choiceRadioButtonBinding.root.id = View.generateViewId()
                    choiceRadioButtonBinding.choice = choice
                    choiceRadioButtonBinding.text1.text = choice.text
                    choiceRadioButtonBinding.text1.setOnClickListener(
                        SingleOptionChoiceClickListener(choice, holder, question)
                    )
                    holder.binding.radioGroup.addView(choiceRadioButtonBinding.root)
                }
                // The expanded state is stored on the question, so a full rebind restores whatever
                // the last toggle set.
                holder.binding.radioGroup.visibility =
                    if (question.expanded) View.VISIBLE else View.GONE

            }

            is MultipleSelectViewHolder -> {
                val question = currentList[position] as QuestionUI.MultipleSelectionQuestion
                holder.updateCounter()
                holder.binding.question = question
                // A new ChoiceListAdapter is built on every bind, so the nested list never shows
                // choices left from a recycled question.
                with(holder.binding.choicesRecycler) {
                    val radioButtonItemAdapter =
                        ChoiceListAdapter(
                            3,
                            question,
                            viewModel,
                            ChoiceSelectionListener(holder, question)
                        )
                    radioButtonItemAdapter.submitList(question.choices)
                    adapter = radioButtonItemAdapter
                }
            }

            is MultipleOptionViewHolder -> {
                val question = currentList[position] as QuestionUI.MultipleOptionQuestion
                holder.updateCounter()
                holder.binding.question = question
                holder.binding.autoCompleteTextView.setOnClickListener(
                    MultipleOptionClickListener(
                        0,
                        holder,
                        question
                    )
                )
                holder.binding.textInputLayout.setEndIconOnClickListener(
                    MultipleOptionClickListener(
                        1,
                        holder,
                        question
                    )
                )
                // The same nested-list approach as the multiple-select row, but built with 1
                // instead of 3 and with a different selection listener.
                with(holder.binding.choicesRecycler) {
                    val multipleOptionAdapter =
                        ChoiceListAdapter(
                            1,
                            question,
                            viewModel,
                            MultipleOptionChoiceListener(holder, question)
                        )
                    multipleOptionAdapter.submitList(question.choices)
                    adapter = multipleOptionAdapter
                }
            }

            is ScaleViewHolder -> {
                val question = currentList[position] as QuestionUI.ScaleQuestion
                holder.updateCounter()
                holder.binding.question = question
                holder.binding.slider.addOnLayoutChangeListener(
                    ScaleLayoutChangeListener(holder, question)
                )
                // Old change listeners are cleared so that one slider move fires only this
                // question's listener and not one left from a recycled bind.
                holder.binding.slider.clearOnChangeListeners()
                holder.binding.slider.addOnChangeListener(ScaleSliderListener(holder, question))
            }

        }
    }

    /**
     * Items count as the same when their id matches. The contents are compared with equals to
     * decide whether a row needs rebinding.
     */
    class QuestionDiffCallback : DiffUtil.ItemCallback<QuestionUI>() {
        override fun areItemsTheSame(oldItem: QuestionUI, newItem: QuestionUI): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: QuestionUI, newItem: QuestionUI): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * The touch listener and the text watcher are set once, when the holder is created. They look
     * up the current question through adapterPosition, so they follow the holder across rebinds.
     */
    @SuppressLint("ClickableViewAccessibility")
    inner class TextQuestionViewHolder(val binding: FormQuestionTextItemBinding) :
        QuestionViewHolder(binding) {
        init {
            binding.etAnswerResponse.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(editable: Editable?) {
                    // Uses the row's current position, so typing always updates the question this
                    // holder now shows.
                    val questionUI = currentList[adapterPosition] as QuestionUI.TextQuestion
                    if (questionUI.maxLength.isPositiveInt()) {
                        // The limit is reached when the question's answer length equals maxLength.
                        // For example, with maxLength 200 and a 200-character answer, 200 - 200 is
                        // zero and the error appears. Any shorter answer clears the error to an
                        // empty string.
                        val isCharLimitReached =
                            (questionUI.maxLength - questionUI.answer.length.intOrZero()).isZero()
                        binding.defaultTextInputLayout.isErrorEnabled = isCharLimitReached
                        binding.defaultTextInputLayout.error =
                            binding.root.context.getString(R.string.char_limit_reached).takeIf { isCharLimitReached }
                                ?: ""
                    }
                    // Sends every text change to the view model, whether or not the question has a
                    // length limit.
                    viewModel.updateQuestion(questionUI)
                }
            })
            binding.etAnswerResponse.setOnTouchListener(EditTextTouchListener)
            // Lets long answers scroll inside the field.
            binding.etAnswerResponse.movementMethod = ScrollingMovementMethod()
            binding.etAnswerResponse.setOnEditorActionListener(object :
                TextView.OnEditorActionListener {
                // The Done action, or a Back key release, clears focus and consumes the event. Any
                // other action returns false so the default handling still runs.
                override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    return if (actionId == EditorInfo.IME_ACTION_DONE) {
                        binding.etAnswerResponse.clearFocus()
                        true
                    } else
                        if ((event != null) && (event.keyCode == KeyEvent.KEYCODE_BACK) && (event.action == KeyEvent.ACTION_UP)
                        ) {
                            binding.etAnswerResponse.clearFocus()
                            true
                        } else false
                }
            })
        }
    }

    inner class SingleSelectViewHolder(val binding: FormQuestionSingleSelectItemBinding) :
        QuestionViewHolder(binding) {
    }

    /**
     * Holds the question with a single-option dropdown and the radio group of its choices.
     */
    inner class SingleOptionViewHolder(val binding: FormQuestionSingleOptionItemBinding) :
        QuestionViewHolder(binding) {
        /**
         * Flips the flag stored on the question and notifies with the new Boolean as a payload.
         * This goes through the partial path of onBindViewHolder rather than a full rebind.
         */
        fun toggleExpanded(holder: SingleOptionViewHolder, question: QuestionUI.SingleOptionQuestion) {
            question.expanded = !question.expanded
            notifyItemChanged(holder.adapterPosition, question.expanded)
        }
    }

    inner class MultipleSelectViewHolder(val binding: FormQuestionMultipleSelectItemBinding) :
        QuestionViewHolder(binding) {

    }

    inner class MultipleOptionViewHolder(val binding: FormQuestionMultipleOptionItemBinding) :
        QuestionViewHolder(binding) {
        val choices: MutableList<Choice> = mutableListOf()
    }

    /**
     * The footer row, which carries no question and binds no data.
     */
    inner class EmptyViewHolder(binding: FormEmptyItemBinding) : BaseViewHolder(binding)

    inner class ScaleViewHolder(val binding: FormQuestionScaleOptionItemBinding) :
        QuestionViewHolder(binding) {
        /**
         * Runs on each slider move. It stores the whole-number value, shows it in the tooltip and
         * places the tooltip over the thumb.
         */
        fun onSliderValueChanged(
            holder: ScaleViewHolder,
            question: QuestionUI.ScaleQuestion,
            value: Float
        ) {
            viewModel.updateQuestion(question)
            binding.question?.sliderValue = value.toInt()
            binding.toolTip.text = value.toInt().toString()

            // Calculation according to index
            // (currentPoint-minPoint) /  (maxPoint-minPoint)
            val fraction = (value - holder.binding.slider.valueFrom) /
                    (holder.binding.slider.valueTo - holder.binding.slider.valueFrom)
            // Mirrored for right-to-left layouts
            val relativePosition =
                if (ViewCompat.getLayoutDirection(holder.binding.root) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                    1 - fraction
                } else {
                    fraction
                }
            // Turns the fraction into a pixel x-position along the track. For example, with
            // valueFrom 1, valueTo 10 and value 4, the fraction is 3/9, about 0.333 (about 0.667
            // in RTL). With trackSidePadding 24 and trackWidth 300, that gives 24 + 100 = 124. A
            // 40-pixel-wide tooltip then gets x = 104.
            val index = (holder.binding.slider.trackSidePadding) +
                    (relativePosition * holder.binding.slider.trackWidth).toInt()

            // Centering the tooltip
            binding.toolTip.x = (index - (binding.toolTip.width / 2)).toFloat()

            // While dragging indicates visibility of min, max dynamically
            // If the value is other than max or min, they both are visible
            binding.valueFrom.isVisible = (value != holder.binding.slider.valueFrom)
            // For example, on a 1 to 10 scale, a value of 10 hides the max label and leaves the
            // min label visible.
            binding.valueTo.isVisible = (value != holder.binding.slider.valueTo)
        }
    }

    /**
     * The shared base for every question row. Each question layout must contain views with the ids
     * content, questionsCounter and blurLayout. If one is missing, findViewById returns null and
     * assigning it to these non-null properties throws when the holder is created.
     */
    abstract inner class QuestionViewHolder(binding: ViewDataBinding) : BaseViewHolder(binding) {
        val contentView: View = binding.root.findViewById(R.id.content)
        val counterView: AppCompatTextView = binding.root.findViewById(R.id.questionsCounter)
        val blurLayout: GradientBlurLayout = binding.root.findViewById(R.id.blurLayout)

        init {
            // The blur layout is given the row's own root view as its target.
            blurLayout.targetView = binding.root
        }

        /**
         * Only the row at position 0 is fully visible. Every later row is blurred with radius 20,
         * its content faded to 0.2 and its counter hidden. The counter numbers leave out the
         * footer: the second of 3 questions gets 2 and 3 in the question_counter string.
         */
        fun updateCounter() {
            blurLayout.isVisible = adapterPosition != 0
            if (adapterPosition == 0) {
                counterView.alpha = 1F
                contentView.alpha = 1F
            } else {
                counterView.alpha = 0F
                contentView.alpha = 0.2F
                blurLayout.setBlurRadius(20)
            }
            counterView.text =
                String.format(
                    itemView.resources.getString(R.string.question_counter),
                    adapterPosition + 1,
                    itemCount - 1
                )
        }
    }

    /**
     * Callbacks for holders entering or leaving the window, set through listener.
     */
    interface QuestionListener {
        fun onAttached(holder: BaseViewHolder)
        fun onDetached(holder: BaseViewHolder)
    }

    /**
     * The view type ids returned by getItemViewType and matched in onCreateViewHolder must stay
     * distinct. VIEW_TYPE_EMPTY is used only for the footer row.
     */
    companion object {
        val DIFF_CALLBACK = QuestionDiffCallback()
        const val VIEW_TYPE_TEXT = 0
        const val VIEW_TYPE_SINGLE_OPTION = 1
        const val VIEW_TYPE_MULTIPLE_OPTION = 2
        const val VIEW_TYPE_SINGLE_SELECT = 3
        const val VIEW_TYPE_MULTIPLE_SELECT = 4
        const val VIEW_TYPE_SCALE = 5
        const val VIEW_TYPE_EMPTY = 6
    }
}
