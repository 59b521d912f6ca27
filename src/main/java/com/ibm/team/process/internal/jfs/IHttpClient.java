/*
 * Abstracts the transport: JfsClient passes each request it has fully built to this single send
 * call.
 */
package com.ibm.team.process.internal.jfs;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public interface IHttpClient {
	public HttpResponse send(HttpUriRequest req) throws HttpException, IOException;
}
