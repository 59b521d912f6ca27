package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.OAuthSecretType;
import com.ibm.team.repository.service.auth.IAuthRequestHandlerRunnable;
import com.ibm.team.repository.service.internal.dto.OAuthConsumerRegistrationDTO;
import com.ibm.team.repository.service.internal.identity.UserIdentity;
import com.ibm.team.repository.service.internal.monitoring.IgnoreAsRootService;
import com.ibm.team.repository.service.internal.util.IRequestHandler;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.oauth.OAuthException;

public interface IInternalOAuthServiceProvider {


    void handleRequestTokenRequest(HttpServletRequest request, HttpServletResponse response) throws IOException,
            TeamRepositoryException, ServletException;

    void handleAccessTokenRequest(HttpServletRequest request, HttpServletResponse response) throws IOException,
            TeamRepositoryException, ServletException;

    void handleAuthorizeRequest(HttpServletRequest request, HttpServletResponse response) throws IOException,
            TeamRepositoryException, ServletException;

    /**
     * This method implements the RegisterConsumer service for OAuth.
     * Note that the registration's consumer name is required to be unique, 
     * and any request using a consumer name that is that of an existing consumer 
     * will be rejected.
     * 
     * @param request
     * @param response
     * @throws IOException
     * @throws TeamRepositoryException
     * @throws ServletException
     */
    void handleRegisterConsumerRequest(HttpServletRequest request, HttpServletResponse response) throws IOException,
            TeamRepositoryException, ServletException;

    void handleExpireTokenRequest(HttpServletRequest request, HttpServletResponse response) throws IOException,
            TeamRepositoryException, ServletException;

    /**
     * Sets up an OAuth "execution context". The request handler Runnable will be invoked after setting up the 
     * execution context and after invoking the Runnable, the execution context will be dismantled.
     * 
     * @param request the HTTP request being handled by the server
     * @param response the HTTP response object.
     * @param requestHandler
     * @return
     * @throws IOException
     */
    @IgnoreAsRootService
    public abstract IAuthRequestHandlerRunnable handleOAuthRequest(HttpServletRequest request, HttpServletResponse response,
            IRequestHandler requestHandler) throws IOException;


    /**
     * The {@link #registerConsumer(String, OAuthSecretType, String)} service will not approve 
     * consumer registrations. Approval of registrations must be done by Jazz Administrators
     * from within Jazz.
     * <p>
     * A third party consumer will register by calling the createConsumer service on the peer Jazz.
     * The createConsumer service will forward a registration request with the authentication credentials delivered via the
     * createConsumer request.
     * <p>
     * This method returns an array of consumer registrations that were initiated via the createConsumer service.
     * 
     * @return an array of newly provisional consumer registrations.
     * @throws TeamRepositoryException if the current user lacks the appropriate permissions to use this method.
     */
    OAuthConsumerRegistrationDTO[] getProvisionalRegistrations()
            throws TeamRepositoryException;

    /**
     * After calling the getProvisionalRegistrations service to access pending registrations can be
     * approved or rejected. The registration will also be assigned a trust. Consumers that are defined
     * to be trusted - will be given access to data visible by all users.
     * 
     * @param consumerKey the consumer key for the registration
     * @param accept the decision of whether to accept the registration or not.
     * @param trust the trust to assign to this consumer.
     * 
     * @throws TeamRepositoryException if the current user lacks the appropriate permissions to use this method.
     */
    void approveProvisionalRegistration(String consumerKey, boolean accept,
            boolean trust) throws TeamRepositoryException;

    OAuthConsumerRegistrationDTO[] getConsumers() throws TeamRepositoryException;


    /**
     * Delete the current OAuth consumer key and revoke any tokens it issued.
     * 
     * @param consumerKey the OAuth consumer key to delete and revoke
     * @throws TeamRepositoryException
     *             an error occurred
     */
    void deleteConsumer(String consumerKey) throws TeamRepositoryException;

    void setConsumerSecret(String consumerKey, OAuthSecretType secretType,
            String secret) throws TeamRepositoryException;

    /**
     * Sets a new descriptive name for the consumer. 
     * Note that the name must be unique and names are not trimmed. Thus, names that have leading or
     * trailing spaces are considered unique and distinct from those
     * that do not.
     * <p>
     * Also note that the name is validated for unicode character compliance and if there is non-compliancy,
     * the names are normalized to only allow unicode character in the following ranges:
     * <ul>
     * <li>0x20 .. 0x7E
     * <li>0xA0 .. 0xFF
     * <li>0x100 .. 0x17F
     * </ul>
     * If the supplied name cannot be made compliant (e.g. total length is 1 and the only character is 0x25b3)
     * then a cteam exception will be generated.
     * 
     * @param consumerKey
     * @param name
     * @throws TeamRepositoryException
     */
    void setConsumerName(String consumerKey, String name)
            throws TeamRepositoryException;

    OAuthConsumerRegistrationDTO getProvisionalRegistration(String consumerKey)
            throws TeamRepositoryException;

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
    OAuthConsumerRegistrationDTO getConsumer(String consumerKey)
            throws TeamRepositoryException;
    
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
    boolean isRegisteredConsumer(String consumerKey)
            throws TeamRepositoryException;
    
    /**
     * @param consumerName a name of a consumer
     * @param secretType how is the secret encoded. One of {@link OAuthSecretType#PLAIN} (default) or {@link OAuthSecretType#RSA_PRIVATE}.
     * @param secret the secret to use for verification of messages
     * @return the consumer key
     * @throws TeamRepositoryException
     */
    String registerConsumer(String consumerName, OAuthSecretType secretType, String secret)
            throws TeamRepositoryException;

    IOAuthPrincipal getOAuthPrincipal(HttpServletRequest request) throws OAuthException, TeamRepositoryException;

    /**
     * Create an access token and secret for an OAuth consumer for a particular
     * user.
     * 
     * @param consumerKey
     *            the tokens for which the access tokens will be useable
     * @param authenticatedUser
     *            the user for whom the tokens will work
     * @return an array of the access token and the token secret
     * @throws TeamRepositoryException
     *             if there is an error or the consumer is not defined or
     *             trusted and on behaf was supplied
     */
    String[] createAccessTokenAndSecret(String consumerKey,
	    UserIdentity authenticatedUser) throws TeamRepositoryException;

    /**
     * Determines if there is a registered consumer whose implicit flow
     * component key matches the given {@code componentId}.
     * 
     * @param componentId
     *            the component identifier to search for
     * @return {@code true} if there is a consumer whose implicit component id
     *         matches
     * @throws TeamRepositoryException
     *             if an error occurs
     */
    boolean doesImplicitComponentKeyExists(final String componentId)
	    throws TeamRepositoryException;

    /**
     * Remove all expired request and access tokens. A token expires if it hasn't seen any use for a server-defined amount of time.
     */
    void pruneExpiredTokens() throws TeamRepositoryException;

    interface IOAuthPrincipal {
        UserIdentity getIdentity();
        String getAccessToken();
        String getTokenSecret();
        boolean isApplicationFunctionalUser();
        String getConsumerKey();
    }

    void handleGetProvisionalRegistrationsStatus(HttpServletRequest request,
            HttpServletResponse response) throws TeamRepositoryException, IOException;

}
