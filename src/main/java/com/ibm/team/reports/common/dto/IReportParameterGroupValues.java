/*
 * Pairs a group name with the value lists of its parameters.
 */
package com.ibm.team.reports.common.dto;

import java.util.List;

public interface IReportParameterGroupValues {

	public String getGroupName();

	public void setGroupName(String groupName);

	public List<IReportParameterValues> getParameters();

}
