package com.ibm.team.repository.transport.client;

import java.io.InputStream;
import java.net.URI;
import java.util.Map;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Makes requests to the REST services of a repository and reads their answers as the objects
 * the services give.
 */
public interface ITeamRestServiceClient {

	/**
	 * One request to a URI: its headers are set first, then one of the do methods sends it.
	 */
	public interface IRestClientConnection {

		/**
		 * The answer of the server to the request.
		 */
		public interface Response {
			public int getHttpStatusCode();

			public String getHttpStatusText();

			public String getResponseHeader(String name);

			public Map<String, String> getAllResponseHeaders();

			public InputStream getResponseStream();

			public void close();
		}

		public void addRequestHeader(String name, String value);

		public Response doGet() throws TeamRepositoryException;

		public Response doDelete() throws TeamRepositoryException;

		public Response doPost(InputStream content, long contentLength, String contentType) throws TeamRepositoryException;

		public Response doPut(InputStream content, long contentLength, String contentType) throws TeamRepositoryException;

		public Response getResponse();

		/**
		 * Reads the object a service wrote to the stream.
		 */
		public Object unmarshall(InputStream stream) throws TeamRepositoryException;
	}

	public IRestClientConnection getConnection(URI uri);
}
