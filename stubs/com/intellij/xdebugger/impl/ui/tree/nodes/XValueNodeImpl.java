// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator.XEvaluationCallback;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XFullValueEvaluator;
import com.intellij.xdebugger.frame.XFullValueEvaluator.XFullValueEvaluationCallback;
import com.intellij.xdebugger.frame.XNamedValue;
import com.intellij.xdebugger.frame.XNavigatable;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueContainer;
import com.intellij.xdebugger.frame.XValueModifier.XModificationCallback;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import com.intellij.xdebugger.frame.presentation.XValuePresentation.XValueTextRenderer;
import com.intellij.xdebugger.impl.ui.AwaitedView;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.Icon;

/**
 * A node of the variables tree. It keeps what the debugger hands it: the presentation, the
 * children, an error, a source position, and the results of evaluating, modifying and fetching the full value.
 */
public class XValueNodeImpl extends AwaitedView<XValueNodeImpl>
        implements XValueNode, XCompositeNode, XNavigatable, XEvaluationCallback, XModificationCallback, XFullValueEvaluationCallback {
    public final String name;
    public final XValueContainer container;
    public volatile Icon icon;
    public volatile String type;
    public volatile String text;
    /** How the value was rendered: value, number, symbol, or the text attributes key. */
    public volatile String renderedAs;
    public volatile boolean hasChildren;
    public volatile XFullValueEvaluator fullValueEvaluator;
    public final List<XValueNodeImpl> children = new CopyOnWriteArrayList<>();
    public volatile String errorMessage;
    public volatile XSourcePosition sourcePosition;
    public volatile XValue result;
    public volatile String fullValue;
    public volatile boolean modified;

    public XValueNodeImpl(String name, XValueContainer container) {
        this.name = name;
        this.container = container;
    }

    public void setPresentation(Icon icon, XValuePresentation presentation, boolean hasChildren) {
        StringBuilder value = new StringBuilder();
        presentation.renderValue(new XValueTextRenderer() {
            public void renderValue(String text) { render("value", text); }

            public void renderValue(String text, TextAttributesKey key) { render(key.toString(), text); }

            public void renderNumericValue(String text) { render("number", text); }

            public void renderSpecialSymbol(String symbol) { render("symbol", symbol); }

            private void render(String how, String text) {
                renderedAs = how;
                value.append(text);
            }
        });
        present(icon, presentation.getType(), value.toString(), hasChildren);
    }

    public void setPresentation(Icon icon, String type, String value, boolean hasChildren) {
        renderedAs = "value";
        present(icon, type, value, hasChildren);
    }

    private void present(Icon icon, String type, String value, boolean hasChildren) {
        this.icon = icon;
        this.type = type;
        this.text = value;
        this.hasChildren = hasChildren;
        completed();
    }

    public void setFullValueEvaluator(XFullValueEvaluator fullValueEvaluator) { this.fullValueEvaluator = fullValueEvaluator; }

    public void addChildren(XValueChildrenList list, boolean last) {
        for (XNamedValue value : list.getValues()) children.add(new XValueNodeImpl(value.getName(), value));
        list.getBottomGroups().forEach(group -> children.add(new XValueNodeImpl(group.getName(), group)));
        if (last) completed();
    }

    public void setErrorMessage(String errorMessage) { errorOccurred(errorMessage); }

    public void errorOccurred(String errorMessage) {
        this.errorMessage = errorMessage;
        completed();
    }

    public void setSourcePosition(XSourcePosition sourcePosition) {
        this.sourcePosition = sourcePosition;
        completed();
    }

    public void evaluated(XValue result) {
        this.result = result;
        completed();
    }

    public void evaluated(String fullValue) {
        this.fullValue = fullValue;
        completed();
    }

    public void valueModified() {
        modified = true;
        completed();
    }

    public String toString() { return name; }
}
