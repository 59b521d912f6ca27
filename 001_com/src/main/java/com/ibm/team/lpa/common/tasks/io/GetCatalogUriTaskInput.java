/*
 * Holds a root services URI, a user HttpContext and a domain string for a task that looks up a
 * catalog URI. All three are stored as NS-prefixed inherited attributes and nulled by clear after
 * the inherited reset.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import unnamed.HttpContext;

public class GetCatalogUriTaskInput extends AbstractTaskIO {

    private static String NS = "jfs.catalog.uri."; //$NON-NLS-1$

    private static String ROOT_SERVICES_URI = NS + "rootservicesuri"; //$NON-NLS-1$
    private static String USER_CONTEXT = NS + "usercontext"; //$NON-NLS-1$

    /**
     * The key is "jfs.catalog.uri.domain". getDomain and setDomain use it.
     */
    private static String DOMAIN = NS + "domain"; //$NON-NLS-1$

    public GetCatalogUriTaskInput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        super.clear();
        setUserHttpContext(null);
        setRootServicesUri(null);
        setDomain(null);
    }

    public URI getRootServicesUri() {
        // Cast back to URI. A value of another type stored under this key raises
        // ClassCastException.
        return (URI) getObjectAttribute(ROOT_SERVICES_URI);
    }

    public HttpContext getUserHttpContext() {
        return (HttpContext) getHttpContextAttribute(USER_CONTEXT);
    }

    public void setRootServicesUri(URI rootServicesUri) {
        setObjectAttribute(ROOT_SERVICES_URI, rootServicesUri);
    }

    public String getDomain() {
        // Reads the domain as a String. It is null after clear or until setDomain is called.
        return (String) getStringAttribute(DOMAIN);
    }

    public void setDomain(String domain) {
        setStringAttribute(DOMAIN, domain);
    }

    public void setUserHttpContext(HttpContext userHttpContext) {
        setHttpContextAttribute(USER_CONTEXT, userHttpContext);
    }

}
