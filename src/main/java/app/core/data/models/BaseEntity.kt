/*
 * Base for models carrying a mutable Long id that subclasses can override.
 */
package app.core.data.models

abstract class BaseEntity(open var id: Long)
