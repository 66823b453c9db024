/*
 * Builds a form screen from view-model LiveData. A FORMS section sets the header text and passes
 * the section URL to sectionUrl. Each form emission clears the container's dynamic children and
 * uses a FormLayoutBuilder to rebuild one view group per field, finishing with a submit button.
 * Each field's input is registered on the builder as a FieldRef, and the builder is handed to
 * SubmitListener. A Loading status starts an animated icon on the status message, and a submitted
 * emission hides the button and fades in a translucent overlay through animateOverlay.
 */
package com.branelor.media.forms.ui

import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.AnimatedVectorDrawable
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.viewModels

import app.core.base.BaseFragment
import app.utils.getThemeColor
import com.branelor.hopewell.R
import com.branelor.media.forms.data.remote.model.FormData
import com.branelor.media.forms.data.remote.model.FormFieldType
import com.branelor.media.forms.ui.databinding.FormsBinding
import com.branelor.media.forms.ui.model.FieldRef
import app.core.resource.Resource
import com.branelor.sections.data.model.FormSection
import com.branelor.sections.data.model.SectionType
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox

import PickerClickListener

/**
 * The layout comes from forms_fragment, and BaseFragment supplies binding and the view-model
 * factory. The whole form UI is rebuilt inside the form observer rather than inflated from XML.
 */
class FormsFragment : BaseFragment<FormsBinding>() {

    override fun getLayoutId() = R.layout.forms_fragment

    /**
     * The view model is scoped to this fragment and built with the factory from BaseFragment.
     */
    private val formsViewModel: FormsViewModel by viewModels { getViewModelFactory() }

    /**
     * This is assigned only inside the form observer, and the submitted observer reads it. A form
     * must therefore be emitted before submitted, or the read throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bSubmit: MaterialButton

    override fun getBaseViewModel() = formsViewModel

    override fun observeViewModel() {
        with(formsViewModel) {
            submitted.observe(viewLifecycleOwner, {
                // INVISIBLE keeps the button's space in the layout, so nothing below it reflows
                // while the overlay animates in.
                bSubmit.visibility = View.INVISIBLE
                animateOverlay(true)
            })

            status.observe(viewLifecycleOwner, {
                // Only Loading changes the status message here; every other state leaves it as it
                // is.
                when (it) {
                    is Resource.Loading -> {
                        binding.bFormsStatusMessage.text = resources.getString(R.string.sending)
                        binding.bFormsStatusMessage.backgroundTintList =
                            ContextCompat.getColorStateList(requireContext(), R.color.colorPrimary)
                        // The icon is replaced on every Loading emission, so each one gets a fresh
                        // drawable and a fresh callback.
                        binding.bFormsStatusMessage.icon =
                            resources.getDrawable(R.drawable.avd_three_dots_loading_ic, null)

                        // The cast holds only if the resource inflates to an
                        // AnimatedVectorDrawable; anything else throws ClassCastException.
                        val icon: AnimatedVectorDrawable =
                            binding.bFormsStatusMessage.icon as AnimatedVectorDrawable

                        // The callback is registered before start() so it sees events from the
                        // very first run.
                        icon.registerAnimationCallback(LoadingAnimationCallback(this@FormsFragment, icon))
                        icon.start()
                    }
                    else -> {}
                }
            })

            // Sections of any other type are ignored and leave the header unchanged.
            section.observe(viewLifecycleOwner, { section: FormSection ->
                if (section.type == SectionType.FORMS) {
                    // Expands the app bar so the new section title is on screen.
                    binding.appBarLayout.setExpanded(true)
                    binding.tvSectionName.text = section.title
                    sectionUrl(section.url)
                }
            })

            // Everything after the first two children is removed before rebuilding, so re-emitting
            // a form never duplicates fields. For example, with 12 children this calls
            // removeViews(2, 10). The container must already hold at least two children, or the
            // count goes negative.
            form.observe(viewLifecycleOwner, { form: FormData ->
                binding.clFormsFragmentContainer.removeViews(
                    2, binding.clFormsFragmentContainer.childCount - 2
                )

                // A new builder is made per emission, so fieldRefs from an earlier form are not
                // carried over. Inside with(builder), names such as layout, constraintSet, margin
                // and fieldRefs resolve to the builder.
                val builder = FormLayoutBuilder(requireContext(), binding.clFormsFragmentContainer, form.title)
                // The listener gets the builder before any field is added. It is only invoked on
                // click, by which time fieldRefs has been filled by the loop below.
                val submitListener = SubmitListener(this@FormsFragment, builder, form)

                with(builder) {

                    // Views are appended in field order, and each new view is constrained relative
                    // to earlier ones. Reordering form.fields therefore reorders the screen.
                    for (f in form.fields) {
                        when (f.type) {

                            FormFieldType.TEXTFIELD,
                            FormFieldType.EMAIL,
                            FormFieldType.PHONE,
                            FormFieldType.NUMBER -> {
                                // The four text-like types share one label and one single-line
                                // input; how they differ is left to addInputField.
                                addFieldView(f, needsDetails = true, visible = true)
                                addInputField(f, singleLine = true)
                            }

                            FormFieldType.GROUP -> {
                                // A GROUP gets only its label, with no input and no FieldRef, so
                                // it contributes nothing to submission.
                                addFieldView(f, needsDetails = true, visible = true)
                            }

                            FormFieldType.DATETIME -> {
                                // The label allows two lines. If the field has no title text, it
                                // falls back to the generic date string.
                                val dateLabel = addFieldView(f, needsDetails = true, visible = false).apply {
                                    maxLines = 2
                                    if (text.isEmpty()) text = resources.getString(R.string.date)
                                }

                                constraintSet.apply {
                                    // Cloning first captures the current constraints of every
                                    // child, because applyTo rewrites constraints for all views in
                                    // the set. Re-cloning after each addView also brings the newly
                                    // added views into the set.
                                    clone(layout)
                                    connect(
                                        dateLabel.id, ConstraintSet.TOP,
                                        previousViewId(), ConstraintSet.BOTTOM, sectionMargin
                                    )
                                    connect(
                                        dateLabel.id, ConstraintSet.LEFT,
                                        ConstraintSet.PARENT_ID, ConstraintSet.LEFT
                                    )
                                    applyTo(layout)
                                }

                                val timeLabel = addFieldView(f, needsDetails = true, visible = false).apply {
                                    text = resources.getString(R.string.time)
                                }

                                // Date and time labels share one row as a spread chain
                                constraintSet.apply {
                                    clone(layout)
                                    connect(timeLabel.id, ConstraintSet.TOP, dateLabel.id, ConstraintSet.TOP)
                                    connect(timeLabel.id, ConstraintSet.LEFT, dateLabel.id, ConstraintSet.RIGHT)
                                    connect(
                                        timeLabel.id, ConstraintSet.RIGHT,
                                        ConstraintSet.PARENT_ID, ConstraintSet.RIGHT
                                    )
                                    // CHAIN_SPREAD shares free horizontal space evenly, so the
                                    // date and time labels sit in two equal columns.
                                    createHorizontalChain(
                                        ConstraintSet.PARENT_ID, ConstraintSet.LEFT,
                                        ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,
                                        intArrayOf(dateLabel.id, timeLabel.id), null,
                                        ConstraintSet.CHAIN_SPREAD
                                    )
                                    applyTo(layout)
                                }

                                val dateInput = addInputField(f, singleLine = false).apply {
                                    hint = resources.getString(R.string.hint_date)
                                    // The input is not focusable, so tapping it opens no keyboard,
                                    // only the picker. The first argument is 0 here and 1 for the
                                    // time input.
                                    isFocusable = false
                                    setOnClickListener(PickerClickListener(0, this, builder))
                                }

                                constraintSet.apply {
                                    clone(layout)
                                    connect(
                                        dateInput.id, ConstraintSet.TOP,
                                        dateLabel.id, ConstraintSet.BOTTOM, margin
                                    )
                                    // Tying start and end to the date label makes the input take
                                    // that label's column.
                                    connect(dateInput.id, ConstraintSet.START, dateLabel.id, ConstraintSet.START)
                                    connect(dateInput.id, ConstraintSet.END, dateLabel.id, ConstraintSet.END)
                                    applyTo(layout)
                                }

                                val timeInput = addInputField(f, singleLine = false).apply {
                                    hint = resources.getString(R.string.hint_time)
                                    isFocusable = false
                                    setOnClickListener(PickerClickListener(1, this, builder))
                                }

                                constraintSet.apply {
                                    clone(layout)
                                    // The time input shares the date input's top and sits in the
                                    // time label's column, giving a two-by-two grid.
                                    connect(timeInput.id, ConstraintSet.TOP, dateInput.id, ConstraintSet.TOP)
                                    connect(timeInput.id, ConstraintSet.START, timeLabel.id, ConstraintSet.START)
                                    connect(timeInput.id, ConstraintSet.END, timeLabel.id, ConstraintSet.END)
                                    applyTo(layout)
                                }
                            }

                            FormFieldType.RADIO -> {
                                // A RADIO field is collapsible. It has a header of text plus a
                                // status image, a hidden RadioGroup, and a divider, and a tap on
                                // any header part toggles it.
                                val question = addFieldView(f, needsDetails = true, visible = true)
                                val fieldRefView = addPairViews(f, question.id)

                                // These casts expect addPairViews to return the TextView at index
                                // 0 and the ImageView at index 1.
                                val questionView = fieldRefView[0] as TextView
                                val status = fieldRefView[1] as ImageView

                                questionView.setPadding(0, margin, 0, 0)

                                val options = RadioGroup(context).apply {
                                    // The id is the child count before addView, which equals the
                                    // index the view is about to take. For example, with 7
                                    // children the group gets id 7 and the divider then gets 8.
                                    id = builder.layout.childCount
                                    orientation = LinearLayout.VERTICAL
                                    visibility = View.GONE
                                    // A width of 0 is match-constraint, so the group spans
                                    // whatever horizontal constraints constrainBelow gives it.
                                    layoutParams = ConstraintLayout.LayoutParams(
                                        0,
                                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                                    )
                                }
                                layout.addView(options)
                                constrainBelow(options.id, 0, questionView.id)

                                // The divider is 2 px tall and full width. It is placed under the
                                // options, so it moves down when they are shown.
                                val divider = View(context).apply {
                                    id = builder.layout.childCount
                                    layoutParams = ConstraintLayout.LayoutParams(
                                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                                        2
                                    )
                                    setBackgroundColor(resources.getColor(R.color.mediumGray, null))
                                }
                                layout.addView(divider)
                                constrainBelow(divider.id, margin, options.id)

                                // Options with empty labels are skipped, so the group can hold
                                // fewer buttons than f.options.
                                for (opt in f.options) {
                                    if (opt.label.isNotEmpty()) {
                                        options.addView(createOption(opt.label))
                                    }
                                }

                                // The same listener instance is shared by the three header views,
                                // so tapping any of them has the same effect on the divider,
                                // options and status.
                                val onClick = FieldClickListener(builder, divider, questionView, options, status)
                                question.setOnClickListener(onClick)
                                status.setOnClickListener(onClick)
                                questionView.setOnClickListener(onClick)

                                // The RadioGroup is recorded under the field key so that the
                                // submit path can find this field's selection.
                                fieldRefs.add(FieldRef(f.key, options))
                                val onCheck = RadioCheckedListener(builder, options, questionView, f, divider, status)
                                // The change listener also gets the question view, divider and
                                // status, so picking an option can update the header as well as
                                // the recorded answer.
                                options.setOnCheckedChangeListener(onCheck)
                            }

                            FormFieldType.YES_NO -> {
                                addFieldView(f, needsDetails = true, visible = true)

                                // Unlike RADIO, this group is always visible and has no header
                                // toggle. It always holds exactly two buttons, yes then no.
                                val options = RadioGroup(context).apply {
                                    id = builder.layout.childCount
                                    orientation = LinearLayout.VERTICAL
                                    layoutParams = ConstraintLayout.LayoutParams(
                                        0,
                                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                                    )
                                    addView(createOption(resources.getString(R.string.yes)))
                                    addView(createOption(resources.getString(R.string.no)))
                                }
                                layout.addView(options)
                                // The yes/no group is placed with constrainToParent at zero
                                // margin, not constrainBelow as in the other cases.
                                constrainToParent(options.id, 0)

                                fieldRefs.add(FieldRef(f.key, options))
                            }

                            FormFieldType.CHECKBOX -> {
                                val question = addFieldView(f, needsDetails = true, visible = true)
                                val fieldRefView = addPairViews(f, question.id)

                                val questionView = fieldRefView[0] as TextView
                                val status = fieldRefView[1] as ImageView

                                // Only the top padding changes; start, end and bottom keep their
                                // current values.
                                questionView.setPadding(
                                    questionView.paddingStart,
                                    margin,
                                    questionView.paddingEnd,
                                    questionView.paddingBottom
                                )

                                // The container starts GONE and is revealed by
                                // ToggleClickListener.
                                val options = LinearLayout(context).apply {
                                    id = builder.layout.childCount
                                    visibility = View.GONE
                                    orientation = LinearLayout.VERTICAL
                                    layoutParams = LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                    )
                                }
                                layout.addView(options)
                                constrainBelow(options.id, margin, questionView.id)

                                // One list is shared by every checkbox of this field. Each
                                // checkbox gets its own SelectionTracker, but all of them write
                                // into this same list.
                                val selectedOptions = ArrayList<String>()

                                for (opt in f.options) {
                                    if (opt.label.isNotEmpty()) {
                                        val selectionTracker = SelectionTracker(builder, selectedOptions, questionView, f)
                                        val child: CheckBox =
                                            MaterialCheckBox(context, null, R.attr.checkBoxStyleOutline).apply {
                                                text = opt.label
                                                layoutParams = ConstraintLayout.LayoutParams(
                                                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                                                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                                                ).apply {
                                                    // The bottom margin of optionSpacing spaces the
                                                    // boxes apart, with no margin above the first one.
                                                    setMargins(0, 0, 0, builder.optionSpacing)
                                                }
                                                setOnCheckedChangeListener(
                                                    CheckboxCheckedListener(builder, opt, selectionTracker)
                                                )
                                            }
                                        options.addView(child)
                                    }
                                }

                                // The toggle receives only the options container and the status
                                // image, not the divider used by RADIO.
                                val onClick = ToggleClickListener(builder, options, status)
                                questionView.setOnClickListener(onClick)
                                question.setOnClickListener(onClick)
                                status.setOnClickListener(onClick)

                                // Here the FieldRef holds the question TextView, not the options
                                // container as in the radio cases.
                                fieldRefs.add(FieldRef(f.key, questionView))
                            }
                        }
                    }

                    // The submit button is created last, so it sits below every field and is
                    // replaced on each form emission.
                    bSubmit = MaterialButton(context).apply {
                        id = builder.layout.childCount
                        text = resources.getString(R.string.submit)
                        layoutParams = ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.WRAP_CONTENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT
                        )
                        updatePadding(left = horizontalPadding, right = horizontalPadding)

                        builder.layout.addView(this)
                        // sectionMargin separates the button from the last field.
                        constrainToParent(id, sectionMargin)
                    }
                }

                // The listener is attached after the loop, to the button created in this pass.
                bSubmit.setOnClickListener(submitListener)
            })
        }
    }

    override fun bindViewModel() {
        binding.apply {
            // This sets the data-binding variable so layout expressions can read formsViewModel.
            vm = formsViewModel
        }
    }

    companion object {
        /**
         * This is a private extension declared in the companion. It runs with the fragment as
         * receiver, giving access to binding and requireContext().
         */
        private fun FormsFragment.animateOverlay(isShowing: Boolean) {
            val animatorSet = AnimatorSet()
            // Showing runs for 300 ms and hiding for 250 ms. The set's duration also applies to
            // both child animators.
            animatorSet.duration = if (isShowing) 300L else 250L
            // The listener gets isShowing, so it can act differently when the animation ends in
            // each direction.
            animatorSet.addListener(OverlayAnimatorListener(this, isShowing))

            val colorAnimator = ValueAnimator()
            // The overlay uses the theme background colour with alpha 230 of 255, about 90 %
            // opaque.
            val overlayColor = requireContext().getThemeColor(android.R.attr.colorBackground).let { color ->
                Color.argb(230, Color.red(color), Color.green(color), Color.blue(color))
            }
            // The same two colours are swapped by direction: transparent to overlay when showing,
            // overlay to transparent when hiding.
            colorAnimator.setIntValues(
                if (isShowing) Color.TRANSPARENT else overlayColor,
                if (isShowing) overlayColor else Color.TRANSPARENT
            )
            // ArgbEvaluator blends each colour channel, so intermediate frames do not jump between
            // unrelated integer values.
            colorAnimator.setEvaluator(ArgbEvaluator())
            colorAnimator.addUpdateListener(OverlayUpdateListener(this))

            val loadingAnimatorSet = AnimatorSet()
            // The status message fades from alpha 0 to 1 when showing and from 1 to 0 when hiding.
            loadingAnimatorSet.play(
                ObjectAnimator.ofFloat(
                    binding.bFormsStatusMessage,
                    View.ALPHA,
                    if (isShowing) 0f else 1f,
                    if (isShowing) 1f else 0f
                )
            )

            // Both animations start together and end together under the shared duration.
            animatorSet.playTogether(colorAnimator, loadingAnimatorSet)
            animatorSet.start()
        }
    }
}
