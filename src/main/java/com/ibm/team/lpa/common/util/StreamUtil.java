package com.ibm.team.lpa.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 *
 * Utility class to perform simple operations on streams.
 *
 */
public class StreamUtil {

    /**
     * Reads all data out of the given InputStream, decoded as UTF-8, into the StringBuilder.
     */
    public static void readStream(InputStream is, StringBuilder writeTo) throws IOException {
        char[] chars = new char[4096];
        Reader reader = new InputStreamReader(is, "UTF-8"); //$NON-NLS-1$
        int cnt;
        // Reads until read returns -1, and a read of 0 chars does not end the loop. Neither the
        // stream nor the reader is closed here.
        do {
            cnt = reader.read(chars, 0, chars.length);
            if(cnt > 0) {
                writeTo.append(chars, 0, cnt);
            }
        } while (cnt >= 0);
    }

}
