/*
 * Holds the admin HTTP context and the URI used to remove admin roles. Each is an attribute
 * reached through AbstractTaskIO under a key prefixed with this class's canonical name, so these
 * keys differ from the ADMIN_CONTEXT keys of the other task inputs. getRemoveAdminRolesUri returns
 * what setRemoveAdminRolesUri stored, and clear removes both keys.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

public class RemoveAdminRolesTaskInput extends AbstractTaskIO {

    private static final String NS = RemoveAdminRolesTaskInput.class.getCanonicalName() + '.';

    private static final String ADMIN_CONTEXT = NS + "ADMIN_CONTEXT";
    private static final String REMOVE_ADMIN_ROLES_URI = NS + "REMOVE_ADMIN_ROLES_URI";

    public RemoveAdminRolesTaskInput(IExecutionContext context) {
        super(context);
    }

    public void clear() {
        removeAttribute(ADMIN_CONTEXT);
        removeAttribute(REMOVE_ADMIN_ROLES_URI);
    }

    public HttpContext getAdminHttpContext() {
        return getHttpContextAttribute(ADMIN_CONTEXT);
    }

    public URI getRemoveAdminRolesUri() {
        return getUriAttribute(REMOVE_ADMIN_ROLES_URI);
    }

    public void setAdminHttpContext(HttpContext adminContext) {
        setAttribute(ADMIN_CONTEXT, adminContext);
    }

    public void setRemoveAdminRolesUri(URI removeAdminRolesUri) {
        setAttribute(REMOVE_ADMIN_ROLES_URI, removeAdminRolesUri);
    }
}
