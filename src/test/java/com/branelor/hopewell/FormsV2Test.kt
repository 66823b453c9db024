/*
 * Exercises the second forms feature: a paged, searchable list of forms and a details screen that
 * shows one question at a time in a RecyclerView. open() replaces the server's forms, signs in and
 * opens the section; openForm() taps the list row whose text starts with a name and waits until
 * question rows exist. question() scrolls the details list to a position and returns that row's
 * data binding, so each check reads the row as bound after scrolling, recycled rows included. q()
 * builds choice ids from question ids, which lets the submitted ids be checked exactly.
 */
package com.branelor.hopewell

import android.view.MotionEvent
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import app.core.features.forms.details.databinding.FormV2DetailsFragmentBinding
import app.core.media.forms.data.ChoiceRecord
import app.core.media.forms.data.FormV2Record
import app.core.media.forms.data.QuestionRecord
import app.core.media.forms.list.FormsV2Adapter
import app.core.media.forms.list.databinding.FormsV2ListFragmentBinding
import app.forms.details.adapter.QuestionAdapter
import app.forms.details.adapter.databinding.*
import com.branelor.core_ui.webview.WebViewFragment
import com.branelor.media.forms_v2.details.FormV2DetailsFragment
import com.branelor.media.forms_v2.ui.FormsV2ListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** A phone-sized screen: each question fills the list. */
@Config(qualifiers = "h720dp")
@RunWith(RobolectricTestRunner::class)
class FormsV2Test : AppTestSupport() {

    /**
     * Builds a question titled "Q" plus its id; each choice id is the question id times ten plus
     * the choice index, so question 3's choices A, B, C get 30, 31 and 32.
     */
    private fun q(id: Long, type: String, required: Boolean = false, vararg choices: String) = QuestionRecord(
        id, type, "Q$id", required, 5, choices.mapIndexed { i, t -> ChoiceRecord(id * 10 + i, t) }, 1, 5
    )

    private fun open(vararg forms: FormV2Record) {
        server.formsV2.clear()
        server.formsV2 += forms
        start()
        signIn()
        openSection("Forms v2")
    }

    private fun list() = binding<FormsV2ListFragmentBinding>().rvFormsList
    private fun details() = binding<FormV2DetailsFragmentBinding>()

    private fun openForm(name: String) {
        waitUntil("the forms") { rowTexts(list()).isNotEmpty() }
        // Clicks the first row whose text starts with name; when none matches, indexOfFirst gives
        // -1, getChildAt returns null and the click fails.
        list().getChildAt(rowTexts(list()).indexOfFirst { it.startsWith(name) }).performClick()
        idle(500)
        waitUntil("the questions") { details().rvQuestions.childCount > 0 }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <B> question(position: Int): B {
        details().rvQuestions.scrollToPosition(position)
        idle(100)
        // The cast to B is unchecked, so asking for the wrong binding type fails only where the
        // result is used as that type.
        return DataBindingUtil.getBinding<ViewDataBinding>(details().rvQuestions.findViewHolderForAdapterPosition(position)!!.itemView) as B
    }

    @Test
    fun listPagesThroughTheFormsAndSearchNarrowsByName() {
        open(*(1..25).map { FormV2Record(it.toLong(), "Form $it") }.toTypedArray())
        // All 25 forms must reach the adapter before the wait, labelled as both pages, ends.
        waitUntil("both pages") { list().adapter!!.itemCount == 25 }
        list().scrollToPosition(24)
        waitUntil("the last form") { rowTexts(list()).last().startsWith("Form 25") }

        (binding<FormsV2ListFragmentBinding>().formsToolbar.menu.findItem(R.id.menu_search).actionView as SearchView)
            .setQuery("form 2", false)
        // "form 2" matches as a substring regardless of case, so from Form 1 to Form 25 it keeps
        // Form 2 and Form 20 to Form 25, seven in all; Form 12 does not match because it reads "m
        // 1", not "m 2".
        waitUntil("the matches") { list().adapter!!.itemCount == 7 }
        assertEquals(listOf(2, 20, 21, 22, 23, 24, 25).map { "Form $it" }, (list().adapter as FormsV2Adapter).currentList!!.map { it.name })
    }

    @Test
    fun formOpensOnItsFirstQuestionAndNextMovesOnAndEachRowShowsItsOwnChoices() {
        // Even ids are SINGLE_OPTION and odd ids are SINGLE_SELECTION, so neighbouring rows
        // alternate type while the list scrolls and recycles.
        open(FormV2Record(1, "Trip", questions = (1L..8).map { q(it, if (it % 2 == 0L) "SINGLE_OPTION" else "SINGLE_SELECTION", false, "a$it", "b$it") }))
        openForm("Trip")
        assertEquals("Trip", details().title.text.toString())
        val rv = details().rvQuestions
        val first = rv.findViewHolderForAdapterPosition(0) as QuestionAdapter.QuestionViewHolder
        val second = rv.findViewHolderForAdapterPosition(1) as QuestionAdapter.QuestionViewHolder
        // Only the current question is fully shown, with its counter at full alpha and no blur;
        // the next row's content is dimmed to 0.2 under its blur layer.
        assertEquals("1 of 8", first.counterView.text.toString())
        assertEquals(1F, first.counterView.alpha)
        assertFalse(first.blurLayout.isShown)
        assertEquals(0.2F, second.contentView.alpha)
        assertTrue(second.blurLayout.isShown)

        // Next moves one question on, making position 1 the first visible row; the holder captured
        // earlier is checked, so it must be updated in place.
        details().nextButton.performClick()
        idle(300)
        assertEquals(1, (rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        assertEquals("2 of 8", second.counterView.text.toString())
        assertEquals(1F, second.counterView.alpha)
        assertEquals(1F, second.contentView.alpha)

        // scrolled down and back up: recycled rows hold only their own choices
        for (i in (1..8) + (8 downTo 1)) assertEquals(listOf("a$i", "b$i"), texts(question<ViewDataBinding>(i - 1).root.findViewById(R.id.radioGroup)))
    }

    @Test
    fun recycledTextRowsKeepOnlyTheirOwnLimit() {
        // Only the first question has a limit of 5 and the rest have 0; rows 1 to 7 must keep all
        // eight characters, so a row recycled from the first must not keep its limit.
        open(FormV2Record(1, "Notes", questions = (1L..8).map { q(it, "TEXT").copy(maxLength = if (it == 1L) 5 else 0) }))
        openForm("Notes")
        for (i in 1..7) question<FormQuestionTextItemBinding>(i).etAnswerResponse.run {
            setText("abcdefgh")
            assertEquals("abcdefgh", text.toString())
        }
    }

    @Test
    fun everyKindOfAnswerIsSentAndTheListShowsTheNotice() {
        open(FormV2Record(1, "Survey", questions = listOf(
            q(1, "TEXT"), q(2, "SINGLE_OPTION", false, "A", "B"), q(3, "MULTIPLE_OPTION", false, "A", "B", "C"),
            q(4, "SINGLE_SELECTION", false, "X", "Y"), q(5, "MULTIPLE_SELECTION", false, "X", "Y"), q(6, "SCALE")
        )))
        openForm("Survey")
        // The text question is expected to cut the input to five characters and show the
        // char-limit error.
        val text = question<FormQuestionTextItemBinding>(0)
        text.etAnswerResponse.setText("abcdefgh")
        assertEquals("abcde", text.etAnswerResponse.text.toString())
        assertEquals(app.getString(R.string.char_limit_reached), text.defaultTextInputLayout.error)

        val single = question<FormQuestionSingleOptionItemBinding>(1)
        // Tapping the single-option field opens its radio list; choosing the second entry writes
        // "B" into the field and hides the list again.
        single.autoCompleteTextView.performClick()
        idle(300)
        assertTrue(single.radioGroup.isShown)
        single.radioGroup.getChildAt(1).performClick()
        idle(300)
        assertEquals("B", single.autoCompleteTextView.text.toString())
        assertFalse(single.radioGroup.isShown)

        val multiple = question<FormQuestionMultipleOptionItemBinding>(2)
        multiple.autoCompleteTextView.performClick()
        idle(300)
        // Checks the first and third entries of the choice list, which the field then summarises
        // as "A, C".
        listOf(0, 2).forEach { (multiple.choicesRecycler.getChildAt(it) as CheckBox).performClick() }
        assertEquals("A, C", multiple.autoCompleteTextView.text.toString())
        multiple.textInputLayout.findViewById<android.view.View>(com.google.android.material.R.id.text_input_end_icon).performClick()

        (question<FormQuestionSingleSelectItemBinding>(3).radioGroup.getChildAt(1) as RadioButton).performClick()
        question<FormQuestionMultipleSelectItemBinding>(4).choicesRecycler.let { r ->
            listOf(0, 1).forEach { (r.getChildAt(it) as CheckBox).performClick() }
        }

        val scale = question<FormQuestionScaleOptionItemBinding>(5)
        // Presses down and up three quarters of the way along the slider's track at mid-height;
        // the tooltip is expected to show 4.
        val x = scale.slider.trackSidePadding + scale.slider.trackWidth * 3 / 4F
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            scale.slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, scale.slider.height / 2F, 0))
        }
        assertEquals("4", scale.toolTip.text.toString())
        assertTrue(scale.toolTip.isShown)

        details().submitButton.performClick()
        idle(500)
        val answers = server.formV2Submissions.single().answers
        // Only the text question sends text. The choice questions send ids built by q(): 21 for B,
        // 30 and 32 for A and C, 41 for Y, and 50 and 51 for both. The scale sends value 4 with no
        // text or ids.
        assertEquals(listOf("abcde", null, null, null, null, null), answers.map { it.text })
        assertEquals(listOf(listOf(), listOf(21L), listOf(30L, 32L), listOf(41L), listOf(50L, 51L), listOf()), answers.map { it.choiceIds })
        assertEquals(4, answers.last().value)
        // A successful submit returns to the list, and the snackbar names the form.
        assertTrue(currentFragment() is FormsV2ListFragment)
        assertEquals("Survey was sent successfully", snackbarText())
    }

    @Test
    fun submitNeedsTheRequiredAnswersAndShowsARefusal() {
        // The form record is marked not open, and its second question is required.
        open(FormV2Record(1, "Closed", open = false, questions = listOf(q(1, "TEXT"), q(2, "TEXT", true))))
        openForm("Closed")
        details().submitButton.performClick()
        idle(300)
        // With the required answer missing, the submit is stopped before sending: the pending
        // label and the required-questions snackbar show.
        assertTrue(details().requiredPendingLabel.isShown)
        assertEquals(app.getString(R.string.required_questions_error), snackbarText())

        question<FormQuestionTextItemBinding>(1).etAnswerResponse.setText("ok")
        details().submitButton.performClick()
        // With the required answer given, the submit is refused; the screen stays on the details,
        // the required label clears and no submission is stored.
        waitUntil("the refusal") { snackbarText() == app.getString(R.string.submit_form_error) }
        assertFalse(details().requiredPendingLabel.isShown)
        assertTrue(server.formV2Submissions.isEmpty())
        assertTrue(currentFragment() is FormV2DetailsFragment)
    }

    @Test
    fun backAsksOnlyWhenSomethingIsAnswered() {
        open(FormV2Record(1, "Trip", questions = listOf(q(1, "TEXT"))))
        openForm("Trip")
        // With nothing answered, back leaves straight away without a dialog.
        activity.onBackPressedDispatcher.onBackPressed()
        idle(300)
        assertTrue(currentFragment() is FormsV2ListFragment)

        openForm("Trip")
        question<FormQuestionTextItemBinding>(0).etAnswerResponse.setText("yes")
        details().backButton.performClick()
        idle(300)
        // Once an answer exists, the back button opens a confirmation dialog instead of leaving,
        // and its positive button then leaves.
        assertTrue(currentFragment() is FormV2DetailsFragment)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(300)
        assertTrue(currentFragment() is FormsV2ListFragment)
    }

    @Test
    fun privacyPolicyOpensTheWebViewScreen() {
        open(FormV2Record(1, "Trip", questions = listOf(q(1, "TEXT"))))
        openForm("Trip")
        details().privacyPolicyButton.performClick()
        idle(300)
        val web = currentFragment() as WebViewFragment
        // The privacy button opens the web view screen at the URL held in the privacy_policy_url
        // string resource.
        assertEquals(app.getString(R.string.privacy_policy_url), shadowOf(web.requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
