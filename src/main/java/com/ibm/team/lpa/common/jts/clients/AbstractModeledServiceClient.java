/*
 * Sends HTTP requests to modeled services and turns each response into a typed result: a JSON
 * object, a JSON array, any parsed value, a syndication feed or a bare status code. The static
 * create methods build GET, POST and PUT requests carrying the shared default headers. Each
 * execute method looks up the HttpClient from the given context and runs the request through one
 * of the static response handlers. The class keeps no instance fields, so every call depends only
 * on its request and context.
 */
package com.ibm.team.lpa.common.jts.clients;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.jts.resources.AbstractModeledItemResource;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.XmlReader;

import java.io.IOException;
import java.text.MessageFormat;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;

public class AbstractModeledServiceClient {

    /**
     * MessageFormat pattern where {0} is the class actually returned and {1} is the class the
     * caller expected.
     */
    private static final String UNEXPECTED_TYPE = "The type \"{0}\" was encountered, rather than the expected type \"{1}\"";

    protected static final ResponseHandler<JSONObject> _jsonObjectResponseHandler = new ResponseHandler<JSONObject>() {
        public JSONObject handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {
            try {
                // Validation runs before parsing, so a response that fails validation is never
                // parsed; the finally block still finalizes it.
                ExpandedHttpException.validate(response);
                return (JSONObject)AbstractModeledItemResource.getValue(response);
            } finally {
                // Finalizing in finally releases the response whether parsing returns or throws.
                HttpResponseUtil.finalize(response);
            }
        }
    };

    /**
     * Returns whatever single value getValue parses, with no cast, so executeValueRequest can
     * check its type afterwards.
     */
    protected static final ResponseHandler<Object> _valueResponseHandler = new ResponseHandler<Object>() {
        public Object handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {
            try {
                ExpandedHttpException.validate(response);
                return AbstractModeledItemResource.getValue(response);
            } finally {
                HttpResponseUtil.finalize(response);
            }
        }
    };

    protected static final ResponseHandler<JSONArray> _jsonArrayResponseHandler = new ResponseHandler<JSONArray>() {
        public JSONArray handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {
            try {
                ExpandedHttpException.validate(response);
                return AbstractModeledItemResource.getValues(response);
            } finally {
                HttpResponseUtil.finalize(response);
            }
        }
    };

    /**
     * Unlike the other handlers, this one makes no validate call and reads no body: it finalizes
     * the response and returns its status code, so the caller decides which codes count as
     * success.
     */
    protected static final ResponseHandler<Integer> _validatedResponseHandler = new ResponseHandler<Integer>() {
        public Integer handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {
            HttpResponseUtil.finalize(response);
            return response.getStatusLine().getStatusCode();
        }
    };
    
    protected static final ResponseHandler<SyndFeed> _syndFeedResponseHandler = new ResponseHandler<SyndFeed>() {
        public SyndFeed handleResponse(final HttpResponse response) throws ClientProtocolException, IOException
        {
            // Stays null only if an exception is thrown, and then the method never reaches the
            // return.
            SyndFeed feed = null;
            try
            {
                ExpandedHttpException.validate(response);
                // Create an input object, and pass it the RSS or ATOM XML
                SyndFeedInput input = new SyndFeedInput();
                // Read the XML from the response content
                feed = input.build(new XmlReader(response.getEntity().getContent()));
            } catch (Exception e) {
                // if the build() method throws an exception because of an invalid feed or an I/O error
                throw new IOException(e.getMessage());
            } finally {
                HttpResponseUtil.finalize(response);
            }
            return feed;
        }
    };
    
    protected static final String DEFAULT_CONTENT_TYPE_VALUE = "application/x-www-form-urlencoded; charset=utf-8";

    protected static final String DEFAULT_ACCEPT_VALUE = "text/json";

    protected static final String DEFAULT_ACCEPT_CHARSET_VALUE = "UTF-8";

    /**
     * One array is shared by all three create methods; setHeaders replaces any headers already on
     * the request with these three.
     */
    protected static final Header[] DEFAULT_HEADERS = new Header[] {
            new BasicHeader("Content-Type", DEFAULT_CONTENT_TYPE_VALUE),
            new BasicHeader("Accept", DEFAULT_ACCEPT_VALUE),
            new BasicHeader("Accept-Charset", DEFAULT_ACCEPT_CHARSET_VALUE) };

    /**
     * Looked up anew on each call from the context, so the client used can differ per context.
     */
    protected HttpClient getHttpClient(HttpContext context) {
        return CommonContextUtil.getHttpClient(context);
    }

    protected JSONObject executeJSONObjectRequest(HttpRequestBase request, HttpContext context) throws IOException {
        JSONObject object = getHttpClient(context).execute(request, _jsonObjectResponseHandler, context);
        return object;
    }

    protected Object executeValueRequest(HttpRequestBase request, HttpContext context, Class<?> valueType)
            throws IOException {
        Object object = getHttpClient(context).execute(request, _valueResponseHandler, context);
        // A null valueType skips the check. A null result fails any non-null valueType, because
        // isInstance(null) is false. For example, if a JSONObject comes back where JSONArray was
        // expected, the message reads: The type "class com.ibm.team.json.JSONObject" was
        // encountered, rather than the expected type "class com.ibm.team.json.JSONArray".
        if (valueType != null && !valueType.isInstance(object)) {
            String msg = MessageFormat.format(UNEXPECTED_TYPE, object == null ? null : object.getClass(), valueType);
            throw new IOException(msg);
        }
        return object;
    }

    protected Object executeValueRequest(HttpRequestBase request, HttpContext context) throws IOException {
        return executeValueRequest(request, context, null);
    }

    protected JSONArray executeJSONArrayRequest(HttpRequestBase request, HttpContext context) throws IOException {
        JSONArray array = getHttpClient(context).execute(request, _jsonArrayResponseHandler, context);
        return array;
    }

    protected SyndFeed executeSyndFeedRequest(HttpRequestBase request, HttpContext context) throws IOException {
        SyndFeed feed = getHttpClient(context).execute(request, _syndFeedResponseHandler, context);
        return feed;
    }

    protected Integer executeValidatedRequest(HttpRequestBase request, HttpContext context) throws IOException {
        Integer sc = getHttpClient(context).execute(request, _validatedResponseHandler, context);
        return sc;
    }

    /**
     * No response handler is used, so the caller gets the unconsumed response and must release its
     * entity.
     */
    protected HttpResponse execute(HttpRequestBase request, HttpContext context) throws IOException {
        return getHttpClient(context).execute(request, context);
    }

    /**
     * Lets a subclass supply its own handler while reusing the client lookup from the context.
     */
    protected <T> T execute(HttpRequestBase request, HttpContext context, ResponseHandler<? extends T> responseHandler)
            throws IOException {
        T value = getHttpClient(context).execute(request, responseHandler, context);
        return value;
    }

    /**
     * Static, so a request can be built without an instance; the form Content-Type header is set
     * even on a GET.
     */
    public static HttpGet createGetRequest(String uri) {
        HttpGet request = new HttpGet(uri);
        request.setHeaders(DEFAULT_HEADERS);
        return request;
    }

    public static HttpPost createPostRequest(String uri) {
        HttpPost request = new HttpPost(uri);
        request.setHeaders(DEFAULT_HEADERS);
        return request;
    }

    public static HttpPut createPutRequest(String uri) {
        HttpPut request = new HttpPut(uri);
        request.setHeaders(DEFAULT_HEADERS);
        return request;
    }
}
