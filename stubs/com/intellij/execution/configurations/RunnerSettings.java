// Stand-in for the IntelliJ Platform.
package com.intellij.execution.configurations;

import org.jdom.Element;

public interface RunnerSettings {
    void readExternal(Element element);
    void writeExternal(Element element);
}
