// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger.frame;

import com.intellij.xdebugger.XSourcePosition;

public interface XNavigatable {
    void setSourcePosition(XSourcePosition sourcePosition);
}
