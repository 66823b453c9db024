package com.branelor.media.forms.ui.model

import android.view.View

/** The view that holds the answer of the field [key]. */
data class FieldRef(val key: String, val view: View)
