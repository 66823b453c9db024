/*
 * Shows a date or a time dialog when its view is clicked and writes the choice into the text field
 * as text. Each dialog opens at the current moment. Any picker value other than 0 opens the time
 * dialog, which uses a 24-hour clock.
 */
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.view.View
import android.widget.EditText
import com.branelor.media.forms.ui.FormLayoutBuilder
import java.util.Calendar
import java.util.Locale

/** Opens the date (picker 0) or time (picker 1) dialog of a form's date-time field and writes the choice into [input]. */
class PickerClickListener(
    private val picker: Int,
    private val input: EditText,
    private val builder: FormLayoutBuilder
) : View.OnClickListener {
    override fun onClick(v: View) {
        val now = Calendar.getInstance()
        if (picker == 0) {
            // The date dialog reports months from 0, so month + 1 is written: a pick of 5 March
            // 2026 arrives as month 2 and becomes 2026-03-05.
            DatePickerDialog(builder.context, { _, year, month, day ->
                input.setText(String.format(Locale.ROOT, "%04d-%02d-%02d", year, month + 1, day))
            }, now[Calendar.YEAR], now[Calendar.MONTH], now[Calendar.DAY_OF_MONTH]).show()
        } else {
            TimePickerDialog(builder.context, { _, hour, minute ->
                input.setText(String.format(Locale.ROOT, "%02d:%02d", hour, minute))
            }, now[Calendar.HOUR_OF_DAY], now[Calendar.MINUTE], true).show()
        }
    }
}
