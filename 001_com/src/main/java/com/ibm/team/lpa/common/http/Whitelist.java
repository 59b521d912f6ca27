/*
 * Request interceptor with a no-argument constructor and a single process method. That method
 * receives each HttpRequest and its HttpContext and declares HttpException and IOException. The
 * constructor and process both throw java.lang.Error unconditionally, so no request or context is
 * examined.
 */
package com.ibm.team.lpa.common.http;

import java.io.IOException;

import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpRequest;
import unnamed.HttpRequestInterceptor;

public class Whitelist implements HttpRequestInterceptor {

    /**
     * Default ctor
     */
    public Whitelist () {
        // Since the constructor throws, no Whitelist instance can be created to register as an
        // interceptor.
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpHost cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpRequestInterceptor cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tHttpRequestInterceptor cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tExecutionContext cannot be resolved\n\tHostUtil cannot be resolved\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tFriendsConfig cannot be resolved to a type\n\tFriendsConfig cannot be resolved\n\tHttpInternalServerErrorException cannot be resolved to a type\n");
    }

    /**
     * The only interceptor method. The java.lang.Error it throws is unchecked and not covered by
     * its throws clause, so it passes through handlers that catch only HttpException or
     * IOException.
     */
    public void process (HttpRequest request, HttpContext context) throws HttpException, IOException {
        throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tExecutionContext cannot be resolved\n\tHostUtil cannot be resolved\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tFriendsConfig cannot be resolved to a type\n\tFriendsConfig cannot be resolved\n\tHttpInternalServerErrorException cannot be resolved to a type\n");
    }

}
