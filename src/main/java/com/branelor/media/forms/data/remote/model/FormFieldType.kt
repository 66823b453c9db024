/*
 * Kinds of field a server form can contain; FormField.type holds one.
 */
package com.branelor.media.forms.data.remote.model

enum class FormFieldType { TEXTFIELD, EMAIL, PHONE, NUMBER, GROUP, DATETIME, RADIO, YES_NO, CHECKBOX }
