/*
 * Reads a workspace file's contents as a stream for callers that handle IOException. The
 * CoreException thrown by IFile.getContents is rethrown as an IOException carrying the localized
 * status message.
 */
package com.ibm.team.filesystem.rcp.core.internal.streams;

import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Provide access to an IFiles contents.
 */
public class ResourceInputStreamProvider implements IInputStreamProvider {

    private IFile file;

    /**
     * Constructor
     * 
     * @param file
     *            {@link IFile} whose contents are to be retrieved
     */
    public ResourceInputStreamProvider(IFile file) {
        this.file = file;
    }

    /**
     * The monitor is not passed on, because IFile.getContents is called without one.
     */
    public InputStream getInputStream(IProgressMonitor monitor) throws IOException {
        try {
            return this.file.getContents();
        } catch (CoreException e) {
            IOException ioe = new IOException(StatusUtil.getLocalizedMessage(e));
            // Setting the CoreException as the cause keeps its status reachable for anyone who
            // unwraps the IOException.
            ioe.initCause(e);
            throw ioe;
        }
    }

}
