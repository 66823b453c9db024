/*
 * Maps layout resource ids to hand-written binding classes so the data binding runtime can build a
 * binding for an inflated layout. The runtime calls getDataBinder with a layout id. A listed id
 * constructs its binding around the root view, and any other id gets null. Layouts with several
 * roots are never bound, and getLayoutId recognises only the news detail dialog's root tag.
 */
package androidx.databinding

import android.view.View
import app.base.common.databinding.ClassSectionMenuBinding
import app.core.assignments.submit.databinding.SubmitAssignmentFragmentBinding
import app.core.auth.login.databinding.LoginBinding
import app.core.features.databinding.DocumentsFragmentBinding
import app.core.features.forms.details.databinding.FormV2DetailsFragmentBinding
import app.core.media.forms.list.databinding.FormsV2ListFragmentBinding
import app.core.media.notifications.presentation.databinding.NotificationsFragmentBinding
import app.core.media.pages.presentation.databinding.PagesFragmentBinding
import app.core.rooms.classes.info.databinding.ClassInfoFragmentBinding
import app.core.rooms.messages.thread.databinding.MessageThreadFragmentBinding
import com.branelor.attachments.databinding.AttachmentViewerFragmentBinding
import app.rooms.message_thread.ui.databinding.MembersFragmentBinding
import com.branelor.hopewell.R
import com.branelor.media.forms.ui.databinding.FormsBinding
import com.branelor.media.news.ui.databinding.NewsDetailDialogBinding
import com.branelor.media.news.ui.databinding.NewsFragmentBinding
import shared.app.gallery.databinding.GalleryActivityBinding
import shared.app.media.athletics.presentation.databinding.AthleticsFragmentBinding

/** DataBindingUtil's static initialiser creates this: the hand-written binding of each layout. */
class DataBinderMapperImpl : DataBinderMapper() {

    /**
     * Each entry is a constructor reference that takes the layout's root view, so a layout missing
     * here gets no binding. With mapOf, a repeated layout id keeps only its last entry.
     */
    private val binders: Map<Int, (View) -> ViewDataBinding> = mapOf(
        R.layout.login_fragment to ::LoginBinding,
        R.layout.class_section_menu_fragment to ::ClassSectionMenuBinding,
        R.layout.notifications_fragment to ::NotificationsFragmentBinding,
        R.layout.class_info_fragment to ::ClassInfoFragmentBinding,
        R.layout.pages_fragment to ::PagesFragmentBinding,
        R.layout.documents_fragment to ::DocumentsFragmentBinding,
        R.layout.forms_fragment to ::FormsBinding,
        R.layout.message_thread_fragment to ::MessageThreadFragmentBinding,
        R.layout.members_fragment to ::MembersFragmentBinding,
        R.layout.forms_v2_list_fragment to ::FormsV2ListFragmentBinding,
        R.layout.form_v2_details_fragment to ::FormV2DetailsFragmentBinding,
        R.layout.athletics_fragment to ::AthleticsFragmentBinding,
        R.layout.news_fragment to ::NewsFragmentBinding,
        R.layout.news_detail_dialog_fragment to ::NewsDetailDialogBinding,
        R.layout.gallery_activity to ::GalleryActivityBinding,
        R.layout.submit_assignment_fragment to ::SubmitAssignmentFragmentBinding,
        R.layout.attachment_viewer_fragment to ::AttachmentViewerFragmentBinding,
    )

    /**
     * Looks up the constructor for layoutId and runs it on the view, ignoring the binding
     * component. An unknown id yields null.
     */
    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        binders[layoutId]?.invoke(view)

    /**
     * Bindings over several root views are not built: null for every layout id.
     */
    override fun getDataBinder(bindingComponent: DataBindingComponent?, views: Array<out View>, layoutId: Int): ViewDataBinding? =
        null

    /** DataBindingUtil.bind(view) finds the layout by its root tag. */
    override fun getLayoutId(tag: String?): Int =
        if (tag == "layout/news_detail_dialog_fragment_0") R.layout.news_detail_dialog_fragment else 0

    /**
     * No binding resource ids are named, so every id gives null.
     */
    override fun convertBrIdToString(localId: Int): String? = null
}
