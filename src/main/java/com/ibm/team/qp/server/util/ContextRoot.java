/*
 * Holds a public repository URI and builds URLs relative to the path part of that URI.
 */
package com.ibm.team.qp.server.util;

import com.ibm.team.workitem.service.IAuditableServer;

import java.net.URI;

public class ContextRoot {

	private final String fRootUri;

	public ContextRoot(IAuditableServer service) {
		this(service.getPublicRepositoryURI());
	}

	public ContextRoot(String rootUri) {
		fRootUri = rootUri;
	}

	public String getPublicUri() {
		return fRootUri;
	}

	public String getRelativeRoot() {
		return URI.create(getPublicUri()).getPath();
	}

	/**
	 * Trims all trailing slashes from the root path and all leading slashes from url, so exactly
	 * one slash joins them: root "/ccm/" and url "/web" give "/ccm/web", and an empty root path
	 * gives "/web".
	 */
	public String getRootRelativeUrl(String url) {
		String root = getRelativeRoot();
		while (root.length() > 0 && root.endsWith("/")) { //$NON-NLS-1$
			root = root.substring(0, root.length() - 1);
		}
		while (url.length() > 0 && url.startsWith("/")) { //$NON-NLS-1$
			url = url.substring(1);
		}
		return root + "/" + url; //$NON-NLS-1$
	}
}
