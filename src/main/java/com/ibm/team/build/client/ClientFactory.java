package com.ibm.team.build.client;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.repository.client.ITeamRepository;

/**
 * The factory used to get the appropriate {@link ITeamBuildClient} for your repository.
 */
public class ClientFactory 
{
    // Static --------------------------------------------------------------------------------------------------------

    // Creates a single throwaway instance when the class is loaded
    static
    {
        new ClientFactory();
    }

    // Constructors --------------------------------------------------------------------------------------------------

	private ClientFactory()
	{
        // Nothing to do
	}
	
    // Public methods ------------------------------------------------------------------------------------------------

    /**
     * Get the ITeamBuildClient for the current Jazz repository.
     * @param teamRepository The current Jazz repository.
     * @return A ITeamBuildClient for the current repository.
     * @throws IllegalArgumentException If teamRepository is null.
     */
    static public ITeamBuildClient getTeamBuildClient(ITeamRepository teamRepository) throws IllegalArgumentException
    {
        // Validating first makes a null repository fail with the documented
        // IllegalArgumentException instead of a NullPointerException from the call below.
        ValidationHelper.validateNotNull("teamRepository", teamRepository);
        // The cast assumes the repository returns a library implementing the requested interface;
        // any other object fails here with ClassCastException rather than returning null.
        return (ITeamBuildClient)teamRepository.getClientLibrary(ITeamBuildClient.class);
    }

    /**
     * Get the ITeamBuildRequestClient for the current Jazz repository.
     * @param teamRepository The current Jazz repository.
     * @throws IllegalArgumentException If teamRepository is null.
     * @return A ITeamBuildRequestClient for the current repository.
     */
    static public ITeamBuildRequestClient getTeamBuildRequestClient(ITeamRepository teamRepository)  throws IllegalArgumentException
    {
        ValidationHelper.validateNotNull("teamRepository", teamRepository);
        // The same cast rule applies here, keyed by the request client interface.
        return (ITeamBuildRequestClient)teamRepository.getClientLibrary(ITeamBuildRequestClient.class);
    }
}
