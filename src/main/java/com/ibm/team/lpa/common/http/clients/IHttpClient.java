package com.ibm.team.lpa.common.http.clients;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/** 
 *
 * Interface used by classes that exchange
 * http messages through an http client.
 * 
 */

public interface IHttpClient 
{
	/**
	 * Sends the request and returns its response; transport failures surface as the declared
	 * exceptions.
	 */
	public HttpResponse send(HttpUriRequest httpReq) throws HttpException, IOException;

}
