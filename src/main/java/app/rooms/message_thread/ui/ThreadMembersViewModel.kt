package app.rooms.message_thread.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel
import app.rooms.info.provider.models.RoomsInfo
import app.rooms.info.repository.RoomsInfoRepository
import app.rooms.message_thread.provider.MessagesThreadRepository
import app.rooms.message_thread.ui.model.RecipientUI

class ThreadMembersViewModel (
    roomsInfoRepository: RoomsInfoRepository,
    private val messagesThreadRepository: MessagesThreadRepository,
    private val mapper : ThreadMembersMapper

) : BaseViewModel() {

    /**
     * This is read once at construction, so later changes to the repository's value are not seen
     * here.
     */
    private val roomsInfo: RoomsInfo = roomsInfoRepository.roomsInfo.value

    /**
     * Starts as an empty list, not null.
     */
    private val mutableMembers = MutableLiveData<List<RecipientUI>>(listOf())
    val members: LiveData<List<RecipientUI>> = mutableMembers



}
