/*
 * Holds the room info and the member list for the thread members screen. Members are exposed
 * read-only through LiveData backed by a mutable list that starts empty.
 */
package app.rooms.message_thread.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.base.BaseViewModel
import app.rooms.info.provider.models.RoomsInfo
import app.rooms.info.repository.RoomsInfoRepository
import app.rooms.message_thread.provider.MessagesThreadRepository
import app.rooms.message_thread.ui.models.ParticipantUI

class ThreadMembersViewModel (
    roomsInfoRepository: RoomsInfoRepository,
    val messagesThreadRepository: MessagesThreadRepository,
    private val mapper : ThreadMembersMapper

) : BaseViewModel() {

    /**
     * The value is read once, at construction, and the property is not re-read afterwards.
     */
    val roomsInfo: RoomsInfo = roomsInfoRepository.roomsInfo.value

    val mutableMembers = MutableLiveData<List<ParticipantUI>>(listOf())
    /**
     * Observers use this read-only view, while writes go through mutableMembers.
     */
    val members: LiveData<List<ParticipantUI>> = mutableMembers



}
