/*
 * Forms backend calls: load a form by url and submit answers. Each takes the session token.
 */
package com.branelor.media.forms.data

import com.branelor.media.forms.data.remote.model.FormAnswers
import com.branelor.media.forms.data.remote.model.FormData

interface FormsApi {
    fun form(token: String, url: String): FormData
    fun submitForm(token: String, answers: FormAnswers)
}
