/*
 * Data-transfer interface grouping a default team and a default project, both ProcessAreaDTO, with
 * a default ContributorDTO, each settable and unsettable.
 */
package com.ibm.team.dashboard.common.internal.dto;

public interface DashboardDefaultsDTO {
	ProcessAreaDTO getTeam();
	void setTeam(ProcessAreaDTO value);
	void unsetTeam();
	boolean isSetTeam();

	ProcessAreaDTO getProject();
	void setProject(ProcessAreaDTO value);
	void unsetProject();
	boolean isSetProject();

	ContributorDTO getContributor();
	void setContributor(ContributorDTO value);
	void unsetContributor();
	boolean isSetContributor();

}
