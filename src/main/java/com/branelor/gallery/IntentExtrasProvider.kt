/*
 * Supplies the activity's intent extras as the Bundle for lazily built navigation arguments. It
 * throws IllegalStateException when the intent or its extras are null.
 */
package com.branelor.gallery

import android.app.Activity
import android.os.Bundle

class IntentExtrasProvider(private val activity: Activity): Function0<Bundle> {

    override fun invoke(): Bundle {
        val intent = activity.intent
        checkNotNull(intent) { "Activity ${this.activity} has a null Intent" }
        return intent.extras ?: throw IllegalStateException(
            "Activity ${this.activity} has null extras in $intent"
        )
    }
}
