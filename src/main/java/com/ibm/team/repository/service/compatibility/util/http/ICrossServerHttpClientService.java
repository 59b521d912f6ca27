/*
 * Declares a service that sends HTTP requests to other servers and returns either the raw response
 * or a value typed by a given class, with variants that take OAuth consumer properties.
 */
package com.ibm.team.repository.service.compatibility.util.http;

import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

public interface ICrossServerHttpClientService {
	  /**
	   * Returns an instance of responseClass rather than the raw HttpResponse that send gives.
	   */
	  public <T> T sendAndDeserialize(HttpRequestBase toSend, Class<T> responseClass) throws TeamRepositoryException;
	  
	  public HttpResponse send(HttpRequest toSend) throws TeamRepositoryException;
	  
	  /**
	   * The properties argument matches what getOauthConsumerProperties returns for a key.
	   */
	  public HttpResponse sendWithOauth(HttpRequest toSend, OAuthConsumerProperties oauthProperties) throws TeamRepositoryException;

	  public <T> T send3LeggedAndDeserialize(HttpRequestBase toSend, Class<T> responseClass) throws TeamRepositoryException;
	  
	  
	  public OAuthConsumerProperties getOauthConsumerProperties(String oauthConsumerPropertiesKey) throws TeamRepositoryException;
}
