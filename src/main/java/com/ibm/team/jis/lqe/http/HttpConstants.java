package com.ibm.team.jis.lqe.http;

/**
 * The HTTP names of the query engine: the methods ({@link HttpMethod}) and header names of
 * {@link com.ibm.team.jfs.app.http.util.HttpConstants}.
 */
public class HttpConstants extends com.ibm.team.jfs.app.http.util.HttpConstants {

	protected HttpConstants() {
		super();
	}
}
