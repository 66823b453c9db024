/*
 * Shows filters as a checklist seeded from the current selection and returns the checked ones when
 * Apply is tapped. show fills the fragment's fields before showing it, and onCreateDialog reads
 * them. Each tick updates checked in place, so Apply selects items by the same index.
 */
package shared.app.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.branelor.hopewell.R
import shared.app.data.filters.model.Filter

/** A multi-choice list of filters; Apply hands the checked ones on. */
class FilterDialog : DialogFragment() {

    private var title = ""
    /**
     * items and checked share indexes; checked[i] says whether items[i] is ticked.
     */
    private var items = emptyArray<Filter>()
    private var checked = BooleanArray(0)
    private var onFiltersSelected: (List<Filter>) -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(title)
        .setMultiChoiceItems(items.map { it.name }.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
        .setPositiveButton(R.string.apply) { _, _ -> onFiltersSelected(items.filterIndexed { i, _ -> checked[i] }) }
        .setNegativeButton(R.string.cancel, null)
        .create()

    companion object {
        fun show(
            fragmentManager: FragmentManager,
            title: String,
            items: Array<Filter>,
            selectedFilters: Array<Filter>,
            onFiltersSelected: (List<Filter>) -> Unit
        ) = FilterDialog().also {
            it.title = title
            it.items = items
            // Matching uses data-class equality, so an item Filter(3, "A") starts ticked when
            // selectedFilters holds any Filter(3, "A"), even a different instance.
            it.checked = BooleanArray(items.size) { i -> items[i] in selectedFilters }
            it.onFiltersSelected = onFiltersSelected
        }.show(fragmentManager, "FilterDialog")
    }
}
