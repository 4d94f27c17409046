// Stand-in for the IntelliJ Platform.
package com.intellij.openapi.vfs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** One VirtualFile for each existing absolute path. */
public class LocalFileSystem extends VirtualFileSystem {
    private static final LocalFileSystem instance = new LocalFileSystem();
    private final Map<Path, VirtualFile> files = new ConcurrentHashMap<>();
    public static LocalFileSystem getInstance() { return instance; }

    public VirtualFile findFileByPath(String path) {
        Path absolute = Path.of(path).toAbsolutePath().normalize();
        return Files.exists(absolute) ? files.computeIfAbsent(absolute, VirtualFile::new) : null;
    }
}
