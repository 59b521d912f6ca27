// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.client;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 * Told of each call of a {@link RestClient} once the server has answered.
 */
public abstract class RestCallInterceptor {

	public void onConnect(RestCall restCall, int statusCode, HttpRequest req, HttpResponse res) {
	}
}
