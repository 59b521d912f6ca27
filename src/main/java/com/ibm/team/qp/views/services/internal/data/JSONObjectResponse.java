package com.ibm.team.qp.views.services.internal.data;

import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.views.services.data.IResponse;
import com.ibm.team.repository.common.transport.HttpUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes a JSONObject as UTF-8 JSON; the content type is always JSON, whatever the data.
 */
public class JSONObjectResponse implements IResponse {

    private final JSONObject fData;
    private final boolean fVerbose;

    /**
     * Construct a new JSONObjectResponse
     *
     * @param data JSONObject to write to the response
     * @param verbose true to write out the data verbosely
     */
    public JSONObjectResponse(JSONObject data, boolean verbose) {
        this.fData = data;
        this.fVerbose = verbose;
    }

    /**
     * Construct a new non-verbose JSONObjectResponse
     *
     * @param data JSONObject to write to the response
     */
    public JSONObjectResponse(JSONObject data) {
        this(data, false);
    }

    @Override
    public void write(OutputStream out) throws IOException {
        // The charset must stay in step with the one named in getResponseHeaders.
        final OutputStreamWriter writer = new OutputStreamWriter(new BufferedOutputStream(out),
                HttpUtil.CharsetEncoding.UTF8.toCharset());
        try {
            this.fData.serialize(writer, this.fVerbose);
        } finally {
            // Closing flushes the buffer; without it output may be lost. It also closes the
            // caller's stream.
            writer.close();
        }
    }

    @Override
    public Map<String, String> getResponseHeaders() {
        final Map<String, String> responseHeaders = new HashMap<String, String>();
        responseHeaders.put("Content-Type", HttpUtil.contentTypeHeader(HttpUtil.MediaType.JSON.toString(),
                HttpUtil.CharsetEncoding.UTF8.toString()));
        return responseHeaders;
    }

}
