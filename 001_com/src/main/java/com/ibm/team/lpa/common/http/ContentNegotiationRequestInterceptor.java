/*
 * Request interceptor for content negotiation. The constructor takes an HttpParams and an
 * HttpContext, and process receives each HttpRequest with its HttpContext and declares
 * HttpException and IOException. Nine public fields, all starting as null, hold the supported
 * response types, charsets, languages and encodings, the supported request types, and four
 * response defaults. The constructor and process both throw java.lang.Error on entry, so neither
 * assigns the fields or handles a request.
 */
package com.ibm.team.lpa.common.http;

import java.io.IOException;

import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpParams;
import unnamed.HttpRequest;
import unnamed.HttpRequestInterceptor;

public class ContentNegotiationRequestInterceptor implements
        HttpRequestInterceptor {
    /**
     * These are instance fields, not constants. Each is public and non-final, starts as null, and
     * can be reassigned by any code that holds the interceptor.
     */
    public String[] SUPPORTED_RESPONSE_CONTENT_TYPES     = null;
    public String[] SUPPORTED_RESPONSE_CONTENT_CHARSETS  = null;
    public String[] SUPPORTED_RESPONSE_CONTENT_LANGUAGES = null;
    public String[] SUPPORTED_RESPONSE_CONTENT_ENCODINGS = null;
    public String[] SUPPORTED_REQUEST_CONTENT_TYPES      = null;
    /**
     * Single-valued defaults, one per response aspect, sit beside the array-valued supported lists
     * above. They are also null until something assigns them.
     */
    public String DEFAULT_RESPONSE_CONTENT_TYPE              = null;
    public String DEFAULT_RESPONSE_CONTENT_CHARSET           = null;
    public String DEFAULT_RESPONSE_CONTENT_LANGUAGE          = null;
    public String DEFAULT_RESPONSE_CONTENT_ENCODING          = null;


    /**
     * Accepts an HttpParams and an HttpContext, then throws java.lang.Error, so no interceptor
     * object is ever produced.
     */
    public ContentNegotiationRequestInterceptor(HttpParams params,
            HttpContext context) {
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpRequestInterceptor cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tHttpRequestInterceptor cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tHttpNotAcceptableException cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tHttpNotAcceptableException cannot be resolved to a type\n");
    }


    /**
     * Per-request callback whose body throws java.lang.Error. That Error is neither an
     * HttpException nor an IOException, so a handler catching only the declared exceptions will
     * not catch it.
     */
    public void process(HttpRequest request, HttpContext context)
            throws HttpException, IOException {
        throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tHttpNotAcceptableException cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tHttpNotAcceptableException cannot be resolved to a type\n");
    }
}
