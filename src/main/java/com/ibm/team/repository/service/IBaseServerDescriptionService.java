package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A server description service that provides very basic information about the
 * server. This interface is intended to be shared between the team rajazz and
 * jts server description services in repository. You should use the more
 * specific ones when possible.
 * <p>
 * Properties that can not be determined are null.
 * </p>
 */
public interface IBaseServerDescriptionService {
    
    /**
     * Gets the "public URI root" of the server. This is the publicly known URI
     * which is used to construct context URIs and similar. It is the URI without the context root.
     * The URI does not end with a '/'.
     * <p>
     * Examples:
     * <ul>
     * <li>https://jazz.example.com:9443</li>
     * <li>https://jts.example.com:1234/somecontext</li>
     * <li>https://example.com/jts</li>
     * </ul>
     * </p>
     * 
     * @return The public URI root as described above
     */
    public String getPublicUriRoot();
    
    /**
     * Gets the server authentication realm name. This name displays in the user's browser
     * when the user is prompted for their authentication credentials.
     * 
     * @return the server authentication realm name, or null if there is none.
     */
    public String getAuthRealmName();
    
    /**
     * Generates and stores the server URI in the database. This should not be used if it is already 
     * set.  Unless it is known the server URI is not already set in the database, the URI should be obtained using 
     * {@link #getPublicUriInDatabase()} which, as opposed to {@link #getPublicUriRoot()}, will avoid replication 
     * conflicts.
     * 
     * @throws TeamRepositoryException
     */
    public void setPublicUriInDatabase() throws TeamRepositoryException;
    

    /**
     * Returns the server uri as stored in the database
     */
    public String getPublicUriInDatabase() throws TeamRepositoryException;    
    
    /**
     * @return true if the server is running in development mode
     */
    public boolean getIsInDevelopmentMode();
}
