// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger.frame;

import java.util.ArrayList;
import java.util.List;

public class XValueChildrenList {
    public static final XValueChildrenList EMPTY = new XValueChildrenList(0);
    private final List<XNamedValue> values;
    private final List<XValueGroup> bottomGroups = new ArrayList<>();
    public XValueChildrenList(int initialCapacity) { values = new ArrayList<>(initialCapacity); }

    public static XValueChildrenList bottomGroup(XValueGroup group) {
        XValueChildrenList list = new XValueChildrenList(0);
        list.bottomGroups.add(group);
        return list;
    }

    public void add(XNamedValue value) { values.add(value); }
    public List<XNamedValue> getValues() { return values; }
    public List<XValueGroup> getBottomGroups() { return bottomGroups; }
}
