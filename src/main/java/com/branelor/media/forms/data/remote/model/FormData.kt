package com.branelor.media.forms.data.remote.model

/** A form as the server sends it; [url] is the one its section carries. */
data class FormData(val url: String, val title: String, val fields: List<FormField>)

/** A field; [details] is shown under the title; radio and checkbox fields have [options]. */
data class FormField(
    val key: String,
    val type: FormFieldType,
    val title: String,
    val details: String = "",
    val options: List<FormOption> = emptyList()
)

data class FormOption(val label: String)

/** What the app sends: each field's answer by its key. */
data class FormAnswers(val url: String, val answers: Map<String, String>)
