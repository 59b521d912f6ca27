package com.ibm.team.repository.transport.client;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.EntityUtils;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IAbortableHttpRequest;
import com.ibm.team.repository.common.transport.TeamServiceCallContextImpl;
import com.ibm.team.repository.common.transport.TeamServiceException;

/**
 * Makes plain HTTP requests with the session of a {@link RemoteTeamServer}: a relative URI is taken
 * below the repository URL. An answer whose status is not a success (2xx) ends the request with a
 * TeamServiceException that carries the status and the headers of the answer. The OAuth handler
 * set here is the one of the server: it serves every request made with the session of the server.
 */
public class TeamRawRestServiceClient implements IInternalRawRestServiceClient {

	private final RemoteTeamServer server;

	public TeamRawRestServiceClient(RemoteTeamServer server) {
		this.server = server;
	}

	public void setOAuthHandler(IOAuthHandler oauthHandler) {
		server.setOAuthHandler(oauthHandler);
	}

	public IRawRestClientConnection getConnection(URI uri) {
		URI absolute = uri.isAbsolute() ? uri : URI.create(server.getRepositoryURL()).resolve(uri);
		return new RawRestClientConnection(absolute);
	}

	private class RawRestClientConnection implements IRawRestClientConnection {
		private final URI uri;

		private final Map<String, String> headers = new LinkedHashMap<String, String>();

		private RawResponse response;

		RawRestClientConnection(URI uri) {
			this.uri = uri;
		}

		public void addRequestHeader(String name, String value) {
			headers.put(name, value);
		}

		public Response doGet() throws TeamRepositoryException {
			return execute(new HttpGet(uri));
		}

		public Response doHead() throws TeamRepositoryException {
			return execute(new HttpHead(uri));
		}

		public Response doDelete() throws TeamRepositoryException {
			return execute(new HttpDelete(uri));
		}

		public Response doPost(InputStream content, long contentLength, String contentType) throws TeamRepositoryException {
			return execute(withContent(new HttpPost(uri), content, contentLength, contentType));
		}

		public Response doPut(InputStream content, long contentLength, String contentType) throws TeamRepositoryException {
			return execute(withContent(new HttpPut(uri), content, contentLength, contentType));
		}

		public Response getResponse() {
			return response;
		}

		public void release() {
			if (response != null) {
				response.close();
			}
		}

		private HttpRequestBase withContent(HttpEntityEnclosingRequestBase request, InputStream content, long contentLength, String contentType) {
			ContentType type = contentType == null ? ContentType.DEFAULT_BINARY : ContentType.parse(contentType);
			request.setEntity(new InputStreamEntity(content, contentLength, type));
			return request;
		}

		private Response execute(final HttpRequestBase request) throws TeamRepositoryException {
			release();
			for (Map.Entry<String, String> header : headers.entrySet()) {
				request.addHeader(header.getKey(), header.getValue());
			}
			RequestResponsePair pair = new RequestResponsePair(request);
			TeamServiceCallContextImpl.setUpCall(new IAbortableHttpRequest() {
				public String getURI() {
					return request.getURI().toString();
				}

				public void abort() {
					request.abort();
				}
			});
			try {
				int status = server.executeMethod(pair);
				if (status < 200 || status >= 300) {
					String reason = pair.getResponse().getStatusLine().getReasonPhrase();
					Header[] responseHeaders = pair.getResponse().getAllHeaders();
					org.apache.commons.httpclient.Header[] headers = new org.apache.commons.httpclient.Header[responseHeaders.length];
					for (int i = 0; i < responseHeaders.length; i++) {
						headers[i] = new org.apache.commons.httpclient.Header(responseHeaders[i].getName(), responseHeaders[i].getValue());
					}
					HttpClientUtils.closeQuietly(pair.getResponse());
					throw new TeamServiceException(MessageFormat.format("The server answered {0} {1} with the status {2} {3}.", request.getMethod(), uri, //$NON-NLS-1$
							String.valueOf(status), reason), status, headers);
				}
				response = new RawResponse(pair.getResponse());
				return response;
			} finally {
				TeamServiceCallContextImpl.tearDownCall();
			}
		}
	}

	private static class RawResponse implements IRawRestClientConnection.Response {
		private final CloseableHttpResponse response;

		RawResponse(CloseableHttpResponse response) {
			this.response = response;
		}

		public int getStatusCode() {
			return response.getStatusLine().getStatusCode();
		}

		public String getStatusText() {
			return response.getStatusLine().getReasonPhrase();
		}

		public String getResponseHeader(String name) {
			Header header = response.getFirstHeader(name);
			return header == null ? null : header.getValue();
		}

		/**
		 * The headers of the answer; of a header given more than once, the last value.
		 */
		public Map<String, String> getAllResponseHeaders() {
			Map<String, String> result = new LinkedHashMap<String, String>();
			for (Header header : response.getAllHeaders()) {
				result.put(header.getName(), header.getValue());
			}
			return result;
		}

		/**
		 * The body of the answer, or <code>null</code> where it has none.
		 */
		public InputStream getResponseStream() {
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return null;
			}
			try {
				return entity.getContent();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		public void close() {
			EntityUtils.consumeQuietly(response.getEntity());
			HttpClientUtils.closeQuietly(response);
		}
	}
}
