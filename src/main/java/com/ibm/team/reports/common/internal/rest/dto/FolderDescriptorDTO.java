package com.ibm.team.reports.common.internal.rest.dto;

public interface FolderDescriptorDTO {
	String getFolderUUID();
	void setFolderUUID(String newFolderUUID);
	void unsetFolderUUID();
	boolean isSetFolderUUID();
	String getName();
	void setName(String newName);
	void unsetName();
	boolean isSetName();
	String getDescription();
	void setDescription(String newDescription);
	void unsetDescription();
	boolean isSetDescription();
	String getParentUUID();
	void setParentUUID(String newParentUUID);
	void unsetParentUUID();
	boolean isSetParentUUID();
	String getTeamAreaUUID();
	void setTeamAreaUUID(String newTeamAreaUUID);
	void unsetTeamAreaUUID();
	boolean isSetTeamAreaUUID();
	boolean isShared();
	void setShared(boolean newShared);
	void unsetShared();
	boolean isSetShared();
	boolean isSystem();
	void setSystem(boolean newSystem);
	void unsetSystem();
	boolean isSetSystem();
}
