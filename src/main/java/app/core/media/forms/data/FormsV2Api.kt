package app.core.media.forms.data

/** The forms v2 calls of the school's server; a refused submission throws with the server's message. */
interface FormsV2Api {
    /** Forms whose name contains [search], [pageSize] from [pageToken] ("" for the first page). */
    fun formsV2(token: String, pageToken: String, pageSize: Int, search: String): FormsV2PageRecord
    fun formV2Questions(token: String, formId: Long): List<QuestionRecord>
    fun submitFormV2(token: String, formId: Long, answers: List<AnswerRecord>)
}

/** [nextToken] is blank on the last page; [total] counts every form that matches. */
data class FormsV2PageRecord(val forms: List<FormV2Record>, val nextToken: String, val total: Int)

data class FormV2Record(
    val id: Long, val name: String, val description: String = "",
    val open: Boolean = true, val questions: List<QuestionRecord> = emptyList()
)

/** [type]: TEXT, SINGLE_OPTION, MULTIPLE_OPTION, SINGLE_SELECTION, MULTIPLE_SELECTION or SCALE. */
data class QuestionRecord(
    val id: Long, val type: String, val title: String, val required: Boolean = false,
    val maxLength: Int = 0, val choices: List<ChoiceRecord> = emptyList(), val min: Int = 0, val max: Int = 10
)

data class ChoiceRecord(val id: Long, val text: String)

data class AnswerRecord(val questionId: Long, val text: String? = null, val choiceIds: List<Long> = emptyList(), val value: Int? = null)
