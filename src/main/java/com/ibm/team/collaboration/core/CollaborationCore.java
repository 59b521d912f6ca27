package com.ibm.team.collaboration.core;

import com.ibm.team.collaboration.core.service.ICollaborationService;
import com.ibm.team.collaboration.internal.core.service.DefaultCollaborationService;

/**
 * Static methods for collaboration core. This class cannot be instantiated.
 *
 * @see ICollaborationService
 *
 */
public final class CollaborationCore {

	/**
	 * Private default constructor to prevent instantiation.
	 */
	private CollaborationCore() {
		// Do nothing
	}

	/**
	 * Returns the instance of the collaboration service.
	 *
	 * @return The collaboration service.
	 */
	@SuppressWarnings("deprecation")
	public static ICollaborationService getCollaborationService() {
		// The deprecation warning suppressed above stems from this call; every caller shares
		// whatever instance it returns.
		return DefaultCollaborationService.getInstance();
	}

}
