/*
 * Data-transfer interface of seven boolean permission flags: add tab, create, modify, delete, and
 * view personal, view team and view project.
 */
package com.ibm.team.dashboard.common.internal.dto;

public interface PermissionsDTO {
	boolean isAddTab();
	void setAddTab(boolean value);
	void unsetAddTab();
	boolean isSetAddTab();

	boolean isCreate();
	void setCreate(boolean value);
	void unsetCreate();
	boolean isSetCreate();

	boolean isModify();
	void setModify(boolean value);
	void unsetModify();
	boolean isSetModify();

	boolean isDelete();
	void setDelete(boolean value);
	void unsetDelete();
	boolean isSetDelete();

	/**
	 * Every flag is a primitive boolean, so its is-set query is the only way to tell an unset flag
	 * from false.
	 */
	boolean isViewPersonal();
	void setViewPersonal(boolean value);
	void unsetViewPersonal();
	boolean isSetViewPersonal();

	boolean isViewTeam();
	void setViewTeam(boolean value);
	void unsetViewTeam();
	boolean isSetViewTeam();

	boolean isViewProject();
	void setViewProject(boolean value);
	void unsetViewProject();
	boolean isSetViewProject();

}
