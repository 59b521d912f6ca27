package com.ibm.team.repository.service.discovery;

import com.ibm.team.repository.service.internal.IInternalFriendsService;

/**
 * Interface for internal, local-only, friends service
 * Extends IInternalFriendsService so that all of that interface's methods 
 * are available.
 *
 */
public interface ILocalInternalFriendsService extends IInternalFriendsService {
	
}
