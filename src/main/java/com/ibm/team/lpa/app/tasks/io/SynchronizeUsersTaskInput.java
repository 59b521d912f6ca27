/*
 * Holds the inputs for synchronizing users: the URI of the synchronize-users service and an HTTP
 * context stored under ADMIN_CONTEXT. Both are keyed under this class's canonical name, and clear
 * removes both values.
 */
package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

/**
 * Encapsulates Task input for Synchronize Users Tasks
 */
public class SynchronizeUsersTaskInput extends AbstractTaskIO {

	private static final String NS = SynchronizeUsersTaskInput.class.getCanonicalName() + "."; //$NON-NLS-1$
	private static final String SYNCHRONIZE_USERS_URI = NS + "SYNCHRONIZE_USERS_URI"; //$NON-NLS-1$
	private static final String ADMIN_CONTEXT = NS + "ADMIN_CONTEXT"; //$NON-NLS-1$
	
	public SynchronizeUsersTaskInput(IExecutionContext context) {
		super(context);
	}
	
	public void clear() {
		removeAttribute(SYNCHRONIZE_USERS_URI);
		removeAttribute(ADMIN_CONTEXT);
	}

	public void setSynchronizeUsersUri(URI synchronizeUsersUri) {
		setAttribute(SYNCHRONIZE_USERS_URI, synchronizeUsersUri);
	}
	
	public URI getSynchronizeUsersUri() {
		// Casts the raw attribute to URI, so a value of another type under this key throws
		// ClassCastException.
		return (URI) getAttribute(SYNCHRONIZE_USERS_URI);
	}

    /**
     * The context is exposed as the admin HTTP context, stored under ADMIN_CONTEXT rather than the
     * HTTP_CONTEXT key used by the other task inputs.
     */
    public HttpContext getAdminHttpContext() {
        return getHttpContextAttribute(ADMIN_CONTEXT);
    }

    public void setAdminHttpContext(HttpContext adminHttpContext) {
        setAttribute(ADMIN_CONTEXT, adminHttpContext);
    }
}
