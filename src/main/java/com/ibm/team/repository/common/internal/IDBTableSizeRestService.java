package com.ibm.team.repository.common.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.DBTableSizeDTO;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

/**
 * Tells how much the database holds of each item type.
 */
public interface IDBTableSizeRestService extends ITeamModelledRestService {

	/**
	 * @return one row an item type: its items, states and content size
	 */
	DBTableSizeDTO[] getDBTableSizeStats() throws TeamRepositoryException;
}
