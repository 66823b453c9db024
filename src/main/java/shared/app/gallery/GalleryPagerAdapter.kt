/*
 * Pages through image urls for a ViewPager2, loading each page's image with the given Glide
 * RequestManager.
 */
package shared.app.gallery

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager

/** A page per image. */
class GalleryPagerAdapter(private val images: Array<String>, private val glide: RequestManager) :
    RecyclerView.Adapter<GalleryPagerAdapter.ViewHolder>() {

    class ViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    override fun getItemCount() = images.size

    /**
     * ViewPager2 requires pages to fill the pager, hence MATCH_PARENT in both directions.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(ImageView(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        glide.load(images[position]).into(holder.image)
    }
}
