/*
 * Declares a REST read that takes a project area, wrapped in ParamsGetHiddenMenus, and answers
 * with an array of ActionMenu entries through getHiddenMenusEntries.
 */
package com.ibm.rqm.planning.common.service.rest;

import com.ibm.rqm.planning.common.web.editor.dto.ActionMenu;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/**
 * Provides information on hidden menu actions.
 */
public interface IHiddenMenusWebUIInitializerRestService extends com.ibm.team.repository.common.transport.ITeamModelledRestService {
	
	/**
	 * The project area is carried as a UUID object, not as a string.
	 */
	public static final class ParamsGetHiddenMenus implements com.ibm.team.repository.common.transport.IParameterWrapper {
		public UUID projectAreaUUID;
	}

	/**
	 * 
	 * @param params
	 * @throws TeamRepositoryException
	 */
	public ActionMenu[] getHiddenMenusEntries(final ParamsGetHiddenMenus params) throws TeamRepositoryException;
}
