/*
 * Serves files from the com.ibm.team.qp bundle for URIs under one context folder; subclasses only
 * name that folder through getContext.
 */
package com.ibm.team.qp.internal.resources;

import com.ibm.team.qp.CacheSupport;

import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public abstract class AbstractContextualResourceHandler extends AbstractFileResourceHandler implements
        IContextualResourceHandler {

    @Override
    protected boolean handlesUri(String uri) {
        // The caching wrapper is removed first, so a caching URI for a file in this folder still
        // passes the prefix check.
        if (CacheSupport.isCachingUrl(uri)) {
            uri = CacheSupport.fromCachingUri(uri);
        }

        return uri.startsWith(getContext() + PATH_SEPARATOR);
    }
	
	@Override
	protected URL getFileUrl(String uri) {
		Bundle bundle = Platform.getBundle("com.ibm.team.qp"); //$NON-NLS-1$
		// The URI is used as a bundle entry path; OSGi returns null for a missing entry, and write
		// turns that into a 404.
		return bundle.getEntry(uri);
	}
}
