/*
 * Runner settings that hold no state: reading and writing the XML element does nothing.
 */
package dev.j_a.ide.dap.client.runConfiguration

import com.intellij.execution.configurations.RunnerSettings
import org.jdom.Element

open class LanguageServerDebugRunnerSettings : RunnerSettings {
    override fun readExternal(element: Element) = Unit

    override fun writeExternal(element: Element) = Unit
}
