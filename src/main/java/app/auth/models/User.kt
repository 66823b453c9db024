/*
 * The signed-in user; ids default to 0 and strings to empty.
 */
package app.auth.models

data class User(
    val id: Long = 0,
    val email: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val classId: Long = 0,
    val viewOnly: Boolean = false
)
