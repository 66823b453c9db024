package androidx.databinding

import android.view.View
import app.base.common.databinding.ClassSectionMenuBinding
import app.core.auth.login.databinding.LoginBinding
import app.core.media.notifications.presentation.databinding.NotificationsFragmentBinding
import app.core.rooms.classes.info.databinding.ClassInfoFragmentBinding
import com.branelor.hopewell.R
import shared.app.media.athletics.presentation.databinding.AthleticsFragmentBinding

/** DataBindingUtil's static initialiser creates this: the hand-written binding of each layout. */
class DataBinderMapperImpl : DataBinderMapper() {

    private val binders: Map<Int, (View) -> ViewDataBinding> = mapOf(
        R.layout.login_fragment to ::LoginBinding,
        R.layout.class_section_menu_fragment to ::ClassSectionMenuBinding,
        R.layout.notifications_fragment to ::NotificationsFragmentBinding,
        R.layout.class_info_fragment to ::ClassInfoFragmentBinding,
        R.layout.athletics_fragment to ::AthleticsFragmentBinding,
    )

    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        binders[layoutId]?.invoke(view)

    override fun getDataBinder(bindingComponent: DataBindingComponent?, views: Array<out View>, layoutId: Int): ViewDataBinding? =
        null

    override fun getLayoutId(tag: String?): Int = 0

    override fun convertBrIdToString(localId: Int): String? = null
}
