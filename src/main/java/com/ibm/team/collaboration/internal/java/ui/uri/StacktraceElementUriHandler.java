/*
 * Opens stack trace line URIs of the javaline scheme through the shared hyperlink service and
 * reports the outcome as a status. It follows the same steps as the other handlers: parse the
 * string, delegate the open with null as the second argument, then map failures to code 2 (the
 * open failed) or code 5 (the URI would not parse).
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
 * A handler for stack trace URIs used to navigate collaboration links.
 */
public final class StacktraceElementUriHandler extends CollaborationUriHandler
{
    // the constants for URI management
    private static final String HANDLER_ID = "com.ibm.team.stacktrace.element.handler"; //$NON-NLS-1$
    public static final String STACKTRACE_URI_PATTERN = "javaline://(.)+"; //$NON-NLS-1$

    /**
     * Constructor of a new handler for stack trace URIs.
     */
    public StacktraceElementUriHandler() {
        super(HANDLER_ID, STACKTRACE_URI_PATTERN);
    }
    @Override
    public IStatus openURI(final String stacktraceUri, final IProgressMonitor monitor) {
        // Null is rejected up front, because new URI(null) would throw a NullPointerException that
        // the catch below does not handle.
        Assert.isNotNull(stacktraceUri);
        IStatus result = Status.OK_STATUS;
        try {
            result = Hyperlinks.open(new URI(stacktraceUri), null, monitor);
            // Only error severity is rewritten; warning, info or cancel results pass through to
            // the caller unchanged.
            if (result.matches(IStatus.ERROR)) {
                result = new Status(IStatus.ERROR, "com.ibm.team.collaboration.java.ide.ui", 2, MessageFormat.format(CollaborationMessages.StacktraceCollaborationUrlHandler_1, stacktraceUri), null); //$NON-NLS-1$
            }
        } catch (final URISyntaxException exception) {
            JavaCollaborationPlugin.getInstance().log(exception);
            result = new Status(IStatus.ERROR, "com.ibm.team.collaboration.java.ide.ui", 5, MessageFormat.format(CollaborationMessages.StacktraceCollaborationUrlHandler_2, stacktraceUri), exception); //$NON-NLS-1$
        }
        return result;
    }
}
