package com.ibm.team.internal.filesystem.ui.streams;

import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Input stream provider that constructs empty streams.
 */
public class EmptyInputStreamProvider implements DisposableInputStreamProvider {

    private static EmptyInputStreamProvider instance;
    
    static {
        // Built eagerly when the class loads. The implicit constructor stays public, so other
        // instances can exist besides this one.
        instance = new EmptyInputStreamProvider();
    }

    public InputStream getInputStream(IProgressMonitor monitor) throws IOException {
        return new ByteArrayInputStream(new byte[0]);
    }

    /**
     * Return a singleton empty input stream provider.
     * @return default instance
     */
    public static EmptyInputStreamProvider getDefault() {
        return instance;
    }

    /**
     * Holds no resources, so disposing the shared instance leaves it usable for every other
     * caller.
     */
    public void dispose() throws IOException {
        // nothing needed
    }

}
