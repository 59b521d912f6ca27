/*
 * Supplies the "jazzhub" initialization entry. For the uri "jazzhub.html" it fills the navbar
 * script and style locations and the home path from servlet context init parameters, falling back
 * to the defaults below. For any other uri it returns the same name with an empty object. The ETag
 * is always empty.
 */
package com.ibm.team.qp.server.internal.initialization;

import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.server.internal.IInitializationService;
import com.ibm.team.qp.transport.IServiceProvider;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class JazzHubInitializationService implements IInitializationService {
	
	private static final String JAZZHUB_HOME_DEFAULT = "/";
	private static final String JAZZHUB_NAVBAR_JS_DEFAULT = "/embed/js/navbar?e=navbar";
	private static final String JAZZHUB_NAVBAR_CSS_DEFAULT = "/embed/css/navbar?e=navbar";
	
	@Override
	public String getETag(String uri, HttpServletRequest request) {
		return ""; //$NON-NLS-1$
	}
	
	@Override
	public Data getInitializationData(String uri, HttpServletRequest request,
			IServiceProvider serviceProvider) {
		JSONObject result = new JSONObject();
		if (uri.equals("jazzhub.html")) { //$NON-NLS-1$
			String js = getInitParam(request, "jazzhub.navbar.js", JAZZHUB_NAVBAR_JS_DEFAULT); //$NON-NLS-1$
			String css = getInitParam(request, "jazzhub.navbar.css", JAZZHUB_NAVBAR_CSS_DEFAULT); //$NON-NLS-1$
			String jazzhub = getInitParam(request, "jazzhub.home", JAZZHUB_HOME_DEFAULT); //$NON-NLS-1$
			// The same parameter is read again with no default, so null means it was not
			// configured; that sets manageAppNotFound to true.
			String manageAppFound = getInitParam(request, "jazzhub.home", null); //$NON-NLS-1$
			result.put("js", js); //$NON-NLS-1$
			result.put("css", css); //$NON-NLS-1$
			result.put("jazzhub", jazzhub); //$NON-NLS-1$
			result.put("manageAppNotFound", manageAppFound == null); //$NON-NLS-1$
		}
		return new Data("jazzhub", result); //$NON-NLS-1$
	}

	private String getInitParam(HttpServletRequest request, String param,
			String defaultValue) {
		// Under the servlet API, getSession() creates a session if the request has none.
		ServletContext servletContext = request.getSession().getServletContext();
		String value = servletContext.getInitParameter(param);
		// The default is used only when the parameter is absent; an empty configured value is
		// kept.
		return value != null ? value : defaultValue;
	}

}
