package com.ibm.team.integration.reporting.common.services;

import com.ibm.team.integration.reporting.common.extensions.BaseJtsRegistrationHandler;
import com.ibm.team.integration.reporting.common.utils.AppUtils;
import com.ibm.team.integration.reporting.common.utils.ClassLoaderUtil;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.common.versionchecking.JtsVersionCheckInternal;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Accepts a form-encoded POST body, rejects JTS versions outside the supported range, then hands
 * the parameters to the registration handler.
 */
public class JtsRegistrationServlet extends AbstractServlet {

	/**
	 * Static, so one handler is shared by every instance and request. It is built on the first
	 * POST that passes the version check and is never replaced afterwards.
	 */
	private static BaseJtsRegistrationHandler handler = null;
	
	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		// Parameters come from the request body, not the query string.
		Map<String, String> params = HttpUtil.getSingleValueQueryParams(request.getInputStream());
		String jtsVersion = params.get("jtsVersion");
		//Check if the version is valid for the current app.
		//If it is not, an error response has already been sent to the client.
		if (!isValidJtsVersion(jtsVersion, request, response)) {
			return;
		}
		
		String jtsRegistrationHandlerClassString = getServletConfig().getInitParameter("jtsRegistrationHandler");

		//Create handler instance if it is needed.
		if (handler == null) {
			// With no init parameter the base handler is used. A named class is cast to
			// BaseJtsRegistrationHandler, so it must extend it.
			if (jtsRegistrationHandlerClassString == null) {
				handler = new BaseJtsRegistrationHandler();
			} else {
				handler = (BaseJtsRegistrationHandler) ClassLoaderUtil.createInstance(jtsRegistrationHandlerClassString);
			}
		}
		
		//Setup application configurations through handler.
		//Note: The handler provides an extension point; a product could override the setupConfiguration function in order to customize
		//the behavior.
		if (handler != null) {
			handler.setupConfiguration(getServletContext(), request, params);
		}
	}
	
	/**
	 * Returns false only after a 409 conflict response has already been sent, so callers must not
	 * write to the response again.
	 */
	protected boolean isValidJtsVersion(String jtsVersion, HttpServletRequest request , HttpServletResponse response) throws IOException {
		String appVersion = AppUtils.getVersion(getServletContext());
		// No lower bound and an exclusive upper bound: 6.0.x is accepted and 6.1 is not.
		String requiredJtsVersionRange = "[,6.1)"; // 6.1 exclusive
		if (jtsVersion == null) {
			// No version sent; assume the oldest version
			jtsVersion = "3.0.0";
		}
		String versionCheckError = JtsVersionCheckInternal.checkValidJtsVersion(jtsVersion, appVersion, requiredJtsVersionRange);
		if (versionCheckError != null) {
			HttpServletErrHandler.conflict(request, response, null, versionCheckError,  null);
			return false;
		}
		return true;
	}
}
