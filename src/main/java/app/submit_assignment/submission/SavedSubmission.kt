package app.submit_assignment.submission

/** Nothing saves one yet. */
class SavedSubmission
