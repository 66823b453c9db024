package app.core.media.pages.data.repository.remote.model

/** A page as the server sends it: [content] is a bare link or HTML. */
data class PageItem(val id: Long, val title: String, val content: String)
