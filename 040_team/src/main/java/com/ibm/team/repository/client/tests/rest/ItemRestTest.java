/*
 * Sends raw HTTP requests to the item REST service and checks that a location naming no item gets
 * 400. It also checks that every HTTP method outside a fixed set of six is answered with 501 Not
 * Implemented.
 */
package com.ibm.team.repository.client.tests.rest;

import com.ibm.team.repository.client.tests.RestTest;
import com.ibm.team.repository.common.internal.IItemRestService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;

public class ItemRestTest extends RestTest {
	
	public ItemRestTest(String name) throws URISyntaxException {
		// The service is addressed by the fully qualified interface name.
		super(name, IItemRestService.class.getName());
	}

	public void testGetBogusLocation() throws IOException {
		HttpURLConnection conn = openConnection(HttpMethod.GET, "no/items/live/here");
		conn.connect();
		assertResponseStatus(conn, HttpURLConnection.HTTP_BAD_REQUEST);
		conn.disconnect();
	}
	
	public void testUnsupportedMethods() throws IOException {
		// Only methods other than GET, PUT, POST, DELETE, HEAD and TRACE are sent. Passing the
		// method name as the message makes a failure name the method that got the wrong status.
		for (HttpMethod method : HttpMethod.values()) {
			if ((method == HttpMethod.GET) ||
				(method == HttpMethod.PUT) ||
				(method == HttpMethod.POST) ||
				(method == HttpMethod.DELETE) ||
				(method == HttpMethod.HEAD) ||
				(method == HttpMethod.TRACE))
				continue;
			
			HttpURLConnection conn = openConnection(method, "some/location");
			conn.connect();
			assertResponseStatus(method.name(), conn, HttpURLConnection.HTTP_NOT_IMPLEMENTED);
			conn.disconnect();
		}
		
	}

}
