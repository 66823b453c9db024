/*
 * Holds the gallery screen's pager, its counter text and its close button.
 */
package shared.app.gallery.databinding

import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.core.base.databinding.BaseBinding
import com.branelor.hopewell.R

/** Binding of gallery_activity.xml. */
class GalleryActivityBinding(root: View) : BaseBinding(root) {
    val vpGalleryActivity: ViewPager2 = root.findViewById(R.id.vpGalleryActivity)
    val tvGalleryCounter: TextView = root.findViewById(R.id.tvGalleryCounter)
    val btnGalleryClose: View = root.findViewById(R.id.btnGalleryClose)
}
