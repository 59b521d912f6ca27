/*
 * Contract for the proxying client: GET fetches a resource, and POST or PUT sends string content
 * with a content type. Each call takes optional extra headers and returns the raw HttpResponse for
 * the caller to inspect.
 */
package com.ibm.team.vvc.server.core.internal.clm;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;

public interface ICALMHttpClientWrapperService {
	public HttpResponse getResource(String url, List<BasicHeader> incomingAdditionalRequestHeaders) throws URISyntaxException, HttpException, IOException;
	public HttpResponse postResource(String url, String content, String contentType, String name, List<BasicHeader> additionalRequestHeaders) throws Exception;
	public HttpResponse putResource(String url, String content, String contentType, String name, List<BasicHeader> additionalRequestHeaders) throws Exception;
}
