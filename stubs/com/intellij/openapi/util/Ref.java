// Stand-in for the IntelliJ Platform.
package com.intellij.openapi.util;

public class Ref<T> {
    private T value;
    public static <T> Ref<T> create() { return new Ref<>(); }
    public boolean isNull() { return value == null; }
    public T get() { return value; }
    public void set(T value) { this.value = value; }
}
