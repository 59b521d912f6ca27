/*
 * Pairs a failed HTTP method with its status code so a handler can check the code and read the
 * body afterward.
 */
package com.ibm.team.social.lotus.connections.web;

import java.io.IOException;

import org.apache.commons.httpclient.HttpMethod;

public class WebHttpException extends Exception
{
	private static final long	serialVersionUID	= -90852134858995077L;
	private HttpMethod			_response;
	private int								_statusCode;
	public WebHttpException(HttpMethod response, int StatusCode)
	{
		_response = response;
		_statusCode = StatusCode;
	}
	public HttpMethod getResponse()
	{
		return _response;
	}
	public int getStatusCode()
	{
		return _statusCode;
	}
	/**
	 * Returns null when no method was given; otherwise decodes the body through WebUtils.
	 */
	public String getResponseBodyAsString() throws IOException
	{
		if (_response != null)
		{
			return WebUtils.getResponseBodyAsString(_response);
		}
		return null;
	}
}
