/*
 * Binds each Teacher to a row with the name and an avatar that Glide loads and crops round. The
 * rows are diffed by teacher id.
 */
package app.core.rooms.classes.info

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.ui.adapter.BaseListAdapter
import app.common.ui.adapter.KeyDiff
import app.rooms.classes.models.Teacher
import com.branelor.hopewell.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/** A row per teacher: name and round avatar. */
class TeachersAdapter(private val viewModel: ClassInfoViewModel) :
    BaseListAdapter<Teacher, TeachersAdapter.ViewHolder>(DIFF_CALLBACK) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvTeacherName)
        val avatar: ImageView = view.findViewById(R.id.ivTeacherAvatar)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.teacher_item, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val teacher = getItem(position)
        holder.name.text = teacher.name
        // Glide is bound to the view and loads into it, so a recycled row replaces its earlier
        // request. ic_avatar shows until the image arrives.
        Glide.with(holder.avatar).load(teacher.avatarUrl).apply(RequestOptions.circleCropTransform())
            .placeholder(R.drawable.ic_avatar).into(holder.avatar)
    }

    companion object {
        /**
         * Items are diffed by a key built from each teacher's id.
         */
        val DIFF_CALLBACK = KeyDiff<Teacher> { it.id }
    }
}
