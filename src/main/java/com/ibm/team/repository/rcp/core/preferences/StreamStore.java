package com.ibm.team.repository.rcp.core.preferences;

import com.ibm.team.repository.common.utils.IInputStreamProvider;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A backing storage for streams that are retrieved by key.
 * 
 * 
 */
public abstract class StreamStore
{
    /**
     * Saves a stream to the backing store that can be retrieved using the key that is returned.
     * @param provider the provider for gaining access to the contents.
     * @param monitor for cancellation and progress.
     * @return the key to be used for retrieving the stream
     * @throws IOException
     *             if an I/O exception otherwise occurs.
     */
    public abstract String saveStream(IInputStreamProvider provider, IProgressMonitor monitor) throws IOException;
    /**
     * opens the stored stream with the specified key.
     * @param key the key of the stream to open.
     * @param monitor for cancellation and progress.
     * @return the stream provider to use.
     * @throws IOException
     *             if an I/O exception otherwise occurs.
     */
    public abstract IInputStreamProvider loadStream(String key, IProgressMonitor monitor) throws IOException;
}
