// Stand-in for the IntelliJ Platform.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;

public final class PsiTreeUtil {
    /** The nearest strict parent of the element that is of the class, or null. */
    public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass) {
        for (PsiElement parent = element.getParent(); parent != null; parent = parent.getParent()) {
            if (aClass.isInstance(parent)) return aClass.cast(parent);
        }
        return null;
    }
}
