/*
 * Applies the settings sent in a JTS registration to the shared AppConfiguration singleton: the
 * OAuth consumer key and secret, the discovery service URL, the JTS root URL, and this
 * application's root URL taken from the incoming request. Each setting is stored only when its
 * check passes; otherwise a warning or error is logged and that setting is left as it was. Once
 * the settings are stored, the servlet context is refreshed through BaseContextBuilder, and then
 * unloadProperties is called on the configuration.
 */
package com.ibm.team.integration.reporting.common.extensions;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.configs.BaseContextBuilder;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.common.utils.Utils;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BaseJtsRegistrationHandler {
    private static final Log _logger = LogFactory.getLog(BaseJtsRegistrationHandler.class.getName());

    public void setupConfiguration(ServletContext context, HttpServletRequest request, Map<String, String> params)
            throws IOException {
        // OAuth consumer key and secret
        String key = params.get("key");
        String secret = params.get("secret");
        // Key and secret are stored only as a pair, so if either is missing or empty, neither is
        // stored.
        if (key != null && key.length() > 0 && secret != null && secret.length() > 0) {
            AppConfiguration.getInstance().setOauthConsumerKeySecret(key, secret);
            _logger.info(SGSMessages.getString(SGSMessages.JtsRegistration_setOauthKey));
        } else {
            _logger.warn(SGSMessages.getString(SGSMessages.JtsRegistration_missingOauthKey));
        }

        // Discovery service URL
        String discoveryURL = params.get("discoveryService");
        // Only a URL that Utils.validateURL accepts is stored.
        if (Utils.validateURL(discoveryURL)) {
            AppConfiguration.getInstance().setJts_discovery(discoveryURL);

            _logger.info(SGSMessages.getString(SGSMessages.JtsRegistration_setDiscoveryURL, discoveryURL));
        } else {
            _logger.warn(SGSMessages.getString(SGSMessages.JtsRegistration_missingDiscoveryURL));
        }

        // JTS root services
        String jtsRootURL = params.get("rooturl");
        // Only null is rejected here, so an empty root URL is still stored.
        if (jtsRootURL != null) {
            AppConfiguration.getInstance().setJTSRootURL(jtsRootURL);
            _logger.info(SGSMessages.getString(SGSMessages.JtsRegistration_setJTSRootURL, jtsRootURL));
        } else {
            _logger.error(SGSMessages.getString(SGSMessages.JtsRegistration_missinJTSRootURL));
        }

        // App URL
        String appRootURl = HttpUtil.getAppRootUrByRequest(request);
        // The application URL comes from the request, not from params, so it reflects the host and
        // path the caller used.
        if (appRootURl != null) {
            AppConfiguration.getInstance().setServerRootURL(appRootURl);
            _logger.info(SGSMessages.getString(SGSMessages.JtsRegistration_setAppRootURL, appRootURl));
        } else {
            _logger.error(SGSMessages.getString(SGSMessages.JtsRegistration_missinAppRootURL));
        }

        // The context refresh runs after every setter so that it sees the new values. A
        // ModelHandleException is logged and not rethrown, so the properties are still unloaded
        // and the caller sees no error.
        try {
            BaseContextBuilder.updateServletContextByJTSRegistration(context);
        } catch (ModelHandleException e) {
            _logger.error(e.getTranslatedExceptionCodeMsg(), e);
        }

        // reset the Configuration properties
        AppConfiguration.getInstance().unloadProperties();

        _logger.info(SGSMessages.getString(SGSMessages.JtsRegistration_saveConfigProp));
    }
}
