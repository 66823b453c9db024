package app.rooms.message_thread.ui

/** Members are mapped in setThreadIdCoroutine. */
class ThreadMembersMapper
