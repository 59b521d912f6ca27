/*
 * A named parameter holding a list of base parameters; since a group is itself a base parameter,
 * groups can nest.
 */
package com.ibm.team.reports.common.dto;

import java.util.List;

public interface IReportParameterGroup extends IReportBaseParameter {

	public List<IReportBaseParameter> getParameters();

}
