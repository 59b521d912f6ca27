/*
 * Turns a RestParams into an Apache HttpCore request so that code expecting HttpRequest can handle
 * it. create builds a plain request when the params carry no stream and an entity-enclosing
 * request otherwise. Both paths fill missing request-line parts with defaults and copy headers
 * through setHeaders. They then add the project-context header and store the OAuth token and the
 * URI's query parameters as request params before wrapping the result.
 */
package com.ibm.rdm.fronting.server.core.internal;

import com.google.common.base.Function;
import com.google.common.base.Throwables;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Collections2;
import com.ibm.rdm.fronting.server.common.util.SecurityUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.core.http.RestParams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.ProtocolVersion;
import org.apache.http.RequestLine;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicRequestLine;

/**
 * A helper class that converts our special RestParams class into a regular
 * HttpRequest for use by modules further down.
 */
public class FakeRequest {

	/**
	 * Converts a RestParams class to a regular HttpRequest
	 */
	public static HttpRequest create(RestParams params) {

		// A null stream selects the bodiless request; any non-null stream, even one with no bytes,
		// produces an entity-enclosing request.
		InputStream stream = params.getStream();

		if (stream == null) {
			String method = params.getMethod() == null ? "GET" : params.getMethod();
			String uri = params.getURI() == null ? "http://fake" : params.getURI().toString();
			RequestLine line = new BasicRequestLine(method, uri, new ProtocolVersion("HTTP", 1, 1));
			HttpRequest request = new BasicHttpRequest(line);
			setHeaders(request, params);
			// Set after setHeaders, because that call replaces the whole header set and would drop
			// a header added earlier; the value passes through SecurityUtil.sanitizeHeader first.
			if (params.getProjectContext() != null) {
				request.setHeader("net.galbenia.jfs.owning-context", SecurityUtil.sanitizeHeader(params.getProjectContext()));
			}
			// The token is stored as a request parameter rather than a header, and it is stored
			// even when it is null.
			request.getParams().setParameter("accessToken", params.getOauthToken());
			// Without a URI an empty multimap is converted, so toMap never receives null and the
			// parameter key is always set.
			Map<String, String[]> map = RequestUtils.toMap(params.getURI() == null ? ArrayListMultimap. <String, String>create() : params.getURI().getAllParams());
			request.getParams().setParameter("com.ibm.team.jfs.request.parameter.map", map);
			return new WrappedHttpRequest(request);
		} else {
			String method = params.getMethod() == null ? "GET" : params.getMethod();
			String uri = params.getURI() == null ? "http://fake" : params.getURI().toString();
			RequestLine line = new BasicRequestLine(method, uri, new ProtocolVersion("HTTP", 1, 1));
			HttpEntityEnclosingRequest request = new BasicHttpEntityEnclosingRequest(line);
			BasicHttpEntity e = new BasicHttpEntity();
			try {
				// Only a user-data value equal to Boolean.TRUE hands the caller's stream straight
				// to the entity; any other value, including null, reads the stream fully into a
				// byte array first.
				if (Boolean.TRUE.equals(params.getUserData("dontBuffer"))) {
					e.setContent(stream);
				} else {
					e.setContent(new ByteArrayInputStream(StreamUtil.toBytes(StreamUtil.copy(stream))));
				}
			} catch (IOException ioException) {
				// Throwables.propagate rethrows the IOException wrapped in an unchecked exception,
				// so the method does not go on to return a request with no content.
				Throwables.propagate(ioException);
			}
			// The content type goes both on the entity and, sanitized, into a Content-Type header.
			if (params.getContentType() != null) {
				e.setContentType(params.getContentType());
				request.setHeader("Content-Type", SecurityUtil.sanitizeHeader(params.getContentType()));
			}
			request.setEntity(e);
			setHeaders(request, params);
			if (params.getProjectContext() != null) {
				request.setHeader("net.galbenia.jfs.owning-context", SecurityUtil.sanitizeHeader(params.getProjectContext()));
			}
			request.getParams().setParameter("accessToken", params.getOauthToken());
			Map<String, String[]> map = RequestUtils.toMap(params.getURI() == null ? ArrayListMultimap. <String, String>create() : params.getURI().getAllParams());
			request.getParams().setParameter("com.ibm.team.jfs.request.parameter.map", map);
			return new WrappedHttpEntityEnclosingRequest(request);
		}

	}

	/**
	 * Sets the headers for the converted HttpRequest from the RestParams
	 */
	public static void setHeaders(HttpRequest req, RestParams params) {
		// Each entry becomes one BasicHeader in iteration order, and repeated names stay as
		// separate headers; the array is sized from the source because the transformed view has
		// the same size.
		Collection<Map.Entry<String, String>> headers = params.internalToHeaders();
		req.setHeaders(
				Collections2.transform(headers, new Function<Map.Entry<String, String>, Header>() {
					@Override
					public Header apply(Map.Entry<String, String> input) {
						return new BasicHeader(input.getKey(), input.getValue());
					}
				}).toArray(new Header[headers.size()])
			);
	}
}
