/*
 * Response interceptor that, for rewritten requests, swaps the proxy's 200 status line for the one
 * carried in the X-Wrapped-Status-Line header. Because it runs before the director handles the
 * response, redirects, authentication and later interceptors all see the wrapped status.
 */
package com.ibm.team.jis.lqe.http.client;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.CharArrayBuffer;

public class ProxyResponseRewriteInterceptor implements HttpResponseInterceptor {

	@Override
	public void process(HttpResponse response, HttpContext context)
			throws HttpException, IOException {
		String rewritePattern = (String) context.getAttribute("lqe.request.rewritePattern");
		
		// All four conditions must hold; a non-200 response, or one without the header, is left
		// unchanged.
		if(rewritePattern != null 
					&& response.getStatusLine() != null 
					&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK 
					&& response.containsHeader("X-Wrapped-Status-Line")){
			
			// Only the first header's value is used. It must be a full status line such as
			// "HTTP/1.1 401 Unauthorized", after which the response reports 401.
			String wrappedStatus = response.getFirstHeader("X-Wrapped-Status-Line").getValue();
			CharArrayBuffer buffer = new CharArrayBuffer(wrappedStatus.length());
			buffer.append(wrappedStatus);
			ParserCursor cursor = new ParserCursor(0, buffer.length());
			BasicLineParser lineParser = new BasicLineParser();
			// A value that is not a valid status line makes the parser throw an unchecked
			// ParseException, which fails the request.
			response.setStatusLine(lineParser.parseStatusLine(buffer, cursor));
		}
	}

}
