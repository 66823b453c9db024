/*
 * Models form questions as a sealed hierarchy. Every kind carries id, title and required, and
 * holds its answer in mutable fields that the row bindings change in place. A choice-based kind
 * counts as answered when any choice is selected. A text question needs a non-blank answer, and a
 * scale question needs a chosen value.
 */
package app.forms.details.adapter.models

/** A question of a form as the details screen shows it; the answer fields change as the user answers. */
sealed class QuestionUI {
    abstract val id: Long
    abstract val title: String
    abstract val required: Boolean
    /**
     * Defaults to empty, so text and scale questions carry no choices.
     */
    open val choices: List<Choice> = emptyList()

    /**
     * An empty choice list yields false.
     */
    open fun isAnswered() = choices.any { it.selected }

    data class TextQuestion(
        override val id: Long, override val title: String, override val required: Boolean,
        val maxLength: Int, var answer: String = ""
    ) : QuestionUI() {
        /**
         * A whitespace-only answer such as "  " counts as unanswered.
         */
        override fun isAnswered() = answer.isNotBlank()
    }

    data class SingleOptionQuestion(
        override val id: Long, override val title: String, override val required: Boolean,
        override val choices: List<Choice>, var expanded: Boolean = false
    ) : QuestionUI()

    data class MultipleOptionQuestion(
        override val id: Long, override val title: String, override val required: Boolean, override val choices: List<Choice>
    ) : QuestionUI()

    data class SingleSelectionQuestion(
        override val id: Long, override val title: String, override val required: Boolean, override val choices: List<Choice>
    ) : QuestionUI()

    data class MultipleSelectionQuestion(
        override val id: Long, override val title: String, override val required: Boolean, override val choices: List<Choice>
    ) : QuestionUI()

    data class ScaleQuestion(
        override val id: Long, override val title: String, override val required: Boolean,
        val min: Int, val max: Int, var sliderValue: Int? = null
    ) : QuestionUI() {
        override fun isAnswered() = sliderValue != null
    }
}

/**
 * selected is mutable and part of data-class equality, so toggling it changes equals and hashCode.
 */
data class Choice(val id: Long, val text: String, var selected: Boolean = false)
