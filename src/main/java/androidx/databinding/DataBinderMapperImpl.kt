package androidx.databinding

import android.view.View
import app.base.common.databinding.ClassSectionMenuBinding
import app.core.assignments.submit.databinding.SubmitAssignmentFragmentBinding
import app.core.auth.login.databinding.LoginBinding
import app.core.features.databinding.DocumentsFragmentBinding
import app.core.media.notifications.presentation.databinding.NotificationsFragmentBinding
import app.core.media.pages.presentation.databinding.PagesFragmentBinding
import app.core.rooms.classes.info.databinding.ClassInfoFragmentBinding
import app.core.rooms.messages.thread.databinding.MessageThreadFragmentBinding
import app.rooms.message_thread.ui.databinding.MembersFragmentBinding
import com.branelor.hopewell.R
import com.branelor.media.forms.ui.databinding.FormsBinding

/** DataBindingUtil's static initialiser creates this: the hand-written binding of each layout. */
class DataBinderMapperImpl : DataBinderMapper() {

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
        R.layout.submit_assignment_fragment to ::SubmitAssignmentFragmentBinding,
    )

    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        binders[layoutId]?.invoke(view)

    override fun getDataBinder(bindingComponent: DataBindingComponent?, views: Array<out View>, layoutId: Int): ViewDataBinding? =
        null

    override fun getLayoutId(tag: String?): Int = 0

    override fun convertBrIdToString(localId: Int): String? = null
}
