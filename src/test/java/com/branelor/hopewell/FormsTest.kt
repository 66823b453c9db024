/*
 * Checks the generated sign-up form screen: how each field type is rendered, the date and time
 * pickers, choice fields, submission and failure. open() adds a form section and its form data to
 * the test server, signs in, opens the section and returns the form binding. Fields are found by
 * position in the form container: after() finds a label TextView and steps n views on, so every
 * test depends on the order in which the screen lays out each field's views. choose() builds on
 * after() to open a choice list and tap one option.
 */
package com.branelor.hopewell

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.children
import app.core.resource.Resource
import com.branelor.media.forms.data.remote.model.FormAnswers
import com.branelor.media.forms.data.remote.model.FormData
import com.branelor.media.forms.data.remote.model.FormField
import com.branelor.media.forms.data.remote.model.FormFieldType.*
import com.branelor.media.forms.data.remote.model.FormOption
import com.branelor.media.forms.ui.FormsFragment
import com.branelor.media.forms.ui.databinding.FormsBinding
import com.branelor.sections.data.model.FormSection
import com.branelor.sections.data.model.SectionGroup
import com.branelor.sections.data.model.SectionType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FormsTest : AppTestSupport() {

    private val url = "forms/club"
    /**
     * Each field has a key, a type and a label, and the EMAIL field also has a line of help text;
     * RADIO and CHECKBOX carry options. The GROUP field takes no input, and its key is expected to
     * be absent from submitted answers.
     */
    private val fields = listOf(
        FormField("name", TEXTFIELD, "Name"), FormField("mail", EMAIL, "Email", "For replies"),
        FormField("tel", PHONE, "Phone"), FormField("age", NUMBER, "Age"), FormField("g", GROUP, "About the club"),
        FormField("meet", DATETIME, "Meeting"), FormField("club", RADIO, "Club", options = listOf(FormOption("Chess"), FormOption("Drama"))),
        FormField("ok", YES_NO, "Allowed?"),
        FormField("days", CHECKBOX, "Days", options = listOf(FormOption("Mon"), FormOption("Tue"), FormOption("Wed"))),
    )

    private fun open(formUrl: String = url): FormsBinding {
        // Appends rather than replaces, so a section added before open() is called, as in the
        // failure test, stays on the server too.
        server.sections += FormSection(90, "Sign-up", SectionType.FORMS, SectionGroup.SCHOOL_APP, formUrl)
        server.forms += FormData(url, "Joining form", fields)
        start()
        signIn()
        openSection("Sign-up")
        assertTrue(currentFragment() is FormsFragment)
        return binding()
    }

    private fun FormsBinding.views() = clFormsFragmentContainer.children.toList()
    /** The view [n] places after the field label [label]. */
    private fun FormsBinding.after(label: String, n: Int = 1) =
        views().let { v -> v[v.indexOfFirst { it is TextView && it.text.startsWith(label) } + n] }
    /**
     * The submit button is expected to be the container's last child.
     */
    private fun FormsBinding.submit() = views().last() as TextView
    private fun FormsBinding.choose(label: String, option: String) {
        // Taps the view after the label to reveal the options, then looks three views past the
        // label for the option list and clicks the child whose text equals option.
        after(label).performClick()
        (after(label, 3) as ViewGroup).children.first { (it as TextView).text == option }.performClick()
    }

    @Test
    fun showsTheFormTitleAndEveryField() {
        val b = open()
        assertEquals("Sign-up", b.tvSectionName.text)
        // With n = 0 the label itself is returned; here it is the form title.
        assertEquals("Joining form", b.after("Joining form", 0).let { (it as TextView).text })
        assertEquals("Email\nFor replies", (b.after("Email", 0) as TextView).text)
        // The email, phone and number fields are checked by input type; the text field is checked
        // only by being an EditText.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, (b.after("Email") as EditText).inputType)
        assertEquals(InputType.TYPE_CLASS_PHONE, (b.after("Phone") as EditText).inputType)
        assertEquals(InputType.TYPE_CLASS_NUMBER, (b.after("Age") as EditText).inputType)
        assertTrue(b.after("Name") is EditText)
        assertTrue(b.after("About the club") is TextView)
        // Meeting lays out a "Time" text and then two empty EditTexts: the date field, with the
        // "Pick a date" hint, at 2 and the time field at 3.
        assertEquals(listOf("Time", "", ""), (1..3).map { (b.after("Meeting", it) as TextView).text.toString() })
        assertEquals("Pick a date", (b.after("Meeting", 2) as EditText).hint)
        val clubOptions = b.after("Club", 3)
        // Radio options start hidden and appear only after the field view is tapped.
        assertFalse(clubOptions.isShown)
        b.after("Club").performClick()
        assertTrue(clubOptions.isShown)
        assertEquals(listOf("Chess", "Drama"), texts(clubOptions))
        // YES_NO is rendered as a RadioGroup with fixed Yes and No buttons, not as a list opened
        // through choose.
        assertEquals(listOf("Yes", "No"), texts(b.after("Allowed?") as RadioGroup))
        // Only visible checkboxes are counted, so the three options must show after the tap.
        b.after("Days", 2).performClick()
        assertEquals(listOf("Mon", "Tue", "Wed"), (b.after("Days", 3) as ViewGroup).children.filter { it is CheckBox && it.isShown }.map { (it as CheckBox).text.toString() }.toList())
        assertEquals("Submit", b.submit().text)
    }

    @Test
    fun pickersWriteTheChosenDateAndTime() {
        val b = open()
        val date = b.after("Meeting", 2) as EditText
        date.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2026, 9, 5); getButton(BUTTON_POSITIVE).performClick() }
        b.after("Meeting", 3).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(14, 30); getButton(BUTTON_POSITIVE).performClick() }
        idle()
        // DatePickerDialog months are zero-based, so month index 9 appears as month 10 in the
        // field; the time picker's hour and minute appear joined by a colon.
        assertEquals("2026-10-05", date.text.toString())
        assertEquals("14:30", (b.after("Meeting", 3) as EditText).text.toString())
    }

    @Test
    fun radioShowsTheChoiceAndCheckboxesCollectTheCheckedLabels() {
        val b = open()
        b.choose("Club", "Drama")
        // After a pick, the next view shows the chosen text, the view after it switches to the
        // answered icon, and the options close again.
        assertEquals("Drama", (b.after("Club", 1) as TextView).text)
        assertEquals(R.drawable.ic_field_answered, shadowOf((b.after("Club", 2) as ImageView).drawable).createdFromResId)
        assertFalse(b.after("Club", 3).isShown)

        // Wed is picked before Mon, yet the summary reads "Mon, Wed": checked labels follow option
        // order, not tap order, joined with ", ". Picking Wed again unchecks it and leaves "Mon".
        b.choose("Days", "Wed")
        b.choose("Days", "Mon")
        b.after("Days").performClick()
        assertEquals("Mon, Wed", (b.after("Days") as TextView).text)
        b.choose("Days", "Wed")
        assertEquals("Mon", (b.after("Days") as TextView).text)
    }

    @Test
    fun submitSendsEachAnswerByKeyThenShowsTheOverlay() {
        val b = open()
        (b.after("Name") as EditText).setText("Ada")
        (b.after("Meeting", 2) as EditText).setText("2026-10-05")
        (b.after("Meeting", 3) as EditText).setText("14:30")
        b.choose("Club", "Chess")
        (b.after("Allowed?") as RadioGroup).getChildAt(0).performClick()
        b.choose("Days", "Tue")
        // Records the status message text and icon whenever the view model's status is Loading, so
        // the in-flight state can be checked after the submission has finished.
        val whileSending = mutableListOf<Any>()
        (currentFragment() as FormsFragment).getBaseViewModel().status.observeForever {
            if (it is Resource.Loading) b.bFormsStatusMessage.let { s -> whileSending.addAll(listOf(s.text.toString(), shadowOf(s.icon).createdFromResId)) }
        }
        b.submit().performClick()
        idle(1000)
        assertEquals(listOf("Sending…", R.drawable.avd_three_dots_loading_ic), whileSending)
        // Every key except the GROUP field "g" is sent. Untouched text fields are sent as empty
        // strings, the date and time are joined by a space under "meet", YES_NO sends the first
        // button's "Yes", and the checkbox sends its one checked label.
        assertEquals(
            FormAnswers(url, mapOf("name" to "Ada", "mail" to "", "tel" to "", "age" to "", "meet" to "2026-10-05 14:30",
                "club" to "Chess", "ok" to "Yes", "days" to "Tue")),
            server.formAnswers.single()
        )
        // On success the submit button is hidden but keeps its space, and the overlay covers the
        // form with a background alpha of 230 out of 255.
        assertEquals(View.INVISIBLE, b.submit().visibility)
        assertTrue(b.vFormsOverlay.isShown)
        assertEquals(230, Color.alpha((b.vFormsOverlay.background as ColorDrawable).color))
        assertEquals("Sent, thank you!", b.bFormsStatusMessage.text)
        assertEquals(1f, b.bFormsStatusMessage.alpha)
    }

    @Test
    fun aFormThatFailsToLoadOrARefusedSubmissionShowsAnErrorAndNoOverlay() {
        // A second section whose URL has no form data on the server; it is opened later in the
        // same test.
        server.sections += FormSection(91, "Old form", SectionType.FORMS, SectionGroup.SCHOOL_APP, "forms/gone")
        val b = open()
        // Removing the form data after the screen has loaded makes the submission fail.
        server.forms.clear()
        b.submit().performClick()
        idle(1000)
        // A failed submit shows the message but leaves the form usable: no overlay, the button
        // still shown and nothing stored.
        assertEquals("This form is no longer available", b.bFormsStatusMessage.text)
        assertFalse(b.vFormsOverlay.isShown)
        assertTrue(b.submit().isShown)
        assertTrue(server.formAnswers.isEmpty())

        openSection("Old form")
        val old = binding<FormsBinding>()
        assertEquals("This form is no longer available", old.bFormsStatusMessage.text)
        assertTrue(old.bFormsStatusMessage.isShown)
        // A form that never loads leaves just two views in the container, with the status message
        // shown and no overlay.
        assertEquals(2, old.clFormsFragmentContainer.childCount)
        assertFalse(old.vFormsOverlay.isShown)
    }
}
