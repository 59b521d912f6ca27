/*
 * Defines a client for storage-area resources, built on AbstractResourceClient. It holds an XML
 * template for a storage-area body, an inner response handler typed on StorageArea, and three URL
 * methods taking HttpParams and HttpContext. It also has create, delete, get and head operations,
 * with get and head overloaded to take either a StorageArea or a name. As written, the
 * constructor, the handler constructor and every method body throw java.lang.Error as soon as they
 * run, so no call returns a value; only the static template is usable. ClientProtocolException and
 * ResponseHandler come from Apache HttpClient, while HttpParams, HttpContext, HttpResponse and
 * HttpException come from the package named unnamed.
 */
package com.ibm.team.lpa.common.jfs.clients;

import com.ibm.team.lpa.common.jfs.resources.StorageArea;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpParams;
import unnamed.HttpResponse;

/**
 * Java client API for interacting with the Jazz File Service directly, for use in
 * conjunction with the Apache HTTP Client library.
 */
public class StorageAreaClient extends AbstractResourceClient {

	/**
	 * Storage-area document with positional placeholders {0} in the rdfs:label element and {1} in
	 * the frontsideURL element. The root carries an empty rdf:about, and the RDF and RDF Schema
	 * namespaces are declared so the rdfs prefix resolves. Because it is public static final, it
	 * can be read without constructing a client.
	 */
	public final static String SA_RESOURCE_CONTENT = "<StorageArea xmlns=\"http://galbenia.net/xmlns/foundation/1.0/\"\n" +
			"    xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" +
			"    xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\"\n" +
			"    rdf:about=\"\">\n" +
			"  <rdfs:label>{0}</rdfs:label>\n" +
			"  <frontsideURL>{1}</frontsideURL>\n" +
			"</StorageArea>";

	public StorageAreaClient() {
		super();
		// Runs after super() returns, so creating any instance ends in an Error. A subclass
		// constructor must chain to this one and fails the same way.
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.entity cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe method getStorageUrl(HttpParams, HttpContext, String) of type StorageAreaClient must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tThe method getFrontsideUrl(HttpParams, HttpContext, String) of type StorageAreaClient must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tThe method getPostUrl(HttpParams, HttpContext) of type StorageAreaClient must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tThe type StorageAreaClient.StorageAreaResponseHandler must implement the inherited abstract method ResponseHandler<StorageArea>.handleResponse(HttpResponse)\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponseUtil cannot be resolved\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tThe method addHeader(String, String) is undefined for the type HttpPost\n\tStringEntity cannot be resolved to a type\n\tStringEntity cannot be resolved to a type\n\tHTTP cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
	}

	/**
	 * A non-static inner class, so each handler needs an enclosing StorageAreaClient instance to
	 * be created, and with the outer constructor throwing, none can be made that way.
	 */
	protected class StorageAreaResponseHandler implements ResponseHandler<StorageArea> {

		/**
		 * Meant to hold the name of the resource the handler was built for; the constructor throws
		 * before assigning it, so it stays unset.
		 */
		protected String _resourceName;

		public StorageAreaResponseHandler(String resourceName) {
			throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.entity cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe method getStorageUrl(HttpParams, HttpContext, String) of type StorageAreaClient must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tThe method getFrontsideUrl(HttpParams, HttpContext, String) of type StorageAreaClient must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tThe method getPostUrl(HttpParams, HttpContext) of type StorageAreaClient must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tThe type StorageAreaClient.StorageAreaResponseHandler must implement the inherited abstract method ResponseHandler<StorageArea>.handleResponse(HttpResponse)\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponseUtil cannot be resolved\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tThe method addHeader(String, String) is undefined for the type HttpPost\n\tStringEntity cannot be resolved to a type\n\tStringEntity cannot be resolved to a type\n\tHTTP cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
		}

		/**
		 * Takes the unnamed-package HttpResponse rather than the Apache one, so it does not fulfil
		 * ResponseHandler by itself; the overriding handleResponse below is the method the
		 * interface calls.
		 */
		public StorageArea handleResponse_2(HttpResponse response) throws ClientProtocolException, IOException {
			throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponseUtil cannot be resolved\n");
		}

		// Implements the ResponseHandler contract for the library's response type
		@Override
		public StorageArea handleResponse(org.apache.http.HttpResponse response) throws ClientProtocolException, IOException {
			// Throws Error instead of turning the response into a StorageArea, so a client
			// executing a request with this handler gets the Error rather than a result.
			throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponseUtil cannot be resolved\n");
		}

	}

	/**
	 * Marked as overriding a superclass method; resourceName selects the storage area whose URL is
	 * wanted, but the body throws and returns no URL.
	 */
	@Override
	public String getStorageUrl(HttpParams params, HttpContext context, String resourceName) {
		throw new Error("Unresolved compilation problems: \n\tThe method getStorageUrl(HttpParams, HttpContext, String) of type StorageAreaClient must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
	}

	/**
	 * Same parameters as getStorageUrl and marked as an override as well; it throws rather than
	 * returning a frontside URL.
	 */
	@Override
	public String getFrontsideUrl(HttpParams params, HttpContext context, String resourceName) {
		throw new Error("Unresolved compilation problems: \n\tThe method getFrontsideUrl(HttpParams, HttpContext, String) of type StorageAreaClient must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
	}

	/**
	 * Unlike the two URL methods above, this takes no resource name; it also throws rather than
	 * returning a URL.
	 */
	@Override
	public String getPostUrl(HttpParams params, HttpContext context) {
		throw new Error("Unresolved compilation problems: \n\tThe method getPostUrl(HttpParams, HttpContext) of type StorageAreaClient must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
	}

	/**
	 * Declares a raw HttpResponse result, unlike the get and head methods, which declare a
	 * StorageArea. Callers catching HttpException or IOException will not intercept the Error
	 * thrown here, since Error is neither.
	 */
	public HttpResponse createStorageArea(StorageArea storageArea, HttpParams params, HttpContext context) throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tThe method addHeader(String, String) is undefined for the type HttpPost\n\tStringEntity cannot be resolved to a type\n\tStringEntity cannot be resolved to a type\n\tHTTP cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpResponse cannot be resolved to a type\n");
	}

	/**
	 * Same shape as createStorageArea, taking the StorageArea to act on and returning the raw
	 * response; the body throws Error before any request is made.
	 */
	public HttpResponse deleteStorageArea(StorageArea storageArea, HttpParams params, HttpContext context) throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n");
	}
		
	/**
	 * Overload keyed by a StorageArea object, paired with the name-keyed version below; both
	 * declare a StorageArea result and both throw Error.
	 */
	public StorageArea getStorageArea(StorageArea storageArea, HttpParams params, HttpContext context) throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
	}
	
	/**
	 * Name-keyed counterpart of the method above, with the same HttpParams and HttpContext
	 * arguments and the same declared exceptions.
	 */
	public StorageArea getStorageArea(String storageAreaName, HttpParams params, HttpContext context) throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
	}

	/**
	 * Parallels getStorageArea, with a StorageArea-keyed form here and a name-keyed form below; it
	 * too declares a StorageArea result and throws Error.
	 */
	public StorageArea headStorageArea(StorageArea storageArea, HttpParams params, HttpContext context) throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
	}
	
	/**
	 * Name-keyed head overload; like every other method in this class, it throws at once, so no
	 * StorageArea is returned for any name, including null or empty ones.
	 */
	public StorageArea headStorageArea(String storageAreaName, HttpParams params, HttpContext context) throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
	}

}
