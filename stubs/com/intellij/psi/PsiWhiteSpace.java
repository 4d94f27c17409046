// Stand-in for the IntelliJ Platform.
package com.intellij.psi;

public interface PsiWhiteSpace extends PsiElement {}
