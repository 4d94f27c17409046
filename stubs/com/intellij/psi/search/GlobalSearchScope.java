// Stand-in for the IntelliJ Platform.
package com.intellij.psi.search;

public class GlobalSearchScope {}
