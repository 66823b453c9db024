/*
 * Turns the forms endpoints into flows of Resource for the forms screens. Each method reads the
 * session token, calls FormsV2Api inside resourceFlow and maps the server records into UI models.
 * The flows emit Loading first, then Success or Error, so a failing token lookup or call arrives
 * as Error instead of a thrown exception.
 */
package app.core.media.forms.data

import app.core.auth.session.Session
import app.core.media.forms.list.FormV2UI
import app.core.resource.Resource
import app.core.resource.resourceFlow
import app.forms.details.adapter.models.Choice
import app.forms.details.adapter.models.QuestionUI
import kotlinx.coroutines.flow.Flow

data class FormsV2Page(val forms: List<FormV2UI>, val nextToken: String, val total: Int)

class FormsV2Repository(private val api: FormsV2Api, private val session: Session) {

    fun forms(pageToken: String, pageSize: Int, search: String): Flow<Resource<FormsV2Page>> = resourceFlow {
        val page = api.formsV2(session.requireToken(), pageToken, pageSize, search)
        FormsV2Page(page.forms.map { FormV2UI(it.id, it.name, it.description) }, page.nextToken, page.total)
    }

    fun questions(formId: Long): Flow<Resource<List<QuestionUI>>> = resourceFlow {
        api.formV2Questions(session.requireToken(), formId).map { q ->
            val choices = q.choices.map { Choice(it.id, it.text) }
            // Picks the UI type by the server's type string. Any other string, unknown ones
            // included, becomes a TextQuestion limited by maxLength. SCALE carries min and max
            // instead of choices.
            when (q.type) {
                "SINGLE_OPTION" -> QuestionUI.SingleOptionQuestion(q.id, q.title, q.required, choices)
                "MULTIPLE_OPTION" -> QuestionUI.MultipleOptionQuestion(q.id, q.title, q.required, choices)
                "SINGLE_SELECTION" -> QuestionUI.SingleSelectionQuestion(q.id, q.title, q.required, choices)
                "MULTIPLE_SELECTION" -> QuestionUI.MultipleSelectionQuestion(q.id, q.title, q.required, choices)
                "SCALE" -> QuestionUI.ScaleQuestion(q.id, q.title, q.required, q.min, q.max)
                else -> QuestionUI.TextQuestion(q.id, q.title, q.required, q.maxLength)
            }
        }
    }

    /** Sends the answered questions. */
    fun submit(formId: Long, questions: List<QuestionUI>): Flow<Resource<Unit>> = resourceFlow {
        // Only answered questions are sent. Text goes as text and a scale as its slider value.
        // Every choice type goes as the ids of its selected choices, so choices 4 and 7 picked
        // gives choiceIds [4, 7].
        api.submitFormV2(session.requireToken(), formId, questions.filter { it.isAnswered() }.map { q ->
            when (q) {
                is QuestionUI.TextQuestion -> AnswerRecord(q.id, text = q.answer)
                is QuestionUI.ScaleQuestion -> AnswerRecord(q.id, value = q.sliderValue)
                else -> AnswerRecord(q.id, choiceIds = q.choices.filter { it.selected }.map { it.id })
            }
        })
    }
}
