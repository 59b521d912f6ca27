/*
 * Supplies versioned content from an in-memory byte range. It hands out a fresh stream over the
 * same array on each request, and has no resources to release and no stream wrapping to apply.
 */
package com.ibm.team.scm.client.content.util;

import com.ibm.team.internal.repository.rcp.streams.UnsynchronizedByteArrayInputStream;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.content.AbstractVersionedContentManagerInputStreamProvider;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream provider that reads content from a byte[]
 * @see AbstractVersionedContentManagerInputStreamProvider
 */
public class VersionedContentManagerByteArrayInputStreamPovider extends AbstractVersionedContentManagerInputStreamProvider {

    /**
     * The array is held by reference, not copied, so changing it after construction changes what
     * later streams read.
     */
    protected final byte[] bytes;
    protected final int off;
    protected final int len;

    public VersionedContentManagerByteArrayInputStreamPovider(byte[] bytes) {
        this.bytes = bytes;
        off = 0;
        len = bytes.length;
    }

    /**
     * off and len are stored without checks. For example, a 10-byte array with off 2 and len 5
     * yields streams over bytes 2 through 6.
     */
    public VersionedContentManagerByteArrayInputStreamPovider(byte[] bytes, int off, int len) {
        this.bytes = bytes;
        this.off = off;
        this.len = len;
    }

    public void dispose() throws IOException, TeamRepositoryException {
        // do nothing
    }

    /**
     * Ignores flags and returns a new stream on each call, so the content can be read any number
     * of times.
     */
    public UnsynchronizedByteArrayInputStream getInputStream(int flags) throws IOException, TeamRepositoryException {
        return new UnsynchronizedByteArrayInputStream(bytes, off, len);
    }

    public InputStream wrapInputStream(InputStream in) throws IOException, TeamRepositoryException {
        return in;
    }

}
