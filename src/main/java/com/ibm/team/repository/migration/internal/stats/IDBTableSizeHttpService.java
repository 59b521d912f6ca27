/*
 * Adds no members; it only gives ITeamRestService a distinct subtype.
 */
package com.ibm.team.repository.migration.internal.stats;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IDBTableSizeHttpService extends ITeamRestService {
	
}
