/*
 * Reports whether the React option is enabled for the com.ibm.team.qp.transport component, as the
 * isReactEnabled flag of the "configurations" entry. getInitializationData reads the component
 * configuration from the session's service provider. getETag calls getInitializationData itself
 * and folds every key and value into the tag, so the tag follows the published values.
 */
package com.ibm.team.qp.server.internal.initialization;

import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.initialization.IInitializationService;
import com.ibm.team.rtc.common.configuration.IComponentConfiguration;
import com.ibm.team.rtc.common.configuration.IComponentConfigurationService;
import com.ibm.team.rtc.common.configuration.IConfiguration;

import javax.servlet.http.HttpServletRequest;

public class ConfigurationsInitializationService implements IInitializationService {

    public static final String CONFIGURATIONS_DATA_NAME = "configurations"; //$NON-NLS-1$

    public static final String CONFIGURATION_PROP_IS_REACT_ENABLED = "isReactEnabled"; //$NON-NLS-1$

    private static final String REACT_ENABLE_CONFIGURATION_ID = "react.enable"; //$NON-NLS-1$

    @Override
    public String getETag(String uri, HttpServletRequest request, ISessionContext sessionContext) {
        // The tag is rebuilt from freshly computed data on every call. With only the React flag it
        // reads, for example, "configurations_" + "isReactEnabled" + "_" + "true" =
        // configurations_isReactEnabled_true.
        String eTag = CONFIGURATIONS_DATA_NAME + "_"; //$NON-NLS-1$
        JSONObject configurations = getInitializationData(uri, request, sessionContext).value;

        for (Object key : configurations.keySet()) {
            // No separator is added between one value and the next key, so each pair contributes
            // key, underscore, value.
            eTag += key.toString() + "_"; //$NON-NLS-1$
            eTag += configurations.get(key).toString();
        }

        return eTag;
    }

    @Override
    public com.ibm.team.qp.server.initialization.IInitializationService.Data getInitializationData(String uri, HttpServletRequest request,
            ISessionContext sessionContext) {

        JSONObject configurations = new JSONObject();

        IComponentConfiguration componentConfiguration = getComponentConfiguration(sessionContext);

        boolean isReactEnabled = isReactEnabled(componentConfiguration);
        configurations.put(CONFIGURATION_PROP_IS_REACT_ENABLED, isReactEnabled);

        return new Data(CONFIGURATIONS_DATA_NAME, configurations);
    }

    private IComponentConfiguration getComponentConfiguration(ISessionContext sessionContext) {

        IComponentConfigurationService componentConfigurationService = (IComponentConfigurationService) sessionContext.getServiceProvider()
                .getService(IComponentConfigurationService.class);

        // The component configuration is fetched again on each call; nothing is kept between
        // requests.
        return componentConfigurationService.getConfiguration("com.ibm.team.qp.transport"); //$NON-NLS-1$
    }

    private Boolean isReactEnabled(IComponentConfiguration componentConfiguration) {
        IConfiguration configuration = componentConfiguration.getConfiguration(REACT_ENABLE_CONFIGURATION_ID);
        // A missing react.enable setting counts as disabled. Any value other than a
        // case-insensitive "true", such as "yes" or "1", also gives false.
        if (configuration != null && Boolean.parseBoolean(configuration.getValue())) {
            return true;
        }
        return false;
    }
}
