/*
 * Hyperlink handler that claims only http or https URIs ending in URL_MARKER, which the preview
 * iframes append to their sources. Apart from handles and shouldOpen, every operation forwards to
 * the default handler from HyperlinkHandlerRegistry. The open methods skip the forward when given
 * a null argument.
 */
package com.ibm.team.calm.foundation.rcp.ui.internal.preview;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.foundation.rcp.core.internal.HyperlinkHandlerRegistry;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ResourceReferenceHyperlinkHandler extends HyperlinkHandler {
	/**
	 * ResourceReferenceDomainAdapter appends this fragment to iframe sources, and handles() tests
	 * for it.
	 */
	public static final String URL_MARKER = "#resourcedetailsmarker"; //$NON-NLS-1$
	private static final String[] MARKERS = new String[] { URL_MARKER };

	public boolean handles(URI uri) {
		if (uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) { //$NON-NLS-1$ //$NON-NLS-2$
			String uriVal = uri.toString();
			for (String marker : MARKERS) {
				if (uriVal.endsWith(marker)) {
					return true;
				}
			}
		} 		

		return false;
	}

	/**
	 * Returns false for every URI.
	 */
	public boolean shouldOpen(URI uri) {
		return false;
	}

	public URIReference createHyperlink(Object object, IProgressMonitor monitor) {
		return HyperlinkHandlerRegistry.getDefault().getDefaultHandler().createHyperlink(object, monitor);
	}

	public URIReference createHyperlink(Object object) {
		return HyperlinkHandlerRegistry.getDefault().getDefaultHandler().createHyperlink(object);
	}

	public boolean links(Object object) {
		return HyperlinkHandlerRegistry.getDefault().getDefaultHandler().links(object);
	}

	/**
	 * A null list is not forwarded and yields OK_STATUS.
	 */
	public IStatus open(List<URI> uris, ContextProvider contextProvider, IProgressMonitor monitor) {
		if (uris != null) {
			return HyperlinkHandlerRegistry.getDefault().getDefaultHandler().open(uris, contextProvider, monitor);
		} else {
			return Status.OK_STATUS;
		}
	}

	/**
	 * A null URI is not forwarded, so nothing happens.
	 */
	public void open(URI uri, ContextProvider resourceContext, IProgressMonitor monitor) {
		if (uri != null) {
			HyperlinkHandlerRegistry.getDefault().getDefaultHandler().open(uri, resourceContext, monitor);
		}
	}

	public void open(URI uri, ContextProvider resourceContext) {
		if (uri != null) {
			HyperlinkHandlerRegistry.getDefault().getDefaultHandler().open(uri, resourceContext);
		}
	}

	/**
	 * Like the list form above, a null URI returns OK_STATUS without forwarding.
	 */
	public IStatus open2(URI uri, ContextProvider resourceContext, IProgressMonitor monitor) {
		if (uri != null) {
			return HyperlinkHandlerRegistry.getDefault().getDefaultHandler().open2(uri, resourceContext, monitor);
		} else {
			return Status.OK_STATUS;
		}
	}

	/**
	 * Unlike the open methods, both resolve overloads forward a null URI unchanged.
	 */
	public Object resolve(URI uri, ContextProvider resourceContext, IProgressMonitor monitor) throws CoreException {
		return HyperlinkHandlerRegistry.getDefault().getDefaultHandler().resolve(uri, resourceContext, monitor);
	}

	public Object resolve(URI uri, ContextProvider resourceContext) throws TeamRepositoryException {
		return HyperlinkHandlerRegistry.getDefault().getDefaultHandler().resolve(uri, resourceContext);
	}

	public boolean resolves(URI uri) {
		return HyperlinkHandlerRegistry.getDefault().getDefaultHandler().resolves(uri);
	}
}
