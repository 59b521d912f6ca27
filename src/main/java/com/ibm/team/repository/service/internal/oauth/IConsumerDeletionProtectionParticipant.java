package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Extensions participating in the oauth and oauth2 components must provide an implementation of this class.
 * The extension is responsible to determine if an oauth consumer should be deleted.
 */
public interface IConsumerDeletionProtectionParticipant {
    /**
     * This method is responsible to determine if the oauth consumer with the given key
     * may be deleted.
     * @return <code>null</code> if it is OK to delete the consumer, otherwise the reason for not allowing
     *          consumer deletion. E.g. "1 project area still use this consumer"
     */
    public abstract String shouldAllowConsumerDeletion(String consumerKey) throws TeamRepositoryException;
}
