/*
 * Watches a WorkInfo. When its state is FAILED, it posts Resource(true) to messageFailedEvent on
 * the listener's fragment view model. Every other state is ignored.
 */
package app.rooms.message_thread.ui

import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import com.branelor.rooms.message_thread.ui.MessageThreadFragment
import app.core.resource.Resource

class WorkFailureObserver(
    private val listener: MessageThreadFragment.SendListener
) : Observer<WorkInfo> {
    override fun onChanged(workInfo: WorkInfo) {
        if (workInfo.state == WorkInfo.State.FAILED) {
            listener.getFragment()
                .viewModel
                .messageFailedEvent
                .postValue(Resource(true))
        }
    }
}
