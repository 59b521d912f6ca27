/*
 * Answers each GET with status 200 and a JSON array holding one record named "roles" with an empty
 * value, built by JSONProxyEntity; nothing from the request is read.
 */
package com.ibm.team.lpa.services;

import com.ibm.team.lpa.common.services.AbstractLpaRestHandler;

import java.io.IOException;

import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.HttpStatus;

public class RolesCallbackService extends AbstractLpaRestHandler {
	@Override
	public void doGet(HttpRequest request, HttpResponse response,
			HttpContext context) throws HttpException, IOException {

		// Return only JSON content
		response.setEntity(new JSONProxyEntity("["
				+ JSONProxyEntity.getJSONDataRecord("roles", "") +
				"]"));
		response.setStatusCode(HttpStatus.SC_OK);
	}

}
