/*
 * Holds the admin HTTP context and the install URI for an RRC install. Both are attributes reached
 * through AbstractTaskIO under keys made from this class's canonical name plus a dot. Each getter
 * reads the key its setter wrote, and clear removes both.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

public class RRCInstallTaskInput extends AbstractTaskIO {

    private static final String NS=RRCInstallTaskInput.class.getCanonicalName()+'.';

    private static final String ADMIN_CONTEXT=NS+"ADMIN_CONTEXT";
    private static final String INSTALL_URI=NS+"INSTALL_URI";

    public RRCInstallTaskInput(IExecutionContext context) {
        super(context);
    }

    public void clear() {
        removeAttribute(ADMIN_CONTEXT);
        removeAttribute(INSTALL_URI);
    }

    public HttpContext getAdminHttpContext() {
        return getHttpContextAttribute(ADMIN_CONTEXT);
    }

    public URI getInstallUri() {
        return getUriAttribute(INSTALL_URI);
    }

    public void setAdminHttpContext(HttpContext adminContext) {
        setAttribute(ADMIN_CONTEXT, adminContext);
    }
    
    public void setInstallUri(URI installUri) {
        setAttribute(INSTALL_URI, installUri);
    }
}
