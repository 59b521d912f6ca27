package com.ibm.team.projectmove.util;

import java.util.Map;

/**
 * A response of the target server of a project move, read in whole: its status code and its body
 * as text.
 */
public class ServerResponse {

	private final int fStatusCode;
	private final String fContent;

	/**
	 * @param headers the headers of the response (one value a name), as the response processor
	 *            reads them; nothing reads them from here, so they are not kept
	 */
	public ServerResponse(int statusCode, Map<String, String> headers, String content) {
		fStatusCode= statusCode;
		fContent= content;
	}

	public int getStatusCode() {
		return fStatusCode;
	}

	public String getContent() {
		return fContent;
	}
}
