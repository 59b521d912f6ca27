package com.ibm.team.vvc.server.core.config;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.client.protocol.RequestAcceptEncoding;
import org.apache.http.protocol.HttpContext;

/**
 * Only adds the <code>Accept-Encoding</code> header to internal requests when the system property
 * <code>vvc.server.http.enable.internal.gzip</code> is set to true.
 */
public class InternalRequestAcceptEncoding extends RequestAcceptEncoding {
	
	/**
	 * Read once when the class loads, so changing the system property later has no effect. Only
	 * the value "true" (in any case) enables it.
	 */
	public static final boolean ENABLE_INTERNAL_GZIP = Boolean.getBoolean("vvc.server.http.enable.internal.gzip");
	public InternalRequestAcceptEncoding(){
	}
	
	@Override
	public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {
		if(ENABLE_INTERNAL_GZIP) {
			super.process(request, context);
		}
	}
	
}
