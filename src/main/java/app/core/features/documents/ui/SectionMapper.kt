package app.core.features.documents.ui

import app.core.features.documents.data.remote.models.DocumentItem
import app.core.resource.Resource

/** The section's loaded root folder as the new folder stack; null while loading or on failure. */
object SectionMapper : (Resource<DocumentItem>) -> List<DocumentItem>? {
    override fun invoke(resource: Resource<DocumentItem>) =
        (resource as? Resource.Success)?.let { listOf(it.data) }
}
