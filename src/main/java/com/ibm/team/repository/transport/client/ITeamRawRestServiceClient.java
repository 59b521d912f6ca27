package com.ibm.team.repository.transport.client;

import java.io.InputStream;
import java.net.URI;
import java.util.Map;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Makes plain HTTP requests to the REST services of a repository, with the session of the client.
 */
public interface ITeamRawRestServiceClient {

	/**
	 * One request to a URI: its headers are set first, then one of the do methods sends it.
	 * The connection is released once its response has been read.
	 */
	public interface IRawRestClientConnection {

		/**
		 * The answer of the server to the request.
		 */
		public interface Response {
			public int getStatusCode();

			public String getStatusText();

			public String getResponseHeader(String name);

			public Map<String, String> getAllResponseHeaders();

			public InputStream getResponseStream();

			public void close();
		}

		public void addRequestHeader(String name, String value);

		public Response doGet() throws TeamRepositoryException;

		public Response doHead() throws TeamRepositoryException;

		public Response doDelete() throws TeamRepositoryException;

		public Response doPost(InputStream content, long contentLength, String contentType) throws TeamRepositoryException;

		public Response doPut(InputStream content, long contentLength, String contentType) throws TeamRepositoryException;

		public Response getResponse();

		public void release();
	}

	public IRawRestClientConnection getConnection(URI uri);
}
