/*
 * Holds the inputs for configuring the RRC JFS URL: an admin HTTP context, the configure URI to
 * call, and the JFS base URL. The configure URI is typed as a URI, while the JFS base URL stays a
 * String and is read through getStringAttribute. All three are attributes reached through
 * AbstractTaskIO, keyed by this class's canonical name plus the field name. clear removes the
 * three keys.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

public class RRCConfigureJfsUrlTaskInput extends AbstractTaskIO {

    private static final String NS=RRCConfigureJfsUrlTaskInput.class.getCanonicalName()+'.';

    private static final String ADMIN_CONTEXT=NS+"ADMIN_CONTEXT";
    private static final String CONFIGURE_URI=NS+"CONFIGURE_URI";
    private static final String JFS_BASE_URL=NS+"JFS_BASE_URL";

    public RRCConfigureJfsUrlTaskInput(IExecutionContext context) {
        super(context);
    }

    public void clear() {
        removeAttribute(ADMIN_CONTEXT);
        removeAttribute(CONFIGURE_URI);
        removeAttribute(JFS_BASE_URL);
    }

    public HttpContext getAdminHttpContext() {
        return getHttpContextAttribute(ADMIN_CONTEXT);
    }

    public URI getConfigureUri() {
        return getUriAttribute(CONFIGURE_URI);
    }

    public String getJfsBaseUrl() {
        return getStringAttribute(JFS_BASE_URL);
    }

    public void setAdminHttpContext(HttpContext adminContext) {
        setAttribute(ADMIN_CONTEXT, adminContext);
    }

    public void setConfigureUri(URI configureUri) {
        setAttribute(CONFIGURE_URI, configureUri);
    }

    public void setJfsBaseUrl(String jfsBaseUrl) {
        setAttribute(JFS_BASE_URL, jfsBaseUrl);
    }
}
