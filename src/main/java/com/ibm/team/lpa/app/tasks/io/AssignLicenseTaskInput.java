/*
 * Holds the inputs of a license assignment task as named attributes kept through the base task I/O
 * class: an HTTP context, a user id, a license id and a license service URI. Callers fill it with
 * the setters before the task runs, and the task reads the values back with the getters. clear
 * removes all four keys.
 */
package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

public class AssignLicenseTaskInput extends AbstractTaskIO {
    /**
     * Every key starts with this class's canonical name and a dot, so USER_ID here stays apart
     * from a USER_ID key that another class builds from its own name.
     */
    private static final String NS = AssignLicenseTaskInput.class.getCanonicalName() + ".";
    private static final String HTTP_CONTEXT = NS + "HTTP_CONTEXT";
    private static final String USER_ID = NS + "USER_ID";
    private static final String LICENSE_ID = NS + "LICENSE_ID";
    private static final String LICENSE_SERVICE_URI = NS + "LICENSE_SERVICE_URI";

    public AssignLicenseTaskInput(IExecutionContext context) {
        super(context);
    }

    /**
     * Removes each of the four keys this class defines. Keep this list in step when adding a key,
     * or that value outlives a clear.
     */
    @Override
    public void clear() {
        removeAttribute(HTTP_CONTEXT);
        removeAttribute(USER_ID);
        removeAttribute(LICENSE_ID);
        removeAttribute(LICENSE_SERVICE_URI);
    }

    public HttpContext getHttpContext() {
        return getHttpContextAttribute(HTTP_CONTEXT);
    }

    public void setHttpContext(HttpContext httpContext) {
        setAttribute(HTTP_CONTEXT, httpContext);
    }

    public void setUserId(String userId) {
        setAttribute(USER_ID, userId);
    }

    public String getUserId() {
        return getStringAttribute(USER_ID);
    }

    public void setLicenseId(String licenseId) {
        setAttribute(LICENSE_ID, licenseId);
    }

    public String getLicenseId() {
        return getStringAttribute(LICENSE_ID);
    }

    public void setLicenseServiceUri(URI licenseServiceUri) {
        setAttribute(LICENSE_SERVICE_URI, licenseServiceUri);
    }

    public URI getLicenseServiceUri() {
        return getUriAttribute(LICENSE_SERVICE_URI);
    }
}
