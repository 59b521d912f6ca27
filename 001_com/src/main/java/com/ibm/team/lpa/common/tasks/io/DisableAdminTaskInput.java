/*
 * Holds the admin HttpContext and base URI for a task that disables an admin account. Both are
 * stored as inherited attributes and reset to null by clear.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import unnamed.HttpContext;

public class DisableAdminTaskInput extends AbstractTaskIO {

    /**
     * There is no trailing separator, so keys are joined directly. For example, NS plus "baseuri"
     * gives "jfs.DisableAdminTaskbaseuri".
     */
    private static String NS = "jfs.DisableAdminTask"; //$NON-NLS-1$
    private static String ADMIN_CONTEXT = NS + "adminhttpcontext"; //$NON-NLS-1$
    private static String BASE_URI = NS + "baseuri"; //$NON-NLS-1$

    public DisableAdminTaskInput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        super.clear();
        setAdminHttpContext(null);
        setBaseUri(null);
    }

    public HttpContext getAdminHttpContext() {
        return (HttpContext) getHttpContextAttribute(ADMIN_CONTEXT);
    }

    /**
     * The base URI here is a String, not a java.net.URI, so callers pass and receive text.
     */
    public String getBaseUri() {
        return getStringAttribute(BASE_URI);
    }

    public void setAdminHttpContext(HttpContext adminContext) {
        setHttpContextAttribute(ADMIN_CONTEXT, adminContext);
    }

    public void setBaseUri(String baseUri) {
        setStringAttribute(BASE_URI, baseUri);
    }

}
