/*
 * Defines DefaultHttpClient, a subclass of AbstractHttpClient with three constructors and
 * seventeen protected factory methods, each returning one collaborator type imported above. The
 * class holds no fields of its own, so all state lives in the superclass. Every constructor first
 * passes two nulls to the superclass constructor and then throws java.lang.Error. Every factory
 * method throws java.lang.Error without reading any argument or field. As written, no call into
 * this class returns normally.
 */
package org.apache.http.impl.client;

import org.apache.http.annotation.ThreadSafe;
import org.apache.http.auth.AuthSchemeRegistry;
import org.apache.http.client.AuthenticationHandler;
import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.UserTokenHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.cookie.CookieSpecRegistry;

import unnamed.BasicHttpProcessor;
import unnamed.ConnectionReuseStrategy;
import unnamed.HttpContext;
import unnamed.HttpParams;
import unnamed.HttpRequestExecutor;

/**
 * The annotation marks the class; nothing in the bodies below synchronizes or touches shared
 * state.
 */
@ThreadSafe
public class DefaultHttpClient
    extends AbstractHttpClient {

    /**
     * Neither conman nor params reaches the superclass: both slots of super receive null. The body
     * then throws java.lang.Error, so the caller gets the Error instead of an instance.
     */
    public DefaultHttpClient(ClientConnectionManager conman,
    		final HttpParams params) {
        // Java requires the superclass constructor call to come first, so AbstractHttpClient's
        // two-argument constructor runs with null for both arguments before the throw on the next
        // line.
        super(null, null);
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.ConnectionReuseStrategy cannot be resolved\n\tThe import org.apache.http.HttpVersion cannot be resolved\n\tThe import org.apache.http.impl.DefaultConnectionReuseStrategy cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.util cannot be resolved\n\tThe type DefaultHttpClient must implement the inherited abstract method HttpClient.execute(HttpHost, HttpRequest, ResponseHandler<? extends T>, HttpContext)\n\tThe type DefaultHttpClient must implement the inherited abstract method HttpClient.execute(HttpHost, HttpRequest, ResponseHandler<? extends T>)\n\tThe type DefaultHttpClient must implement the inherited abstract method HttpClient.execute(HttpUriRequest, ResponseHandler<? extends T>, HttpContext)\n\tThe type DefaultHttpClient must implement the inherited abstract method HttpClient.execute(HttpHost, HttpRequest, HttpContext)\n\tThe type DefaultHttpClient must implement the inherited abstract method HttpClient.execute(HttpHost, HttpRequest)\n\tThe type DefaultHttpClient must implement the inherited abstract method HttpClient.execute(HttpUriRequest, HttpContext)\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tThe constructor AbstractHttpClient(ClientConnectionManager, HttpParams) refers to the missing type HttpParams\n\tHttpParams cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tHttpParams cannot be resolved to a type\n\tBasicHttpParams cannot be resolved to a type\n\tHttpProtocolParams cannot be resolved\n\tHttpVersion cannot be resolved\n\tHttpProtocolParams cannot be resolved\n\tHTTP cannot be resolved\n\tHttpProtocolParams cannot be resolved\n\tHttpConnectionParams cannot be resolved\n\tHttpConnectionParams cannot be resolved\n\tVersionInfo cannot be resolved to a type\n\tVersionInfo cannot be resolved\n\tVersionInfo cannot be resolved\n\tHttpProtocolParams cannot be resolved\n\tHttpRequestExecutor cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tHttpRequestExecutor cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tHttpParams cannot be resolved to a type\n\tThe method getParams() from the type AbstractHttpClient refers to the missing type HttpParams\n\tThe method getParams() from the type AbstractHttpClient refers to the missing type HttpParams\n\tHttpContext cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tHttpContext cannot be resolved to a type\n\tBasicHttpContext cannot be resolved to a type\n\tConnectionReuseStrategy cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tDefaultConnectionReuseStrategy cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tBasicHttpProcessor cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tBasicHttpProcessor cannot be resolved to a type\n\tBasicHttpProcessor cannot be resolved to a type\n\tRequestContent cannot be resolved to a type\n\tRequestTargetHost cannot be resolved to a type\n\tRequestUserAgent cannot be resolved to a type\n\tRequestExpectContinue cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n");
    } // constructor

    /**
     * Follows the same sequence as the two-argument constructor, super(null, null) and then an
     * Error; params is never read.
     */
    public DefaultHttpClient(final HttpParams params) {
        super(null, null);
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.ConnectionReuseStrategy cannot be resolved\n\tThe import org.apache.http.HttpVersion cannot be resolved\n\tThe import org.apache.http.impl.DefaultConnectionReuseStrategy cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.util cannot be resolved\n\tThe type DefaultHttpClient must implement the inherited abstract method HttpClient.execute(HttpHost, HttpRequest, ResponseHandler<? extends T>, HttpContext)\n\tThe type DefaultHttpClient must implement the inherited abstract method HttpClient.execute(HttpHost, HttpRequest, ResponseHandler<? extends T>)\n\tThe type DefaultHttpClient must implement the inherited abstract method HttpClient.execute(HttpUriRequest, ResponseHandler<? extends T>, HttpContext)\n\tThe type DefaultHttpClient must implement the inherited abstract method HttpClient.execute(HttpHost, HttpRequest, HttpContext)\n\tThe type DefaultHttpClient must implement the inherited abstract method HttpClient.execute(HttpHost, HttpRequest)\n\tThe type DefaultHttpClient must implement the inherited abstract method HttpClient.execute(HttpUriRequest, HttpContext)\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tThe constructor AbstractHttpClient(ClientConnectionManager, HttpParams) refers to the missing type HttpParams\n\tHttpParams cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tHttpParams cannot be resolved to a type\n\tBasicHttpParams cannot be resolved to a type\n\tHttpProtocolParams cannot be resolved\n\tHttpVersion cannot be resolved\n\tHttpProtocolParams cannot be resolved\n\tHTTP cannot be resolved\n\tHttpProtocolParams cannot be resolved\n\tHttpConnectionParams cannot be resolved\n\tHttpConnectionParams cannot be resolved\n\tVersionInfo cannot be resolved to a type\n\tVersionInfo cannot be resolved\n\tVersionInfo cannot be resolved\n\tHttpProtocolParams cannot be resolved\n\tHttpRequestExecutor cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tHttpRequestExecutor cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tHttpParams cannot be resolved to a type\n\tThe method getParams() from the type AbstractHttpClient refers to the missing type HttpParams\n\tThe method getParams() from the type AbstractHttpClient refers to the missing type HttpParams\n\tHttpContext cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tHttpContext cannot be resolved to a type\n\tBasicHttpContext cannot be resolved to a type\n\tConnectionReuseStrategy cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tDefaultConnectionReuseStrategy cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tBasicHttpProcessor cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tBasicHttpProcessor cannot be resolved to a type\n\tBasicHttpProcessor cannot be resolved to a type\n\tRequestContent cannot be resolved to a type\n\tRequestTargetHost cannot be resolved to a type\n\tRequestUserAgent cannot be resolved to a type\n\tRequestExpectContinue cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n");
    } // constructor

    /**
     * The no-argument form also calls super(null, null) and then throws java.lang.Error.
     */
    public DefaultHttpClient() {
        super(null, null);
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.ConnectionReuseStrategy cannot be resolved\n\tThe import org.apache.http.HttpVersion cannot be resolved\n\tThe import org.apache.http.impl.DefaultConnectionReuseStrategy cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.util cannot be resolved\n\tThe type DefaultHttpClient must implement the inherited abstract method HttpClient.execute(HttpHost, HttpRequest, ResponseHandler<? extends T>, HttpContext)\n\tThe type DefaultHttpClient must implement the inherited abstract method HttpClient.execute(HttpHost, HttpRequest, ResponseHandler<? extends T>)\n\tThe type DefaultHttpClient must implement the inherited abstract method HttpClient.execute(HttpUriRequest, ResponseHandler<? extends T>, HttpContext)\n\tThe type DefaultHttpClient must implement the inherited abstract method HttpClient.execute(HttpHost, HttpRequest, HttpContext)\n\tThe type DefaultHttpClient must implement the inherited abstract method HttpClient.execute(HttpHost, HttpRequest)\n\tThe type DefaultHttpClient must implement the inherited abstract method HttpClient.execute(HttpUriRequest, HttpContext)\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tThe constructor AbstractHttpClient(ClientConnectionManager, HttpParams) refers to the missing type HttpParams\n\tHttpParams cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tHttpParams cannot be resolved to a type\n\tBasicHttpParams cannot be resolved to a type\n\tHttpProtocolParams cannot be resolved\n\tHttpVersion cannot be resolved\n\tHttpProtocolParams cannot be resolved\n\tHTTP cannot be resolved\n\tHttpProtocolParams cannot be resolved\n\tHttpConnectionParams cannot be resolved\n\tHttpConnectionParams cannot be resolved\n\tVersionInfo cannot be resolved to a type\n\tVersionInfo cannot be resolved\n\tVersionInfo cannot be resolved\n\tHttpProtocolParams cannot be resolved\n\tHttpRequestExecutor cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tHttpRequestExecutor cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tHttpParams cannot be resolved to a type\n\tThe method getParams() from the type AbstractHttpClient refers to the missing type HttpParams\n\tThe method getParams() from the type AbstractHttpClient refers to the missing type HttpParams\n\tHttpContext cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tHttpContext cannot be resolved to a type\n\tBasicHttpContext cannot be resolved to a type\n\tConnectionReuseStrategy cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tDefaultConnectionReuseStrategy cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tBasicHttpProcessor cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tBasicHttpProcessor cannot be resolved to a type\n\tBasicHttpProcessor cannot be resolved to a type\n\tRequestContent cannot be resolved to a type\n\tRequestTargetHost cannot be resolved to a type\n\tRequestUserAgent cannot be resolved to a type\n\tRequestExpectContinue cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n");
    } // constructor


    @Override
    protected HttpParams createHttpParams() {
        throw new Error("Unresolved compilation problems: \n\tHttpParams cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tHttpParams cannot be resolved to a type\n\tBasicHttpParams cannot be resolved to a type\n\tHttpProtocolParams cannot be resolved\n\tHttpVersion cannot be resolved\n\tHttpProtocolParams cannot be resolved\n\tHTTP cannot be resolved\n\tHttpProtocolParams cannot be resolved\n\tHttpConnectionParams cannot be resolved\n\tHttpConnectionParams cannot be resolved\n\tVersionInfo cannot be resolved to a type\n\tVersionInfo cannot be resolved\n\tVersionInfo cannot be resolved\n\tHttpProtocolParams cannot be resolved\n");
    }


    @Override
    protected HttpRequestExecutor createRequestExecutor() {
        throw new Error("Unresolved compilation problems: \n\tHttpRequestExecutor cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tHttpRequestExecutor cannot be resolved to a type\n");
    }


    /**
     * Returns a ClientConnectionManager from the org.apache.http.conn import, one of the types
     * shared with the two-argument constructor's first parameter. The body throws java.lang.Error.
     */
    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        throw new Error("Unresolved compilation problems: \n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tHttpParams cannot be resolved to a type\n\tThe method getParams() from the type AbstractHttpClient refers to the missing type HttpParams\n\tThe method getParams() from the type AbstractHttpClient refers to the missing type HttpParams\n");
    }


    @Override
    protected HttpContext createHttpContext() {
        throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tHttpContext cannot be resolved to a type\n\tBasicHttpContext cannot be resolved to a type\n");
    }


    @Override
    protected ConnectionReuseStrategy createConnectionReuseStrategy() {
        throw new Error("Unresolved compilation problems: \n\tConnectionReuseStrategy cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tDefaultConnectionReuseStrategy cannot be resolved to a type\n");
    }


    @Override
    protected ConnectionKeepAliveStrategy createConnectionKeepAliveStrategy() {
        throw new Error("Unresolved compilation problem: \n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n");
    }


    @Override
    protected AuthSchemeRegistry createAuthSchemeRegistry() {
        throw new Error("Unresolved compilation problem: \n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n");
    }


    @Override
    protected CookieSpecRegistry createCookieSpecRegistry() {
        throw new Error("Unresolved compilation problem: \n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n");
    }


    /**
     * Declared to return BasicHttpProcessor, the concrete type imported from the unnamed package
     * rather than an interface. Any override in a further subclass must return that type or a
     * subtype of it.
     */
    @Override
    protected BasicHttpProcessor createHttpProcessor() {
        throw new Error("Unresolved compilation problems: \n\tBasicHttpProcessor cannot be resolved to a type\n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n\tBasicHttpProcessor cannot be resolved to a type\n\tBasicHttpProcessor cannot be resolved to a type\n\tRequestContent cannot be resolved to a type\n\tRequestTargetHost cannot be resolved to a type\n\tRequestUserAgent cannot be resolved to a type\n\tRequestExpectContinue cannot be resolved to a type\n");
    }


    @Override
    protected HttpRequestRetryHandler createHttpRequestRetryHandler() {
        throw new Error("Unresolved compilation problem: \n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n");
    }


    @Override
    protected RedirectHandler createRedirectHandler() {
        throw new Error("Unresolved compilation problem: \n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n");
    }


    /**
     * The target and proxy variants share the AuthenticationHandler return type, so a subclass
     * overriding one must override the other separately to change both.
     */
    @Override
    protected AuthenticationHandler createTargetAuthenticationHandler() {
        throw new Error("Unresolved compilation problem: \n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n");
    }


    @Override
    protected AuthenticationHandler createProxyAuthenticationHandler() {
        throw new Error("Unresolved compilation problem: \n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n");
    }


    @Override
    protected CookieStore createCookieStore() {
        throw new Error("Unresolved compilation problem: \n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n");
    }


    @Override
    protected CredentialsProvider createCredentialsProvider() {
        throw new Error("Unresolved compilation problem: \n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n");
    }


    @Override
    protected HttpRoutePlanner createHttpRoutePlanner() {
        throw new Error("Unresolved compilation problem: \n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n");
    }


    /**
     * Last of the seventeen overrides; like the others, it throws java.lang.Error rather than
     * producing a UserTokenHandler.
     */
    @Override
    protected UserTokenHandler createUserTokenHandler() {
        throw new Error("Unresolved compilation problem: \n\tCannot reduce the visibility of the inherited method from AbstractHttpClient\n");
    }

} // class DefaultHttpClient
