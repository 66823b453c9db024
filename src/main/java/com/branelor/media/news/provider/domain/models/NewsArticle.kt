/*
 * Holds one news article as a mutable, serializable entity keyed by id. Its equals and hashCode
 * compare values over the same set of fields.
 */
package com.branelor.media.news.provider.domain.models

import androidx.annotation.Keep
import app.core.data.models.BaseEntity
import java.io.Serializable
import java.util.Objects

@Keep
class NewsArticle(
    override var id: Long = 0,
    var title: String? = null,
    var content: String? = null,
    var content_text: String? = null,
    var time_ago: String? = null,
    var author: String? = null,
    var author_avatar: String? = null,
    var cover_image: String? = null,
    var link: String? = null,
    var gallery_images: List<String>? = null
) : BaseEntity(id), Serializable {

    // gallery_images is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing exact classes means a subclass instance is never equal to a NewsArticle.
        if (other == null || NewsArticle::class.java != other.javaClass) return false
        other as NewsArticle
        return id == other.id &&
            title == other.title &&
            content == other.content &&
            content_text == other.content_text &&
            time_ago == other.time_ago &&
            author == other.author &&
            author_avatar == other.author_avatar &&
            cover_image == other.cover_image &&
            link == other.link
    }

    override fun hashCode(): Int {
        // Hashes exactly the fields equals compares, so equal articles share a hash; changing a
        // field after storing the article in a hash-based collection changes its hash.
        return Objects.hash(id, title, content, content_text, time_ago, author, author_avatar, cover_image, link)
    }
}
