/*
 * Records every HttpClient handed out by the inherited factory so that one call can shut down all
 * of their connection managers.
 */
package com.ibm.team.repository.service.internal.oauth.shared;

import com.ibm.team.http.client.impl.HttpClientFactory;

import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;

class ClosableClientFactory extends HttpClientFactory{
    private Set<HttpClient> allClients = new HashSet<>();

    public HttpClient getHttpClient(HttpHost httphost) {
        HttpClient client = super.getHttpClient(httphost);
        // The HashSet keeps one entry per distinct client, so a client returned twice is shut down
        // once.
        allClients.add(client);
        return client;
    }
    
    public void shutdown() {
        for (HttpClient client: allClients) {
            client.getConnectionManager().shutdown();
        }
    }
}
