/*
 * Holds the inputs for RRC configure setup: the admin HTTP context, a configure URI and a separate
 * configure-status URI. Both URIs are stored and read as URI attributes under distinct keys
 * prefixed with this class's canonical name, so setting one never changes the other. Values live
 * through AbstractTaskIO for the given execution context, and clear removes all three keys.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

public class RRCConfigureSetupTaskInput extends AbstractTaskIO {

    private static final String NS=RRCConfigureSetupTaskInput.class.getCanonicalName()+'.';

    private static final String ADMIN_CONTEXT=NS+"ADMIN_CONTEXT";
    private static final String CONFIGURE_URI=NS+"CONFIGURE_URI";
    private static final String CONFIGURE_STATUS_URI=NS+"CONFIGURE_STATUS_URI";

    public RRCConfigureSetupTaskInput(IExecutionContext context) {
        super(context);
    }

    public void clear() {
        removeAttribute(ADMIN_CONTEXT);
        removeAttribute(CONFIGURE_URI);
        removeAttribute(CONFIGURE_STATUS_URI);
    }

    public HttpContext getAdminHttpContext() {
        return getHttpContextAttribute(ADMIN_CONTEXT);
    }

    public URI getConfigureUri() {
        return getUriAttribute(CONFIGURE_URI);
    }

    /**
     * Kept apart from getConfigureUri: each getter reads only its own key, so the status URI must
     * be set on its own.
     */
    public URI getConfigureStatusUri() {
        return getUriAttribute(CONFIGURE_STATUS_URI);
    }
    
    public void setAdminHttpContext(HttpContext adminContext) {
        setAttribute(ADMIN_CONTEXT, adminContext);
    }

    public void setConfigureUri(URI configureUri) {
        setAttribute(CONFIGURE_URI, configureUri);
    }

    public void setConfigureStatusUri(URI configureStatusUri) {
        setAttribute(CONFIGURE_STATUS_URI, configureStatusUri);
    }
}
