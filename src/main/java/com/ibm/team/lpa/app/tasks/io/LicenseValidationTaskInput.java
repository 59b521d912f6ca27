/*
 * Carries the inputs for a license check: an HTTP context, a JFS rootservices URL and a user id,
 * each under a key prefixed with this class's canonical name. Each setter stores one value and its
 * paired getter reads it back through AbstractTaskIO's typed accessors.
 */
package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import org.apache.http.protocol.HttpContext;

public class LicenseValidationTaskInput extends AbstractTaskIO {
    
    private static final String NS = LicenseValidationTaskInput.class.getCanonicalName() + "."; //$NON-NLS-1$
    private static final String HTTP_CONTEXT = NS + "HTTP_CONTEXT"; //$NON-NLS-1$
    private static final String JFS_ROOTSERVICES_URL = NS + "JFS_ROOTSERVICES_URL"; //$NON-NLS-1$
    private static final String USER_ID = NS + "USER_ID"; //$NON-NLS-1$
    
    public LicenseValidationTaskInput(final IExecutionContext context) {
        super(context);
    }
    
    public void clear() {
        removeAttribute(HTTP_CONTEXT);
        removeAttribute(JFS_ROOTSERVICES_URL);
    }
    
    public HttpContext getHttpContext() {
        return getHttpContextAttribute(HTTP_CONTEXT);
    }
    
    /**
     * The URL is kept as a plain String rather than a URI, so nothing here checks its syntax; that
     * happens only when some caller parses it.
     */
    public String getJfsRootServicesUrl() {
        return getStringAttribute(JFS_ROOTSERVICES_URL);
    }
    
    public String getUserId() {
        return getStringAttribute(USER_ID);
    }
    
    public void setHttpContext(final HttpContext httpContext) {
        setAttribute(HTTP_CONTEXT, httpContext);
    }
    
    public void setJfsRootServicesUrl(final String url) {
        setAttribute(JFS_ROOTSERVICES_URL, url);
    }
    
    public void setUserId(final String userId) {
        setAttribute(USER_ID, userId);
    }

}
