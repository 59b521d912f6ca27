package com.ibm.team.calm.foundation.common;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * HTTP content to be returned, written by the client itself.
 */
public interface IResponseContent {
    /**
     * Writes the HTTP content in the given output stream.
     * 
     * @param response
     *            {@link OutputStream}
     * @throws IOException
     */
    void write(OutputStream response) throws IOException;

    /**
     * @return The content type of the content to write, or <code>null</code> if
     *         content type not available.
     */
    ContentType getContentType();
    
    /**
     * @return The {@link Charset} to serialize and decode the content, or <code>null</code> if
     *         character set determined by other methods (i.e. <code>null</code> indicates that the default character set should be used).
     */
    Charset getCharset();
    
}
