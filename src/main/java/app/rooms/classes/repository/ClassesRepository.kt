/*
 * Loads the signed-in user's class with the session token and keeps it in a state flow. The flow
 * holds an empty SchoolClass with id 0 until a load returns.
 */
package app.rooms.classes.repository

import app.core.auth.session.Session
import app.core.resource.Resource
import app.core.resource.resourceFlow
import app.rooms.classes.models.SchoolClass
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class ClassesRepository(private val api: ClassesApi, private val session: Session) {

    private val selected = MutableStateFlow(SchoolClass())

    /** The signed-in user's class, once loaded. */
    val selectedClass: StateFlow<SchoolClass> = selected

    fun loadClass(): Flow<Resource<SchoolClass>> = resourceFlow {
        // The cache is written only after classOf returns.
        api.classOf(session.requireToken()).also { selected.value = it }
    }
}
