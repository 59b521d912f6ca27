/*
 * Copies every entry of the shared Tokens token map into a JSON object published under
 * "webServiceGuard". The uri and request are not consulted, and the ETag is always empty, so it
 * does not depend on the request.
 */
package com.ibm.team.qp.server.internal.initialization;

import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.server.internal.IInitializationService;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.rtc.common.internal.service.web.guard.Tokens;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class WebServiceGuardInitializationService implements IInitializationService {

	@Override
	public String getETag(String uri, HttpServletRequest request) {
		return ""; //$NON-NLS-1$
	}

	@Override
	public Data getInitializationData(String uri, HttpServletRequest request,
			IServiceProvider serviceProvider) {
		JSONObject value = new JSONObject();
		Map<String,String> map = Tokens.getInstance().getTokenMap();
		value.putAll(map);
		return new Data("webServiceGuard", value); //$NON-NLS-1$
	}


}
