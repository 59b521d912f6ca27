/*
 * Declares a REST service for registering an application, which returns a string result, and for
 * unregistering one by title, using parameter types nested in IFriendsAdminRestService.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

import java.io.IOException;

public interface IApplicationRegistrationFriendRestService extends	ITeamModelledRestService {
	public String postRegisterApp(final IFriendsAdminRestService.ParmsNewApp newApp) throws TeamRepositoryException;
	public void postUnregisterApp(final IFriendsAdminRestService.ParmsTitle title) throws TeamRepositoryException, IOException;
}
