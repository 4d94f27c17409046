// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger;

import com.intellij.openapi.vfs.VirtualFile;

public interface XSourcePosition {
    int getLine();
    VirtualFile getFile();
}
