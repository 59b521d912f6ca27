/*
 * Splits results into two raw lists, teams and shared, which have no setters and are filled in
 * place.
 */
package com.ibm.team.dashboard.common.internal.dto;

import java.util.List;

public interface SearchResultsDTO {

	List getTeams();
	void unsetTeams();
	boolean isSetTeams();

	List getShared();
	void unsetShared();
	boolean isSetShared();	
}
