package app.rooms.info.provider.models

import app.rooms.message_thread.provider.domain.models.ParticipantType

/** The signed-in user in the room of their class. */
data class RoomsInfo(
    val userId: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val email: String = "",
    val phone: String = "",
    val avatarUrl: String = "",
    val userType: ParticipantType = ParticipantType.STUDENT,
    val roomId: String = "",
)
