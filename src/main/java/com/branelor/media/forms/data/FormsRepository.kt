/*
 * Runs FormsApi calls inside resource flows, taking the session token for each.
 */
package com.branelor.media.forms.data

import app.core.auth.session.Session
import app.core.resource.Resource
import app.core.resource.resourceFlow
import com.branelor.media.forms.data.remote.model.FormAnswers
import com.branelor.media.forms.data.remote.model.FormData
import kotlinx.coroutines.flow.Flow

class FormsRepository(private val api: FormsApi, private val session: Session) {

    fun form(url: String?): Flow<Resource<FormData>> = resourceFlow {
        // A null url throws IllegalStateException with this message inside the flow block.
        api.form(session.requireToken(), checkNotNull(url) { "This section has no form" })
    }

    fun submit(url: String, answers: Map<String, String>): Flow<Resource<Unit>> = resourceFlow {
        api.submitForm(session.requireToken(), FormAnswers(url, answers))
    }
}
