package com.ibm.team.repository.servlet.internal;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;

/**
 * Passes bytes on to another stream and counts how many were written. Given a counter, it adds
 * the number of bytes written to the counter when it is closed.
 */
public class CountingOutputStream extends FilterOutputStream {

    private final ICounterService counterService;

    private final IRangeCounter counter;

    private long bytesTransmitted;

    private boolean counted;

    public CountingOutputStream(OutputStream out) {
        this(null, null, out);
    }

    public CountingOutputStream(ICounterService counterService, IRangeCounter counter, OutputStream out) {
        super(out);
        this.counterService = counterService;
        this.counter = counter;
    }

    /**
     * @return the number of bytes written so far
     */
    public long getBytesTransmitted() {
        return bytesTransmitted;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        bytesTransmitted++;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        bytesTransmitted += len;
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
