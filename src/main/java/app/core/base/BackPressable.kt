package app.core.base

/** A screen that handles system back itself; true when it did. */
interface BackPressable {
    fun onBackPressed(): Boolean
}
