package app.core.features.databinding

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.core.base.databinding.BaseBinding
import app.core.features.documents.ui.DocumentsViewModel
import com.branelor.hopewell.R
import com.google.android.material.tabs.TabLayout

/** Binding of documents_fragment.xml: the open folder's tab is the selected one. */
class DocumentsFragmentBinding(root: View) : BaseBinding(root, 2) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val tabFolderStack: TabLayout = root.findViewById(R.id.tabFolderStack)
    val rvDocumentsList: RecyclerView = root.findViewById(R.id.rvDocumentsList)
    val txtEmptyResults: TextView = root.findViewById(R.id.txtEmptyResults)

    var viewModel: DocumentsViewModel? = null
        set(value) {
            field = value
            invalidateAll()
        }

    override fun bindViews() {
        // Rebinds after each folder load too, once the fragment has added the folder's tab.
        observe(1, viewModel?.folderResource)
        val index = observe(0, viewModel?.selectedIndex) ?: return
        tabFolderStack.getTabAt(index)?.takeUnless { it.isSelected }?.select()
    }
}
