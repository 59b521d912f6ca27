package com.ibm.team.collaboration.core.meeting;

import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.core.CollaborationMessages;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.Assert;

/**
 * <p>
 * Instances are passed by clients to request sending data to collaboration
 * session users.
 * </p>
 */
public class SendDataRequest extends CollaborationData {

    private final Collection<CollaborationUser> fUsers;

    /**
     * Builds an HTML anchor for the file. The href is the file URI in ASCII form, the title is the
     * escaped path, and the link text is the formatted name and size, followed by a space.
     */
    static String createFileLink(File file) {
        Assert.isNotNull(file);
        StringBuilder builder = new StringBuilder( 256 );
        builder.append( "<a href=\"" ); //$NON-NLS-1$
        builder.append( file.toURI().toASCIIString() );
        builder.append( "\" title=\"" ); //$NON-NLS-1$
        builder.append( escapeHtml( file.getPath() ) );
        builder.append( "\">" ); //$NON-NLS-1$
        builder.append( MessageFormat.format(CollaborationMessages.SendDataRequest_0,
            escapeHtml( file.getName() ), Long.valueOf( Math.max(1L, file.length() / 1000L ) )));
        builder.append( "</a> "); //$NON-NLS-1$
        return builder.toString();
    }

    /*
     * Escapes characters that have a special meaning in HTML text and attributes.
     */
    private static String escapeHtml(String text) {
        // The ampersand must be replaced first, or the ampersands of entities added afterwards
        // would be escaped again. Double quotes are escaped because the path goes into a quoted
        // attribute.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
    }

    /**
     * Creates a new SendDataRequest for the given file and a set of users to
     * send to.
     *
     * @param users
     *            A <code>Collection</code> of
     *            {@link CollaborationUser}
     * @param file
     *            the file to send
     */
    public SendDataRequest(Collection<CollaborationUser> users, File file) {
        // A null file already fails in createFileLink during the super call, before the assertion
        // below runs.
        super( CollaborationData.generateId(), createFileLink(file), "text/html", file); //$NON-NLS-1$
        Assert.isNotNull(file);
        Assert.isNotNull(users);
        fUsers = new ArrayList<>(users);
    }

    /**
     * Creates a new SendDataRequest with all required values.
     *
     * @param messageId user defined id for resolving message reference
     * @param message human readable message
     * @param messageType type of message
     * @param users
     *            A <code>Collection</code> of
     *            {@link CollaborationUser}
     * @param data
     *            the arbitrary data to send
     */
    public SendDataRequest(String messageId, String message, String messageType,
        Collection<CollaborationUser> users, Object data) {
        super( messageId, message, messageType, data );
        // Data must be non-null here, while message and type are passed through unchecked.
        Assert.isNotNull(data);
        Assert.isNotNull(users);
        fUsers = new ArrayList<>(users);
    }

    /**
     * Get the users to send to.
     *
     * @return an unmodifiable <code>Collection</code> of
     *         {@link CollaborationUser}
     */
    public final Collection<CollaborationUser> getUsers() {
        return Collections.unmodifiableCollection(fUsers);
    }

    /*
     * SendDataRequest is always a send request.
     *
     * @see com.ibm.team.collaboration.core.meeting.CollaborationData#isSend()
     */
    @Override
    public final boolean isSend() {
        return true;
    }
}
