/*
 * Exception that becomes a temporary-redirect response: it keeps a target URL and, when building
 * the response, sends the moved-temporarily status with that URL.
 */
package com.ibm.team.lpa.common;

import java.io.IOException;

import unnamed.HttpConstants;
import unnamed.HttpResponse;
import unnamed.HttpStatus;
import unnamed.HttpVersion;
import unnamed.JfsHttpException;

public class HttpMovedTemporarilyException extends JfsHttpException {

	private static final long serialVersionUID = 1L;

	protected String _redirectUrl;

	public HttpMovedTemporarilyException(String redirectUrl) {
		super(HttpStatus.SC_MOVED_TEMPORARILY);
		this._redirectUrl = redirectUrl;
	}

	@Override
	public void buildResponse(final HttpResponse response) throws IOException {
		response.setStatusLine(HttpVersion.HTTP_1_1, getStatusCode());
		// The URL from the constructor is written as given; nothing here checks or encodes it.
		response.addHeader(HttpConstants.HEADER_LOCATION, this._redirectUrl);
	}
}
