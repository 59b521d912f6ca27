/*
 * Writes one EObject as an HTTP response body in a chosen media type, encoded as UTF-8. The
 * constructor fixes the object and the media type. write gets a serializer for that media type and
 * streams the object through a buffered UTF-8 writer. getResponseHeaders reports the same media
 * type and charset in Content-Type, so the header matches the body.
 */
package com.ibm.team.qp.views.services.internal.data;

import com.ibm.team.qp.views.services.data.IResponse;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.serialize.ISerializer2;
import com.ibm.team.repository.common.transport.HttpUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;

public class EObjectResponse implements IResponse {

    private final EObject fResult;
    private final HttpUtil.MediaType fMediaType;

    /**
     * Construct a new EObject result.
     *
     * @param result EObject to write to the response
     * @param mediaType the media type to call the serializer to use.
     */
    public EObjectResponse(EObject result, HttpUtil.MediaType mediaType) {
        this.fResult = result;
        this.fMediaType = mediaType;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        // Use mediatype to get serializer for eobject
        ISerializer2 serializer = ISerializer2.FACTORY.newInstance(fMediaType, true, null);
        BufferedOutputStream responseStream = new BufferedOutputStream(out);
        OutputStreamWriter writer = new OutputStreamWriter(responseStream, HttpUtil.CharsetEncoding.UTF8.toCharset());
        try {
            serializer.serialize(this.fResult, writer);
        } catch (TeamRepositoryException e) {
            // A serializer failure comes out as the IOException that write declares, with the
            // original exception kept as its cause.
            throw new IOException(e);
        } finally {
            // Closing the writer flushes the buffered bytes, so without this the body could be cut
            // short. It also closes the caller's stream, so nothing more can be written to out
            // afterwards.
            writer.close();
        }
    }

    @Override
    public Map<String, String> getResponseHeaders() {
        final Map<String, String> responseHeaders = new HashMap<String, String>();
        responseHeaders.put("Content-Type", HttpUtil.contentTypeHeader(this.fMediaType.toString(),
                HttpUtil.CharsetEncoding.UTF8.toString()));
        return responseHeaders;
    }

}
