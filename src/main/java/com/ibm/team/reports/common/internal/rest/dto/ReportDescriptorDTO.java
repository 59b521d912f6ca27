package com.ibm.team.reports.common.internal.rest.dto;

public interface ReportDescriptorDTO {
	String getName();
	void setName(String newName);
	void unsetName();
	boolean isSetName();
	String getDescription();
	void setDescription(String newDescription);
	void unsetDescription();
	boolean isSetDescription();
	boolean isShared();
	void setShared(boolean newShared);
	void unsetShared();
	boolean isSetShared();
	String getReportId();
	void setReportId(String newReportId);
	void unsetReportId();
	boolean isSetReportId();
	String getReportUUID();
	void setReportUUID(String newReportUUID);
	void unsetReportUUID();
	boolean isSetReportUUID();
}
