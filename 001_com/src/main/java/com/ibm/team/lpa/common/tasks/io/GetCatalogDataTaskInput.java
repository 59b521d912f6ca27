/*
 * Holds a user HttpContext, a catalog URI and a project name for a task that reads catalog data.
 * Each is kept under an NS-prefixed inherited attribute, and clear resets the inherited state and
 * nulls all three.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import unnamed.HttpContext;

public class GetCatalogDataTaskInput extends AbstractTaskIO {

    private static String NS = "jfs.catalog.data."; //$NON-NLS-1$

    /**
     * The key is "jfs.catalog.data.usercontext". getUserHttpContext and setUserHttpContext both
     * read and write it.
     */
    private static String USER_CONTEXT = NS + "usercontext"; //$NON-NLS-1$
    private static String CATALOG_URI = NS + "catalog.uri"; //$NON-NLS-1$
    private static String PROJECT_NAME = NS + "project.name"; //$NON-NLS-1$

    public GetCatalogDataTaskInput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        super.clear();
        setUserHttpContext(null);
        setProjectName(null);
        setCatalogUri(null);
    }

    public URI getCatalogUri() {
        // Cast back to URI. setCatalogUri is the only writer in this class and accepts only URI.
        return (URI) getObjectAttribute(CATALOG_URI);
    }

    /**
     * The project name is a plain String and is null after clear.
     */
    public String getProjectName() {
        return getStringAttribute(PROJECT_NAME);
    }

    public HttpContext getUserHttpContext() {
        return (HttpContext) getHttpContextAttribute(USER_CONTEXT);
    }

    public void setCatalogUri(URI catalogUri) {
        setObjectAttribute(CATALOG_URI, catalogUri);
    }

    public void setProjectName(String projectName) {
        setStringAttribute(PROJECT_NAME, projectName);
    }

    public void setUserHttpContext(HttpContext userHttpContext) {
        setHttpContextAttribute(USER_CONTEXT, userHttpContext);
    }

}
