/*
 * Holds the pages screen's state: the page list, the picked page and the home item event from
 * SectionsRepository.
 */
package app.core.media.pages.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.base.BaseViewModel
import app.core.media.pages.data.repository.PagesRepository
import app.core.media.pages.data.repository.remote.model.PageItem
import com.branelor.sections.data.SectionsRepository
import com.branelor.sections.data.model.FormSection

/** PagesFragment sets the items and the picked item; the tabs and the shown page follow them. */
class PagesViewModel(val pagesRepository: PagesRepository, sectionsRepository: SectionsRepository) : BaseViewModel() {
    /**
     * Created as MutableLiveData but typed as LiveData.
     */
    val pageItems: LiveData<List<PageItem>> = MutableLiveData()
    /**
     * The same object as pageItems under a second name; selectedPage is likewise selectedPageItem.
     */
    val pages: LiveData<List<PageItem>> = pageItems
    val selectedPageItem: LiveData<PageItem> = MutableLiveData()
    val selectedPage: LiveData<PageItem> = selectedPageItem
    val homeItemEvent: LiveData<FormSection> = sectionsRepository.section
}
