package com.ibm.team.repository.service.jts.auth;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Implemented by ApplicationContextService. A missing application token or an unknown application
 * is not an error there: methods return null, or false from isRegisteredApplication.
 * TeamRepositoryException signals a failed lookup of registrations or of the application's own
 * title or name.
 */
public interface IApplicationContextService {
    
    /**
     * Returns the application ID (if registered) for the current context.
     * 
     * @return the appId
     * @throws TeamRepositoryException
     */
    String getApplicationId()
    throws TeamRepositoryException;
    
    /**
     * Returns <code>true</code> if and only if the specified application ID is registered
     * with the repository.
     * 
     * @param appId the application ID
     * @return <code>true</code> if and only if the specified application ID is registered
     *         with the repository
     * @throws TeamRepositoryException
     */
    boolean isRegisteredApplication(String appId)
    throws TeamRepositoryException;

    /**
     * Returns the application's title (if registered) for the current context.  If
     * the application has not been registered or the application cannot provide an
     * application title of its own, the value <code>null</code> is returned.
     * 
     * @return the application's title if the application has registered with the repository
     *         and the application can provide its own title or <code>null</code> otherwise
     * @throws TeamRepositoryException
     */
    String getApplicationTitle()
    throws TeamRepositoryException;
    
       
    /**
     * Returns the application's full name (if registered) for the current context.  If
     * the application has not been registered or the application cannot provide an
     * application name of its own, the value <code>null</code> is returned.
     * 
     * @return the application's name if the application has registered with the repository
     *         and the application can provide its own name or <code>null</code> otherwise
     * @throws TeamRepositoryException
     */
    String getFullApplicationName()
    throws TeamRepositoryException;

    /**
     * Returns the consumer's name (if registered) for the current context.
     * 
     * @return the consumer's name if the application has registered with the repository
     *         and the application can provide its name or <code>null</code> otherwise.
     * @throws TeamRepositoryException
     */
    String getConsumerName()
    throws TeamRepositoryException;
}
