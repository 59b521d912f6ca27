/*
 * Answers a GET by asking each registered initialization service for one named value and gathering
 * the non-empty ones into a single JSON object, which is then written to the response through
 * ResponseUtil.
 */
package com.ibm.team.qp.server.internal.rest;

import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.IRequestHandler;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.RequestHandler;
import com.ibm.team.qp.server.initialization.IInitializationService;
import com.ibm.team.qp.server.util.ResponseUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Initialization data is returned to the client to provide it with information it needs to 
 * function before it starts up.
 */
public class InitializationDataRestService extends RequestHandler implements IRequestHandler  {

	@Override
	public void handleGet(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException  {
        final JSONObject result = new JSONObject();

		for(IInitializationService s : getServices(IInitializationService.class)) {
			// Each service is called with an empty string as its first argument, together with the
			// current request and session context.
			IInitializationService.Data data = s.getInitializationData("", request, sessionContext); //$NON-NLS-1$
			// Services with nothing to report are skipped, so their name never appears as a key in
			// the result.
			if(!data.value.isEmpty()) {
				result.put(data.name, data.value);
			}
		}
		ResponseUtil.serialize(result, request, response);
	}
}
