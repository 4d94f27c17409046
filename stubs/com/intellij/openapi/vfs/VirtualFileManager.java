// Stand-in for the IntelliJ Platform.
package com.intellij.openapi.vfs;

public class VirtualFileManager {
    private static final VirtualFileManager instance = new VirtualFileManager();
    public static VirtualFileManager getInstance() { return instance; }

    /** Finds local files by their file:// URL. */
    public VirtualFile findFileByUrl(String url) {
        return url.startsWith("file://") ? LocalFileSystem.getInstance().findFileByPath(url.substring("file://".length())) : null;
    }
}
