/*
 * Holds an admin HttpContext and a logout URI for a form-based logout task as NS-prefixed
 * attributes. clear resets the inherited state, then nulls both.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import unnamed.HttpContext;

public class FormBasedLogoutTaskInput extends AbstractTaskIO {

    private static String NS = "jfs.logout.form."; //$NON-NLS-1$
    private static String ADMIN_CONTEXT = NS + "adminhttpcontext"; //$NON-NLS-1$
    private static String LOGOUT_URI = NS + "logouturi"; //$NON-NLS-1$

    public FormBasedLogoutTaskInput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        super.clear();
        setAdminHttpContext(null);
        setLogoutUri(null);
    }

    public HttpContext getAdminHttpContext() {
        return (HttpContext) getHttpContextAttribute(ADMIN_CONTEXT);
    }

    public URI getLogoutUri() {
        // Cast back to URI. A non-URI stored under "jfs.logout.form.logouturi" would raise
        // ClassCastException here.
        return (URI) getObjectAttribute(LOGOUT_URI);
    }

    public void setAdminHttpContext(HttpContext adminHttpContext) {
        setHttpContextAttribute(ADMIN_CONTEXT, adminHttpContext);
    }

    public void setLogoutUri(URI logoutUri) {
        setObjectAttribute(LOGOUT_URI, logoutUri);
    }

}
