/*
 * Describes a process area by item id and name, with a path, a list of children and two boolean
 * flags, member and canDelete.
 */
package com.ibm.team.dashboard.common.internal.dto;

import java.util.List;

/**
 * Interface representing a process area
 */
public interface ProcessAreaDTO {

	String getItemId();
	void setItemId(String value);
	void unsetItemId();
	boolean isSetItemId();

	String getName();
	void setName(String value);
	void unsetName();
	boolean isSetName();
	
	/**
	 * Path and children are raw Lists without setters, changed through the returned list, and
	 * their element types are not declared here.
	 */
	List getPath();
	void unsetPath();
	boolean isSetPath();
	
	List getChildren();
	void unsetChildren();
	boolean isSetChildren();
	
	boolean isMember();
	void setMember(boolean value);
	void unsetMember();
	boolean isSetMember();
	
	boolean isCanDelete();
	void setCanDelete(boolean value);
	void unsetCanDelete();
	boolean isSetCanDelete();
	
}
