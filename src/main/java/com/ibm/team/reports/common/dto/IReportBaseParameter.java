/*
 * Base for report parameters and parameter groups, carrying a name and a display name.
 */
package com.ibm.team.reports.common.dto;

public interface IReportBaseParameter {

	public String getName();

	public void setName(String name);

	public String getDisplayName();

	public void setDisplayName(String displayName);

}
