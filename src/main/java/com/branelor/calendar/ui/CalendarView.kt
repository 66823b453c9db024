/*
 * Hosts a ViewPager2 of calendar months drawn from a BaseCalendarViewModel and serves as its own
 * LifecycleOwner, so data binding and LiveData observers follow this view's attachment.
 * setViewModel sets both the lateinit view model and adapter, which the page callback reads, and
 * it subscribes to the month list and the current page. Each page selection updates the title and,
 * near either end of the list, launches a coroutine to load the previous or next year. Attaching
 * moves the lifecycle up, detaching drops it to CREATED, and destruction of the host's view ends
 * it.
 */
package com.branelor.calendar.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.viewModelScope
import androidx.viewpager2.widget.ViewPager2
import com.branelor.hopewell.R
import app.base.calendar.pager.BaseCalendarViewModel
import app.base.calendar.pager.CalendarPagerAdapter
import app.base.calendar.pager.LoadEarlierMonths
import app.base.calendar.pager.LoadLaterMonths
import app.base.calendar.pager.databinding.CalendarViewBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A view that is its own LifecycleOwner, so the bound layout and the LiveData observers set up
 * here follow attach and detach instead of a host's lifecycle, until the host's view is destroyed.
 */
class CalendarView(context: Context, attributeSet: AttributeSet) :
    ConstraintLayout(context, attributeSet),
    LifecycleOwner {

    private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)
    private val binding: CalendarViewBinding
    private lateinit var viewModel: BaseCalendarViewModel
    private lateinit var adapter: CalendarPagerAdapter
    /**
     * Tells a first attach, which only reaches STARTED, apart from a later reattach, which goes on
     * to RESUMED.
     */
    private var wasDetached = false

    init {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        // Attaching to this view adds the inflated layout as its children. Binding expressions
        // then refresh only while this view's lifecycle is at least STARTED.
        binding = CalendarViewBinding.inflate(inflater, this, true).apply {
            lifecycleOwner = this@CalendarView
        }

        // Disabling clipping lets pager pages draw outside this view's bounds and padding.
        clipChildren = false
        clipToPadding = false

        binding.vpCalendarView.apply {
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Position 0 updates neither the title nor the loaded range.
                    if (position > 0) {
                        viewModel.calendarMonths.value?.let {
                            viewModel.currentTitle.value = it[position].title

                            // Load the neighbouring year when the pager gets close to either end
                            when {
                                // With 36 months loaded, positions 1–11 load earlier months and
                                // positions 25–35 load later ones, since 36 - 12 = 24. With fewer
                                // than 24 months both tests can match, and the first branch wins.
                                position < 12 -> {
                                    // The text before the first dash of yearMonth is parsed as the
                                    // year, and one is subtracted from it.
                                    val yearToLoad = it[position].yearMonth.split("-").first().toInt() - 1
                                    viewModel.run {
                                        // The loader runs as the coroutine block on Dispatchers.IO
                                        // inside viewModelScope, so it is cancelled when the view
                                        // model is cleared. Every qualifying selection launches a
                                        // new job.
                                        viewModelScope.launch(Dispatchers.IO, block = LoadEarlierMonths(viewModel, yearToLoad))
                                    }
                                }
                                position > (it.size - 12) -> {
                                    val yearToLoad = it[position].yearMonth.split("-").first().toInt() + 1
                                    viewModel.run {
                                        viewModelScope.launch(Dispatchers.IO, block = LoadLaterMonths(viewModel, yearToLoad))
                                    }
                                }
                            }
                        }
                    }
                }
            })
        }

        // Observers registered before attachment stay inactive until onAttachedToWindow raises the
        // state.
        lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
    }

    override val lifecycle: Lifecycle get() {
        return lifecycleRegistry
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The observers go when the host's view is destroyed, so a discarded calendar is let go.
        findViewTreeLifecycleOwner()?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        })
        // A reattach goes straight to RESUMED and clears the flag for the next cycle.
        if (wasDetached) {
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
            wasDetached = false
        } else {
            lifecycleRegistry.currentState = Lifecycle.State.STARTED
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        wasDetached = true
        // At CREATED, LiveData stops delivering to this view's observers but keeps them
        // registered, so they resume on reattach.
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    /**
     * Both observers use this view as owner, so they receive values only while it is attached.
     * Calling this again creates a new adapter and adds more observers.
     */
    fun setViewModel(baseCalendarViewModel: BaseCalendarViewModel) {
        this.viewModel = baseCalendarViewModel
        this.binding.viewModel = baseCalendarViewModel

        adapter = CalendarPagerAdapter(baseCalendarViewModel)
        binding.vpCalendarView.adapter = adapter

        this.viewModel.calendarMonths.observe(this, {
            adapter.submitList(it)
        })

        this.viewModel.currentPage.observe(this, {
            // The jump skips smooth scrolling. A page change still triggers onPageSelected, which
            // may start a year load.
            binding.vpCalendarView.setCurrentItem(it, false)
        })
    }
}
