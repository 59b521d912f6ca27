/*
 * Gathers the inputs for looking up a catalog URI: a root services URI, a user HTTP context and a
 * domain string. Each is stored as an attribute under a key prefixed with this class's canonical
 * name. Callers set them before the task reads them through the getters, and clear removes all
 * three keys.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

/**
 * Input for {@link com.ibm.team.lpa.common.tasks.GetCatalogUriTask}
 *
 */
public class GetCatalogUriTaskInput extends AbstractTaskIO {

    /**
     * With this prefix, USER_CONTEXT here is a different key from USER_CONTEXT in
     * GetCatalogDataTaskInput, even though both end in the same word, so the same HttpContext has
     * to be set on each input separately.
     */
    private static final String NS = GetCatalogUriTaskInput.class.getCanonicalName() + "."; //$NON-NLS-1$
    private static final String ROOT_SERVICES_URI = NS + "ROOT_SERVICES_URI"; //$NON-NLS-1$
    private static final String USER_CONTEXT = NS + "USER_CONTEXT"; //$NON-NLS-1$
    private static final String DOMAIN = NS + "DOMAIN"; //$NON-NLS-1$

    public GetCatalogUriTaskInput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        removeAttribute(ROOT_SERVICES_URI);
        removeAttribute(USER_CONTEXT);
        removeAttribute(DOMAIN);
    }

    public URI getRootServicesUri() {
        return getUriAttribute(ROOT_SERVICES_URI);
    }

    public HttpContext getUserHttpContext() {
        return getHttpContextAttribute(USER_CONTEXT);
    }

    public void setRootServicesUri(URI rootServicesUri) {
        setAttribute(ROOT_SERVICES_URI, rootServicesUri);
    }

    public String getDomain() {
        return getStringAttribute(DOMAIN);
    }

    public void setDomain(String domain) {
        setAttribute(DOMAIN, domain);
    }

    public void setUserHttpContext(HttpContext userHttpContext) {
        setAttribute(USER_CONTEXT, userHttpContext);
    }

}
