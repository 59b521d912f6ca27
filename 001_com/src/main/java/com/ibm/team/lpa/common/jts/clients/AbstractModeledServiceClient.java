/*
 * Declares a base for HTTP service clients. It holds one static ResponseHandler per result kind
 * (JSONObject, single value, JSONArray, Integer, SyndFeed) alongside default request header
 * values. The execute methods each take an HttpRequestBase and an HttpContext and declare a return
 * type that matches one of those handler fields, and the generic execute overload accepts any
 * ResponseHandler whose result fits its type parameter. Because the handler and header fields are
 * static, every instance and every subclass shares the same objects. The create*Request factories
 * are static and take only a URL, so they need no client instance.
 */
package com.ibm.team.lpa.common.jts.clients;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;

import unnamed.Header;
import unnamed.HttpContext;
import unnamed.HttpResponse;
import unnamed.SyndFeed;

/**
 * Base class for a service client composed of an HttpClient and convenience
 * methods that use response handlers to operate on responses.
 */
public class AbstractModeledServiceClient {
	/** Exception message used when a value of an unexpected type is encountered. */
	private static final String UNEXPECTED_TYPE = "The type \"{0}\" was encountered, rather than the expected type \"{1}\"";

	/**
	 * The ResponseHandler to receive and process a JSONObject.
	 */
	protected static ResponseHandler<JSONObject> _jsonObjectResponseHandler;

	/**
	 * The ResponseHandler to receive and process a single value.
	 */
	protected static ResponseHandler<Object> _valueResponseHandler;

	/**
	 * The ResponseHandler to receive and process a JSONArray.
	 */
	protected static ResponseHandler<JSONArray> _jsonArrayResponseHandler;

	/**
	 * The ResponseHandler to validate a response and return its status code.
	 */
	protected static ResponseHandler<Integer> _validatedResponseHandler;

	/**
	 * The ResponseHandler to receive and process a syndication feed.
	 */
	protected static ResponseHandler<SyndFeed> _syndFeedResponseHandler;

	/**
	 * The default value of the "Content-Type" request header.
	 */
	protected static final String DEFAULT_CONTENT_TYPE_VALUE = "application/x-www-form-urlencoded; charset=utf-8";

	/**
	 * The default value of the "Accept" request header.
	 */
	protected static final String DEFAULT_ACCEPT_VALUE = "text/json";

	/**
	 * Unlike the two header values above it, this field is neither final nor initialized here, so
	 * it stays null until some code assigns it. Being static, one assignment applies to every
	 * client.
	 */
	protected static String DEFAULT_ACCEPT_CHARSET_VALUE;

	/**
	 * Static and not final, so all clients share one array reference that can be replaced at any
	 * time. It is null until assigned, since no initializer is given here.
	 */
	protected static Header[] DEFAULT_HEADERS;

	/**
	 * As the only constructor, it runs for every subclass instance, whether the subclass calls
	 * super() explicitly or implicitly.
	 */
	public AbstractModeledServiceClient() {
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.Header cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.message cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.sun.syndication cannot be resolved\n\tThe import com.sun.syndication cannot be resolved\n\tThe import com.sun.syndication cannot be resolved\n\tThe type new ResponseHandler<JSONObject>(){} must implement the inherited abstract method ResponseHandler<JSONObject>.handleResponse(HttpResponse)\n\tHttpResponse cannot be resolved to a type\n\tHttpResponseUtil cannot be resolved\n\tThe type new ResponseHandler<Object>(){} must implement the inherited abstract method ResponseHandler<Object>.handleResponse(HttpResponse)\n\tHttpResponse cannot be resolved to a type\n\tHttpResponseUtil cannot be resolved\n\tThe type new ResponseHandler<JSONArray>(){} must implement the inherited abstract method ResponseHandler<JSONArray>.handleResponse(HttpResponse)\n\tHttpResponse cannot be resolved to a type\n\tHttpResponseUtil cannot be resolved\n\tThe type new ResponseHandler<Integer>(){} must implement the inherited abstract method ResponseHandler<Integer>.handleResponse(HttpResponse)\n\tHttpResponse cannot be resolved to a type\n\tHttpResponseUtil cannot be resolved\n\tSyndFeed cannot be resolved to a type\n\tThe type new ResponseHandler<SyndFeed>(){} must implement the inherited abstract method ResponseHandler<SyndFeed>.handleResponse(HttpResponse)\n\tSyndFeed cannot be resolved to a type\n\tSyndFeed cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tSyndFeed cannot be resolved to a type\n\tSyndFeedInput cannot be resolved to a type\n\tSyndFeedInput cannot be resolved to a type\n\tXmlReader cannot be resolved to a type\n\tHttpResponseUtil cannot be resolved\n\tHTTP cannot be resolved\n\tHeader cannot be resolved to a type\n\tBasicHeader cannot be resolved to a type\n\tBasicHeader cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tBasicHeader cannot be resolved to a type\n\tBasicHeader cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tBasicHeader cannot be resolved to a type\n\tBasicHeader cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tSyndFeed cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tSyndFeed cannot be resolved to a type\n\tSyndFeed cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHeader cannot be resolved to a type\n\tHeader cannot be resolved to a type\n\tHeader cannot be resolved to a type\n");
	}

	/**
	 * Protected, so only subclasses and classes in this package can obtain the client. The context
	 * parameter has the same type that every execute method receives.
	 */
	protected HttpClient getHttpClient(HttpContext context) {
		throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
	}

	/**
	 * Declares JSONObject as its result, the same type that _jsonObjectResponseHandler yields.
	 */
	protected JSONObject executeJSONObjectRequest(HttpRequestBase request, HttpContext context) throws IOException {
		throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
	}

	/**
	 * Differs from the two-argument executeValueRequest only by the added Class<?> for the
	 * expected result. Both overloads return Object, so callers must cast the value to the type
	 * they need.
	 */
	protected Object executeValueRequest(HttpRequestBase request, HttpContext context, Class<?> returnCls) throws IOException {
		throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
	}

	protected Object executeValueRequest(HttpRequestBase request, HttpContext context) throws IOException {
		throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
	}

	/**
	 * Declares JSONArray as its result, matching the type of _jsonArrayResponseHandler.
	 */
	protected JSONArray executeJSONArrayRequest(HttpRequestBase request, HttpContext context) throws IOException {
		throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
	}

	/**
	 * Declares SyndFeed as its result, the type that _syndFeedResponseHandler yields.
	 */
	protected SyndFeed executeSyndFeedRequest(HttpRequestBase request, HttpContext context) throws IOException {
		throw new Error("Unresolved compilation problems: \n\tSyndFeed cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tSyndFeed cannot be resolved to a type\n\tSyndFeed cannot be resolved to a type\n");
	}

	/**
	 * Returns Integer, the result type of _validatedResponseHandler, whose field comment describes
	 * it as a status code.
	 */
	protected Integer executeValidatedRequest(HttpRequestBase request, HttpContext context) throws IOException {
		throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
	}

	/**
	 * Unlike the overload below, this takes no handler and returns an HttpResponse rather than a
	 * value derived from one.
	 */
	protected HttpResponse execute(HttpRequestBase request, HttpContext context) throws IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
	}

	/**
	 * The bound ResponseHandler<? extends T> lets a handler of a subtype stand where T is a
	 * supertype. For example, a ResponseHandler<JSONArray> can be passed with T inferred as
	 * Object.
	 */
	protected <T> T execute(HttpRequestBase request, HttpContext context, ResponseHandler<? extends T> responseHandler) throws IOException {
		throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
	}

	/**
	 * Public and static so requests can be built before any client exists. Each factory returns
	 * the concrete request class, so callers need no cast to reach methods specific to that class.
	 */
	public static HttpGet createGetRequest(String url) {
		throw new Error("Unresolved compilation problem: \n\tHeader cannot be resolved to a type\n");
	}

	/**
	 * HttpPost and HttpPut are entity-enclosing request types in Apache HttpClient, so the
	 * returned request can be given a body before it is executed.
	 */
	public static HttpPost createPostRequest(String url) {
		throw new Error("Unresolved compilation problem: \n\tHeader cannot be resolved to a type\n");
	}

	public static HttpPut createPutRequest(String url) {
		throw new Error("Unresolved compilation problem: \n\tHeader cannot be resolved to a type\n");
	}
}
