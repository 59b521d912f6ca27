package com.ibm.team.reports.common.internal.rest.dto;

import java.util.List;

public interface ReportParameterGroupDTO {
	String getGroupName();
	void setGroupName(String newGroupName);
	void unsetGroupName();
	boolean isSetGroupName();
	List getParameters();
	void unsetParameters();
	boolean isSetParameters();
}
