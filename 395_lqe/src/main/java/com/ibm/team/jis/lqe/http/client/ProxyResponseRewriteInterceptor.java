package com.ibm.team.jis.lqe.http.client;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.CharArrayBuffer;

public class ProxyResponseRewriteInterceptor implements HttpResponseInterceptor {

	/*
	 * For rewritten (proxied) requests, the proxy returns a 200 response with
	 * a custom header containing the original response status.  This interceptor
	 * restores that original status line on the response.
	 */
	public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
		String pattern = (String) context.getAttribute("lqe.request.rewritePattern"); //$NON-NLS-1$
		// Only 200 responses to rewritten requests that carry X-Wrapped-Status-Line are unwrapped.
		// Anything else passes through unchanged.
		if(pattern == null || response.getStatusLine() ==null || response.getStatusLine().getStatusCode() != 200 ||
				!response.containsHeader("X-Wrapped-Status-Line")){//$NON-NLS-1$
			// nothing to unwrap, keep going
			return;
		}
		// Only the first header counts. Its value must be a full status line such as "HTTP/1.1 404
		// Not Found", or parseStatusLine throws a ParseException.
		String newStatusLine = response.getFirstHeader("X-Wrapped-Status-Line").getValue();  //$NON-NLS-1$
		CharArrayBuffer buffer = new CharArrayBuffer(newStatusLine.length());
		buffer.append(newStatusLine);
		// The cursor covers the whole value.
		ParserCursor cursor = new ParserCursor(0, buffer.length());
		BasicLineParser parser = new BasicLineParser();
		response.setStatusLine(parser.parseStatusLine(buffer, cursor));
	}
}
