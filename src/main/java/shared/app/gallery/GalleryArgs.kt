package shared.app.gallery

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs
import androidx.navigation.NavDirections

/** The arguments of GalleryActivity: the images and the one to show first. */
class GalleryArgs(val images: Array<String>, val index: Int) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = GalleryArgs(bundle.getStringArray("images")!!, bundle.getInt("index"))
    }
}

/** To the gallery through [actionId], showing [images] from [index]. */
class GalleryNavDirections(override val actionId: Int, images: Array<String>, index: Int) : NavDirections {
    override val arguments = bundleOf("images" to images, "index" to index)
}
