/*
 * Defines a service for sending HTTP requests, with or without an explicit target host, and for
 * finalizing each returned response.
 */
package com.ibm.team.http.client;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public interface IHttpClientService {
	
	/**
	 * The service name is the interface's fully qualified class name.
	 */
	String SERVICE_NAME = IHttpClientService.class.getName();
	
	public HttpResponse send(HttpRequest request) throws HttpException,
	IOException;

	/**
	 * Sends the request to the given host.
	 */
	public HttpResponse send(HttpHost host, HttpRequest req)
	throws HttpException, IOException;
	
	public void finalizeResponse(HttpResponse response) throws IOException;
}
