// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.util.Processor;

public class XDebuggerUtil {
    private static final XDebuggerUtil instance = new XDebuggerUtil();
    public static XDebuggerUtil getInstance() { return instance; }

    /** A 0-based line of a file; the column is not kept. */
    public XSourcePosition createPosition(VirtualFile file, int line, int column) {
        if (file == null) return null;
        return new XSourcePosition() {
            public int getLine() { return line; }

            public VirtualFile getFile() { return file; }
        };
    }

    /** Hands the line's one element to the processor: a blank line is white space, a # or // line a comment, else code. */
    public void iterateLine(Project project, Document document, int line, Processor<? super PsiElement> processor) {
        String[] lines = document.getText().split("\n", -1);
        if (line < 0 || line >= lines.length) return;
        String text = lines[line].strip();
        processor.process(text.isEmpty() ? new PsiWhiteSpace() {} : text.startsWith("#") || text.startsWith("//") ? new PsiComment() {} : new PsiElement() {});
    }
}
