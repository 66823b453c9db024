/*
 * Top-level helpers shared across screens: null defaults for nullable primitives, theme-colored
 * snackbars and confirmation dialogs, intents for sharing text and map navigation, a looping
 * vector animation, keyboard control, page-title lookup, URL extraction, and date and time labels.
 * No function keeps state between calls, and each date helper builds its own SimpleDateFormat and
 * Calendar. Both showNotification overloads take their colors from getThemeColor. The null helpers
 * feed one another: isZero and isPositiveInt go through intOrZero, and orFalse and
 * isKeyboardVisible go through booleanOrFalse. Date helpers catch ParseException and return a
 * fallback instead: null, "Unknown" or an empty string.
 */
package app.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast

import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import app.ui.snackbar.SnackbarHelper

import com.branelor.hopewell.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.text.DateFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.jsoup.Jsoup

import androidx.core.util.PatternsCompat

fun Int?.intOrZero() = this ?: 0

fun longOrZero(value: Long?) = value ?: 0L


fun booleanOrFalse(value: Boolean?) = value ?: false

/**
 * Both booleanOrFalse forms map to the same static JVM signature taking one Boolean, so this
 * extension is given another JVM name to let the file compile.
 */
@JvmName("booleanOrFalseOf")
fun Boolean?.booleanOrFalse() = this ?: false

val Boolean?.orFalse: Boolean get() = booleanOrFalse(this)

/**
 * The opposite default to booleanOrFalse: a missing value counts as true.
 */
fun booleanOrTrue(value: Boolean?) = value ?: true

/**
 * A null receiver counts as zero, so null.isZero() is true.
 */
fun Int?.isZero() = intOrZero() == 0

/**
 * Null and negative values both give false.
 */
fun Int?.isPositiveInt() = intOrZero() > 0

fun isPositiveLong(value: Long?) = longOrZero(value) > 0

fun <T> isNull(value: T?) = value == null

fun <T> notEqual(o1: T, o2: T) = o1 != o2


fun View.showNotification(
    message: String,
    isError: Boolean = false,
    withButton: Boolean = false,
    buttonCallback: () -> Unit = {}
) {
    // When withButton is false, buttonAction is null, so no action button is passed;
    // buttonCallback is only wrapped, not called, here. isError picks the icon, background and
    // text colors together. The safe call skips show() if build yields null.
    SnackbarHelper.build(
        parentView = this,
        message = message,
        buttonAction = if (withButton) { { buttonCallback() } } else null,
        iconRes = if (isError) R.drawable.ic_error else R.drawable.ic_success,
        backgroundColor = context.getThemeColor(
            if (isError)
                R.attr.colorError
            else
                R.attr.colorSuccess
        ),
        textColor = context.getThemeColor(
            if (isError)
                R.attr.colorOnError
            else
                R.attr.colorOnSuccess
        )
    )?.show()
}

/**
 * Resolves the string resource, then behaves like the String overload.
 */
fun View.showNotification(
    @StringRes message: Int,
    isError: Boolean = false,
    withButton: Boolean = false,
    buttonCallback: () -> Unit = {}
) {
    SnackbarHelper.build(
        parentView = this,
        message = resources.getString(message),
        buttonAction = if (withButton) { { buttonCallback() } } else null,
        iconRes = if (isError) R.drawable.ic_error else R.drawable.ic_success,
        backgroundColor = context.getThemeColor(
            if (isError)
                R.attr.colorError
            else
                R.attr.colorSuccess
        ),
        textColor = context.getThemeColor(
            if (isError)
                R.attr.colorOnError
            else
                R.attr.colorOnSuccess
        )
    )?.show()
}

/**
 * resolveRefs is true, so an attribute that points at a color resource is followed to its final
 * value in data. The Boolean result of resolveAttribute is ignored, so an attribute missing from
 * the theme returns whatever data the new TypedValue holds.
 */
fun Context.getThemeColor(@AttrRes color: Int): Int {
    val typedValue = TypedValue()
    theme.resolveAttribute(color, typedValue, true)

    return typedValue.data
}

fun Context.openConfirmationDialog(
    @StringRes titleRes: Int = R.string.title,
    @StringRes messageRes: Int = R.string.message,
    acceptAction: () -> Unit = {},
    declineAction: () -> Unit = {},
    @StringRes acceptRes: Int = R.string.accept_dialog,
    @StringRes declineRes: Int = R.string.decline_dialog
) {
    // The negative button runs declineAction and the positive button runs acceptAction; both
    // default to doing nothing.
    val builder = MaterialAlertDialogBuilder(this)
        .setTitle(resources.getString(titleRes))
        .setMessage(messageRes)
        .setNegativeButton(
            resources.getString(declineRes)
        ) { _, _ ->
            declineAction()
        }
        .setPositiveButton(
            resources.getString(acceptRes)
        ) { _, _ ->
            acceptAction()
        }

    builder.show()
}

/** The plain-function form of [Context.openConfirmationDialog] that some screens call. */
fun openConfirmationDialog(context: Context, @StringRes titleMessage: Int, @StringRes subMessage: Int, callback: () -> Unit) =
    context.openConfirmationDialog(titleMessage, subMessage, callback)

/**
 * If create returns null, setImageDrawable clears the image, and the safe cast below then skips
 * start(). Each call builds a new drawable with its own end callback.
 */
fun ImageView.applyLoopingAnimatedVectorDrawable(@DrawableRes drawable: Int) {
    val animatedVectorDrawable =
        AnimatedVectorDrawableCompat.create(context, drawable)

    animatedVectorDrawable?.let {
        // Restart the animation whenever it ends so that it keeps looping
        val callback = object : Animatable2Compat.AnimationCallback() {
            override fun onAnimationEnd(drawable: Drawable?) {
                // The restart is posted to the view's queue instead of calling start() inside the
                // end callback.
                this@applyLoopingAnimatedVectorDrawable.post { it.start() }
            }
        }
        it.registerAnimationCallback(callback)
    }

    setImageDrawable(animatedVectorDrawable)
    (this.drawable as Animatable?)?.start()
}

fun Context.createShareTextChooser(text: String?) {
    val sendIntent = Intent().apply {
        action = Intent.ACTION_SEND
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }

    // The chooser makes the user pick a target each time, with the resource string as its title.
    val shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_intent_text))

    startActivity(shareIntent)
}

/**
 * Uses the system display density, not the Context's, and truncates toward zero: 10 dp at density
 * 2.625 is 26.25, giving 26.
 */
fun dpToPx(dp: Int): Int {
    return (dp * Resources.getSystem().displayMetrics.density).toInt()
}

/**
 * requireActivity() throws if the fragment is not attached to an activity.
 */
val Fragment.externalDirectory : String
    get() = "${requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)}"

/**
 * Latitude "40.7" and longitude "-74.0" give google.navigation:q=40.7,-74.0. The intent is pinned
 * to the Maps package, so if that app is missing, startActivity throws ActivityNotFoundException
 * and a toast asks the user to install it.
 */
fun Context.openMapsWithNavigation(latitude: String?, longitude: String?) {
    val gmmIntentUri =
        Uri.parse(
            String.format(
                "google.navigation:q=%s,%s",
                latitude,
                longitude
            )
        )
    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri).apply {
        `package` = "com.google.android.apps.maps"
    }
    try {
        startActivity(mapIntent)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(this, getString(R.string.install_maps), Toast.LENGTH_LONG).show()
    }
}

/**
 * A null input is parsed as an empty string, which throws ParseException and returns null.
 * parse(String) reads from the start and ignores trailing text, so a date followed by a time still
 * parses. The result is in the default time zone.
 */
fun parseDateToCalendar(dateText: String?) : Calendar?{
    try {
        val simpleDateFormat = SimpleDateFormat(
            "yyyy-MM-dd",
            Locale.US
        )
        val cal = Calendar.getInstance()
        val date = simpleDateFormat.parse(dateText ?: "")
        if (date != null) {
            cal.time = date
        } else
            return null
        return cal
    }catch (e: ParseException) {
        e.printStackTrace()
        return null
    }
}


/**
 * Month index from Calendar is zero-based, matching shortMonths, so month 03 day 07 gives "Mar 7"
 * in an English default locale. Unparsable or null input gives "Unknown".
 */
fun formatShortDate(dateText: String?): String {
    var formatted = "Unknown"
    try {
        val simpleDateFormat = SimpleDateFormat(
            "yyyy-MM-dd",
            Locale.US
        )
        val cal = Calendar.getInstance()
        val date = simpleDateFormat.parse(dateText ?: "")
        if (date != null) {
            cal.time = date
        } else {
            return formatted
        }
        formatted = String.format(
            "%s %s",
            DateFormatSymbols().shortMonths[cal.get(Calendar.MONTH)],
            cal.get(Calendar.DATE)
        )


    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return formatted
}

/**
 * Calendar.HOUR runs 0 to 11, so 0 is shown as 12. AM_PM 1 is PM. The hour is not padded, the
 * minute is padded, and no space comes before the suffix: 13:05 gives "1:05PM", and 00:30 gives
 * "12:30AM". Failure gives an empty string.
 */
fun formatDateTime12h(dateText: String?) : String{
    val simpleDateFormat = SimpleDateFormat(
        "yyyy-MM-dd HH:mm",
        Locale.US
    )
    val stringbuf = StringBuilder()
    try {
        val cal = Calendar.getInstance()
        val date = simpleDateFormat.parse(dateText ?: "")
        if (date != null) {
            cal.time = date
        } else {
            return stringbuf.toString()
        }
        stringbuf.append(if (cal.get(Calendar.HOUR) == 0) "12" else cal.get(Calendar.HOUR))
        stringbuf.append(":")
        stringbuf.append(String.format("%02d", cal.get(Calendar.MINUTE)))
        stringbuf.append(if (cal.get(Calendar.AM_PM) == 1) "PM" else "AM")
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return stringbuf.toString()
}

/**
 * The text is read as UTC. The calendar's zone is then set to the device default, so month, day
 * and year are read in local time and may move across midnight: 23:30 UTC becomes the next day at
 * UTC+2. Failure gives "Unknown".
 */
fun String.getISO8601FormattedDate(withYear: Boolean = false): String {
    var formatted = "Unknown"
    try {
        val simpleDateFormat = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss",
            Locale.getDefault()
        )
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        val date = simpleDateFormat.parse(this)

        val cal = Calendar.getInstance()
        if (date != null) {
            cal.time = date
        }
        cal.timeZone = TimeZone.getDefault()

        formatted = if (withYear) {
            String.format(
                "%s %s %s",
                DateFormatSymbols().shortMonths[cal.get(Calendar.MONTH)],
                cal.get(Calendar.DATE),
                cal.get(Calendar.YEAR)
            )
        } else {
            String.format(
                "%s %s",
                DateFormatSymbols().shortMonths[cal.get(Calendar.MONTH)],
                cal.get(Calendar.DATE)
            )
        }
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return formatted
}


/**
 * Parses as UTC and reads the fields in the device zone, like getISO8601FormattedDate, but with a
 * space before AM or PM: 15:07 UTC at UTC+1 gives "4:07 PM". Failure gives an empty string.
 */
fun String.getISO8601FormattedTime(): String {
    val simpleDateFormat = SimpleDateFormat(
        "yyyy-MM-dd'T'HH:mm:ss",
        Locale.getDefault()
    )
    simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")

    val stringBuilder = StringBuilder()
    try {
        val cal = Calendar.getInstance()
        cal.timeZone = TimeZone.getDefault()
        val date = simpleDateFormat.parse(this)
        if (date != null) {
            cal.time = date
        } else {
            return stringBuilder.toString()
        }
        stringBuilder.append(if (cal.get(Calendar.HOUR) == 0) "12" else cal.get(Calendar.HOUR))
        stringBuilder.append(":")
        stringBuilder.append(String.format("%02d", cal.get(Calendar.MINUTE)))
        stringBuilder.append(" ")
        stringBuilder.append(if (cal.get(Calendar.AM_PM) == 1) "PM" else "AM")
    } catch (e: ParseException) {
        return stringBuilder.toString()
    }

    return stringBuilder.toString()
}

/**
 * Writes the instant in UTC with three millisecond digits and a literal Z suffix, rather than a
 * zone offset computed from the time zone.
 */
fun Date.getISOFormatTimeZone(): String {
    val simpleDateFormat = SimpleDateFormat(
        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
        Locale.getDefault()
    )
    simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
    return simpleDateFormat.format(this)
}

/**
 * Like getISO8601FormattedDate, but for text with a six-digit fraction. SimpleDateFormat treats S
 * as milliseconds, so an untrimmed fraction of 123456 would add 123456 ms, over two minutes. The
 * trim turns it into 123.
 */
fun String.getISOFormattedDateWithMillisecs(withYear: Boolean = false): String {
    var formatted = "Unknown"
    try {
        val simpleDateFormat = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'",
            Locale.getDefault()
        )
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        // The fraction is in microseconds; only its milliseconds are read.
        val date = simpleDateFormat.parse(this.replace(Regex("(\\.\\d{3})\\d+"), "$1"))

        val cal = Calendar.getInstance()
        if (date != null) {
            cal.time = date
        }
        cal.timeZone = TimeZone.getDefault()

        formatted = if (withYear) {
            String.format(
                "%s %s %s",
                DateFormatSymbols().shortMonths[cal.get(Calendar.MONTH)],
                cal.get(Calendar.DATE),
                cal.get(Calendar.YEAR)
            )
        } else {
            String.format(
                "%s %s",
                DateFormatSymbols().shortMonths[cal.get(Calendar.MONTH)],
                cal.get(Calendar.DATE)
            )
        }
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return formatted
}

/**
 * The time counterpart of getISOFormattedDateWithMillisecs, producing the same "h:mm AM" form as
 * getISO8601FormattedTime.
 */
fun String.getISOFormattedTimeWithMillisecs(): String {
    val simpleDateFormat = SimpleDateFormat(
        "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'",
        Locale.getDefault()
    )
    simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")

    val stringBuilder = StringBuilder()
    try {
        val cal = Calendar.getInstance()
        cal.timeZone = TimeZone.getDefault()
        // The fraction is in microseconds; only its milliseconds are read.
        val date = simpleDateFormat.parse(this.replace(Regex("(\\.\\d{3})\\d+"), "$1"))
        if (date != null) {
            cal.time = date
        } else {
            return stringBuilder.toString()
        }
        stringBuilder.append(if (cal.get(Calendar.HOUR) == 0) "12" else cal.get(Calendar.HOUR))
        stringBuilder.append(":")
        stringBuilder.append(String.format("%02d", cal.get(Calendar.MINUTE)))
        stringBuilder.append(" ")
        stringBuilder.append(if (cal.get(Calendar.AM_PM) == 1) "PM" else "AM")
    } catch (e: ParseException) {
        return stringBuilder.toString()
    }

    return stringBuilder.toString()
}

/**
 * Only https URLs on these two hosts count; the check compares prefixes and does not parse the
 * URL.
 */
fun String.isGoogleDriveURL() = startsWith("https://drive.google.com") || startsWith("https://docs.google.com")

/**
 * Other URLs are returned unchanged without any network call. For a matching URL, the page is
 * fetched with Jsoup, and connection or HTTP errors reach the caller.
 */
suspend fun fetchPageTitle(url: String): String {
    var title = url

    if (!url.isGoogleDriveURL()) return title

    val doc = Jsoup.connect(url).get()
    val titleElement = doc.select("meta[property=og:title]")

    // The og:title meta content is preferred, with the document title used when that tag is
    // absent.
    title = if (titleElement.isNotEmpty()) {
        titleElement.attr("content")
    } else {
        doc.title()
    }
    return title
}

/**
 * Focus is cleared on focusedView first. The keyboard is then hidden using this view's window
 * token, so any view in the same window can be the receiver.
 */
fun View.hideKeyboard(focusedView: View? = null) {
    val inputManager: InputMethodManager =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    focusedView?.clearFocus()

    inputManager.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Missing root insets, for example before the view is attached, count as not visible.
 */
fun View.isKeyboardVisible() = booleanOrFalse(
    ViewCompat.getRootWindowInsets(this)?.isVisible(
        WindowInsetsCompat.Type.ime()
    )
)

/**
 * Every WEB_URL match is scanned and only the last one is kept: "see a.com and b.org" gives
 * "b.org". That match must then match the pattern on its own. Null text or no match gives "".
 */
fun lastMatchOrEmpty(text: String?): String {
    val pattern = PatternsCompat.WEB_URL
    var match = ""
    val matcher = pattern.matcher(text ?: "")
    while (matcher.find()) {
        match = matcher.group()
    }

    return if (match.isNotEmpty() and pattern.matcher(match).matches()) match else ""
}
