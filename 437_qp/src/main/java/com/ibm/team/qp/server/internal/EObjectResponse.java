/*
 * Holds an EObject and a media type, writes the object to a stream through a serializer for that
 * media type as UTF-8 text, and reports a Content-Type header with the same media type and charset
 * so the header matches the body.
 */
package com.ibm.team.qp.server.internal;

import static com.ibm.team.repository.common.transport.HttpUtil.contentTypeHeader;

import com.ibm.team.qp.server.IResponse;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.serialize.ISerializer2;
import com.ibm.team.repository.common.transport.HttpUtil.CharsetEncoding;
import com.ibm.team.repository.common.transport.HttpUtil.MediaType;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;

/**
 * A response class where the renderer is returning an EObject.
 * The EObject is serialized to the response output stream.
 */
public class EObjectResponse implements IResponse {

	private final EObject fResult;
	private final MediaType fMediaType;

	public EObjectResponse(EObject result, MediaType mediaType) {
		fResult = result;
		fMediaType = mediaType;
	}

	@Override
	public void write(OutputStream outputStream) throws IOException {
		// Currently 'forTransport' is set to true
		ISerializer2 serializer = ISerializer2.FACTORY.newInstance(fMediaType, true, null);
		BufferedOutputStream bos = new BufferedOutputStream(outputStream);
		// The buffered stream sits under the UTF-8 writer, and the serializer writes characters to
		// the writer.
		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(bos, CharsetEncoding.UTF8.toCharset());
		try {
			serializer.serialize(fResult, outputStreamWriter);
		} catch (TeamRepositoryException e) {
			throw new IOException(e);
		} finally {
			// Closing the writer flushes the buffered text and also closes the caller's stream,
			// even when serialization fails.
			outputStreamWriter.close();
		}
	}

	@Override
	public Map<String, String> getResponseHeaders() {
		final Map<String, String> headers = new HashMap<String, String>();
		// The charset named here must stay the same as the writer's charset in write.
		headers.put("Content-Type", contentTypeHeader(fMediaType.toString(), CharsetEncoding.UTF8.toString())); //$NON-NLS-1$
		return headers;
	}
}
