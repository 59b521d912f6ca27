package com.ibm.team.collaboration.core.provider;

import com.ibm.team.collaboration.core.session.CollaborationSession;
import com.ibm.team.collaboration.core.session.CollaborationUser;

/**
 * A collaboration provider creates collaboration session instances for the
 * instant messaging service it has been developed for. Not all providers
 * support all features of the collaboration framework; this is reflected by
 * the provider advertising its capabilities using
 * {@link #getCapabilities() getCapabilities()} method.
 *
 * @see com.ibm.team.collaboration.core.session.CollaborationSession
 */
public interface ICollaborationProvider {

    /** Suggested provider capability indicating communication of instant messages. */
    public static final int CAPABILITY_IM = 1;

    /** Suggested provider capability indicating communication of voice.*/
    public static final int CAPABILITY_VOICE = 2;

    /** Suggested provider capability indicating communication of files. */
    public static final int CAPABILITY_FILE = 4;

    /** Suggested provider capability indicating one-to-multiple communication. */
    public static final int CAPABILITY_NWAY = 1<<9;

    /** Suggested provider capability indicating support for team meetings. */
    public static final int CAPABILITY_TEAM = 1<<10;

    /**
     * Suggested provider capability indicating availability of user query,
     * which may locate CollaborationUser objects using username lookup.
     */
    public static final int CAPABILITY_USER = 1<<16;

    /** Suggested provider capability indicating <i>no</i> capabilities. */
    public static final int CAPABILITY_NONE = 0;

    /**
     * Disposes the resources of this provider.
     */
    public void dispose();

    /**
     * Determines the capabilities of this provider.
     *
     * @return provider's capabilities
     */
    public int getCapabilities();

    /**
     * Display name useful for user interface rendering.
     *
     * @return name, will not be empty or <code>null</code>
     */
    public String getDisplayName();

    /**
     * Returns a unique id describing this provider.
     *
     * @return non-empty id
     */
    public String getId();

    /**
     * Get this provider's collaboration session with the given id, creating
     * it for the given user if none exists yet.
     *
     * @param user
     *            to use as the local user of this session
     * @param uuid to identify as session id
     * @return session with the given id, may be <code>null</code> if it could
     *   not be created
     */
    public CollaborationSession getSession(CollaborationUser user, String uuid);


    /**
     * Get this provider's collaboration session if active. Will return same
     * instance as session obtained via
     * {@link #getSession(CollaborationUser, String)} or <code>null</code>.
     *
     * @param uuid the session id
     * @return running session with supplied UUID, may be <code>null</code>
     */
    public CollaborationSession getSession(String uuid );


}
