/*
 * A class with its teachers, loaded for the signed-in user.
 */
package app.rooms.classes.models

data class Teacher(val id: Long, val name: String, val avatarUrl: String?)

data class SchoolClass(val id: Long = 0, val name: String = "", val teachers: List<Teacher> = emptyList())
