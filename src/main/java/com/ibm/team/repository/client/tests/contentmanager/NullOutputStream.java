package com.ibm.team.repository.client.tests.contentmanager;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream which discards what is written and only accepts the byte 'a'.
 */
class NullOutputStream extends OutputStream {
    @Override
    public void write(int b) throws IOException {
        // Any byte other than 'a' is rejected with IllegalArgumentException rather than
        // IOException.
        if (b != 'a')
            throw new IllegalArgumentException("Not expected");
    }
}
