/*
 * Answers GET with the current user's id, mailbox, name and URI as a JSON object, using the
 * content type chosen by content negotiation. init must run before doGet. It creates the
 * JfsUserClient that looks up the user and registers the ContentNegotiationRequestInterceptor.
 * doGet later reads that interceptor's result from the request parameters.
 */
package com.ibm.team.lpa.common.services;

import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.common.ServiceContextBean;
import com.ibm.team.lpa.common.http.ContentNegotiationParams;
import com.ibm.team.lpa.common.http.ContentNegotiationRequestInterceptor;
import com.ibm.team.lpa.common.jfs.clients.JfsUserClient;
import com.ibm.team.lpa.common.jfs.resources.UserEntry;
import com.ibm.team.lpa.common.util.ILog;
import com.ibm.team.lpa.common.util.LoggingConcerns;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class WhoamiService extends AbstractLpaRestHandler {
	private static final ILog logger = LoggingConcerns.CONFIG;
	private JfsUserClient jfsUserClient;
	
	private final static String KEY_USER_ID = "userId";
	private final static String KEY_MBOX = "mbox";
	private final static String KEY_NAME = "name";
	private final static String KEY_URI = "uri";
	
	@Override
	public void init(HttpParams params, HttpContext context) {	
		jfsUserClient = new JfsUserClient();
		ServiceContextBean interceptors = new ServiceContextBean(context);
		// The interceptor stores the negotiated type in the request parameters, which doGet reads
		// when creating the entity.
		interceptors.addRequestInterceptor(new ContentNegotiationRequestInterceptor(params, context));

	}
	
	@Override
	public void doGet(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
		
		UserEntry userEntry = jfsUserClient.getCurrentUserEntry(context);
		
		// create a JSON obj from the UserEntry
		JSONObject userEntryJson = new JSONObject();
		userEntryJson.put(KEY_USER_ID, userEntry.getUserId());
		userEntryJson.put(KEY_MBOX, userEntry.getUserMbox());
		userEntryJson.put(KEY_NAME, userEntry.getUserName());
		userEntryJson.put(KEY_URI, userEntry.getUserUri());
		
		// The check skips building the JSON string unless tracing is enabled.
		if (logger.isTraceEnabled()) {
			logger.trace("User Entry: " + userEntryJson.toString(true));
		}
	
		response.setEntity(JSONEntity.createJSONEntity(userEntryJson, ContentNegotiationParams.getNegotiatedContentType(request.getParams())));
	}

}
