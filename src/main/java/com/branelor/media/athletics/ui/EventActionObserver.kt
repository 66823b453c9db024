/*
 * Turns each value emitted by an athletics event stream into a user action chosen by the mode. The
 * actions are opening a calendar insert screen, starting map navigation, or opening a share
 * chooser. In every mode the value is cast to AthleticEvent.
 */
package com.branelor.media.athletics.ui

import android.content.Intent
import android.provider.CalendarContract
import androidx.lifecycle.Observer
import shared.app.media.athletics.presentation.model.AthleticEvent
import app.utils.openMapsWithNavigation
import app.utils.createShareTextChooser
import java.text.SimpleDateFormat
import java.util.Locale

class EventActionObserver(private val mode: Mode, private val fragment: AthleticsFragment) : Observer<Any?> {

    enum class Mode {
        ADD_TO_CALENDAR, NAVIGATE_TO, SHARE
    }

    override fun onChanged(value: Any?) {
        when (mode) {
            Mode.ADD_TO_CALENDAR -> {
                // The cast throws ClassCastException for null or any value that is not an
                // AthleticEvent.
                val event = value as AthleticEvent
                // ACTION_INSERT with the calendar event item MIME type asks a calendar app to open
                // a new-event editor prefilled from the extras.
                val intent = Intent(Intent.ACTION_INSERT)
                    .setType("vnd.android.cursor.item/event")
                // Title and location are added only when present and non-empty.
                if (!event.title.isNullOrEmpty()) {
                    intent.putExtra(CalendarContract.Events.TITLE, event.title)
                }
                if (!event.location.isNullOrEmpty()) {
                    intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.location)
                }

                // The start text is parsed as "yyyy-MM-dd HH:mm:ss" in the device's default locale
                // and time zone; a missing or other start time gives no begin time.
                val startDate = runCatching { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(event.startDateTime ?: "") }.getOrNull()

                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate?.time)
                // The inserted event is marked private and shown as busy time.
                intent.putExtra(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PRIVATE)
                intent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)

                fragment.startActivity(intent)
            }
            Mode.NAVIGATE_TO -> {
                val event = value as AthleticEvent
                // Passes the event's coordinates to the maps navigation helper.
                fragment.requireContext().openMapsWithNavigation(
                    event.latitude,
                    event.longitude
                )
            }
            Mode.SHARE -> {
                val event = value as AthleticEvent
                // The text is built from lines. For example, sport "Soccer", date "Sat", a versus
                // game A against B, time "18:00" and location "Field 2" give "Soccer Sat", then "A
                // vs. B", then "18:00 | Field 2".
                val builder = StringBuilder()
                    .append("${event.sport} ${event.date}\n")
                if (event.isVersus) {
                    builder.append("${event.homeTeam} vs. ${event.awayTeam}\n")
                } else {
                    builder.append("${event.title}\n")
                }
                builder.append("${event.time}")
                // The location suffix is added only when the location is non-empty, so the last
                // line may be just the time.
                if (!event.location.isNullOrEmpty()) {
                    builder.append(" | ${event.location}")
                }
                fragment.requireContext().createShareTextChooser(builder.toString())
            }
        }
    }
}
