/*
 * Collects what a form-based login task needs: an admin HttpContext, a user id, a password and the
 * URI stored under the "jazzrooturi" key. Each is an inherited attribute under an NS-prefixed key.
 * Unlike the other inputs in this package, clear does not leave every value null. It nulls the
 * context and the URI but puts the same fixed string into both the user id and the password.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import unnamed.HttpContext;

public class FormBasedLoginTaskInput extends AbstractTaskIO {

    private static String NS = "jfs.login.form."; //$NON-NLS-1$

    private static String ADMIN_CONTEXT = NS + "adminhttpcontext"; //$NON-NLS-1$
    /**
     * The constant name and the key text differ. The accessors use AUTHENTICATED_IDENTITY_URI, so
     * the stored key is "jfs.login.form.jazzrooturi".
     */
    private static String AUTHENTICATED_IDENTITY_URI = NS + "jazzrooturi"; //$NON-NLS-1$
    private static String PASSWORD = NS + "password"; //$NON-NLS-1$
    private static String USER_ID = NS + "userid"; //$NON-NLS-1$

    public FormBasedLoginTaskInput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        super.clear();
        setAdminHttpContext(null);
        setAuthenticatedIdentityUri(null);
        // After clear, getUserId and getPassword return this default instead of null. Code that
        // tests for null to find unset values will not see these two as unset.
        setUserId("ADMIN"); //$NON-NLS-1$
        setPassword("ADMIN"); //$NON-NLS-1$
    }

    public HttpContext getAdminHttpContext() {
        return (HttpContext) getHttpContextAttribute(ADMIN_CONTEXT);
    }

    public URI getAuthenticatedIdentityUri() {
        // Cast back to URI. The value must have been written as a URI, as
        // setAuthenticatedIdentityUri does.
        return (URI) getObjectAttribute(AUTHENTICATED_IDENTITY_URI);
    }

    public String getPassword() {
        return getStringAttribute(PASSWORD);
    }

    public String getUserId() {
        return getStringAttribute(USER_ID);
    }

    public void setAdminHttpContext(HttpContext adminHttpContext) {
        setHttpContextAttribute(ADMIN_CONTEXT, adminHttpContext);
    }

    public void setAuthenticatedIdentityUri(URI authenticatedIdentityUri) {
        setObjectAttribute(AUTHENTICATED_IDENTITY_URI, authenticatedIdentityUri);
    }

    public void setPassword(String password) {
        setStringAttribute(PASSWORD, password);
    }

    public void setUserId(String userId) {
        setStringAttribute(USER_ID, userId);
    }

}
