// Stand-in for the IntelliJ Platform.
package com.intellij.psi;

public interface PsiElement {
    default PsiElement getParent() { return null; }
}
