/*
 * Opens collaboration reference URIs by parsing the string into a java.net.URI and passing it to
 * Hyperlinks.open. Failures come back as error statuses whose message names the URI instead of as
 * thrown exceptions.
 */
package com.ibm.team.collaboration.internal.core.uri;

import com.ibm.team.collaboration.core.uri.CollaborationUriHandler;
import com.ibm.team.collaboration.internal.core.CollaborationCorePlugin;
import com.ibm.team.collaboration.internal.core.CollaborationMessages;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Handler for collaboration reference URIs.
 * 
 */
public final class CollaborationReferenceUriHandler extends CollaborationUriHandler {

	private static final String HANDLER_ID = "com.ibm.team.collaboration.reference.handler"; //$NON-NLS-1$
	public static final String REFERENCE_URI_PATTERN = "http://(.)+/jazz/(.)+"; //$NON-NLS-1$

	/**
	 * Constructs a collaboration reference URI handler.
	 */
	public CollaborationReferenceUriHandler() {
		super(HANDLER_ID, REFERENCE_URI_PATTERN);
	}

	@Override
	public IStatus openURI(String uri, IProgressMonitor monitor) {
		Assert.isNotNull(uri);
		// Only the initial value; it is always replaced by the open result or by an error status.
		IStatus status = Status.OK_STATUS;
		try {
			status = Hyperlinks.open(new URI(uri), null, monitor);
			// Any error status from Hyperlinks is replaced by one with code 2 and a message naming
			// the URI, and its own details are dropped. Warning and cancel statuses pass through.
			if (status.matches(IStatus.ERROR)) {
				status = new Status(IStatus.ERROR, "com.ibm.team.collaboration.rcp.core", 2, //$NON-NLS-1$
						MessageFormat.format(CollaborationMessages.CollaborationReferenceUrlHandler_0, uri), null);
			}
		} catch (URISyntaxException exception) {
			// A malformed URI is logged and reported with code 5, with the exception attached to
			// the status.
			CollaborationCorePlugin.getInstance().log(exception);
			status = new Status(IStatus.ERROR, "com.ibm.team.collaboration.rcp.core", 5, //$NON-NLS-1$
					MessageFormat.format(CollaborationMessages.CollaborationReferenceUrlHandler_1, uri), exception);
		}
		return status;
	}
}
