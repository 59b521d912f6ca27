/*
 * Holds the inputs for a form-based login: an admin HTTP context, the URI of the authenticated
 * identity, and a user id and password. The values are attributes reached through AbstractTaskIO
 * for the given execution context. Each is keyed by this class's canonical name plus a dot and the
 * field name, so the keys never collide with the identically named ADMIN_CONTEXT or USER_ID keys
 * of other task inputs. Setters and getters pair by key, and clear removes all four keys.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

public class FormBasedLoginTaskInput extends AbstractTaskIO {

    private static final String NS=FormBasedLoginTaskInput.class.getCanonicalName()+'.';

    private static final String ADMIN_CONTEXT=NS+"ADMIN_CONTEXT";
    private static final String AUTHENTICATED_IDENTITY_URI=NS+"AUTHENTICATED_IDENTITY_URI";
    private static final String PASSWORD=NS+"PASSWORD";
    private static final String USER_ID=NS+"USER_ID";

    public FormBasedLoginTaskInput(IExecutionContext context) {
        super(context);
    }

    public void clear() {
        removeAttribute(ADMIN_CONTEXT);
        removeAttribute(AUTHENTICATED_IDENTITY_URI);
        removeAttribute(PASSWORD);
        removeAttribute(USER_ID);
    }

    public HttpContext getAdminHttpContext() {
        return getHttpContextAttribute(ADMIN_CONTEXT);
    }
    
    /**
     * Read through getUriAttribute, so the value is expected to be stored as a URI, which is what
     * setAuthenticatedIdentityUri writes.
     */
    public URI getAuthenticatedIdentityUri() {
        return getUriAttribute(AUTHENTICATED_IDENTITY_URI);
    }
    
    public String getPassword() {
        return getStringAttribute(PASSWORD);
    }

    public String getUserId() {
        return getStringAttribute(USER_ID);
    }

    public void setAdminHttpContext(HttpContext adminHttpContext) {
        setAttribute(ADMIN_CONTEXT, adminHttpContext);
    }
    
    public void setAuthenticatedIdentityUri(URI authenticatedIdentityUri) {
        setAttribute(AUTHENTICATED_IDENTITY_URI, authenticatedIdentityUri);
    }
    
    public void setPassword(String password) {
        setAttribute(PASSWORD, password);
    }
    
    public void setUserId(String userId) {
        setAttribute(USER_ID, userId);
    }
}
