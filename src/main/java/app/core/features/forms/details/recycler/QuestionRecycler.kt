/*
 * Three helpers for the question list. QuestionItemAnimator keeps the current question sharp,
 * QuestionSnapHelper settles scrolling on one question at the top, and QuestionSpacing spaces the
 * rows. The animator and the snap helper each expose a scrollListener that must be added to the
 * list, after layoutManager or mRecyclerView is set. Both treat the adapter's last row as a
 * footer, so the last question's index is itemCount - 2.
 */
package app.core.features.forms.details.recycler

import android.app.Activity
import android.graphics.Rect
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.ui.adapter.BaseViewHolder
import app.forms.details.adapter.QuestionAdapter
import app.utils.hideKeyboard
import kotlin.math.abs

/**
 * Keeps the current question (the first visible one) sharp with its counter shown, and the
 * others dimmed and blurred, as the list scrolls and rows attach.
 */
class QuestionItemAnimator(private val adapter: QuestionAdapter) : DefaultItemAnimator(), QuestionAdapter.QuestionListener {
    /**
     * While null, the scroll listener returns early and current keeps its old value.
     */
    var layoutManager: LinearLayoutManager? = null
    var recyclerView: RecyclerView? = null
    /**
     * Adapter position of the sharp question.
     */
    private var current = 0

    val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val first = layoutManager?.findFirstVisibleItemPosition() ?: return
            if (first == RecyclerView.NO_POSITION) return
            // Capped below the footer: with 6 rows, a first visible position of 5 gives 4.
            current = first.coerceAtMost(adapter.itemCount - 2)
            // Restyles every attached child, not only the old and new current rows.
            for (i in 0 until recyclerView.childCount) show(recyclerView.getChildViewHolder(recyclerView.getChildAt(i)))
        }
    }

    private fun show(holder: RecyclerView.ViewHolder) {
        val question = holder as? QuestionAdapter.QuestionViewHolder ?: return
        // A holder with no adapter position never matches, so it is dimmed.
        val sharp = holder.bindingAdapterPosition == current
        question.blurLayout.isVisible = !sharp
        question.counterView.alpha = if (sharp) 1F else 0F
        question.contentView.alpha = if (sharp) 1F else 0.2F
        if (!sharp) question.blurLayout.setBlurRadius(20)
    }

    /**
     * Rows that attach while scrolling get the current style at once.
     */
    override fun onAttached(holder: BaseViewHolder) = show(holder)

    override fun onDetached(holder: BaseViewHolder) {}
}

/** Settles the list with one question at its top: a fling moves one question, a drag snaps to the nearest. */
class QuestionSnapHelper : RecyclerView.OnFlingListener() {
    /**
     * Used only to hide the keyboard; when null, that step is skipped.
     */
    var activity: Activity? = null
    /**
     * Must be set before any scroll or fling, or nearest throws.
     */
    lateinit var mRecyclerView: RecyclerView
    /**
     * The last clamped target passed to snapToTargetView.
     */
    var currentPosition = 0

    val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Fires after a drag and after a snap's own scroll; the second snap is a no-op once
            // the row sits at the top padding.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) snapToTargetView(nearest() ?: return)
        }
    }

    /**
     * The child whose top is closest to the list's top padding, or null when no children are
     * attached.
     */
    private fun nearest(): Int? = (0 until mRecyclerView.childCount).map { mRecyclerView.getChildAt(it) }
        .minByOrNull { abs(it.top - mRecyclerView.paddingTop) }?.let { mRecyclerView.getChildAdapterPosition(it) }

    override fun onFling(velocityX: Int, velocityY: Int): Boolean {
        // Returning true consumes the fling. A positive velocityY moves to the next question, and
        // any other value, zero included, moves back one.
        snapToTargetView((nearest() ?: return false) + if (velocityY > 0) 1 else -1)
        return true
    }

    /** Scrolls the question at [position] to the top; a question change closes the keyboard. */
    fun snapToTargetView(position: Int) {
        val last = (mRecyclerView.adapter?.itemCount ?: 0) - 2
        // With only the footer or no rows, there is no question to snap to.
        if (last < 0) return
        val target = position.coerceIn(0, last)
        // The keyboard is hidden only when the question actually changes.
        if (target != currentPosition) activity?.currentFocus?.let { it.hideKeyboard(it) }
        currentPosition = target
        val view = mRecyclerView.layoutManager?.findViewByPosition(target)
        // A target that is not laid out is scrolled into view, not necessarily to the top; the
        // idle callback then snaps it exactly.
        if (view == null) mRecyclerView.smoothScrollToPosition(target)
        else if (view.top != mRecyclerView.paddingTop) mRecyclerView.smoothScrollBy(0, view.top - mRecyclerView.paddingTop)
    }
}

/** Space below each question; the footer row gets none. */
class QuestionSpacing(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // The last row is the footer: with 6 rows, positions 0 to 4 get space and 5 does not.
        if (position != RecyclerView.NO_POSITION && position < state.itemCount - 1) outRect.bottom = space
    }
}
