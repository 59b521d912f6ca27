/*
 * Holds one parameter's entry by parameter name, with integer flags and values, labels and
 * children lists. None of the lists has a setter, so callers add to them through the getters.
 */
package com.ibm.team.reports.common.internal.dto;

import com.ibm.team.reports.common.dto.IReportParameterValues;

public interface ReportParameterValuesDTO extends IReportParameterValues{
	java.lang.String getParameterName();
	void setParameterName(java.lang.String newParameterName);
	void unsetParameterName();
	boolean isSetParameterName();
	int getFlags();
	void setFlags(int newFlags);
	void unsetFlags();
	boolean isSetFlags();
	java.util.List getValues();
	void unsetValues();
	boolean isSetValues();
	java.util.List getLabels();
	void unsetLabels();
	boolean isSetLabels();
	java.util.List getChildren();
	void unsetChildren();
	boolean isSetChildren();
}
