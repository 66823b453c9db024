package app.core.base

/** A screen that sees system back first: false when it handled it, true to let navigation go on. */
interface BackPressable {
    fun onBackPressed(): Boolean
}
