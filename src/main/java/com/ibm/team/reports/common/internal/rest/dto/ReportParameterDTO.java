package com.ibm.team.reports.common.internal.rest.dto;

import java.util.List;

public interface ReportParameterDTO {
	String getParameterName();
	void setParameterName(String newParameterName);
	void unsetParameterName();
	boolean isSetParameterName();
	int getFlags();
	void setFlags(int newFlags);
	void unsetFlags();
	boolean isSetFlags();
	List getValues();
	void unsetValues();
	boolean isSetValues();
	List getChildren();
	void unsetChildren();
	boolean isSetChildren();
	List getLabels();
	void unsetLabels();
	boolean isSetLabels();
}
