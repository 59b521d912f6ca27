/*
 * Holds the two values a disable-admin task reads: the admin HTTP context and a base URI kept as a
 * plain String rather than a java.net.URI. Both are attributes reached through AbstractTaskIO,
 * under keys prefixed with this class's canonical name. clear removes both keys.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import org.apache.http.protocol.HttpContext;

public class DisableAdminTaskInput extends AbstractTaskIO {

    private static final String NS = DisableAdminTaskInput.class.getCanonicalName() + '.';

    private static final String ADMIN_CONTEXT = NS + "ADMIN_CONTEXT";
    private static final String BASE_URI = NS + "BASE_URI";

    public DisableAdminTaskInput(IExecutionContext context) {
        super(context);
    }

    public void clear() {
        removeAttribute(ADMIN_CONTEXT);
        removeAttribute(BASE_URI);
    }

    public HttpContext getAdminHttpContext() {
        return getHttpContextAttribute(ADMIN_CONTEXT);
    }

    public String getBaseUri() {
        return getStringAttribute(BASE_URI);
    }

    public void setAdminHttpContext(final HttpContext adminContext) {
        setAttribute(ADMIN_CONTEXT, adminContext);
    }

    public void setBaseUri(final String baseUri) {
        setAttribute(BASE_URI, baseUri);
    }
}
