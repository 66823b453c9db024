package app.core.features.documents.ui

import androidx.lifecycle.Observer
import app.core.features.documents.data.remote.models.DocumentItem

/** Opens the section's root folder as the folder stack. */
class SectionListObserver(private val viewModel: DocumentsViewModel) : Observer<List<DocumentItem>?> {
    override fun onChanged(value: List<DocumentItem>?) {
        value?.let(viewModel::openStack)
    }
}
