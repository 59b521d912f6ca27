/*
 * Carries the inputs of a catalog data task as attributes stored through the inherited attribute
 * methods, each under a key built from this class's canonical name. A caller sets the catalog URI,
 * the project name and the user HTTP context before the task reads them back through the getters.
 * clear removes all three keys.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

/**
 * Inputs for {@link com.ibm.team.lpa.common.tasks.GetCatalogDataTask}
 *
 */
public class GetCatalogDataTaskInput extends AbstractTaskIO {

    /**
     * Key prefix: the canonical name plus a dot. CATALOG_URI here becomes
     * "com.ibm.team.lpa.common.tasks.io.GetCatalogDataTaskInput.CATALOG_URI", which differs from
     * the CATALOG_URI key of GetCatalogUriTaskOutput, so a URI found by one task must be copied
     * into this input with an explicit set.
     */
    private static final String NS = GetCatalogDataTaskInput.class.getCanonicalName() + "."; //$NON-NLS-1$
    private static final String USER_CONTEXT = NS + "USER_CONTEXT"; //$NON-NLS-1$
    private static final String CATALOG_URI = NS + "CATALOG_URI"; //$NON-NLS-1$
    private static final String PROJECT_NAME = NS + "PROJECT_NAME"; //$NON-NLS-1$

    public GetCatalogDataTaskInput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        removeAttribute(USER_CONTEXT);
        removeAttribute(CATALOG_URI);
        removeAttribute(PROJECT_NAME);
    }

    public URI getCatalogUri() {
        return getUriAttribute(CATALOG_URI);
    }

    public String getProjectName() {
        return getStringAttribute(PROJECT_NAME);
    }

    public HttpContext getUserHttpContext() {
        return getHttpContextAttribute(USER_CONTEXT);
    }

    public void setCatalogUri(URI catalogUri) {
        setAttribute(CATALOG_URI, catalogUri);
    }

    public void setProjectName(String projectName) {
        setAttribute(PROJECT_NAME, projectName);
    }

    public void setUserHttpContext(HttpContext userHttpContext) {
        setAttribute(USER_CONTEXT, userHttpContext);
    }

}
