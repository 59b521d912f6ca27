package com.ibm.team.collaboration.core.session;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A representation of a collaboration user.
 * <p>
 * Subclasses are not intended for regular clients, please consult the description of
 * {@link ICollaborationProvider}.
 * </p>
 */
public abstract class CollaborationUser {

    /** The set of user properties we're interested in. */
    public static final Collection<String> CONTRIBUTOR_PROPERTIES =
        Collections.unmodifiableCollection(Arrays.asList(new String[] { IContributor.NAME_PROPERTY,
                IContributor.USERID_PROPERTY, IContributor.EMAIL_ADDRESS_PROPERTY, IContributor.DETAILS_PROPERTY }));

    /**
     * {@inheritDoc}
     */
    public abstract boolean equals(Object obj);

    /**
     * Returns the contributor that is represented by this user. Provider implementers should
     * return <code>null</code> if the represented user is not a team user.
     * 
     * @return the contributor handle or <code>null</code>.
     */
    public IContributorHandle getContributor() {

        // The default marks a user that is not a team user. For such users, the session's getUser
        // skips the repository login check on cache hits. findContributor also skips the user's
        // own repository and scans all logged-in repositories.
        return null;
    }

    /**
     * Returns the EMail address of this users.
     * 
     * @param monitor the progress monitor. May be <code>null</code>.
     * @return the EMail address or <code>null</code> if the address could not be determined.
     */
    public abstract String getEmailAddress(IProgressMonitor monitor);

    /**
     * The unique identifier of this user.
     * 
     * @param monitor the progress monitor. May be <code>null</code>.
     * @return the user id or <code>null</code> if the user id could not be determined.
     */
    public abstract String getUserId(IProgressMonitor monitor);

    /**
     * The user name.
     * 
     * @param monitor the progress monitor. May be <code>null</code>.
     * @return the user name or <code>null</code> if the user name could not be determined.
     */
    public abstract String getUserName(IProgressMonitor monitor);

    /**
     * The runtime-unique identifier of this user.
     * 
     * @return the runtime-unique user id.
     */
    public abstract UUID getUUID();

    /**
     * {@inheritDoc}
     */
    public abstract int hashCode();

    /**
     * {@inheritDoc}
     */
    public String toString() {

        final StringBuilder builder = new StringBuilder(64);
        builder.append("User["); //$NON-NLS-1$
        builder.append("uuid="); //$NON-NLS-1$
        // Only the UUID is printed, so this never calls the getters that take a progress monitor.
        builder.append(getUUID());
        builder.append(']');
        return builder.toString();
    }
}
