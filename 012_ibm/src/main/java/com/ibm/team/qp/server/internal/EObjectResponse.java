/*
 * Wraps an EMF object as an IResponse. It serializes the object in the given media type as UTF-8
 * text and gives a matching Content-Type header. DataRequestHandler sets that header before
 * calling write.
 */
package com.ibm.team.qp.server.internal;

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

/**
 * The response for a request, typically a IRenderer.
 */
public class EObjectResponse implements IResponse {
    
    private final EObject fResult;
    private final HttpUtil.MediaType fMediaType;

    public EObjectResponse(EObject result, HttpUtil.MediaType mediaType) {
        this.fResult = result;
        this.fMediaType = mediaType;
    }
    
    /**
     * @see IResponse#write(OutputStream)
     */
    public void write(OutputStream stream) throws IOException {
        // The serializer is picked by the media type, so the format of the body always matches the
        // Content-Type that getResponseHeaders reports.
        ISerializer2 serializer = ISerializer2.FACTORY.newInstance(fMediaType, true, null);
        BufferedOutputStream buffered = new BufferedOutputStream(stream);
        // UTF-8 here must stay in step with the charset named in the Content-Type header built in
        // getResponseHeaders.
        OutputStreamWriter writer = new OutputStreamWriter(buffered, HttpUtil.CharsetEncoding.UTF8.toCharset());
        try {
            serializer.serialize(fResult,writer);
        } catch (TeamRepositoryException e) {
            throw new IOException(e);
        } finally {
            // Closing the writer flushes the buffered bytes and closes the given stream as well.
            // When that stream is a GZIPOutputStream, this also writes the gzip trailer. Without
            // it the client could get a truncated body.
            writer.close();
        }
    }

    /**
     * @see IResponse#getResponseHeaders()
     */
    @Override
    public Map<String, String> getResponseHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        // For example, a JSON media type gives a Content-Type of that type with a UTF-8 charset
        // parameter.
        headers.put("Content-Type", HttpUtil.contentTypeHeader(fMediaType.toString(),HttpUtil.CharsetEncoding.UTF8.toString())); //$NON-NLS-1$
        return headers;
    }
    
    
}
