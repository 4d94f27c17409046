/*
 * Gives the client one shared logger for its warnings.
 */
package dev.j_a.ide.dap.client

import com.intellij.openapi.diagnostic.Logger

val dapClientLogger: Logger = Logger.getInstance("dev.j_a.ide.dap.client")
