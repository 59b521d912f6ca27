/*
 * Serves a batch part's input stream as an HttpCore session input buffer with a 512-byte buffer.
 * Data counts as available when bytes are already buffered or the stream reports some, and the
 * timeout is never waited on.
 */
package com.ibm.team.repository.servlet.internal.batch;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.impl.io.AbstractSessionInputBuffer;
import org.apache.http.params.HttpParams;

public class PartSessionBuffer extends AbstractSessionInputBuffer{

    InputStream partInput;

    PartSessionBuffer(InputStream partInput, HttpParams params) {
        this.partInput = partInput;
        init(partInput, 512, params);
    }
    
    @Override
    public boolean isDataAvailable(int timeout) throws IOException {
        if(hasBufferedData() || partInput.available() > 0) {
            return true;
        }
        return false;
    }
}
