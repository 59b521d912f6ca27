/*
 * Answers every GET with status 200 and sets no body, so the request's path, query and headers
 * have no effect on the reply.
 */
package com.ibm.team.lpa.services;

import com.ibm.team.lpa.common.services.AbstractLpaRestHandler;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HttpContext;

public class RolesCallbackService extends AbstractLpaRestHandler {

    public RolesCallbackService() {
    }
    
	@Override
	public void doGet(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
		response.setStatusCode(HttpStatus.SC_OK);
	}

}
