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
 * A handler for handling instances of Java Element URI, i.e. a URI pointing
 * to an element managed by the Java model.
 * <p>
 * Java element handle URI are defined next to the 
 * {@link #JAVA_ELEMENT_URI_PATTERN JAVA_ELEMENT_URI_PATTERN} constant.
 * 
 */
public final class JavaElementHandleUriHandler extends CollaborationUriHandler
{
    // the constants for URI matching
    private static final String HANDLER_ID = "com.ibm.team.java.element.handler"; //$NON-NLS-1$
    public static final String JAVA_ELEMENT_URI_PATTERN = "javahandle://(.)+"; //$NON-NLS-1$
    
    /**
     * Constructor for a new handler for Java element handle URIs.
     */
    public JavaElementHandleUriHandler() {
        super(HANDLER_ID, JAVA_ELEMENT_URI_PATTERN);
    }
    @Override
    public IStatus openURI(final String javaHandleUri, final IProgressMonitor monitor) {
        // A null URI fails here with an assertion error instead of reaching the URI parser.
        Assert.isNotNull(javaHandleUri);
        IStatus result = Status.OK_STATUS;
        try {
            result = Hyperlinks.open(new URI(javaHandleUri), null, monitor);
            // Only error severity is replaced; warning, info and cancel results pass through
            // unchanged. The replacement, code 2, drops the original status.
            if (result.matches(IStatus.ERROR)) {
                result = new Status(IStatus.ERROR, "com.ibm.team.collaboration.java.ide.ui", 2, MessageFormat.format(CollaborationMessages.JavaHandleCollaborationUrlHandler_1, javaHandleUri), null); //$NON-NLS-1$
            }
        } catch (final URISyntaxException exception) {
            // Only a malformed URI is caught here; it is logged and returned with code 5 and the
            // exception attached.
            JavaCollaborationPlugin.getInstance().log(exception);
            result = new Status(IStatus.ERROR, "com.ibm.team.collaboration.java.ide.ui", 5, MessageFormat.format(CollaborationMessages.JavaHandleCollaborationUrlHandler_2, javaHandleUri), exception); //$NON-NLS-1$
        }
        return result;
    }
}
