package com.ibm.team.jfs.app.http.util;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Helpers for the responses of outgoing HTTP requests: reading their bodies, describing failed
 * ones, and releasing their content streams.
 */
public class HttpResponseUtil {

	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

	private HttpResponseUtil() {
		// static methods only
	}

	/**
	 * Closes the content stream of the response's entity so that its connection can be reused.
	 * A null response or entity does nothing.
	 */
	public static void finalize(HttpResponse response) {
		com.ibm.team.jis.lqe.http.HttpResponseUtil.finalize(response);
	}

	/**
	 * @return the body of the entity as text, in the charset the entity names (UTF-8 if none);
	 *         the empty string for a null entity
	 */
	public static String getContentAsString(HttpEntity entity) throws IOException {
		if (entity == null) {
			return ""; //$NON-NLS-1$
		}
		return EntityUtils.toString(entity, UTF_8);
	}

	/**
	 * @return the body of the response as text (see {@link #getContentAsString(HttpEntity)})
	 */
	public static String getResponseText(HttpResponse response) throws IOException {
		return getContentAsString(response.getEntity());
	}

	/**
	 * Describes a failed request for an error message: the message given, the method and URI of
	 * the request on the host, the status line of the response and its body. The body is read, so
	 * the response's content is used up.
	 */
	public static String getErrorText(HttpHost host, HttpRequest request, HttpResponse response, String message) {
		StringBuilder text = new StringBuilder();
		text.append(message);
		text.append(": "); //$NON-NLS-1$
		text.append(request.getRequestLine().getMethod()).append(' ');
		if (host != null) {
			text.append(host.toURI());
		}
		text.append(request.getRequestLine().getUri());
		text.append(" -> "); //$NON-NLS-1$
		text.append(response.getStatusLine());
		try {
			String body = getResponseText(response);
			if (body.length() > 0) {
				text.append('\n').append(body);
			}
		} catch (IOException e) {
			text.append(" (the response body could not be read: ").append(e.getMessage()).append(')'); //$NON-NLS-1$
		}
		return text.toString();
	}
}
