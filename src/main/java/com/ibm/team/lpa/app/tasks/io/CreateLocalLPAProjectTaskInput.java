/*
 * Gathers the inputs of a task that creates a local project: HTTP context and parameters, name,
 * description, a project configuration object, and a map of context URLs keyed by reference id.
 * The map is built one entry at a time through addContext, which reads the current map, adds to it
 * and stores it back. clearContexts resets the map to empty, and clear removes it along with the
 * other five keys.
 */
package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.app.templates.internal.model.LPAProjectConfig;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class CreateLocalLPAProjectTaskInput extends AbstractTaskIO {

    private static final String NS = CreateLocalLPAProjectTaskInput.class.getCanonicalName() + "."; //$NON-NLS-1$
    /**
     * The key text ends in ADMIN_CONTEXT although the accessors call it the HTTP context. Readers
     * and writers both go through this constant, so only its value decides where the context is
     * stored.
     */
    private static final String HTTP_CONTEXT = NS + "ADMIN_CONTEXT"; //$NON-NLS-1$
    private static final String CONTEXT_URLS = NS + "CONTEXT_URLS"; //$NON-NLS-1$
    private static final String DESCRIPTION = NS + "DESCRIPTION"; //$NON-NLS-1$
    private static final String HTTP_PARAMS = NS + "HTTP_PARAMS"; //$NON-NLS-1$
    private static final String PROJECT_NAME = NS + "PROJECT_NAME"; //$NON-NLS-1$
    private static final String PROJECT_CONFIG = NS + "PROJECT_CONFIG"; //$NON-NLS-1$

    public CreateLocalLPAProjectTaskInput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        removeAttribute(HTTP_CONTEXT);
        removeAttribute(CONTEXT_URLS);
        removeAttribute(DESCRIPTION);
        removeAttribute(HTTP_PARAMS);
        removeAttribute(PROJECT_NAME);
        removeAttribute(PROJECT_CONFIG);
    }

    /**
     * Adds or replaces one context URL under refId. For example, addContext("a", "u1") followed by
     * addContext("a", "u2") leaves the map as {a=u2}, because HashMap.put overwrites an existing
     * key.
     */
    @SuppressWarnings("unchecked")
    public void addContext(String refId, String contextUrl) {
        Map<String, String> contextUrls = (Map<String, String>) getAttribute(CONTEXT_URLS);
        // No map is stored yet, on the first call or after clear, so a new one is started here
        // instead of failing on null.
        if (contextUrls == null) {
            contextUrls = new HashMap<String, String>();
        }
        // The map is stored again under the same key so that a map created just above is the one
        // getContexts returns.
        contextUrls.put(refId, contextUrl);
        setAttribute(CONTEXT_URLS, contextUrls);
    }

    /**
     * Stores an empty map rather than removing the key, so a later addContext adds to this map and
     * getContexts yields an empty map until then.
     */
    public void clearContexts() {
        setAttribute(CONTEXT_URLS, new HashMap<String, String>());
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> getContexts() {
        return (Map<String, String>) getAttribute(CONTEXT_URLS);
    }

    public HttpContext getHttpContext() {
        return getHttpContextAttribute(HTTP_CONTEXT);
    }

    public String getDescription() {
        return getStringAttribute(DESCRIPTION);
    }

    public HttpParams getHttpParams() {
        return (HttpParams) getAttribute(HTTP_PARAMS);
    }

    public String getProjectName() {
        return getStringAttribute(PROJECT_NAME);
    }

    public void setHttpContext(HttpContext httpContext) {
        setAttribute(HTTP_CONTEXT, httpContext);
    }

    public void setContextUrls(List<String> contextUrls) {
        setAttribute(CONTEXT_URLS, contextUrls);
    }

    public void setDescription(String description) {
        setAttribute(DESCRIPTION, description);
    }

    public void setHttpParams(HttpParams httpParams) {
        setAttribute(HTTP_PARAMS, httpParams);
    }

    public void setProjectName(String projectName) {
        setAttribute(PROJECT_NAME, projectName);
    }

    /**
     * The configuration object is stored as passed, and getProjectConfig casts it back to
     * LPAProjectConfig.
     */
    public void setProjectConfig(LPAProjectConfig projectConfig) {
        setAttribute(PROJECT_CONFIG, projectConfig);
    }

    public LPAProjectConfig getProjectConfig() {
        return (LPAProjectConfig) getAttribute(PROJECT_CONFIG);
    }


}
