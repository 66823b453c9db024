/*
 * Drives the room message thread screen: searching room members, picking recipients as chips,
 * sending messages, handling failed messages, the members list, back behaviour and opening a given
 * thread. setUp adds three people as room members on the test server, and each test then creates
 * threads or messages before calling openMessages, which opens the section and keeps the binding
 * in b. Every helper reads b, so openMessages must run first, and b must be read again after
 * navigating to a new thread screen. Sent messages are expected to carry sender id "1", the person
 * looked up as sam.
 */
package com.branelor.hopewell

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.navigation.fragment.NavHostFragment
import app.core.rooms.messages.thread.databinding.MessageThreadFragmentBinding
import app.rooms.message_thread.provider.domain.models.ChatThread
import app.rooms.message_thread.provider.domain.models.ParticipantType
import app.rooms.message_thread.provider.domain.models.ThreadMessage
import app.rooms.message_thread.provider.domain.models.ThreadParticipant
import app.rooms.message_thread.ui.MessageFailedBottomSheet
import app.rooms.message_thread.ui.databinding.MembersFragmentBinding
import app.rooms.message_thread.ui.models.ParticipantUI
import com.branelor.rooms.message_thread.ui.models.ThreadUI
import com.branelor.rooms.message_thread.ui.MembersFragment
import com.branelor.rooms.message_thread.ui.MessageThreadFragment
import com.branelor.stubs.RoomMember
import com.google.android.material.chip.Chip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessagesTest : AppTestSupport() {

    private val zoe = person("30", "Zoe", ParticipantType.STAFF)
    private val max = person("31", "Max", ParticipantType.STUDENT)
    private val kim = person("32", "Kim", ParticipantType.GUARDIAN)
    private val amy = person("33", "Amy", ParticipantType.STUDENT)
    /**
     * A getter, so it reads whichever member with person id "1" the server holds at the time of
     * the call.
     */
    private val sam get() = server.roomMembers.first { it.person.id == "1" }.person
    private lateinit var b: MessageThreadFragmentBinding

    /**
     * Every person shares the last name Park, so a search for "park" matches all of them.
     */
    private fun person(id: String, first: String, type: ParticipantType) =
        ThreadParticipant(id, first, "Park", "$first@hopewell.test", "555-$id", type)

    @Before
    fun setUp() {
        // Registers Kim, Max and Zoe as members; Amy is added only by the test that needs her.
        listOf(kim, max, zoe).forEach { server.roomMembers += RoomMember("1", it) }
    }

    /**
     * Registers the thread on the server as well as returning it, with sam always the first
     * participant.
     */
    private fun thread(id: String, vararg people: ThreadParticipant) = ChatThread(id, listOf(sam, *people), "1").also { server.threads += it }

    private fun openMessages() {
        openRoomsSection("Messages")
        b = binding()
    }

    private fun search(text: String) {
        // Focus is requested before the text is set, and the back test expects back to clear that
        // focus.
        b.etRecipient.requestFocus()
        b.etRecipient.setText(text)
        idle(100)
    }

    private fun pick(name: String) {
        search(name)
        waitUntil("$name listed") { rowTexts(b.rvRecipient).any { it.startsWith(name) } }
        // The row is chosen by its first text starting with name, so "Zoe" matches the row reading
        // "Zoe Park".
        b.rvRecipient.children.first { texts(it)[0].startsWith(name) }.performClick()
        idle(200)
    }

    private fun send(text: String) {
        b.root.findViewById<EditText>(R.id.etMessage).setText(text)
        // Sends by clicking the end icon of the message input, found by Material's id inside
        // containerForm.
        b.containerForm.findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
        idle(200)
    }

    private fun chips() = b.chipGroup.children.map { (it as Chip).text.toString() }.toList()
    private fun messageRows(): List<String> {
        idle(100)
        // Each row becomes its visible TextViews joined with " | ", so the failure label counts
        // only while it is shown; every visible child is cast to TextView.
        return b.rvMessages.children.map { row -> (row as ViewGroup).children.filter { it.isShown }.joinToString(" | ") { (it as TextView).text } }.toList()
    }

    @Test
    fun searchListsClassMembersByRoleAndChipsPickAndRemoveRecipients() {
        thread("tz", zoe)
        server.messages += ThreadMessage("mz", "tz", "2026-10-01T10:00:00.0Z", zoe, content = "Hi from Zoe")
        openMessages()
        search("park")
        assertTrue(b.rvRecipient.isShown)
        // The results are expected in the order Kim, Max, Zoe, each followed by its role:
        // guardian, student, staff.
        waitUntil("the matching members") { rowTexts(b.rvRecipient) == listOf("Kim Park | Guardian", "Max Park | Student", "Zoe Park | Staff") }

        pick("Zoe")
        pick("Max")
        // Chips keep pick order and each pick clears the recipient field; no thread holds exactly
        // sam, Zoe and Max, so no messages show.
        assertEquals(listOf("Zoe Park", "Max Park"), chips())
        assertEquals("", b.etRecipient.text.toString())
        assertTrue(messageRows().isEmpty())

        (b.chipGroup.getChildAt(1) as Chip).performCloseIconClick()
        idle(200)
        assertEquals(listOf("Zoe Park"), chips())
        // Closing Max's chip leaves only Zoe, whose thread with sam exists, so its message is
        // listed and add-members appears; closing the last chip empties both.
        waitUntil("the shared thread's messages") { messageRows() == listOf("Zoe Park | Hi from Zoe") }
        assertTrue(b.btnAddMembers.isShown)

        (b.chipGroup.getChildAt(0) as Chip).performCloseIconClick()
        idle(200)
        assertTrue(chips().isEmpty())
        assertTrue(messageRows().isEmpty())
        assertFalse(b.btnAddMembers.isShown)
    }

    @Test
    fun firstMessageToNewRecipientsCreatesTheThreadThenSendsAndTheNextGoesToIt() {
        openMessages()
        pick("Max")
        send("Hello Max")
        // The first send to Max must create exactly one thread holding sam and Max, ids 1 and 31.
        val created = server.threads.single { it.participants.map { p -> p.id }.toSet() == setOf("1", "31") }
        waitUntil("delivery") { server.messages.any { it.content == "Hello Max" } }
        assertEquals("", b.root.findViewById<EditText>(R.id.etMessage).text.toString())

        send("Are you there?")
        waitUntil("second delivery") { server.messages.any { it.content == "Are you there?" } }
        val sent = server.messages.filter { it.sender.id == "1" }
        // Both messages go into the created thread, and no second two-person thread with Max
        // appears.
        assertEquals(listOf(created.threadId, created.threadId), sent.map { it.threadId })
        assertEquals(1, server.threads.count { it.participants.size == 2 && it.participants.any { p -> p.id == "31" } })
        val sender = sent.last().sender
        // The sender sent with the message carries sam's full name and contact details.
        assertEquals(listOf("Sam", "Reed", "student@hopewell.test", "555-0101"), listOf(sender.firstName, sender.lastName, sender.email, sender.phone))
        waitUntil("both in the list") { messageRows().map { it.split(" | ")[1] } == listOf("Hello Max", "Are you there?") }
    }

    private fun failed(text: String) = "Sam Reed | $text | " + app.getString(R.string.message_failed)
    private fun sheet() = currentFragment().childFragmentManager.fragments.single() as MessageFailedBottomSheet

    @Test
    fun refusedMessageIsMarkedFailedAndTheSheetRetriesOrDeletesIt() {
        // The thread is taken off the server after Zoe is picked, so the send into it is refused.
        val thread = thread("tz", zoe)
        openMessages()
        pick("Zoe")
        server.threads.remove(thread)
        send("Lost")
        // The refused message stays in the list with the failure label appended, and a snackbar
        // shows the error banner text.
        waitUntil("the failed mark") { messageRows() == listOf(failed("Lost")) }
        waitUntil("the refusal") { snackbarText() == app.getString(R.string.error_banner_content) }

        // Tapping a failed row opens MessageFailedBottomSheet as the only child fragment; the
        // thread is restored before retrying, so the retry is delivered and the label disappears.
        b.rvMessages.getChildAt(0).performClick()
        idle(300)
        server.threads += thread
        sheet().binding.retryButton.performClick()
        waitUntil("redelivery") { server.messages.any { it.content == "Lost" } }
        assertEquals(listOf("student@hopewell.test", "555-0101"), server.messages.single { it.content == "Lost" }.sender.run { listOf(email, phone) })
        waitUntil("the mark gone") { messageRows() == listOf("Sam Reed | Lost") }

        server.threads.remove(thread)
        send("Dropped")
        waitUntil("the second failure") { messageRows().last() == failed("Dropped") }
        b.rvMessages.getChildAt(1).performClick()
        idle(300)
        // Cancel on the sheet removes the failed message from the list, and it never reaches the
        // server.
        sheet().binding.cancelButton.performClick()
        waitUntil("deleted") { messageRows() == listOf("Sam Reed | Lost") }
        assertFalse(server.messages.any { it.content == "Dropped" })
    }

    @Test
    fun membersListsStaffThenStudentsByNameWithoutMeAndShowsDeletedUsers() {
        server.roomMembers += RoomMember("1", amy)
        thread("tp", max, zoe, amy)
        openMessages()
        listOf("Max", "Zoe", "Amy").forEach(::pick)
        // Amy is marked deleted after being picked, so the members screen opened next shows her as
        // a deleted user.
        server.roomMembers.replaceAll { if (it.person == amy) it.copy(deleted = true) else it }
        b.btnAddMembers.performClick()
        idle(500)
        assertTrue(currentFragment() is MembersFragment)
        val members = binding<MembersFragmentBinding>().rvMembers
        // Staff come before students and sam is left out; among the students, "Deleted user" is
        // listed before Max.
        waitUntil("the members") { rowTexts(members) == listOf("Zoe Park | Staff", "Deleted user | Student", "Max Park | Student") }

        activity.onBackPressedDispatcher.onBackPressed()
        idle(300)
        assertTrue(currentFragment() is MessageThreadFragment)
        // Coming back to the thread keeps all three chips.
        assertEquals(3, binding<MessageThreadFragmentBinding>().chipGroup.childCount)
    }

    @Test
    fun backClosesTheRecipientSearchFirstThenLeaves() {
        openMessages()
        search("park")
        waitUntil("the results") { rowTexts(b.rvRecipient).size == 3 }
        // The first back only closes the recipient results and clears focus; the second finishes
        // the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        idle(200)
        assertTrue(currentFragment() is MessageThreadFragment)
        assertFalse(b.rvRecipient.isShown)
        assertFalse(b.etRecipient.hasFocus())

        activity.onBackPressedDispatcher.onBackPressed()
        idle(200)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aThreadArgumentOpensThatThread() {
        thread("tz", zoe)
        server.messages += ThreadMessage("mz", "tz", "2026-10-01T10:00:00.0Z", zoe, content = "Hi")
        openMessages()
        // Navigates to the thread screen with a ThreadUI under the "thread" argument key; this
        // gives a new fragment, so b is read again before use.
        NavHostFragment.findNavController(currentFragment()).navigate(R.id.messageThreadFragment,
            bundleOf("thread" to ThreadUI("tz", listOf(ParticipantUI("30", name = "Zoe Park")))))
        idle(300)
        b = binding()
        assertEquals("Zoe Park", b.tvThreadName.text.toString())
        // A thread opened this way shows its name and hides the recipient field.
        assertFalse(b.etRecipient.isShown)
        waitUntil("its messages") { messageRows() == listOf("Zoe Park | Hi") }
    }
}
