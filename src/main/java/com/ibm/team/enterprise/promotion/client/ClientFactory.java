package com.ibm.team.enterprise.promotion.client;

import com.ibm.team.enterprise.internal.promotion.common.helper.ValidationHelper;
import com.ibm.team.repository.client.ITeamRepository;

/**
 * Use this factory class to get the Promotion client library.
 * 
 */

public class ClientFactory {

	// Creates and discards one instance when the class is loaded.
	static {
		new ClientFactory();
	}

	private ClientFactory(){
		// inhibit instantiation
	}
	
	/**
	 * Get the promotion API to perform promotion tasks.
	 * 
	 * @param teamRepository
	 *            The repository to connect the API to.
	 * @return The Promotion API.
	 * @throws IllegalArgumentException
	 *             if teamRepository is null.
	 */
	
	public static IPromotionClient getPromotionClient(ITeamRepository teamRepository) throws IllegalArgumentException {
		
		// Rejects null up front with the documented IllegalArgumentException, before
		// getClientLibrary is called on the repository.
		ValidationHelper.validateNotNull("teamRepository", teamRepository); //$NON-NLS-1$
		
		// The cast throws ClassCastException if the library returned for IPromotionClient.class
		// does not implement that interface.
		return (IPromotionClient) teamRepository.getClientLibrary(IPromotionClient.class);
		
	}
}
