package com.ibm.team.internal.filesystem.ui.streams;

import com.ibm.team.repository.common.utils.IInputStreamProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Input stream provider that can be used as a wrapper for
 * byte arrays that are stored in memory.
 */
public class ByteArrayInputStreamProvider implements IInputStreamProvider {

    private byte [] data;

    /**
     * Create a new input stream provider for a byte array.
     * @param bytes
     */
    public ByteArrayInputStreamProvider(byte[] bytes) {
        // The array is kept by reference, not copied, so later changes by the caller show up in
        // streams opened afterwards.
        data = bytes;
    }

    public InputStream getInputStream(IProgressMonitor monitor) throws IOException {
        // Each call starts a fresh stream at offset zero; the monitor is ignored.
        return new ByteArrayInputStream(data);
    }

}
