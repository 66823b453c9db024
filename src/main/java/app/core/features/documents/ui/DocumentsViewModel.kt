package app.core.features.documents.ui

import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.navigation.NavDirections
import app.core.base.BaseViewModel
import app.core.features.documents.data.remote.models.DocumentFile
import app.core.features.documents.data.remote.models.DocumentItem
import app.core.features.documents.data.repository.DocumentsRepository
import app.core.resource.Resource
import com.branelor.hopewell.R
import com.branelor.sections.data.SectionsRepository
import com.branelor.sections.data.model.FormSection

class DocumentsViewModel(
    val repository: DocumentsRepository,
    sectionsRepository: SectionsRepository
) : BaseViewModel() {

    val section: LiveData<FormSection> = sectionsRepository.section

    /** The title of the section whose documents were last loaded. */
    val currentSection = MutableLiveData<String>()
    /** The root folder source of that section. */
    var sectionDocuments: LiveData<List<DocumentItem>?>? = null
    val showsShimmer = MutableLiveData<Boolean>()

    /** The tab of the open folder. */
    val selectedIndex = MutableLiveData(0)

    /** The folder stack: the root first, the open folder last. */
    val documents = MediatorLiveData<List<DocumentItem>>()
    val currentFolder: LiveData<DocumentItem?> = documents.map { it.lastOrNull() }

    private val query = MutableLiveData<String>()

    /** The open folder's contents, or the search results. */
    val folderResource = MediatorLiveData<Resource<DocumentItem>>().apply {
        addSource(currentFolder.switchMap { folder -> folder?.let { repository.folder(it).asLiveData() } }) { value = it }
        addSource(query.switchMap { repository.search(it).asLiveData() }) { value = it }
    }

    val emptyState = MediatorLiveData<Boolean>().apply {
        addSource(folderResource) { resource ->
            resource.data?.let { value = it.folders.isEmpty() && it.files.isEmpty() }
        }
    }

    fun folderStack(): List<DocumentItem> = documents.value.orEmpty()

    /** A folder opens (back to it when already in the stack); a file opens the download dialog. */
    fun navigateTo(file: DocumentFile) {
        if (file !is DocumentItem) return navigate(object : NavDirections {
            override val actionId = R.id.action_documentsFragment_to_downloadFileDialog
            override val arguments = bundleOf("file" to file)
        })
        val stack = folderStack()
        val index = stack.indexOfFirst { it.id == file.id }
        openStack(if (index < 0) stack + file else stack.take(index + 1))
    }

    /** Opens the parent folder; false at the root, where search results give way to the root again. */
    fun navigateUp(): Boolean {
        val stack = folderStack()
        if (stack.size < 2) {
            if (folderResource.value?.data?.id == DocumentItem.SEARCH_ID) openStack(stack)
            return false
        }
        openStack(stack.dropLast(1))
        return true
    }

    fun search(text: String) {
        query.value = text
    }

    fun openStack(stack: List<DocumentItem>) {
        selectedIndex.value = stack.lastIndex
        documents.value = stack
    }
}
