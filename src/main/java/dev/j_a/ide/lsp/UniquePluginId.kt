package dev.j_a.ide.lsp

/**
 * Ids of the runners and breakpoint types that this library brings. The IDE keys them per plugin,
 * and the library is embedded by one plugin, so the id is used as given.
 */
object UniquePluginId {
    /**
     * Returns the id unchanged, so callers must pass ids that are already unique within the
     * embedding plugin.
     */
    fun create(id: String): String = id
}
