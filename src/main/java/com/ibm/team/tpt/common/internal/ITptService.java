package com.ibm.team.tpt.common.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.tpt.internal.common.items.dto.UIItemDTO;

/**
 * The server service of time tracking and project finances: the settings of a project area that
 * the time sheets and the cost attributes of work items depend on. Clients reach it through the
 * repository's service interface (see {@link com.ibm.team.tpt.internal.client.ITptClient}).
 */
public interface ITptService {

	/**
	 * @param projectAreaId the item id of the project area
	 * @return the name of the default currency of the project area
	 * @throws TeamRepositoryException when the project area cannot be read
	 */
	String fetchDefaultCurrencyName(String projectAreaId) throws TeamRepositoryException;

	/**
	 * @param projectAreaId the item id of the project area
	 * @return the time codes of the project area
	 * @throws TeamRepositoryException when the project area cannot be read
	 */
	UIItemDTO[] fetchProjectAreaTimecode(String projectAreaId) throws TeamRepositoryException;

	/**
	 * @param projectAreaId the item id of the project area
	 * @return whether time tracking is enabled in the project area
	 * @throws TeamRepositoryException when the project area cannot be read
	 */
	boolean fetchTimeTrackingInfo(String projectAreaId) throws TeamRepositoryException;
}
