/*
 * Builds the JSON object this web UI initializer returns. It holds seven configuration properties,
 * each read with getStringConfigProperty and stored under its key prefixed with the component id
 * and a dot.
 */
package com.ibm.team.repository.service.internal.webuiInitializer;

import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IWebUIInitializer;

public class ConfigPropertyInitializer extends AbstractService implements
        IWebUIInitializer {

    private static final String REPO_URL_HTTP_PORT = "server.repourl.port.http"; //$NON-NLS-1$
    private static final String REPO_URL_HTTPS_PORT = "server.repourl.port.https"; //$NON-NLS-1$
    private static final String WEB_HOMEURI = "web.homeuri"; //$NON-NLS-1$
    private static final String WEB_HELPURI = "web.helpuri"; //$NON-NLS-1$
    private static final String WEB_LOGOUTURI = "web.logouturi"; //$NON-NLS-1$
    private static final String WEB_PAGE_ORDER = "web.pageorder"; //$NON-NLS-1$
    private static final String WEB_SUPPRESSED_PAGES = "web.suppressedPages"; //$NON-NLS-1$

    private void addProperty(JSONObject configProperties, String key) {
        // The value is looked up with the unqualified key; only the JSON key gets the component
        // prefix.
        String value = getStringConfigProperty(key);
        addProperty(configProperties, key, value);
    }

    private void addProperty(JSONObject configProperties, String key,
            String value) {
        String qualifiedKey = createQualifiedKey(key);
        configProperties.put(qualifiedKey, value);
    }

    private String createQualifiedKey(String key) {
        String componentId = getComponentId();
        // String.valueOf turns a null component id into the text "null" instead of failing. For
        // example, id "c" with key "web.homeuri" gives "c.web.homeuri".
        String qualifiedKey = new StringBuilder(String.valueOf(componentId)).append('.').append(key).toString();
        return qualifiedKey;
    }

    /**
     * Each call builds a fresh object and reads every property again, so the result reflects the
     * configuration at the time of the call.
     */
    public JSONObject getInitializationData() {
        JSONObject configProperties = new JSONObject();
        addProperty(configProperties, REPO_URL_HTTP_PORT);
        addProperty(configProperties, REPO_URL_HTTPS_PORT);
        addProperty(configProperties, WEB_HOMEURI);
        addProperty(configProperties, WEB_HELPURI);
        addProperty(configProperties, WEB_LOGOUTURI);
        addProperty(configProperties, WEB_PAGE_ORDER);
        addProperty(configProperties, WEB_SUPPRESSED_PAGES);
        return configProperties;
    }

}
