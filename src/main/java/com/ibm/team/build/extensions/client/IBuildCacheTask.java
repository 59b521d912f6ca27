package com.ibm.team.build.extensions.client;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/**
 * Build cache builder handle.
 * 
 */
public interface IBuildCacheTask {

    /**
     * Interface fields are implicitly public static final, so every implementer shares these
     * values.
     */
    String RespositoryUnknown = "unknown";
    String RespositoryAddress = "https://" + RespositoryUnknown + ":9999";
	
	/**
	 * @return The repository URI address.
	 */
	public String getRepositoryAddress();

    /**
     * Returns the team repository instance.
     * 
     * @return ITeamRepository connected to the associated repository.
     */
    public ITeamRepository getTeamRepository() throws TeamRepositoryException;

    /**
     * Retrieve the repository instance.
     * 
     * @param repositoryAddress address.
     * @return Repository instance.
     * @throws TeamRepositoryException connecting to repository.
     */
    public ITeamRepository getTeamRepository(final String repositoryAddress) throws TeamRepositoryException;
    
    /**
     * @param repositoryAddress address.
     * @return the repository universally unique identifier (UUID)
     */
    public UUID getTeamRepositoryUuid(final String repositoryAddress);

    /**
     * Create log message with a info level.
     * 
     * @param message message.
     */
    public void log(final String message);

    /**
     * Create log message.
     * 
     * @param message message.
     * @param level logger logging level.
     */
    public void log(final String message, final int level);

    /**
     * Create log message.
     * 
     * @param e exception.
     * @param level logger logging level.
     */
    public void log(final Throwable e, final int level);

    /**
     * Create log message.
     * 
     * @param message message.
     * @param e exception.
     * @param level logger logging level.
     */
    public void log(final String message, final Throwable e, final int level);

}
