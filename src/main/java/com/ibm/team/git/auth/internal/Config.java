/*
 * Fetches a server's root services document and turns it into OAuth settings for a Git client. The
 * constructor stores the root services URL and consumer key, builds the Jazz HTTP client, fetches
 * and binds the document through getRootServices, then derives the provider endpoints and consumer
 * credentials from it. All of this state lives in static fields, so each new Config replaces the
 * values that every instance and the static getters see. getRootServices needs ROOT_SERVICES_URL
 * and jazzHttpClient set first, which the constructor does before calling it.
 */
package com.ibm.team.git.auth.internal;

import com.ibm.team.jfs.app.http.client.HttpClientBuilder;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;
import com.ibm.team.jfs.app.xml.binding.BindingFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.xml.sax.SAXException;

public class Config {

    private static Config INSTANCE = null;
    private static String ROOT_SERVICES_URL = null;
    private static String GIT_CONSUMER_KEY = null; 
    
    public static String GIT_CONSUMER_KEY_SECRET = "CONSUMER_SECRET_PLACEHOLDER";
    public static String GIT_CONSUMER_KEY_NAME = "com.ibm.team.scm.git";
    public static final String ACCESS_TOKEN_PARAM_NAME = "accessToken";
    public static final String RDF_XML_CONTENT_TYPE = "application/rdf+xml";
    
    private static OAuthProviderProperties provider = null;
    private static OAuthConsumerProperties consumer = null;
    private static RootServices rootServices =  null;
    
    // jazzHttpClient is used to get the rootservices document (for the OAuth service urls) and for OAuth calls
    private static JazzHttpClient jazzHttpClient;
    public static OAuthAccessToken GIT_ACCESS_TOKEN;
    
    
    
    /**
     * Wraps every checked fetch or parse failure in IllegalStateException, and also throws when no
     * document came back, so a constructed Config always has rootServices, provider and consumer
     * set.
     */
    public Config(String rootServcesURL, String consumerKey){
        ROOT_SERVICES_URL = rootServcesURL;
        GIT_CONSUMER_KEY = consumerKey;
        // Must run before getRootServices, which sends its request through this client.
        jazzHttpClient = HttpClientBuilder.buildOAuthProviderClient();
        
        try {
            rootServices = getRootServices();
        } catch (HttpException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        } catch (SAXException e) {
            throw new IllegalStateException(e);
        }
        
        if (rootServices == null) {
            throw new IllegalStateException("Failure retrieving JFS root services document");
        }
        
        // The request-token, authorize and access-token URLs all come from the fetched document,
        // not from local settings.
        provider = new OAuthProviderProperties(rootServices.oauthRequestTokenUrl(), rootServices.oauthAuthorizeUrl(), rootServices.oauthAccessTokenUrl());
        consumer = new OAuthConsumerProperties(GIT_CONSUMER_KEY, GIT_CONSUMER_KEY_SECRET);
    }
    
    public static synchronized Config getInstance(){
        return INSTANCE;
    }
    
    public OAuthProviderProperties getOAuthProviderProperties() {
        return provider;
    }

    public OAuthConsumerProperties getOAuthConsumerProperties() {
        return consumer;
    }

    /**
     * Writes a static field, so the change is visible through every Config.
     */
    public void setOAuthProviderProperties(OAuthProviderProperties provider) {
        Config.provider = provider;
    }

    public void setOAuthConsumerProperties(OAuthConsumerProperties consumer) {
        Config.consumer = consumer;
    }

    /**
     * Relies on rootServices, which the constructor fills.
     */
    public String getWhoAmIUrl(){
        return rootServices.currentUserUrl();
    }
    
    public JazzHttpClient getJazzHttpClient() {
        return jazzHttpClient;
    }
    
    /**
     * Returns null instead of throwing when the status is not 200 or the entity has no content
     * stream; the constructor turns that null into an IllegalStateException.
     */
    public RootServices getRootServices() throws HttpException, IOException, ParserConfigurationException, SAXException {
        
        RootServices services = null;
        
        HttpGet request = new HttpGet(ROOT_SERVICES_URL);
        request.addHeader("Accept", RDF_XML_CONTENT_TYPE);
        
        // find out the host and port to send the request to...
        URI uri = request.getURI();
        // The target host is built from the URL's host, port and scheme; URI.getPort gives -1 when
        // the URL names no port.
        HttpResponse response = jazzHttpClient.execute(new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme()), request);
            
        if (response.getStatusLine().getStatusCode() == 200) {
            // BufferedHttpEntity reads the whole body into memory before it is parsed.
            HttpEntity entity = new BufferedHttpEntity(response.getEntity());

            InputStream in = entity.getContent();

            if (in != null) {
                BindingFactory bindingFactory = new BindingFactory();
                services = (RootServices) bindingFactory.createBinding(RootServices.class, in);
                in.close();
            }
        }
        return services;
    }
    
}
