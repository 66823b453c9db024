package shared.app.data.filters.model

/** What a set of filters is for. */
enum class FilterCategory { ATHLETICS }

/** A filter option, such as a team. */
data class Filter(val id: Long, val name: String)

/** The options loaded for a category. */
data class FiltersSelection(val type: FilterCategory, val filters: List<Filter>)

/** Makes the dialog's items. */
object FilterMapper {
    fun create(id: Long, name: String) = Filter(id, name)
}
