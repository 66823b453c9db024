/*
 * Drives the athletics screen through the app after filling the server with data. The tests cover
 * paging over two pages, the empty state, filtering by chosen teams and clearing the filter, the
 * calendar's toggle and year loading, and the three row actions. Each test stores its events,
 * starts the app, signs in and opens the Athletics section, then waits for asynchronous loads with
 * waitUntil.
 */
package com.branelor.hopewell

import android.content.DialogInterface
import android.content.Intent
import android.provider.CalendarContract
import android.text.Spanned
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.branelor.media.athletics.ui.AthleticsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shared.app.media.athletics.data.AthleticEventRecord
import shared.app.media.athletics.data.AthleticTeamRecord
import shared.app.media.athletics.presentation.AthleticsViewModel
import shared.app.media.athletics.presentation.CountBadgeSpan
import shared.app.media.athletics.presentation.databinding.AthleticsFragmentBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AthleticsTest : AppTestSupport() {

    private fun ui() = binding<AthleticsFragmentBinding>()
    private fun rows() = rowTexts(ui().rvAthletics)
    /**
     * count is the number of items the adapter has loaded, while rows reads only the rows on
     * screen.
     */
    private fun count() = ui().rvAthletics.adapter!!.itemCount

    private fun event(id: Long, team: Long, day: Int) =
        AthleticEventRecord(id, team, "Sport$team", "Event $id", "2026-10-%02d 15:30:00".format(day), "Field $id")

    private fun openAthletics(vararg events: AthleticEventRecord) {
        // Replaces whatever the server holds with exactly these events before the app starts
        // asking for them.
        server.athleticEvents.clear()
        server.athleticEvents += events
        start()
        signIn()
        openSection("Athletics")
        assertTrue(currentFragment() is AthleticsFragment)
    }

    @Test
    fun theListPagesThroughTheEvents() {
        openAthletics(*(1..25).map { event(it.toLong(), 1, it) }.toTypedArray())
        val list = ui().rvAthletics
        waitUntil("both pages") { count() == 25 }
        // Exactly two page tokens were requested: the blank first one, and "20" for the next page.
        assertEquals(setOf("", "20"), server.athleticEventQueries.map { it.first }.toSet())
        // startsWith allows further texts after the location.
        assertTrue(rows()[0].startsWith("Sport1 Oct 1 | Event 1 | 3:30PM | Field 1"))
        list.scrollToPosition(24)
        assertTrue(rows().last().startsWith("Sport1 Oct 25 | Event 25"))
        assertFalse(ui().txtEmptyResults.isShown)
    }

    @Test
    fun noEventsShowsTheEmptyText() {
        openAthletics()
        waitUntil("the empty text") { ui().txtEmptyResults.isShown }
        assertFalse(ui().rvAthletics.isShown)
    }

    private fun pickFilters(vararg positions: Int): AlertDialog {
        ui().fabOpenFilters.performClick()
        idle(300)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        positions.forEach { dialog.listView.performItemClick(null, it, it.toLong()) }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(300)
        return dialog
    }

    @Test
    fun choosingTwoTeamsShowsOnlyTheirEventsAndClearingBringsAllBack() {
        server.athleticTeams.clear()
        server.athleticTeams += listOf(AthleticTeamRecord(1, "Football"), AthleticTeamRecord(2, "Netball"), AthleticTeamRecord(3, "Hockey"))
        openAthletics(event(1, 1, 1), event(2, 2, 2), event(3, 3, 3))
        waitUntil("every event") { count() == 3 }

        // Positions 0 and 2 are Football and Hockey, team ids 1 and 3.
        val dialog = pickFilters(0, 2)
        val names = dialog.listView.adapter
        assertEquals(listOf("Football", "Netball", "Hockey"), (0 until names.count).map { names.getItem(it).toString() })
        waitUntil("the chosen teams' events") { rows().map { it.substringBefore(" ") } == listOf("Sport1", "Sport3") }
        assertEquals(listOf(1L, 3L), server.athleticEventQueries.last().second)
        val fab = ui().fabOpenFilters
        // Trimming and collapsing runs of spaces makes the check ignore the spacing around the
        // count.
        assertEquals("2 teams selected", fab.text.trim().replace(Regex(" +"), " "))
        assertEquals(1, (fab.text as Spanned).getSpans(0, fab.text.length, CountBadgeSpan::class.java).size)

        val again = pickFilters(0, 2)
        // Clicking the same positions again unchecks them, leaving no team chosen.
        assertFalse(again.listView.isItemChecked(0) || again.listView.isItemChecked(2))
        waitUntil("every event again") { count() == 3 }
        // The last query carries no team ids, and the button shows its default prompt again.
        assertEquals(emptyList<Long>(), server.athleticEventQueries.last().second)
        assertEquals(app.getString(R.string.choose_team_sport), fab.text.toString())
    }

    @Test
    fun theCalendarItemTogglesTheCalendarWhichLoadsTheNeighbouringYears() {
        openAthletics()
        val ui = ui()
        // Fires the toolbar's calendar item as a menu action, then lets animations run.
        val toggle = { ui.athleticsToolbar.menu.performIdentifierAction(R.id.athletics_menu_calendar, 0); idle(500) }
        toggle()
        assertTrue(ui.calendar.isShown)
        val title = ui.calendar.findViewById<TextView>(R.id.tvCalendarTitle)
        val format = SimpleDateFormat("MMMM yyyy")
        assertEquals(format.format(Date()), title.text.toString())

        val pager = ui.calendar.findViewById<ViewPager2>(R.id.vpCalendarView)
        // Moving near the start prepends a year. The pager grows to 48 pages, and the same month
        // moves from page 3 to page 15, twelve pages later, which shows April of last year.
        pager.setCurrentItem(3, false)
        waitUntil("the year before") { pager.adapter!!.itemCount == 48 }
        idle(300)
        val april = Calendar.getInstance().apply { add(Calendar.YEAR, -1); set(Calendar.MONTH, Calendar.APRIL) }
        assertEquals(15, pager.currentItem)
        assertEquals(format.format(april.time), title.text.toString())
        pager.setCurrentItem(45, false)
        waitUntil("the year after") { pager.adapter!!.itemCount == 60 }

        toggle()
        assertFalse(ui.calendar.isShown)
        toggle()
        assertTrue(ui.calendar.isShown)
        // Collapsing the app bar hides the calendar even while it is toggled open.
        ui.appBarLayout.setExpanded(false, false)
        idle(500)
        assertFalse(ui.calendar.isShown)

        // the menu replaces the screen's view: the discarded calendar stops observing
        val months = ViewModelProvider(currentFragment())[AthleticsViewModel::class.java].calendarMonths
        openMenu()
        assertFalse(months.hasObservers())
    }

    @Test
    fun eventActionsOpenTheCalendarInsertTheMapsNavigationAndTheShareChooser() {
        // The second event has an empty start, no coordinates and no teams.
        openAthletics(AthleticEventRecord(1, 1, "Football", "Home game", "2026-10-03 12:15:00", "Main field", "51.5", "-0.12", "Hopewell", "Riverside"),
            AthleticEventRecord(2, 1, "Football", "Training", "", "Gym"))
        waitUntil("the events") { rows().size == 2 }
        // Child 1 is the home game's row; child 0 is the training's row.
        val row = ui().rvAthletics.getChildAt(1)
        // Clicks a view in that row, runs the looper and returns the next started intent, which is
        // null if nothing was started.
        val click = { id: Int -> row.findViewById<View>(id).performClick(); idle(); shadowOf(activity).nextStartedActivity }
        // no start time: the insert screen opens without one
        ui().rvAthletics.getChildAt(0).findViewById<View>(R.id.bAddToCalendar).performClick()
        idle()
        assertEquals("Training", shadowOf(activity).nextStartedActivity.getStringExtra(CalendarContract.Events.TITLE))

        val insert = click(R.id.bAddToCalendar)
        assertEquals(Intent.ACTION_INSERT, insert.action)
        assertEquals("Home game", insert.getStringExtra(CalendarContract.Events.TITLE))
        assertEquals("Main field", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION))
        // The begin time is the start string read in the default time zone.
        assertEquals(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-10-03 12:15:00")!!.time,
            insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))

        assertEquals("google.navigation:q=51.5,-0.12", click(R.id.bNavigate).data.toString())

        val chooser = click(R.id.bShare)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The shared text is the row's three lines: the header, the teams, and the time with the
        // location.
        assertEquals("Football Oct 3\nHopewell vs. Riverside\n12:15PM | Main field",
            chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        // With activity checking on, an intent that nothing handles makes startActivity fail, so
        // navigate shows the install message instead.
        shadowOf(app).checkActivities(true)
        click(R.id.bNavigate)
        assertEquals(app.getString(R.string.install_maps), ShadowToast.getTextOfLatestToast())
    }
}
