package com.ibm.team.internal.filesystem.ui.streams;

import com.ibm.team.repository.common.utils.IInputStreamProvider;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Input stream that wraps a storage.
 */
public class StorageInputStreamProvider implements IInputStreamProvider {

    private IStorage storage;
    
    /**
     * Construct a new storage input stream provider.
     * @param storage storage to wrap
     */
    public StorageInputStreamProvider(IStorage storage) {
        this.storage = storage;
    }

    public InputStream getInputStream(IProgressMonitor monitor) throws IOException {
        try {
            return storage.getContents();
        } catch (CoreException ex) {
            // Only the message survives the conversion; the CoreException's status and cause are
            // not carried into the IOException.
            throw new IOException(ex.getMessage());
        }
    }


}
