/*
 * Wraps an input stream and reports its reads to a progress-handling session. Each read or skip
 * first checks the session for cancelation, then marks the transfer as started, then adds the
 * bytes obtained to the session's byte count. Closing the stream counts one completed transfer on
 * the session. The mark, reset, available and markSupported methods only check cancelation before
 * delegating.
 */
package com.ibm.team.scm.client.content;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.OperationCanceledException;

public class ProgressTrackingInputStream extends InputStream {
    final InputStream wrapped;
    final ProgressHandlingVersionedContentManagerSession<?, ?> owner;
    /**
     * Guards close so logTransferCompleted runs at most once per stream; without it, a second
     * close would count an extra completed transfer.
     */
    boolean closed = false;
    
    public ProgressTrackingInputStream(InputStream wrapped, ProgressHandlingVersionedContentManagerSession<?, ?> owner) {
        this.wrapped = wrapped;
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#available()
     */
    @Override
    public int available() throws IOException {
        handleCancelation();
        return this.wrapped.available();
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#close()
     */
    @Override
    public void close() throws IOException {
        if (!closed) {
            wrapped.close();
            // Runs after the wrapped stream closes; if wrapped.close throws, closed stays false
            // and no completion is logged.
            owner.logTransferCompleted();
            closed = true;
        }
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#mark(int)
     */
    @Override
    public void mark(int readlimit) {
        handleCancelation();
        wrapped.mark(readlimit);
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#markSupported()
     */
    @Override
    public boolean markSupported() {
        handleCancelation();
        return wrapped.markSupported();
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#read()
     */
    @Override
    public int read() throws IOException {
        handleCancelation();
        owner.logTransferStart();
        int result = wrapped.read();
        // End of stream (-1) is not counted as a byte.
        if (result != -1)
            owner.logTransferredBytes(1);
        return result;
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#read(byte[])
     */
    @Override
    public int read(byte[] buffer) throws IOException {
        handleCancelation();
        owner.logTransferStart();
        int result = wrapped.read(buffer);
        if (result != -1)
            owner.logTransferredBytes(result);
        return result;
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#read(byte[], int, int)
     */
    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        handleCancelation();
        owner.logTransferStart();
        int result = wrapped.read(buffer, off, len);
        if (result != -1)
            owner.logTransferredBytes(result);
        return result;
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#reset()
     */
    @Override
    public void reset() throws IOException {
        handleCancelation();
        wrapped.reset();
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#skip(long)
     */
    @Override
    public long skip(long n) throws IOException {
        handleCancelation();
        owner.logTransferStart();
        long result = wrapped.skip(n);
        // Whatever count the wrapped skip returns is added as transferred bytes, including zero.
        owner.logTransferredBytes(result);
        return result;
    }
    
    /**
     * Throws OperationCanceledException when the session's monitor is canceled; every method
     * except close calls this first.
     */
    private void handleCancelation() {
        if (owner.isCanceled())
            throw new OperationCanceledException();
    }

}
