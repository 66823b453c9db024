/*
 * Wraps the SharedPreferences that the session exposes to other classes.
 */
package app.core.auth.session

import android.content.SharedPreferences

class Storage(val preferences: SharedPreferences)
