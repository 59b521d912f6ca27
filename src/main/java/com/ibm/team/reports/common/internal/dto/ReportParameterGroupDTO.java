/*
 * A named parameter group holding a list of child parameters, which is changed in place because no
 * setter exists.
 */
package com.ibm.team.reports.common.internal.dto;

import com.ibm.team.reports.common.dto.IReportParameterGroup;

import java.util.List;

public interface ReportParameterGroupDTO extends ReportBaseParameterDTO, IReportParameterGroup {
	List getParameters();
	void unsetParameters();
	boolean isSetParameters();
}
