/*
 * Checks how the registry tracks supports. Each registered support is announced to listeners on
 * the application message bus and appears in registered. It leaves that list when removed, when
 * the coroutine scope it was built with is cancelled, or when the registry is disposed.
 */
package dev.j_a.ide.dap.client

import com.intellij.openapi.application.ApplicationManager
import dev.j_a.ide.dap.api.DebugServerSupport
import dev.j_a.ide.dap.api.DebugServerSupportRegistry
import dev.j_a.ide.dap.api.DebugServerSupportRegistryListener
import example.ExampleSupport
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DefaultDebugServerSupportRegistryTest {
    @Test
    fun `registers supports, tells listeners, and removes them when asked, on dispose and when their plugin scope ends`() {
        val application = ApplicationManager.getApplication()
        // Binds the default registry as the service, so getInstance returns it and the cast below
        // holds.
        application.registerService(DebugServerSupportRegistry::class.java, DefaultDebugServerSupportRegistry::class.java)
        // A blocking queue lets the test wait for announcements, which may arrive on another
        // thread.
        val added = LinkedBlockingQueue<DebugServerSupport>()
        application.messageBus.connect().subscribe(DebugServerSupportRegistryListener.TOPIC, object : DebugServerSupportRegistryListener {
            override fun languageServerSupportAdded(support: DebugServerSupport) = added.put(support)
        })
        val registry = DebugServerSupportRegistry.getInstance() as DefaultDebugServerSupportRegistry
        val pluginScope = CoroutineScope(SupervisorJob())
        val scoped = ExampleSupport(pluginScope)
        val removed = ExampleSupport()
        val disposed = ExampleSupport()
        listOf(scoped, removed, disposed).forEach(registry::register)

        // Compared as sets, so the order of announcements does not matter. A missing announcement
        // times out as null after five seconds and fails the check.
        assertEquals(setOf(scoped, removed, disposed), List(3) { added.poll(5, TimeUnit.SECONDS) }.toSet())
        assertTrue(registry.registered.containsAll(listOf(scoped, removed, disposed)))

        registry.remove(removed)
        assertFalse(removed in registry.registered)

        pluginScope.cancel()
        val deadline = System.currentTimeMillis() + 5000
        // Removal after cancellation is awaited by polling every 10 ms for up to five seconds, not
        // assumed to be immediate.
        while (scoped in registry.registered && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertFalse(scoped in registry.registered)
        // Only the support tied to the cancelled scope goes.
        assertTrue(disposed in registry.registered)

        registry.dispose()
        assertEquals(emptyList<DebugServerSupport>(), registry.registered)
    }
}
