/*
 * Declares one execute method that takes an Apache HttpUriRequest and a context and has an
 * HttpResponse result type. Both the constructor and execute throw java.lang.Error at once, so no
 * request is sent and no response is returned.
 */
package com.ibm.team.lpa.clients;

import java.io.IOException;

import org.apache.http.client.methods.HttpUriRequest;

import unnamed.HttpContext;
import unnamed.HttpResponse;

public class ProxyClient {

	public ProxyClient() {
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
	}

	public HttpResponse execute(HttpUriRequest method, HttpContext context) throws IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
	}
}
