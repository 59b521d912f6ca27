package com.ibm.team.integration.reporting.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.http.message.BasicHttpRequest;
import org.junit.Test;

public class HttpUtilRestRequestTest {

	private static BasicHttpRequest request(String accept) {
		BasicHttpRequest request = new BasicHttpRequest("GET", "/rs/reports");
		if (accept != null) {
			request.addHeader("Accept", accept);
		}
		return request;
	}

	@Test
	public void acceptHeaderDecidesRestRequests() {
		assertTrue(HttpUtil.isRestRequest(request("text/turtle")));
		assertTrue(HttpUtil.isRestRequest(request("text/html;q=0.9, application/rdf+xml")));
		assertFalse(HttpUtil.isRestRequest(request("text/html")));
	}

	@Test
	public void requestWithoutAcceptIsNoRestRequest() {
		assertFalse(HttpUtil.isRestRequest(request(null)));
		assertTrue(HttpUtil.isHTMLRequest(request(null)));
	}

	@Test
	public void browserScriptRequestIsNoHtmlRequest() {
		BasicHttpRequest request = request("text/html");
		request.addHeader("X-Requested-With", "XMLHttpRequest");
		assertFalse(HttpUtil.isHTMLRequest(request));
	}
}
