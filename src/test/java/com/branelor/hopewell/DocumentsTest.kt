/*
 * Drives the documents screen under Robolectric against records placed on the test server,
 * checking folder navigation, the tab trail, search, the empty state and file downloads. Each test
 * first calls openDocuments, which replaces the server's records before opening the section, so
 * each test sees only its own data. The helpers read the fragment's binding again on every call,
 * and click pauses after each tap so the next assertion sees the settled screen. The two download
 * tests share downloadFile, which opens one file row and returns the id of the request queued with
 * the platform DownloadManager.
 */
package com.branelor.hopewell

import android.app.DownloadManager
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import app.core.features.chat.ui.ChatViewModel
import app.core.features.databinding.DocumentsFragmentBinding
import app.core.features.documents.data.remote.models.DocumentRecord
import com.branelor.app.documents.ui.DocumentsFragment
import com.branelor.app.documents.ui.DownloadFileDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DocumentsTest : AppTestSupport() {

    private fun docs() = binding<DocumentsFragmentBinding>()
    private fun rows() = rowTexts(docs().rvDocumentsList)
    /**
     * Reads every tab's text in order: the root tab reads "Documents" and each opened folder adds
     * a "/ name" tab, so the list is the folder trail.
     */
    private fun tabs() = docs().tabFolderStack.run { (0 until tabCount).map { getTabAt(it)!!.text.toString() } }
    /**
     * Returns null once the download dialog is gone, which the completion and cancel tests rely
     * on.
     */
    private fun dialog() = currentFragment().parentFragmentManager.fragments.filterIsInstance<DownloadFileDialog>().firstOrNull()
    private val downloads get() = app.getSystemService(DownloadManager::class.java)

    private fun click(view: View) {
        view.performClick()
        idle(300)
    }

    private fun clickRow(text: String) = docs().rvDocumentsList.run {
        // The lookup is a lambda, so it searches the current children each time it runs, once
        // while waiting and again for the click; every row is cast to TextView.
        val row = { (0 until childCount).map { getChildAt(it) as TextView }.firstOrNull { it.text == text } }
        waitUntil(text) { row() != null }
        click(row()!!)
    }

    private fun openDocuments(vararg records: DocumentRecord) {
        server.documents.clear()
        server.documents += records
        openRoomsSection("Documents")
        assertTrue(currentFragment() is DocumentsFragment)
    }

    @Test
    fun foldersOpenWithTabsAndBackGoesUpThenLeaves() {
        // Each record gives an id, a second number, a parent id (null at the root) and a name;
        // only records whose second number is 1 are expected on screen, so the record with 2
        // checks that the list is filtered by it.
        openDocuments(
            DocumentRecord(10, 1, null, "Maths", folder = true),
            DocumentRecord(11, 1, 10, "Fractions", folder = true),
            DocumentRecord(12, 1, 10, "Sheet", extension = "pdf", url = "u"),
            DocumentRecord(13, 1, null, "Rules", extension = "doc", url = "u"),
            DocumentRecord(14, 2, null, "Other class", extension = "pdf", url = "u")
        )
        // Folders are listed by name alone, while files show their name and extension.
        waitUntil("the root") { rows() == listOf("Maths", "Rules.doc") }
        assertEquals(listOf("Documents"), tabs())

        clickRow("Maths")
        // An opened folder lists its own name first and then its children, so opening Maths gives
        // Maths, Fractions, Sheet.pdf.
        waitUntil("Maths") { rows() == listOf("Maths", "Fractions", "Sheet.pdf") }
        clickRow("Fractions")
        waitUntil("Fractions") { rows() == listOf("Fractions") }
        assertEquals(listOf("Documents", "/ Maths", "/ Fractions"), tabs())

        // Tapping the first tab jumps straight back to the root and drops every deeper tab.
        click(docs().tabFolderStack.getTabAt(0)!!.view)
        waitUntil("the root again") { rows() == listOf("Maths", "Rules.doc") }
        assertEquals(listOf("Documents"), tabs())

        clickRow("Maths")
        clickRow("Fractions")
        // Presses the first ImageButton found in the toolbar, which goes up one folder, from
        // Fractions to Maths, and removes one tab.
        docs().toolbar.run { click((0 until childCount).map { getChildAt(it) }.first { it is ImageButton }) }
        waitUntil("Maths after back") { rows() == listOf("Maths", "Fractions", "Sheet.pdf") }
        assertEquals(listOf("Documents", "/ Maths"), tabs())
        // System back inside a folder climbs to the root without finishing; only back at the root
        // closes the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil("the root after back") { rows() == listOf("Maths", "Rules.doc") }
        assertEquals(listOf("Documents"), tabs())
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun searchListsTheMatchingFilesAndBackAtTheRootShowsTheRootAgain() {
        openDocuments(
            DocumentRecord(10, 1, null, "Maths", folder = true),
            DocumentRecord(12, 1, 10, "Maths sheet", extension = "pdf", url = "u"),
            DocumentRecord(13, 1, null, "Rules", extension = "doc", url = "u")
        )
        waitUntil("the root") { rows().size == 2 }
        val search = docs().toolbar.menu.findItem(R.id.menu_search)
        search.expandActionView()
        (search.actionView as SearchView).setQuery("MATHS", true)
        // The query is upper case yet matches "Maths sheet.pdf", so matching ignores case, and the
        // results hold only the file, not the Maths folder.
        waitUntil("the results") { rows() == listOf("Maths sheet.pdf") }
        // Back while results show restores the root listing and collapses the search item instead
        // of leaving.
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil("the root again") { rows() == listOf("Maths", "Rules.doc") }
        assertFalse(search.isActionViewExpanded || activity.isFinishing)
    }

    @Test
    fun emptyFolderShowsTheEmptyTextAndTurnsChatOff() {
        // The only record is filtered out, so the empty text replaces the list and the
        // activity-scoped ChatViewModel reports chat as off.
        openDocuments(DocumentRecord(14, 2, null, "Other class", extension = "pdf", url = "u"))
        assertTrue(docs().txtEmptyResults.isShown)
        assertFalse(docs().rvDocumentsList.isShown)
        assertEquals(false, ViewModelProvider(activity, app.viewModelFactory)[ChatViewModel::class.java].isChatEnabled.value)
    }

    private fun downloadFile(): Long {
        openDocuments(DocumentRecord(13, 1, null, "Term plan", extension = "pdf", url = "https://files.test/term plan.pdf"))
        waitUntil("the file") { rows() == listOf("Term plan.pdf") }
        clickRow("Term plan.pdf")
        assertEquals("Term plan.pdf", dialog()!!.requireView().findViewById<TextView>(R.id.tvFileName).text.toString())
        // Reads the first row of a query over all downloads; Robolectric starts each test with a
        // fresh application, so this is the request made by the row click.
        return downloads.query(DownloadManager.Query()).run { moveToFirst(); getLong(getColumnIndex(DownloadManager.COLUMN_ID)) }
    }

    @Test
    fun fileRowDownloadsAndCompletionShowsTheToastAndCloses() {
        val id = downloadFile()
        val request = shadowOf(shadowOf(downloads).getRequest(id))
        // The space in the record's URL is sent percent-encoded, while the saved file keeps the
        // display name with its space.
        assertEquals("https://files.test/term%20plan.pdf", request.uri.toString())
        assertTrue(request.destination.path!!.endsWith("/${Environment.DIRECTORY_DOWNLOADS}/Term plan.pdf"))
        // Sets the shadow request's status to successful before broadcasting completion for the
        // same id, so the app reads success when it checks.
        request.status = DownloadManager.STATUS_SUCCESSFUL
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        idle(300)
        assertEquals(app.getString(R.string.success_file_download), ShadowToast.getTextOfLatestToast())
        assertNull(dialog())
    }

    @Test
    fun cancelRemovesTheDownload() {
        downloadFile()
        click(dialog()!!.requireView().findViewById(R.id.btnCancel))
        // Cancelling removes the queued request, leaving zero, and closes the dialog.
        assertEquals(0, shadowOf(downloads).requestCount)
        assertNull(dialog())
    }
}
