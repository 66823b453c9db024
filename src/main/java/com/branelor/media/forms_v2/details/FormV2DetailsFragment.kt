/*
 * Shows a form's questions in a vertical RecyclerView and turns button clicks, back presses and
 * view-model LiveData into scrolling, notifications and navigation. setupViews passes the form
 * from the navigation arguments to the view model and starts loading it. It then attaches the
 * layout manager, item animator and snap helper to the same RecyclerView and observes the
 * view-model streams. Observer and ClickHandler pick their behaviour from an integer index, 0
 * (INITIAL_INDEX) or 1. A successful submit stores the form name under "formResult" in the
 * previous back-stack entry's saved state and pops this screen.
 */
package com.branelor.media.forms_v2.details

import android.os.Build
import android.view.View
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import app.core.base.BaseFragment
import app.core.base.EventObserver
import app.core.features.forms.details.ExitConfirmCallback
import app.core.features.forms.details.FormDetailsArgs
import app.forms.details.adapter.FormViewModel
import app.core.features.forms.details.InsetsListener
import app.forms.details.adapter.QuestionAdapter
import app.core.features.forms.details.QuestionScrollListener
import app.core.features.forms.details.QuestionTouchListener
import app.core.features.forms.details.ScrollEventObserver
import app.core.features.forms.details.databinding.FormV2DetailsFragmentBinding
import app.core.features.forms.details.recycler.QuestionItemAnimator
import app.core.features.forms.details.recycler.QuestionSnapHelper
import app.core.features.forms.details.recycler.QuestionSpacing
import app.utils.dpToPx
import app.utils.hideKeyboard
import app.utils.openConfirmationDialog
import app.utils.orFalse
import app.utils.showNotification
import com.branelor.hopewell.R
import com.branelor.media.forms_v2.details.recyclerview.ScrollingLinearLayoutManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FormV2DetailsFragment :
    BaseFragment<FormV2DetailsFragmentBinding>() {

    /**
     * Created only once, through the isInitialized guard in initAdapter, so a repeated call keeps
     * the same adapter and the listener set on it in setupViews.
     */
    private lateinit var individualFormAdapter: QuestionAdapter

    private val formViewModel: FormViewModel by viewModels { getViewModelFactory() }
    private val args: FormDetailsArgs by navArgs()

    /**
     * Assigned in setupViews; the visible-index helpers and Observer index 0 read it, so they must
     * not run before setupViews.
     */
    private lateinit var layoutManager: ScrollingLinearLayoutManager

    private var submitAttempted = false
    /**
     * Written only by Observer index 1 from requiredPendingState, and mirrored in the visibility
     * of requiredPendingLabel.
     */
    private var requiredPending = false

    override fun getLayoutId() = R.layout.form_v2_details_fragment

    override fun getBaseViewModel() = formViewModel

    override fun initAdapter() {
        if (!::individualFormAdapter.isInitialized) {
            individualFormAdapter = QuestionAdapter(formViewModel)
        }
    }

    override fun setupViews() {

        // The form is stored on the view model before loading starts, and the load runs in
        // viewModelScope, so it is tied to the view model's lifetime rather than the view's.
        args.form.let { localForm ->
            formViewModel.form = localForm
            formViewModel.viewModelScope.launch {
                formViewModel.loadForm(localForm)
            }
            binding.title.text = args.form.name
        }

        // From API 30 the keyboard is handled through window insets by InsetsListener; older
        // versions rely on the soft input mode instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requireActivity().window.setDecorFitsSystemWindows(true)
            binding.root.setOnApplyWindowInsetsListener(InsetsListener(this))
        } else {
            requireActivity().window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            )
        }

        layoutManager = ScrollingLinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        binding.rvQuestions.layoutManager = layoutManager
        // Adds 96 dp of spacing around each question, converted to pixels.
        binding.rvQuestions.addItemDecoration(QuestionSpacing(dpToPx(96)))
        binding.rvQuestions.adapter = individualFormAdapter
        binding.rvQuestions.setHasFixedSize(false)
        // The animator shares the layout manager and RecyclerView. Any scroll listener it holds
        // for an earlier RecyclerView is removed before it is added here, so it is not registered
        // twice. It also becomes the adapter's listener.
        binding.rvQuestions.itemAnimator = QuestionItemAnimator(individualFormAdapter).also {
            it.layoutManager = layoutManager
            it.recyclerView?.removeOnScrollListener(it.scrollListener)
            it.recyclerView = binding.rvQuestions
            binding.rvQuestions.addOnScrollListener(it.scrollListener)
            individualFormAdapter.listener = it
        }
        // The snap helper installs itself as the fling listener. check throws
        // IllegalStateException if another fling listener is already set, so this block may run
        // only once per RecyclerView. It then snaps to its current position.
        QuestionSnapHelper().apply {
            this.activity = requireActivity()
            mRecyclerView = binding.rvQuestions
            check(binding.rvQuestions.onFlingListener == null) { "An instance of OnFlingListener already set." }
            mRecyclerView.addOnScrollListener(scrollListener)
            mRecyclerView.onFlingListener = this
            Scroller(mRecyclerView.context, DecelerateInterpolator())
            snapToTargetView(currentPosition)
        }
        binding.rvQuestions.addOnScrollListener(QuestionScrollListener(this))
        binding.rvQuestions.setOnTouchListener(QuestionTouchListener)

        formViewModel.scrollEvent.observe(viewLifecycleOwner, ScrollEventObserver(this))

        // Inside apply, this is 0, so the back button gets the back-press handler and the privacy
        // button gets handler 1, which opens the privacy policy.
        INITIAL_INDEX.apply {
            binding.backButton.setOnClickListener(ClickHandler(this, this@FormV2DetailsFragment))
            binding.privacyPolicyButton.setOnClickListener(ClickHandler(1, this@FormV2DetailsFragment))
            // Hides the keyboard and waits 100 ms, then posts a scroll to one past the last
            // visible index. For example, if items 2 to 4 are visible out of 10, it scrolls to 5.
            binding.nextButton.setOnClickListener {
                lifecycleScope.launch {
                    it.hideKeyboard(requireActivity().currentFocus)
                    delay(100)
                    binding.rvQuestions.post {
                        binding.rvQuestions.scrollToPosition(getLastVisibleIndex() + 1)
                    }
                }
            }
            // Uses the same keyboard hide and 100 ms delay, then submits; the outcome arrives
            // through submitResult below.
            binding.submitButton.setOnClickListener {
                lifecycleScope.launch {
                    it.hideKeyboard(requireActivity().currentFocus)
                    delay(100)
                    formViewModel.submit()
                }
            }
        }

        // The callback is registered with the fragment as lifecycle owner and enabled, so system
        // back goes through handleBackPress while the fragment is started.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() = handleBackPress(this@FormV2DetailsFragment)
            }
        )

        formViewModel.questionsUpdates.observe(viewLifecycleOwner) { questionState ->
            individualFormAdapter.submitList(questionState)
        }

        // Index 0 turns scrolling on the layout manager on or off from scrollEnabled.
        formViewModel.scrollEnabled.observe(viewLifecycleOwner, Observer(INITIAL_INDEX, this))
        // Each scroll-position event jumps straight to its position, without a smooth scroll.
        formViewModel.scrollPosition.observe(viewLifecycleOwner, EventObserver { state ->
            binding.rvQuestions.scrollToPosition(state.position)
        })

        // Index 1 stores the required-pending flag, shows an error when it is true and toggles the
        // label.
        formViewModel.requiredPendingState.observe(viewLifecycleOwner, Observer(1, this))

        // A null result or null data is ignored, false shows a submit error, and true hands the
        // result back and closes the screen.
        formViewModel.submitResult.observe(viewLifecycleOwner) {
            it?.data?.let { submitSuccess ->
                if (!submitSuccess) {
                    binding.root.showNotification(getString(R.string.submit_form_error), true)
                } else {
                    // If the form or its name is null, an empty string is stored as the result.
                    formViewModel.form?.name.orEmpty().let { name ->
                        findNavController().apply {
                            previousBackStackEntry?.savedStateHandle?.set("formResult", name)
                        }
                        findNavController().popBackStack()
                    }
                }
            }
        }
    }

    override fun bindViewModel() {
        binding.viewModel = formViewModel
    }

    /**
     * If the first visible item is the adapter's final item, the index before it is returned
     * instead. For example, with 5 items and first visible 4, it returns 3.
     */
    fun getFirstVisibleIndex(): Int {
        val first = layoutManager.findFirstVisibleItemPosition()
        if (first == individualFormAdapter.itemCount - 1) return first - 1
        return first
    }

    /**
     * Follows the same rule as getFirstVisibleIndex. With 6 items and last visible 5, it returns
     * 4, so Next then targets 5.
     */
    fun getLastVisibleIndex(): Int {
        val last = layoutManager.findLastVisibleItemPosition()
        if (last == individualFormAdapter.itemCount - 1) {
            return last - 1
        }
        return last
    }

    override fun onResume() {
        super.onResume()
        // On older APIs this replaces the SOFT_INPUT_ADJUST_RESIZE mode set in setupViews whenever
        // the fragment resumes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
    }

    /**
     * Reacts to one Boolean stream, chosen by index; indices other than 0 and 1 do nothing.
     */
    class Observer(
        private val index: Int,
        private val fragment: FormV2DetailsFragment
    ) : androidx.lifecycle.Observer<Boolean> {
        override fun onChanged(value: Boolean) {
            when (index) {
                INITIAL_INDEX -> fragment.layoutManager.scrollEnabled = value
                1 -> {
                    fragment.requiredPending = value
                    if (fragment.requiredPending) {
                        fragment.binding.root.showNotification(R.string.required_questions_error, true)
                    }
                    fragment.binding.requiredPendingLabel.isVisible = fragment.requiredPending
                }
            }
        }
    }

    /**
     * Index 0 runs the shared back handling; any other index navigates to the web view with the
     * privacy policy URL and title as "url" and "title" extras.
     */
    class ClickHandler(
        private val index: Int,
        private val fragment: FormV2DetailsFragment
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            when (index) {
                INITIAL_INDEX -> handleBackPress(fragment)
                else -> {
                    v.hideKeyboard(fragment.requireActivity().currentFocus)
                    fragment.findNavController().navigate(
                        R.id.action_formsV2DetailsFragment_to_webViewActivity, bundleOf(
                            "url" to fragment.resources.getString(R.string.privacy_policy_url),
                            "title" to fragment.resources.getString(R.string.privacy_policy_title)
                        )
                    )
                }
            }
        }
    }

    companion object {
        const val INITIAL_INDEX = 0

        /**
         * Shared by the back button and system back. A null question list counts as nothing
         * answered (orFalse) and pops at once. If any question is answered, a confirmation dialog
         * with ExitConfirmCallback is shown instead.
         */
        fun handleBackPress(fragment: FormV2DetailsFragment) {
            fragment.binding.root.hideKeyboard()
            if (fragment.formViewModel.questions.value?.any { it.isAnswered() }.orFalse) {
                openConfirmationDialog(
                    context = fragment.requireContext(),
                    titleMessage = R.string.forms_exit_title,
                    subMessage = R.string.forms_exit_message,
                    callback = ExitConfirmCallback(fragment),
                )
            } else {
                fragment.findNavController().popBackStack()
            }
        }
    }
}
