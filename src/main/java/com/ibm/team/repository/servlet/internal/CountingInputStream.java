package com.ibm.team.repository.servlet.internal;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;

/**
 * Passes on the bytes of another stream and counts how many were read. Given a counter, it adds
 * the number of bytes read to the counter when it is closed.
 */
public class CountingInputStream extends FilterInputStream {

    private final ICounterService counterService;

    private final IRangeCounter counter;

    private long bytesTransmitted;

    private boolean counted;

    public CountingInputStream(InputStream in) {
        this(null, null, in);
    }

    public CountingInputStream(ICounterService counterService, IRangeCounter counter, InputStream in) {
        super(in);
        this.counterService = counterService;
        this.counter = counter;
    }

    /**
     * @return the number of bytes read (or skipped) so far
     */
    public long getBytesTransmitted() {
        return bytesTransmitted;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b != -1) {
            bytesTransmitted++;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        if (n > 0) {
            bytesTransmitted += n;
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = super.skip(n);
        if (skipped > 0) {
            bytesTransmitted += skipped;
        }
        return skipped;
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            if (counter != null && !counted) {
                counted = true;
                counterService.updateCounter(counter, bytesTransmitted);
            }
        }
    }
}
