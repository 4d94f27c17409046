// Stand-in for the IntelliJ Platform.
package com.intellij.execution.impl;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import java.util.AbstractMap.SimpleEntry;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** Keeps what is printed, with its content type. */
public class ConsoleViewImpl implements ConsoleView {
    public final List<Map.Entry<String, ConsoleViewContentType>> printed = new CopyOnWriteArrayList<>();
    /**
     * Records each print at once, in call order, in a list that IntelliJ's console lacks;
     * IntelliJ's console buffers text and flushes it to its editor later.
     */
    public void print(String text, ConsoleViewContentType contentType) { printed.add(new SimpleEntry<>(text, contentType)); }
    public String getText() { return printed.stream().map(Map.Entry::getKey).collect(Collectors.joining()); }
}
