package com.ibm.team.integration.reporting.common.services;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.extensions.BaseJtsRegistrationHandler;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.utils.AppUtils;
import com.ibm.team.integration.reporting.common.utils.ClassLoaderUtil;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.versionchecking.JtsVersionCheckInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet handling the registration of the application with a JTS
 */
public class JtsRegistrationServlet extends AbstractServlet {
    private static BaseJtsRegistrationHandler handler = null;
    private static final long serialVersionUID = 1L;


    /**
     * @see HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        //get single map from provided request
        Map<String, String> params = getSingleValueQueryParams(request);
        // validate
        String jtsVersion = params.get("jtsVersion");
        if (!isValidJtsVersion(jtsVersion, request, response)) return;


        String jtsRootURL = params.get("rooturl");
        if (jtsRootURL != null && !isValidJtsRootURL(jtsRootURL, request, response)) return;


        if (handler == null) {
            // read from servlet config, and create class
            String jtsRegistrationHandlerClassString = getServletConfig().getInitParameter("jtsRegistrationHandler");
            if (jtsRegistrationHandlerClassString == null) {
                handler = new BaseJtsRegistrationHandler();

            } else {
                handler = (BaseJtsRegistrationHandler) ClassLoaderUtil.createInstance(jtsRegistrationHandlerClassString); // TODO safe cast it
            }
        }
        if (handler != null) {
            handler.setupConfiguration(getServletContext(), request, params);
        }
    }

    private Map<String, String> getSingleValueQueryParams(HttpServletRequest request) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String[]> reqMap = request.getParameterMap();
        for (String key : reqMap.keySet()) {
            String[] value = reqMap.get(key);
            if (value.length > 0) {
                params.put(key, value[0]);
            }
        }
        return params;
    }

    /**
     * Returns true if ALL of the follwing are true:
     * - version dependency on the input jts version matches the current application's version dependency
     * - the input jts version is within the required range
     * - the current application's required jts version ranges matches the input jts version(s)
     **/
    protected boolean isValidJtsVersion(String jtsVersion, HttpServletRequest request, HttpServletResponse response) throws IOException {
        final String appVersion = AppUtils.getVersion(getServletContext());
        final String requiredJtsVersionRange = "(5.0,6.1]";

        if (jtsVersion == null) {
            jtsVersion = "3.0.0";
        }
        String versionCheckError = JtsVersionCheckInternal.checkValidJtsVersion(jtsVersion, appVersion, requiredJtsVersionRange);
        if (versionCheckError != null) {
            HttpServletErrHandler.conflict(request, response, null, versionCheckError, null);
            return false;
        }
        return true;
    }

    /**
     * Returns true if the given root url may be used for registration, otherwise
     * sends a forbidden response for a mismatching root url.
     */
    protected boolean isValidJtsRootURL(String jtsRootURL, HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (jtsRootURL == null || jtsRootURL.isEmpty()) return false;
        // if jts.rooturl == Default
        if (AppConfiguration.getInstance().hasDefaultJTSRootURL()) return true;

        // or if already registered and the rooturl has not changed
        String existingJTSRoot = AppConfiguration.getInstance().getJTSRootURL();
        if (existingJTSRoot.toLowerCase().startsWith(jtsRootURL)) return true;

        HttpServletErrHandler.forbidden(request, response, null, SGSMessages.getString(SGSMessages.JtsRegistration_alreadyRegisteredWithAnotherJTS), null);
        return false;

    }

}
