// Stand-in for the IntelliJ Platform.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/** Documents are read from disk and never edited here, so there is nothing unsaved. */
public class FileDocumentManager {
    private static final FileDocumentManager instance = new FileDocumentManager();
    public static FileDocumentManager getInstance() { return instance; }

    public Document getDocument(VirtualFile file) {
        if (!Files.isRegularFile(file.toNioPath())) return null;
        try {
            return new Document(Files.readString(file.toNioPath()));
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void saveAllDocuments() {}
}
