/*
 * Holds the tabs and the web view of the pages screen, plus its PagesViewModel.
 */
package app.core.media.pages.presentation.databinding

import android.view.View
import android.webkit.WebView
import app.core.base.databinding.BaseBinding
import app.core.media.pages.presentation.PagesViewModel
import com.branelor.hopewell.R
import com.google.android.material.tabs.TabLayout

/** Binding of pages_fragment.xml: the tabs and the web view, set by PagesFragment. */
class PagesFragmentBinding(root: View) : BaseBinding(root) {
    val tabLayout: TabLayout = root.findViewById(R.id.tabLayout)
    val webView: WebView = root.findViewById(R.id.webView)

    private var viewModel: PagesViewModel? = null

    fun setViewModel(viewModel: PagesViewModel) {
        this.viewModel = viewModel
        // Invalidates the binding after the view model changes, so every bound value is refreshed.
        invalidateAll()
    }
}
