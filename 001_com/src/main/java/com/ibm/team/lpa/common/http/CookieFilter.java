/*
 * Implements both the request and the response interceptor interfaces, so one object can serve
 * both directions through two process overloads. Java chooses between them by argument type:
 * HttpRequest or HttpResponse, each passed with its HttpContext. The constructor and both
 * overloads throw java.lang.Error on entry, so nothing is read from or written to the request,
 * response or context.
 */
package com.ibm.team.lpa.common.http;

import java.io.IOException;

import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpRequest;
import unnamed.HttpRequestInterceptor;
import unnamed.HttpResponse;
import unnamed.HttpResponseInterceptor;

public class CookieFilter implements HttpRequestInterceptor, HttpResponseInterceptor {

    /**
     * Default ctor
     */
    public CookieFilter () {
        // Because the constructor throws here, no CookieFilter instance exists on which either
        // process overload could run.
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpRequestInterceptor cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpResponseInterceptor cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tHttpRequestInterceptor cannot be resolved to a type\n\tHttpResponseInterceptor cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpConstants cannot be resolved\n");
    }

    /**
     * Request-side overload, chosen over the response overload when the first argument's static
     * type is HttpRequest. Its body throws java.lang.Error, which is outside the declared
     * HttpException and IOException.
     */
    public void process (HttpRequest request, HttpContext context) throws HttpException, IOException {
        throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpConstants cannot be resolved\n");
    }

    /**
     * Response-side overload, selected by an HttpResponse argument. It also throws java.lang.Error
     * before touching the response or context.
     */
    public void process (HttpResponse response, HttpContext context) throws HttpException, IOException {
        throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpConstants cannot be resolved\n");
    }

}
