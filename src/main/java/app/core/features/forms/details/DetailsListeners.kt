package app.core.features.forms.details

import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.base.Event
import app.utils.hideKeyboard
import com.branelor.media.forms_v2.details.FormV2DetailsFragment

/** Leaves the form once the user confirms. */
class ExitConfirmCallback(private val fragment: FormV2DetailsFragment) : () -> Unit {
    override fun invoke() {
        fragment.findNavController().popBackStack()
    }
}

/** Lifts the screen above the keyboard and keeps the current question in view. */
class InsetsListener(private val fragment: FormV2DetailsFragment) : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        val ime = WindowInsetsCompat.toWindowInsetsCompat(insets, v).getInsets(WindowInsetsCompat.Type.ime()).bottom
        if (v.paddingBottom != ime) {
            v.updatePadding(bottom = ime)
            val list = fragment.binding.rvQuestions
            list.post { if (list.childCount > 0) list.scrollToPosition(fragment.getFirstVisibleIndex()) }
        }
        return insets
    }
}

/** Next is off once the last question shows. */
class QuestionScrollListener(private val fragment: FormV2DetailsFragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val lastQuestion = (recyclerView.adapter?.itemCount ?: 0) - 2
        fragment.binding.nextButton.isEnabled = fragment.getLastVisibleIndex() < lastQuestion
    }
}

/** A touch on the list outside a field closes the keyboard. */
object QuestionTouchListener : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) v.hideKeyboard(v.findFocus())
        return false
    }
}

/** Scrolls the question list to the position of each event. */
class ScrollEventObserver(private val fragment: FormV2DetailsFragment) : Observer<Event<Int>> {
    override fun onChanged(value: Event<Int>) {
        value.getContentIfNotHandled()?.let { fragment.binding.rvQuestions.scrollToPosition(it) }
    }
}
