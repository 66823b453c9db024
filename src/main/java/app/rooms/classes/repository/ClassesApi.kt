package app.rooms.classes.repository

import app.rooms.classes.models.SchoolClass

interface ClassesApi {
    /** The class of the user that the token signs in. */
    fun classOf(token: String): SchoolClass
}
