package com.ibm.team.serversplit.util;

import java.util.Collections;
import java.util.Map;

/**
 * A response of the target server, read in whole: its status code, its headers (one value a
 * name) and its body as text.
 */
public class ServerResponse {

	private final int fStatusCode;
	private final Map<String, String> fHeaders;
	private final String fContent;

	public ServerResponse(int statusCode, Map<String, String> headers, String content) {
		fStatusCode= statusCode;
		fHeaders= headers == null ? Collections.<String, String>emptyMap() : Collections.unmodifiableMap(headers);
		fContent= content;
	}

	public int getStatusCode() {
		return fStatusCode;
	}

	/**
	 * @return the headers of the response by name; not modifiable
	 */
	public Map<String, String> getHeaders() {
		return fHeaders;
	}

	public String getContent() {
		return fContent;
	}
}
