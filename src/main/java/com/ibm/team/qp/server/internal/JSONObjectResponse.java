/*
 * Wraps a JSONObject as an IResponse. It writes the object as UTF-8 text to the stream it is given
 * and reports a JSON Content-Type header.
 */
package com.ibm.team.qp.server.internal;

import com.ibm.team.json.JSONObject;
import com.ibm.team.repository.common.transport.HttpUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * The response for a request, typically a IRenderer.
 */
public class JSONObjectResponse implements IResponse {
    
    private final JSONObject fData;

    public JSONObjectResponse(JSONObject data) {
        this.fData = data;
    }
    
    /**
     * @see IResponse#write(OutputStream)
     */
    public void write(OutputStream stream) throws IOException {
        // The buffer cuts the number of small writes to the servlet or gzip stream. Closing the
        // writer flushes it.
        OutputStreamWriter writer = new OutputStreamWriter(new BufferedOutputStream(stream), HttpUtil.CharsetEncoding.UTF8.toCharset());
        try {
            fData.serialize(writer);
        } finally {
            // This closes the caller's stream too, which finishes any gzip wrapping and also runs
            // if serialize throws.
            writer.close();
        }
    }

    /**
     * @see IResponse#getResponseHeaders()
     */
    @Override
    public Map<String, String> getResponseHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        // Always reports JSON with UTF-8, to match the writer's encoding above.
        headers.put("Content-Type", HttpUtil.contentTypeHeader(HttpUtil.MediaType.JSON.toString(),HttpUtil.CharsetEncoding.UTF8.toString())); //$NON-NLS-1$
        return headers;
    }
    
    
}
