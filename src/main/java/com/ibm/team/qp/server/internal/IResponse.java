package com.ibm.team.qp.server.internal;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * The response for a request, typically a IRenderer.
 */
public interface IResponse {
    
    /**
     * Writes this response to the specified stream.
     */
    public void write(OutputStream stream) throws IOException;
    
    /**
     * Gets headers to be added to the response.
     * @return string key, string value map of headers
     */
    Map<String, String> getResponseHeaders();
}
