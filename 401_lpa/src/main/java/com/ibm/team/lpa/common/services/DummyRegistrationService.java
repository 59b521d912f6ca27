/*
 * Answers every anonymous POST with status 200 and no body. Nothing is stored, so a caller only
 * learns that the endpoint is reachable.
 */
package com.ibm.team.lpa.common.services;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

public class DummyRegistrationService extends AbstractLpaRestHandler {

	@Override
	@AllowAnonymousAccess
    public void doPost(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
		// The status is set directly and no entity is attached.
		response.setStatusCode(200);
	}

}
