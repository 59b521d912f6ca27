/*
 * Lazily builds two process-wide OAuth provider HTTP clients, one for Jazz calls and one for
 * callbacks. Each client is created on first request under its own lock, so concurrent callers
 * share a single instance, and later calls return it unchanged.
 */
package com.ibm.team.integration.reporting.common.auth;

import com.ibm.team.jfs.app.http.client.HttpClientBuilder;

import org.apache.http.client.HttpClient;

public class HTTPClientManager {

	private static HttpClient jazzHttpClient;
	private static HttpClient callBackHttpClient;
		
	private static Object jazzHttpClientLock = new Object();		
	private static Object callBackHttpClientLock = new Object();

	public static HttpClient getJazzHttpClient() {
		
		synchronized(jazzHttpClientLock) {
			
			if (jazzHttpClient == null) {    
				
				jazzHttpClient = HttpClientBuilder.buildOAuthProviderClient();
			}
		}
				
		return jazzHttpClient;
	}
	
	public static HttpClient getCallBackHttpClient() {
		
		synchronized(callBackHttpClientLock) {
			
			if (callBackHttpClient == null) {    
				
				callBackHttpClient = HttpClientBuilder.buildOAuthProviderClient();
			}
		}
				
		return callBackHttpClient;
	}
	
}
