/*
 * Opens qualified Java element URIs by handing them to the shared hyperlink service and reporting
 * the outcome as a status. The constructor passes the handler id and match pattern to the base
 * class. openURI parses the string into a URI, delegates the open, and replaces any error result
 * with a status of its own.
 */
package com.ibm.team.collaboration.internal.java.ui.uri;

import com.ibm.team.collaboration.core.uri.CollaborationUriHandler;
import com.ibm.team.collaboration.internal.java.ui.CollaborationMessages;
import com.ibm.team.collaboration.internal.java.ui.JavaCollaborationPlugin;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A handler for instances of qualified Java element URIs defined by 
 * {@link #QUALIFIED_URI_PATTERN QUALIFIED_URI_PATTERN}. 
 * 
 */
public final class QualifiedJavaElementUriHandler extends CollaborationUriHandler {
    // the constants for handling the URI
    private static final String HANDLER_ID = "com.ibm.team.qualified.element.handler"; //$NON-NLS-1$
    public static final String QUALIFIED_URI_PATTERN = "javaqualified://(.)+"; //$NON-NLS-1$
    
    /**
     * Constructor of a new handler for qualified Java element URIs.
     */
    public QualifiedJavaElementUriHandler() {
        super(HANDLER_ID, QUALIFIED_URI_PATTERN);
    }
    @Override
    public IStatus openURI(final String qualifiedUri, final IProgressMonitor monitor) {
        Assert.isNotNull(qualifiedUri);
        IStatus result = Status.OK_STATUS;
        try {
            result = Hyperlinks.open(new URI(qualifiedUri), null, monitor);
            // An error result is replaced by code 2 with a message naming the URI, so the
            // hyperlink service's own status details are dropped.
            if (result.matches(IStatus.ERROR)) {
                result = new Status(IStatus.ERROR, "com.ibm.team.collaboration.java.ide.ui", 2, MessageFormat.format(CollaborationMessages.QualifiedJavaElementUriHandler_0, qualifiedUri), null); //$NON-NLS-1$
            }
        } catch (final URISyntaxException exception) {
            // A string that is not a valid URI, such as one containing a space, never reaches the
            // open; it is logged and reported as code 5 with the exception attached.
            JavaCollaborationPlugin.getInstance().log(exception);
            result = new Status(IStatus.ERROR, "com.ibm.team.collaboration.java.ide.ui", 5, MessageFormat.format(CollaborationMessages.QualifiedJavaElementUriHandler_1, qualifiedUri), exception); //$NON-NLS-1$
        }
        return result;
    }
}
