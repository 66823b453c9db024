/*
 * Loads the signed-in user's room info with the session token and caches it in a state flow. Until
 * a load returns, readers see the default RoomsInfo, whose fields are all empty strings.
 */
package app.rooms.info.repository

import app.core.auth.session.Session
import app.core.resource.Resource
import app.core.resource.resourceFlow
import app.rooms.info.provider.models.RoomsInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

interface RoomsInfoApi {
    fun roomsInfo(token: String): RoomsInfo
}

class RoomsInfoRepository(private val api: RoomsInfoApi, private val session: Session) {

    private val info = MutableStateFlow(RoomsInfo())

    /** The signed-in user's room info, once loaded. */
    val roomsInfo: StateFlow<RoomsInfo> = info

    fun loadRoomsInfo(): Flow<Resource<RoomsInfo>> = resourceFlow {
        // The cached value changes only after the API call returns.
        api.roomsInfo(session.requireToken()).also { info.value = it }
    }
}
