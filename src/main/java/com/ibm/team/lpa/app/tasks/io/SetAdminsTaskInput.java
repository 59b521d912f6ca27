/*
 * Gathers the inputs for adding admins: the URI of the admins collection, the set of admin URIs to
 * add and the HTTP context for the requests. Each value is stored by its setter under a key
 * prefixed with this class's canonical name and read back by the paired getter; clear removes all
 * three.
 */
package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;
import java.util.Set;

import org.apache.http.protocol.HttpContext;

/**
 * Encapsulates Task input for Set Admins Tasks
 */
public class SetAdminsTaskInput extends AbstractTaskIO {

    private static final String NS = SetAdminsTaskInput.class.getCanonicalName() + "."; //$NON-NLS-1$
    private static final String HTTP_CONTEXT = NS + "HTTP_CONTEXT"; //$NON-NLS-1$
    private static final String ADMINS_COLLECTION_URI = NS + "ADMINS_COLLECTION_URI"; //$NON-NLS-1$
    private static final String ADDED_ADMINS = NS + "ADDED_ADMINS"; //$NON-NLS-1$

    public SetAdminsTaskInput(IExecutionContext context) {
        super(context);
    }

    public void clear() {
        removeAttribute(ADMINS_COLLECTION_URI);
        removeAttribute(ADDED_ADMINS);
        removeAttribute(HTTP_CONTEXT);
    }

    public void setAdminsCollectionUri(URI adminsCollectionUri) {
        setAttribute(ADMINS_COLLECTION_URI, adminsCollectionUri);
    }

    public URI getAdminsCollectionUri() {
        // Casts the raw attribute to URI, so a value of another type stored under this key throws
        // ClassCastException here.
        return (URI) getAttribute(ADMINS_COLLECTION_URI);
    }

    public HttpContext getHttpContext() {
        return getHttpContextAttribute(HTTP_CONTEXT);
    }

    public void setHttpContext(HttpContext httpContext) {
        setAttribute(HTTP_CONTEXT, httpContext);
    }

    public void setAddedAdmins(final Set<URI> admins) {
        setAttribute(ADDED_ADMINS, admins);
    }

    public Set<URI> getAddedAdmins() {
        // Because of generic type erasure, the cast to Set<URI> checks only that the value is a
        // Set. Elements of another type surface as ClassCastException only when they are read as
        // URI.
        return (Set<URI>) getAttribute(ADDED_ADMINS);
    }
}
