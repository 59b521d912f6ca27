package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.OAuthSecretType;
import com.ibm.team.repository.service.internal.dto.OAuthConsumerRegistrationDTO;

import java.util.List;

public interface IInternalOAuthConsumerRegistrationService {

    public abstract void setConsumerTrust(String consumerKey, boolean trusted)
            throws TeamRepositoryException;

    public abstract void setConsumerName(String consumerKey, String name)
            throws TeamRepositoryException;

    /**Sets the implicit component key for the given consumer key.
     * 
     * @param consumerKey OAuth consumer to be modified
     * @param componentId component identifier
     * @throws TeamRepositoryException
     */
    public abstract void setComponentId(String consumerKey, String componentId)
            throws TeamRepositoryException;

    /** Delete the current OAuth consumer key and revoke any tokens it issued.
     * 
     * @param consumerKey the OAuth consumer key to delete and revoke
     * @throws TeamRepositoryException an error occurred
     */
    public abstract void deleteConsumer(String consumerKey)
            throws TeamRepositoryException;

    public abstract void setConsumerSecret(String consumerKey,
            OAuthSecretType secretType, String secret)
            throws TeamRepositoryException;

    public abstract void setConsumerPreAuthorizationId(String consumerKey,
            String preAuthorizedUserId) throws TeamRepositoryException;

    public abstract ImmutableConsumer lookupConsumer(String consumerKey)
            throws TeamRepositoryException;

    void removePreAuthorizationId(String consumerKey) throws TeamRepositoryException;

    /**
     * Retrieves an OAuth consumer.
     * 
     * @param consumerKey
     *            the consumer key for the consumer
     * @return the consumer or <code>null</code> if there is no matching
     *         consumer
     * @throws TeamRepositoryException
     *             if an error occurs
     */
    public abstract OAuthConsumerRegistrationDTO getConsumer(String consumerKey) throws TeamRepositoryException;

    /**
     * Whether or not the given {@code consumerKey} represents a registered
     * consumer.
     * 
     * @param consumerKey
     *            the consumer to check for
     * @return {@code false} if the consumer is is not currently registered
     * @throws TeamRepositoryException
     *             if an error occurs
     */
    public abstract boolean isRegisteredConsumer(String consumerKey) throws TeamRepositoryException;

    /**
     * Return a list of all the consumers currently registered.
     * 
     * @return an array of OAuthConsumerRegistrationDTOs
     * @throws TeamRepositoryException
     *             if an error occurs
     */
    public abstract OAuthConsumerRegistrationDTO[] getConsumers() throws TeamRepositoryException;

    /**
     * 
     * @param consumerKey consumer key
     * @return list of free format string, with each entry being a reason why deletion not recommended. 
     * list will be empty if no reason deletion should not go ahead.
     * @throws TeamRepositoryException 
     */
    public abstract List<String> getReasonsToDenyDeletion(String consumerKey) throws TeamRepositoryException;

    /**
     * The oAuth specification requires that each consumer
     * register with the service provider with a unique key.
     * The consumer key may be human readable.
     * <p>This method returns the consumer key for the a consumer with the given name.
     * @param name a human readable name
     * @return the (first in unspecified order) consumer key to match the given name 
     * or the empty string if no consumer with matching name exists.
     * @throws TeamRepositoryException if an error occurs
     */
    public abstract String getConsumerKeyForName(String name) throws TeamRepositoryException;

}
