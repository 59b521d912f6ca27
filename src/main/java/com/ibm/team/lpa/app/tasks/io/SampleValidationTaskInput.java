/*
 * Holds the details of an application to validate: its identifier, title, version and base URL,
 * plus an HTTP context. Each is stored as an attribute keyed under this class's canonical name.
 * Setters and getters are paired per value; the base URL is held as a String and the context as an
 * Apache HttpContext.
 */
package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import org.apache.http.protocol.HttpContext;

public class SampleValidationTaskInput extends AbstractTaskIO {
    
    /**
     * Prefix for the five keys below; for example, APP_TITLE becomes
     * "com.ibm.team.lpa.app.tasks.io.SampleValidationTaskInput.APP_TITLE".
     */
    private static final String NS = SampleValidationTaskInput.class.getCanonicalName() + "."; //$NON-NLS-1$

    private static final String APP_IDENTIFIER = NS + "APP_IDENTIFIER"; //$NON-NLS-1$
    private static final String APP_TITLE = NS + "APP_TITLE"; //$NON-NLS-1$
    private static final String APP_VERSION = NS + "APP_VERSION"; //$NON-NLS-1$
    private static final String APP_BASE_URL = NS + "APP_BASE_URL"; //$NON-NLS-1$
    private static final String HTTP_CONTEXT = NS + "HTTP_CONTEXT"; //$NON-NLS-1$

    public SampleValidationTaskInput(final IExecutionContext context) {
        super(context);
    }
    
    public void clear() {
        removeAttribute(APP_IDENTIFIER);
        removeAttribute(APP_VERSION);
    }
    
    public void setApplicationIdentifier(final String identifier) {
        setAttribute(APP_IDENTIFIER, identifier);
    }

    public String getApplicationIdentifier() {
        return getStringAttribute(APP_IDENTIFIER);
    }
    
    public void setApplicationVersion(final String version) {
        setAttribute(APP_VERSION, version);
    }

    public String getApplicationVersion() {
        return getStringAttribute(APP_VERSION);
    }
    
    public void setApplicationTitle(final String title) {
        setAttribute(APP_TITLE, title);
    }

    public String getApplicationTitle() {
        return getStringAttribute(APP_TITLE);
    }
    
    /**
     * The parameter is named baseUri, but the value is stored as a String under APP_BASE_URL and
     * read back by getApplicationBaseUrl.
     */
    public void setApplicationBaseUrl(final String baseUri) {
        setAttribute(APP_BASE_URL, baseUri);
    }

    public String getApplicationBaseUrl() {
        return getStringAttribute(APP_BASE_URL);
    }
    
    public void setHttpContext(final HttpContext httpContext) {
        setAttribute(HTTP_CONTEXT, httpContext);
    }

    public HttpContext getHttpContext() {
        return getHttpContextAttribute(HTTP_CONTEXT);
    }
}
