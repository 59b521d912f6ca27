package com.ibm.team.tpt.common.internal.rest;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.tpt.internal.common.items.dto.UIItemDTO;

/**
 * The time tracking settings of a project area over REST, as the web client asks for them: its
 * default currency, its time codes and whether time tracking is enabled.
 */
public interface ITptRestService extends ITeamModelledRestService {

	/**
	 * The parameters of the calls of this service: the item id of the project area.
	 */
	public static class ParmsGet implements IParameterWrapper {
		public String projectAreaItemId;
	}

	/**
	 * @return the name of the default currency of the project area
	 */
	public String getProjectDefaultCurrencyName(ParmsGet param) throws TeamRepositoryException;

	/**
	 * @return the time codes of the project area
	 */
	public UIItemDTO[] getProjectAreaTimecodeList(ParmsGet param) throws TeamRepositoryException;

	/**
	 * @return "true" when time tracking is enabled in the project area, else "false"
	 */
	public String getProjectTimetrackingInfo(ParmsGet param) throws TeamRepositoryException;
}
