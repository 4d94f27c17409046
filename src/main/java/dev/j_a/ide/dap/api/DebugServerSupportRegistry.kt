package dev.j_a.ide.dap.api

import com.intellij.openapi.application.ApplicationManager
import com.intellij.util.messages.Topic

/**
 * The application service that knows the registered [DebugServerSupport]s.
 */
interface DebugServerSupportRegistry {
    val registered: List<DebugServerSupport>

    companion object {
        // The service must be registered first. A null from getService fails this non-null return.
        fun getInstance(): DebugServerSupportRegistry =
            ApplicationManager.getApplication().getService(DebugServerSupportRegistry::class.java)
    }
}

/**
 * Hears of each support added to the registry, on the application's message bus.
 */
interface DebugServerSupportRegistryListener {
    fun languageServerSupportAdded(support: DebugServerSupport)

    companion object {
        // Listeners subscribe on the application's message bus, not a project's.
        val TOPIC = Topic("DebugServerSupportRegistry", DebugServerSupportRegistryListener::class.java)
    }
}
