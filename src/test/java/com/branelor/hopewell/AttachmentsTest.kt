/*
 * Tests adding attachments to an assignment submission through the picker. It covers photos,
 * documents and videos chosen via the system picker, web and Drive links typed into dialogs, the
 * cap on each kind, and opening a row in the viewer. Each test opens the assignment through a
 * message, then opens the picker, and answers the picker's request with a content URI whose bytes
 * are registered on the content resolver.
 */
package com.branelor.hopewell

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment.*
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.assignments.data.models.*
import app.attachments.dialog.AttachmentPickerFragment
import app.core.assignments.submit.databinding.SubmitAssignmentFragmentBinding
import app.core.attachments.storage.model.*
import app.rooms.message_thread.provider.domain.models.*
import com.branelor.app.submit_assignment.SubmitAssignmentFragment
import com.branelor.attachments.databinding.AttachmentViewerFragmentBinding
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Uses a screen 1000dp tall, and native graphics so that bitmaps really encode and decode.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AttachmentsTest : AppTestSupport() {
    /**
     * b is set by openAssignment and picker by openPicker; these must run before the helpers that
     * use them.
     */
    private lateinit var b: SubmitAssignmentFragmentBinding
    private lateinit var picker: AttachmentPickerFragment
    /**
     * A 4x4 bitmap compressed to PNG bytes, used as the default content of a pick.
     */
    private val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    private fun openAssignment() {
        server.assignments += Assignment("p", title = "Poem", teacher = AssignmentTeacher("101", "Ana", "Rivera"))
        openAssignmentMessage("p")
        b = binding()
        waitUntil("assignment") { b.tvAssignmentTitle.text == "Poem" }
    }

    private fun openPicker() {
        b.bAddAttachment.performClick()
        idle(300)
        // Takes the last picker in the fragment manager, which is the one just opened.
        picker = currentFragment().parentFragmentManager.fragments.filterIsInstance<AttachmentPickerFragment>().last()
    }

    private fun shown(id: Int) = picker.requireView().findViewById<View>(id).isShown

    /** Through the system picker. */
    private fun pick(button: Int, name: String, bytes: ByteArray = png) {
        val uri = Uri.parse("content://files/$name")
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        picker.requireView().findViewById<View>(button).performClick()
        // Answers the activity the button started for a result with RESULT_OK and the URI. A
        // button that starts nothing leaves null here, and the step fails.
        shadowOf(activity).run { receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri)) }
        idle(300)
    }

    private fun message(f: DialogFragment) =
        f.dialog?.window?.decorView?.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    private fun waitMessage(text: String, f: DialogFragment = picker) = waitUntil(text) { message(f) == text }

    private fun names() = rowTexts(b.rvAttachments).map { it.substringBefore(" |") }

    private fun insertLink(button: Int, url: String, field: Int = R.id.tieLink): DialogFragment {
        picker.requireView().findViewById<View>(button).performClick()
        idle(300)
        val d = picker.childFragmentManager.fragments.last() as DialogFragment
        d.requireView().findViewById<TextView>(field).setText("x")
        // Typing "x" first checks that an invalid entry keeps the add button disabled.
        assertFalse(d.requireView().findViewById<View>(R.id.bAddLink).isEnabled)
        d.requireView().findViewById<TextView>(field).setText(url)
        d.requireView().findViewById<View>(R.id.bAddLink).run { assertTrue(isEnabled); performClick() }
        idle(300)
        return d
    }

    @Test
    fun photoIsReencodedUploadedAndListedUnlessItsNameLeavesTheFolder() {
        openAssignment()
        openPicker()
        pick(R.id.bPhoto, "photo.png")
        waitMessage("File uploaded")
        val file = server.files.single()
        val saved = File(app.getExternalFilesDir(DIRECTORY_PICTURES), "photo.png").readBytes()
        // The upload went to the assignments folder, and the saved copy in the pictures folder
        // starts with the two asserted bytes. The next assertion checks that the server got
        // exactly the saved bytes.
        assertEquals("assignments" to listOf(0xFF.toByte(), 0xD8.toByte()), file.folderId to saved.take(2))
        assertArrayEquals(saved, file.bytes)
        assertEquals(listOf("photo.png"), names())
        picker.dismiss()
        openPicker()
        // A name with an encoded slash and dots fails to upload, and nothing is written above the
        // pictures folder.
        pick(R.id.bPhoto, "..%2Fescape.png")
        waitMessage("The file could not be uploaded")
        picker.dismiss()
        openPicker()
        // Bytes that do not decode as an image fail as well; only the first upload has bytes on
        // the server.
        pick(R.id.bPhoto, "notes.png", "not an image".toByteArray())
        waitMessage("The file could not be uploaded")
        assertEquals(1, server.files.count { it.bytes != null })
        assertFalse(File(app.getExternalFilesDir(null), "escape.png").exists())
    }

    @Test
    fun documentAndVideoAreCopiedUploadedAndListedRefusalShown() {
        openAssignment()
        openPicker()
        pick(R.id.bDocument, "notes.pdf", "hello".toByteArray())
        waitMessage("File uploaded")
        // Documents and videos are copied unchanged into their own folders and uploaded with the
        // type application/pdf or video/mp4.
        assertEquals("hello", File(app.getExternalFilesDir(DIRECTORY_DOCUMENTS), "notes.pdf").readText())
        assertEquals("application/pdf hello", server.files.single().run { "$type ${bytes?.decodeToString()}" })
        pick(R.id.bVideo, "clip.mp4", "frames".toByteArray())
        waitUntil("video") { names().size == 2 }
        assertEquals("frames", File(app.getExternalFilesDir(DIRECTORY_MOVIES), "clip.mp4").readText())
        assertEquals("video/mp4 frames", server.files.last().run { "$type ${bytes?.decodeToString()}" })
        // After server.uploadLimit is set to 2, the five-byte document fails: the server's last
        // file has no bytes, and the list keeps its two names.
        server.uploadLimit = 2
        pick(R.id.bDocument, "big.pdf", "hello".toByteArray())
        waitMessage("The file could not be uploaded")
        assertNull(server.files.last().bytes)
        assertEquals(listOf("notes.pdf", "clip.mp4"), names())
    }

    @Test
    fun linksAreAddedOnlyWhenWebOrDriveLinks() {
        openAssignment()
        openPicker()
        insertLink(R.id.bLink, "https://example.org/a")
        // A valid web link closes the picker and appears as a row.
        assertFalse(picker.isAdded)
        assertEquals(listOf("https://example.org/a"), names())
        openPicker()
        val drive = insertLink(R.id.bDriveLink, "https://example.org/b", R.id.tieGoogleDriveLink)
        // A non-Drive URL in the Drive dialog shows the message and leaves the dialog open without
        // adding a row.
        waitMessage("Enter a Google Drive link", drive)
        assertTrue(drive.dialog!!.isShowing)
        assertEquals(1, names().size)
    }

    @Test
    fun theTenthAttachmentOrLinkEndsThatKind() {
        openAssignment()
        val vm = (currentFragment() as SubmitAssignmentFragment).viewModel
        // Adds nine files and nine links straight through the view model, one short of each kind's
        // limit.
        repeat(9) {
            vm.addAttachment(AttachmentEntity("f$it", "u$it", "f$it.pdf"))
            vm.addAttachment(AttachmentEntity("l$it", "https://l$it", "https://l$it", AttachmentType.LINK))
        }
        openPicker()
        assertTrue(shown(R.id.bPhoto) && shown(R.id.bLink))
        pick(R.id.bDocument, "tenth.pdf", "x".toByteArray())
        // The tenth file hides all three file buttons, while the link button stays.
        waitUntil("limit") { !shown(R.id.bPhoto) && !shown(R.id.bVideo) && !shown(R.id.bDocument) }
        assertTrue(shown(R.id.bLink))
        insertLink(R.id.bLink, "https://example.org/10")
        openPicker()
        // After the tenth link, the link buttons are hidden as well, and the document button stays
        // hidden.
        assertFalse(shown(R.id.bLink) || shown(R.id.bDriveLink) || shown(R.id.bDocument))
    }

    @Test
    fun aRowOpensTheViewerOnItAndAnUploadedPhotoShows() {
        openAssignment()
        val vm = (currentFragment() as SubmitAssignmentFragment).viewModel
        vm.addAttachment(AttachmentEntity("1", "u", "notes.pdf", origin = AttachmentOrigin.PDF))
        openPicker()
        pick(R.id.bPhoto, "pic.png")
        waitMessage("File uploaded")
        picker.dismiss()
        idle(100)
        // Row 1 is the uploaded photo, after the PDF that was added first.
        b.rvAttachments.getChildAt(1).performClick()
        idle(300)
        val v = binding<AttachmentViewerFragmentBinding>()
        waitUntil("image") { v.ivImage.drawable != null && !v.root.findViewById<View>(R.id.pbProgress).isShown }
        assertFalse(v.root.findViewById<View>(R.id.tvError).isShown)
        assertEquals("pic.png", v.tvName.text)
    }
}
