// Stand-in for the IntelliJ Platform.
package com.intellij.openapi.vfs;

import java.nio.file.Path;

/** A local file. */
public class VirtualFile {
    private final Path path;
    VirtualFile(Path path) { this.path = path; }
    public String getName() { return path.getFileName().toString(); }
    public String getUrl() { return "file://" + path; }
    public Path toNioPath() { return path; }
    public VirtualFileSystem getFileSystem() { return LocalFileSystem.getInstance(); }
    public boolean isInLocalFileSystem() { return true; }
    public String toString() { return getUrl(); }
}
