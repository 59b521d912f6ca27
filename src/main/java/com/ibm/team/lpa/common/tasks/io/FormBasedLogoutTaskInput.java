/*
 * Holds the admin HTTP context and the logout URI that a form-based logout needs. Each is an
 * attribute reached through AbstractTaskIO under a key prefixed by this class's canonical name.
 * getLogoutUri reads back what setLogoutUri stored, and clear removes both keys together.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

public class FormBasedLogoutTaskInput extends AbstractTaskIO {

    private static final String NS=FormBasedLogoutTaskInput.class.getCanonicalName()+'.';

    private static final String ADMIN_CONTEXT=NS+"ADMIN_CONTEXT";
    private static final String LOGOUT_URI=NS+"LOGOUT_URI";

    public FormBasedLogoutTaskInput(IExecutionContext context) {
        super(context);
    }

    public void clear() {
        removeAttribute(ADMIN_CONTEXT);
        removeAttribute(LOGOUT_URI);
    }

    public HttpContext getAdminHttpContext() {
        return getHttpContextAttribute(ADMIN_CONTEXT);
    }

    public URI getLogoutUri() {
        return getUriAttribute(LOGOUT_URI);
    }

    public void setAdminHttpContext(HttpContext adminHttpContext) {
        setAttribute(ADMIN_CONTEXT, adminHttpContext);
    }

    public void setLogoutUri(URI logoutUri) {
        setAttribute(LOGOUT_URI, logoutUri);
    }
}
