/*
 * Holds the inputs for configuring an RRC key and secret: the admin HTTP context, the configure
 * URI, and the key and secret strings. Each value is an attribute kept through AbstractTaskIO
 * under a key prefixed with this class's canonical name. CONFIGURE_URI here and in the other RRC
 * configure inputs therefore names different attributes. clear removes all four keys, the secret
 * included.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

public class RRCConfigureKeyAndSecretTaskInput extends AbstractTaskIO {

    private static final String NS=RRCConfigureKeyAndSecretTaskInput.class.getCanonicalName()+'.';

    private static final String ADMIN_CONTEXT=NS+"ADMIN_CONTEXT";
    private static final String CONFIGURE_URI=NS+"CONFIGURE_URI";
    private static final String KEY=NS+"KEY";
    private static final String SECRET=NS+"SECRET";

    public RRCConfigureKeyAndSecretTaskInput(IExecutionContext context) {
        super(context);
    }

    public void clear() {
        removeAttribute(ADMIN_CONTEXT);
        removeAttribute(CONFIGURE_URI);
        removeAttribute(KEY);
        removeAttribute(SECRET);
    }

    public HttpContext getAdminHttpContext() {
        return getHttpContextAttribute(ADMIN_CONTEXT);
    }

    public URI getConfigureUri() {
        return getUriAttribute(CONFIGURE_URI);
    }

    public String getKey() {
        return getStringAttribute(KEY);
    }

    /**
     * Paired with setSecret only through the SECRET key. Once clear has run, that key is gone from
     * the attribute store.
     */
    public String getSecret() {
        return getStringAttribute(SECRET);
    }

    public void setAdminHttpContext(HttpContext adminContext) {
        setAttribute(ADMIN_CONTEXT, adminContext);
    }

    public void setConfigureUri(URI configureUri) {
        setAttribute(CONFIGURE_URI, configureUri);
    }

    public void setKey(String key) {
        setAttribute(KEY, key);
    }

    public void setSecret(String secret) {
        setAttribute(SECRET, secret);
    }
}
