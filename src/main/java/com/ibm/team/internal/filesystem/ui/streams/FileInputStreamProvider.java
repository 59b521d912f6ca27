package com.ibm.team.internal.filesystem.ui.streams;

import com.ibm.team.repository.common.utils.IInputStreamProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Input stream provider that wraps a File.
 */
public class FileInputStreamProvider implements IInputStreamProvider {

    private File theFile;

    /**
     * Construct a new file input stream provider.
     * @param theFile file to wrap
     */
    public FileInputStreamProvider(File theFile) {
        this.theFile = theFile;
    }

    public InputStream getInputStream(IProgressMonitor monitor) throws IOException {
        // Each call opens a new stream that the caller must close. A missing file fails here with
        // FileNotFoundException, not at construction.
        return new FileInputStream(theFile);
    }

}
