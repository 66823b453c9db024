/*
 * Collects the members of thread threadId and publishes them as ParticipantUI items in
 * mutableMembers. Each Success emission replaces the whole list, and other emissions are skipped.
 * The current user, matched by roomsInfo.userId, is left out, and the rest are sorted with
 * ParticipantSelector. The function returns only when the flow completes.
 */
package app.rooms.message_thread.ui

import app.core.resource.Resource
import app.rooms.message_thread.ui.models.ParticipantUI
import com.branelor.hopewell.R

suspend fun setThreadIdCoroutine(
    viewModel: ThreadMembersViewModel,
    threadId: String,
) {
    viewModel.messagesThreadRepository.getChatThread(threadId)
        .collect { resource ->
            if (resource is Resource.Success) {
                // postValue lets the collection run off the main thread. Only staff_type and
                // student_type labels are made here. For members Zoe (staff), Ann (student) and
                // the current user, the posted list is Zoe, Ann.
                viewModel.mutableMembers.postValue(
                    resource.data.map { member ->
                        ParticipantUI(
                            id = member.id,
                            name = member.name,
                            profilePicUrl = member.profilePicUrl,
                            joinedDate = member.joinedDate,
                            isDeletedUser = member.isDeletedUser,
                            // only the first role counts as staff
                            roleLabel = if (member.role.ordinal != 0) R.string.student_type
                            else R.string.staff_type
                        )
                    }.filterNot { it.id == viewModel.roomsInfo.userId }
                        .sortedWith(
                            compareBy(
                                ParticipantSelector.byRole, ParticipantSelector.byName
                            )
                        )
                )
            }
        }
}
