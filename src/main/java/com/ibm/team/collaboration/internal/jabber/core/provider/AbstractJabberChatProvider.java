/*
 * Derives a lowercase chat user id for a collaboration user and leaves XMPP connection creation
 * and the server type to subclasses. A contributor id from getContributorId is returned unchanged
 * when present. Otherwise the display name is rewritten into ASCII and stored in the getUserIds
 * map under the user's UUID.
 */
package com.ibm.team.collaboration.internal.jabber.core.provider;

import com.ibm.icu.text.Normalizer;
import com.ibm.team.collaboration.core.account.CollaborationAccountInfo;
import com.ibm.team.collaboration.core.provider.CollaborationProvider;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.jabber.core.JabberMessages;
import com.ibm.team.repository.common.UUID;

import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

abstract class AbstractJabberChatProvider extends CollaborationProvider{

    protected AbstractJabberChatProvider(String id, String name) {
        super(id, name);
    }

    /**
     * Returns true only when every character is a Java identifier part, so an empty string counts
     * as normalized.
     */
    private static final boolean isNormalized(String text) {
        for (int i =0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isJavaIdentifierPart(c))
                return false;
        }
        return true;
    }

    public final String getUserId(CollaborationUser user, IProgressMonitor monitor) {
        Assert.isNotNull(user);

        if (monitor == null)
            monitor = new NullProgressMonitor();

        try {
            // The 200 work units are split into 180 for the contributor lookup and 20 for reading
            // the display name.
            monitor.beginTask(JabberMessages.AbstractJabberConnectionProvider_0, 200);
            String userId = getContributorId(user, new SubProgressMonitor(monitor, 180, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));

            // A contributor id skips lowercasing and is not recorded in the map.
            if (userId != null)
                return userId;

            // use the display name as the user id
            StringBuilder text = new StringBuilder(user.getUserName(new SubProgressMonitor(monitor, 20, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)));
            // For example, "Ann O'Neil" becomes "Ann_O-Neil".
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (Character.isWhitespace(c))
                    text.setCharAt(i, '_');
                else if (c == '\'')
                    text.setCharAt(i, '-');
            }
            userId = text.toString();

            // A hyphen is not an identifier part, so "Ann_O-Neil" also goes through this branch,
            // but its ASCII characters survive. "José" decomposes into "Jose" plus a combining
            // accent, and the accent is then stripped.
            if (!isNormalized(userId)) {
                // decompose accented characters and drop everything outside ASCII
                userId = Normalizer.normalize(userId, Normalizer.NFD, 32);
                userId = userId.replaceAll("[^\\p{ASCII}]", "");  //$NON-NLS-1$//$NON-NLS-2$
            }

            userId = userId.toLowerCase();
            getUserIds().put(user.getUUID(), userId);
            return userId;
        }
        finally {
            // Runs on the early contributor-id return as well.
            monitor.done();
        }
    }

    protected abstract XMPPConnection doCreateConnection(CollaborationAccountInfo accountInfo) throws XMPPException;

    /**
     * Gives package code the same map that getUserId fills.
     */
    final Map<UUID, String> getUsers() {
        return getUserIds();
    }

    protected abstract String getServerType();
}
