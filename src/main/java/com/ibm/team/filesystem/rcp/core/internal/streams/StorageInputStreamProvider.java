package com.ibm.team.filesystem.rcp.core.internal.streams;

import com.ibm.team.repository.common.utils.IInputStreamProvider;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Provide access to an {@link IStorage}s contents.
 */
public class StorageInputStreamProvider implements IInputStreamProvider {

    private IStorage storage;

    /**
     * Constructor
     * 
     * @param storage
     *            {@link IStorage} whose contents are to be retrieved
     */
    public StorageInputStreamProvider(IStorage storage) {
        this.storage = storage;
    }

    /**
     * The monitor is not used.
     */
    public InputStream getInputStream(IProgressMonitor monitor) throws IOException {
        try {
            return this.storage.getContents();
        } catch (CoreException e) {
            // Only the CoreException's message goes into the IOException. No cause is attached, so
            // its status and stack trace stop here.
            throw new IOException(e.getMessage());
        }
    }

}
