/*
 * IOException that carries the HTTP request, response and context of a failed exchange. The
 * constructor runs each message through buffer, which swaps a streamed entity for a
 * BufferedHttpEntity so the body can be read more than once, and the getters return those same
 * message objects. formatMessage renders a request and response as text lines prefixed ">> " and
 * "<< ", reading each body as a string, which depends on that buffering to leave the entity
 * readable afterwards.
 */
package com.ibm.team.lpa.util;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpMessage;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class ResponseException extends IOException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Prefixes mark which side each formatted line came from; headerFormat renders one header as
	 * name, colon, space, value.
	 */
	private static final String reqPrefix = ">> ";
	private static final String respPrefix = "<< ";
	private static final String headerFormat = "%s: %s";

	/**
	 * Stored after buffering, so reading their entities later does not depend on the original
	 * stream still being open.
	 */
	protected HttpRequest _request;
	protected HttpResponse _response;
	protected HttpContext _context;

	public ResponseException(String message, HttpRequest request, HttpResponse response, HttpContext context, Throwable cause)
	{
		super();

		// If the response or its entity are consumable, they must be buffered
		// for however long the exception might track it.
		this._request = buffer(request);
		this._response = buffer(response);
		this._context = context;
	}
	
	public HttpRequest getRequest()
	{
		return _request;
	}
	
	public HttpResponse getResponse()
	{
		return _response;
	}

	public HttpContext getContext()
	{
		return _context;
	}

	/**
	 * Typed wrappers over buffer(HttpMessage); the cast back holds because that method returns the
	 * same object it was given.
	 */
	protected static HttpRequest buffer(HttpRequest request)
	{
		return (HttpRequest)buffer((HttpMessage)request);
	}

	protected static HttpResponse buffer(HttpResponse response)
	{
		return (HttpResponse)buffer((HttpMessage)response);
	}

	/**
	 * Replaces the entity of a body-carrying request, or of a response, with a BufferedHttpEntity,
	 * mutating and returning the same message. Null and already-buffered entities are left as they
	 * are; if reading the entity fails, the message keeps its original entity and no exception
	 * escapes. Requests that cannot carry an entity are returned untouched.
	 */
	protected static HttpMessage buffer(HttpMessage message)
	{
		if ( message instanceof HttpEntityEnclosingRequest )
		{
			HttpEntityEnclosingRequest request = (HttpEntityEnclosingRequest)message;
			HttpEntity entity = request.getEntity();

			try
			{
				// Skipping entities that are already buffered means calling buffer twice does not
				// copy the body again.
				if ( entity != null && ! (entity instanceof BufferedHttpEntity) )
					request.setEntity(new BufferedHttpEntity(entity));
			}
			catch ( IOException ioe )
			{
				// leave the entity unbuffered
			}

			return request;
		}
		else if ( message instanceof HttpResponse )
		{
			HttpResponse response = (HttpResponse)message;
			HttpEntity entity = response.getEntity();
			
			try
			{
				if ( entity != null && ! (entity instanceof BufferedHttpEntity) )
					response.setEntity(new BufferedHttpEntity(entity));
			}
			catch ( IOException ioe )
			{
				// leave the entity unbuffered
			}

			return response;
		}
		else
			return message;
	}
	
	/**
	 * Builds a CRLF-separated dump: the message, then the request line, headers and body, then the
	 * status line, headers and body. A null message, request or response omits that section, and
	 * an unreadable body becomes a failure line instead of an exception. Example: a POST with
	 * header Accept: x gives ">> POST /a HTTP/1.1", ">> Accept: x", then ">> " followed by the
	 * body text.
	 */
	protected static String formatMessage(String message, HttpRequest request, HttpResponse response)
	{
		StringBuilder sb = new StringBuilder();

		if ( message != null )
			sb.append(message).append("\r\n");
		
		if ( request != null )
		{
			sb.append(reqPrefix)
				.append(request.getRequestLine())
				.append("\r\n");

			Header[] headers = request.getAllHeaders();
			for ( Header h : headers )
			{
				sb.append(reqPrefix)
					.append(String.format(headerFormat, h.getName(), h.getValue()))
					.append("\r\n");
			}
			
			// Only entity-enclosing requests get a body line; other requests print just their line
			// and headers.
			if ( request instanceof HttpEntityEnclosingRequest )
			{
				HttpEntity entity = ((HttpEntityEnclosingRequest)request).getEntity();

				if ( entity == null )
					sb.append(reqPrefix)
						.append("{no request body}")
						.append("\r\n");
				else
					try
					{
						// UTF-8 is the fallback used when the entity declares no charset of its
						// own; an unbuffered streamed entity would be consumed by this read.
						String string = EntityUtils.toString(entity, HTTP.UTF_8);
						sb.append(reqPrefix)
							.append(string)
							.append("\r\n");
					}
					catch ( IOException ioe)
					{
						sb.append(reqPrefix)
							.append("failed to write request body: " + ioe.getMessage())
							.append("\r\n");
					}
			}
		}

		if ( response != null )
		{
			sb.append(respPrefix)
				.append(response.getStatusLine())
				.append("\r\n");

			Header[] headers = response.getAllHeaders();
			for ( Header h : headers )
			{
				sb.append(respPrefix)
					.append(String.format(headerFormat, h.getName(), h.getValue()))
					.append("\r\n");
			}

			// Unlike the request side, every response gets a body line, either the placeholder or
			// the text.
			if ( response.getEntity() == null )
				sb.append(respPrefix)
					.append("{no response body}")
					.append("\r\n");
			else
				try
				{
					HttpEntity entity = response.getEntity();
					String string = EntityUtils.toString(entity, HTTP.UTF_8);
					sb.append(respPrefix)
						.append(string)
						.append("\r\n");
				}
				catch ( IOException ioe)
				{
					sb.append(respPrefix)
						.append("failed to write response body: " + ioe.getMessage())
						.append("\r\n");
				}
		}
		
		return sb.toString();
	}

}
