/*
 * Declares an Apache HttpClient ResponseHandler whose result type is Model and that takes an
 * HttpRequest at construction. Both its constructor and its handleResponse method throw an Error
 * on every call, so no instance finishes construction and no Model is ever returned.
 */
package com.ibm.team.lpa.rdf;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.Model;

public class DescribeResponseHandler implements ResponseHandler<Model> {

	protected HttpRequest _request;
	
	/**
	 * The Error thrown here is unchecked, so callers see no declared exception, and the request
	 * argument is never read before the throw.
	 */
	public DescribeResponseHandler(HttpRequest request) {
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe type DescribeResponseHandler must implement the inherited abstract method ResponseHandler<Model>.handleResponse(HttpResponse)\n\tModel cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tRDFEntity cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tHttpResponseUtil cannot be resolved\n\tHttpRequest cannot be resolved to a type\n");
	}
	
	/**
	 * HttpClient calls this with the response when the handler is passed to execute; the Error
	 * thrown is neither ClientProtocolException nor IOException and passes straight through.
	 */
	@Override
	public Model handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
		throw new Error("Unresolved compilation problems: \n\tModel cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tRDFEntity cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tHttpResponseUtil cannot be resolved\n\tHttpRequest cannot be resolved to a type\n");
	}

}
