/*
 * Serves the fixed LPASchema.Domains resource as a JSON entity on GET; it reads no request data
 * and keeps no state.
 */
package com.ibm.team.lpa.services;

import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.lpa.common.services.AbstractLpaRestHandler;
import com.ibm.team.lpa.rdf.LPASchema;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

public class DomainService extends AbstractLpaRestHandler {

	@Override
	public void doGet(HttpRequest request, HttpResponse response, HttpContext context)
			throws HttpException, IOException {
			response.setEntity(JSONEntity.createJSONEntity(LPASchema.Domains));
	}
}
