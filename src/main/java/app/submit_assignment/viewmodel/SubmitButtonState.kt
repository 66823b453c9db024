/*
 * The submit button's three modes, and a submission status whose only value is Pending.
 */
package app.submit_assignment.viewmodel

enum class SubmitButtonState { SUBMIT, MARK_STATUS, RE_SUBMIT }

enum class SubmitStatus { Pending }
