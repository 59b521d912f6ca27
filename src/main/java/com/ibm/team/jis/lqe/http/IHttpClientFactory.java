package com.ibm.team.jis.lqe.http;

import org.apache.http.client.HttpClient;

/**
 * A factory to create HttpClient instances, optionally retaining state for reuse.
 * 
 * In some cases a shared HttpClient is preferable in order to reuse something like cookies. In other cases very
 * specific settings are required for each request so a shared HttpClient should not be used. This factory can create
 * appropriate HttpClients in either case.
 */
public interface IHttpClientFactory
{
    /**
     * Create a shared HttpClient.
     * 
     */
    HttpClient createSharedHttpClient();

    /**
     * Create an HttpClient for private use, based on the given client.
     * 
     */
    HttpClient createPrivateHttpClient(HttpClient baseClient);

    /**
     * Create a non-caching HttpClient.
     * 
     */
    HttpClient createNonCachingHttpClient();
}
