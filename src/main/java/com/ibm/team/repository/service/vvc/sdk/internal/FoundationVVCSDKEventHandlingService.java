/*
 * Raw HTTP service that accepts GET, PUT and POST calls and rebuilds each servlet request as an
 * Apache HttpRequest. The rebuilt request keeps the same path, query string and headers, and
 * non-GET requests also get a body rebuilt from the request parameters. It passes the request, a
 * fresh 200 response and the helper's request executor to VvcSdk.handleEventRequest. A
 * TeamRepositoryException from building the request or getting the executor is reported to the
 * client as a 500 through ServerHttpUtil.sendError.
 */
package com.ibm.team.repository.service.vvc.sdk.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.vvc.sdk.IVVCSDKEventHandlingService;
import com.ibm.team.repository.service.vvc.sdk.IVVCSDKHelper;
import com.ibm.team.vvc.sdk.VvcSdk;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public class FoundationVVCSDKEventHandlingService extends TeamRawService implements IVVCSDKEventHandlingService {

	private static final String METHOD_GET = "GET";
	private static final String UTF_8 = "UTF-8";

	@Override
	public void perform_GET(String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
		perform_request(req, resp);
	}

	@Override
	public void perform_PUT(String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
		perform_request(req, resp);
	}

	@Override
	public void perform_POST(String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
		perform_request(req, resp);
	}

	private void perform_request(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		try {
			HttpRequest newRequest = createRequest(req);
			// The response object starts as 200 with a null reason phrase and is handed to the SDK
			// for its event handling.
			HttpResponse newResponse = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, HttpServletResponse.SC_OK, null));
			VvcSdk.handleEventRequest(getVVCSDKHelper().getRequestExecutor(), newRequest, newResponse);
		} catch (TeamRepositoryException e) {
			ServerHttpUtil.sendError(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}

	private HttpRequest createRequest(HttpServletRequest servletRequest) throws TeamRepositoryException {
		String originalQueryString = servletRequest.getQueryString();
		// The target is the request path plus the original query string. For example, path "/e"
		// with query "a=1" becomes "/e?a=1".
		StringBuilder newURIsb = new StringBuilder(servletRequest.getRequestURI());
		if (originalQueryString != null) {
			newURIsb.append("?");
			newURIsb.append(originalQueryString);
		}

		HttpRequest httpRequest;
		// Any method other than exactly "GET" gets an entity-enclosing request. copyParameters
		// relies on the same test when it casts to set the body.
		if (isEntityRequest(servletRequest)) {
			httpRequest = new BasicHttpEntityEnclosingRequest(servletRequest.getMethod(), newURIsb.toString());
		} else {
			httpRequest = new BasicHttpRequest(servletRequest.getMethod(), newURIsb.toString());
		}
		copyParameters(httpRequest, servletRequest);
		setHeaders(httpRequest, servletRequest);

		return httpRequest;
	}

	private boolean isEntityRequest(HttpServletRequest request) {
		return !request.getMethod().equals(METHOD_GET);
	}

	private void copyParameters(HttpRequest httpRequest, HttpServletRequest servletRequest) throws TeamRepositoryException {
		Enumeration parmNames = servletRequest.getParameterNames();
		// GET requests get no body; their parameters already travel in the query string copied
		// into the URI.
		if (servletRequest.getMethod().equals(METHOD_GET)) {
			return;
		}
		else {
			try {
				StringBuilder sb = new StringBuilder();
				parmNames = servletRequest.getParameterNames();
				while (parmNames.hasMoreElements()) {
					String name = (String) parmNames.nextElement();
					// Only the first value of each parameter is used, and names and values are
					// appended as returned. For example, a=1 and b=2 give "a=1&b=2".
					String val = servletRequest.getParameter(name);
					sb.append(String.format("%s=%s", name, val));
					// The separator is added only while more names remain, so the body has no
					// trailing '&'.
					if(parmNames.hasMoreElements()){
						sb.append('&');
					}
				}
				// The body bytes use the request's content encoding, or UTF-8 when none is given.
				String contentEncoding = ServerHttpUtil.getContentEncoding(servletRequest);
				if (contentEncoding == null) {
					contentEncoding = UTF_8;
				}
				BasicHttpEntity entity = new BasicHttpEntity();
				entity.setContent(new ByteArrayInputStream(sb.toString().getBytes(contentEncoding)));
				// The declared length comes from the original header, not from the rebuilt body. A
				// non-numeric value throws and is wrapped by the catch below.
				String contentLength = servletRequest.getHeader("Content-Length");
				if (contentLength != null) {
					entity.setContentLength(Long.parseLong(contentLength));
				}
				entity.setContentType(servletRequest.getHeader("Content-Type"));
				entity.setContentEncoding(servletRequest.getHeader("Content-Encoding"));
				((BasicHttpEntityEnclosingRequest)httpRequest).setEntity(entity);
			} catch (Exception e) {
	        	throw new TeamRepositoryException(e);
	        }
		}
	}		
	
	/**
	 * Every value of every header is added in order, so repeated headers keep all their values.
	 */
	protected void setHeaders(HttpRequest httpRequest, HttpServletRequest servletRequest) {
		Enumeration headers = servletRequest.getHeaderNames();
		while (headers.hasMoreElements()) {
			String headerName = (String) headers.nextElement();
			Enumeration headerValues = servletRequest.getHeaders(headerName);
			while (headerValues.hasMoreElements()) {
				httpRequest.addHeader(headerName, (String) headerValues.nextElement());
			}
		}
	}
	
	public IVVCSDKHelper getVVCSDKHelper() {
		return (IVVCSDKHelper) getService(IVVCSDKHelper.class);
	}

}
