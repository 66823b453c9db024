package shared.app.base.glide

import com.bumptech.glide.RequestManager

/** The request manager that Glide.with gives (no Glide annotation processor runs here). */
typealias GlideRequests = RequestManager
