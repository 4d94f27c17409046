// Stand-in for the IntelliJ Platform.
package com.intellij.platform.ide.progress

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

/** Blocks the caller until the action is done; there is no dialog to show. */
@Suppress("UNUSED_PARAMETER")
fun <T> runWithModalProgressBlocking(project: Project, title: String, action: suspend CoroutineScope.() -> T): T =
    runBlocking(block = action)
