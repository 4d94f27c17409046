/*
 * Looks up the client's localized messages by key and fills in the given parameters.
 */
package dev.j_a.ide.dap.client

import com.intellij.DynamicBundle

/**
 * The client's messages, from `messages/DapClientMessages.properties`.
 */
object DapClientMessages : DynamicBundle(DapClientMessages::class.java, "messages.DapClientMessages") {
    fun i18n(key: String, vararg params: Any?): String = getMessage(key, *params)
}
