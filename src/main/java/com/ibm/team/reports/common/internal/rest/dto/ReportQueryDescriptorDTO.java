package com.ibm.team.reports.common.internal.rest.dto;

import java.util.List;

public interface ReportQueryDescriptorDTO {
	String getQueryUUID();
	void setQueryUUID(String newQueryUUID);
	void unsetQueryUUID();
	boolean isSetQueryUUID();
	String getName();
	void setName(String newName);
	void unsetName();
	boolean isSetName();
	String getDescription();
	void setDescription(String newDescription);
	void unsetDescription();
	boolean isSetDescription();
	String getReportUUID();
	void setReportUUID(String newReportUUID);
	void unsetReportUUID();
	boolean isSetReportUUID();
	String getFolderUUID();
	void setFolderUUID(String newFolderUUID);
	void unsetFolderUUID();
	boolean isSetFolderUUID();
	List getParameterNames();
	void unsetParameterNames();
	boolean isSetParameterNames();
	List getParameterValues();
	void unsetParameterValues();
	boolean isSetParameterValues();
}
