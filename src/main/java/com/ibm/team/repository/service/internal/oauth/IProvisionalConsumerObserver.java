/*
 * Declares three callbacks, for a provisional consumer being registered, deleted or updated; each
 * receives the ProvisionalOAuthConsumerRegistration concerned and may throw
 * TeamRepositoryException back to its caller.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface IProvisionalConsumerObserver {
    void notifyConsumerRegistered(
            IProvisionalOAuthConsumerRegistrationService.ProvisionalOAuthConsumerRegistration registration)
            throws TeamRepositoryException;

    void notifyConsumerDeleted(
            IProvisionalOAuthConsumerRegistrationService.ProvisionalOAuthConsumerRegistration registration)
            throws TeamRepositoryException;

    void notifyConsumerUpdated(
            IProvisionalOAuthConsumerRegistrationService.ProvisionalOAuthConsumerRegistration registration)
            throws TeamRepositoryException;
}
