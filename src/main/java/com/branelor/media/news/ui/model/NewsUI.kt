package com.branelor.media.news.ui.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** An article as the news screens show it (the fields keep the server's names). */
@Parcelize
data class NewsUI(
    val id: Long,
    val title: String,
    val content: String?,
    val time_ago: String,
    val author: String,
    val author_avatar: String?,
    val cover_image: String?,
    val link: String?,
    val gallery_images: List<String>
) : Parcelable
