/*
 * Tests the assignment submission screen, which is reached by tapping a message in the teacher's
 * thread. open stores the poem, opens the thread whose messages carry the given ids and taps the
 * first; tap opens another. shown rebinds the shared lateinit b, so b is valid only after open or
 * tap. left, back, answer and attachments all read state through b or the latest dialog.
 */
package com.branelor.hopewell

import android.view.View
import app.assignments.data.models.*
import app.core.assignments.submit.databinding.SubmitAssignmentFragmentBinding
import app.core.rooms.messages.thread.databinding.MessageThreadFragmentBinding
import app.rooms.message_thread.provider.domain.models.*
import app.submission.repository.AssignmentSubmission
import app.utils.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog.getLatestDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class SubmitAssignmentTest : AppTestSupport() {
    /**
     * Every variant in these tests is a copy of this assignment, so they all share its title and
     * teacher.
     */
    private val poem = Assignment("p", title = "Poem", teacher = AssignmentTeacher("101", "Ana", "Rivera"))
    private lateinit var b: SubmitAssignmentFragmentBinding

    /** Stores poem, opens Ana's thread, whose messages carry [ids], taps the first. */
    private fun open(vararg ids: String = arrayOf("p")) {
        server.assignments += poem
        openAssignmentMessage(*ids)
        shown(ids[0])
    }

    private fun tap(id: String) {
        tapMessage(id)
        shown(id)
    }

    private fun shown(id: String) {
        b = binding()
        // A snackbar also ends the wait, so a failed load returns instead of timing out.
        // loadFailureShowsTheError depends on this.
        waitUntil(id) { b.tvAssignmentTitle.text == "Poem" || snackbarText() != null }
    }

    /**
     * The screen counts as left once its root is no longer attached to the window.
     */
    private fun left() = !b.root.isAttachedToWindow
    private fun back() = activity.onBackPressedDispatcher.onBackPressed().also { idle(300) }
    private fun answer(button: Int) = getLatestDialog().findViewById<View>(button).performClick().also { idle(300) }
    /**
     * Lists attachment names, then the counter text, or an empty string when the counter is
     * hidden. Two links collapsed give the first link and "+1 more"; expanded, they give both
     * links and "".
     */
    private fun attachments() = b.attachmentList.run { adapter.items.map { it.displayName } + if (tvAttachmentsCount.isShown) "${tvAttachmentsCount.text}" else "" }

    @Test
    fun showsTheAssignmentItsStateAndBackLeaves() {
        val due = "2026-10-16T15:00:00"
        server.assignments += listOf(poem.copy(description = "Rhyme.", dueAt = due, links = listOf("https://a", "https://b")),
            poem.copy(id = "m", requiresSubmission = false),
            poem.copy(id = "d", submission = Submission(isSubmitted = true)), poem.copy(id = "g", submission = Submission(isSubmitted = true, isGraded = true)))
        open("p", "m", "d", "g")
        // The details are teacher name, due date and time, an empty points value and the
        // description, one per line.
        assertEquals("Ana Rivera\nDue ${due.getISO8601FormattedDate()}, ${due.getISO8601FormattedTime()}\n points\nRhyme.", b.tvDetails.text)
        assertEquals(listOf("https://a", "+1 more"), attachments())
        b.layoutAttachmentsHeader.performClick()
        assertEquals(listOf("https://a", "https://b", ""), attachments())
        // p needs submitting, m needs none, d is already submitted, and g is also graded, which
        // shows it as view-only with Resubmit.
        for ((id, state) in listOf("p" to "Submit assignment Submit", "m" to "Submit assignment Mark as done",
                "d" to "Resubmit assignment Resubmit", "g" to "View assignment Resubmit")) {
            if (id != "p") tap(id)
            assertEquals(state, "${b.tvTitle.text} ${b.bCreate.text}")
            back() // no changes: leaves at once
        }
        // A view-only user gets "View assignment". An edit then makes back ask first, and button1
        // confirms leaving.
        server.users.replaceAll { it.copy(viewOnly = true) }
        tap("d")
        assertEquals("View assignment", b.tvTitle.text)
        b.etResponse.setText("x")
        back()
        answer(android.R.id.button1) // leave
        assertTrue(left())
    }

    @Test
    fun submitStoresTheResponseUnlessRefusedBackAsksFirstAndReopeningOffersResubmitWithIt() {
        open()
        b.etResponse.setText("Roses")
        back()
        answer(android.R.id.button2) // stay
        // With no assignments, the server refuses the submission, so the screen stays and shows
        // the error.
        server.assignments.clear()
        b.bCreate.performClick()
        waitUntil("refusal") { snackbarText() == "Could not submit" }
        assertFalse(left())
        // With the poem restored, the retry succeeds. The recorded submission has an empty id,
        // matching the poem's default submission.
        server.assignments += poem
        b.bCreate.performClick()
        waitUntil("success") { left() }
        waitUntil("the notice after the refusal's") { snackbarText() == "Assignment submitted" }
        assertEquals(listOf(AssignmentSubmission("", "Roses", listOf())), server.submissions)

        tap("p")
        // Reopening reflects what the server stored: Resubmit, with the sent response filled in.
        waitUntil("the response sent") { "${b.tvTitle.text} ${b.bCreate.text} ${b.etResponse.text}" == "Resubmit assignment Resubmit Roses" }
        back() // unchanged: leaves at once
        assertTrue(left())
        tap("p")
        waitUntil("the response sent") { b.etResponse.text.toString() == "Roses" }
        // The resubmission is recorded as a second entry alongside the first.
        b.bCreate.performClick()
        waitUntil("resubmitted") { left() }
        assertEquals(listOf("Roses", "Roses"), server.submissions.map { it.response })
    }

    @Test
    fun messageToTheTeacherCarriesTheAssignment() {
        open()
        b.etMessage.setText("Hi")
        b.bMessageTeacher.performClick()
        // The wait polls the server, since delivery can come from a background worker.
        waitUntil("delivery") { server.messages.last().content == "Hi" }
        // The message goes into the existing seeded thread t1 rather than a newly created one.
        assertEquals(listOf("t1"), server.threads.map { it.threadId }) // Ana's thread, not a new one
        assertEquals("t1" to listOf(MessageAttachment("p")), server.messages.last().run { threadId to attachments })
        back()
        val rows = binding<MessageThreadFragmentBinding>().rvMessages
        waitUntil("the message in Ana's thread") { rowTexts(rows).any { "Hi" in it } }
    }

    @Test
    fun loadFailureShowsTheError() {
        // No assignment has id "x", so the load fails and shown's wait ends on the snackbar.
        open("x")
        assertEquals("Could not load the assignment", snackbarText())
    }
}
