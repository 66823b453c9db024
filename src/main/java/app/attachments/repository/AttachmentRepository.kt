package app.attachments.repository

/** Attachment uploads: the attachments work builds it. */
class AttachmentRepository
