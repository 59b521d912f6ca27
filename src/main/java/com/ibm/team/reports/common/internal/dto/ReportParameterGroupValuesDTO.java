/*
 * Pairs a group name with a list of parameter entries. The list has no setter, so it is filled in
 * place through getParameters.
 */
package com.ibm.team.reports.common.internal.dto;

import com.ibm.team.reports.common.dto.IReportParameterGroupValues;

public interface ReportParameterGroupValuesDTO extends IReportParameterGroupValues{
	java.lang.String getGroupName();
	void setGroupName(java.lang.String newGroupName);
	void unsetGroupName();
	boolean isSetGroupName();
	java.util.List getParameters();
	void unsetParameters();
	boolean isSetParameters();
}
