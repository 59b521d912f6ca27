package com.ibm.team.enterprise.buildablesubset.common.dto;

import java.util.List;

import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

/**
 * One file of a buildable subset document: the file, its component and path, whether it is
 * always built, and the references of the criteria that brought it in.
 */
public interface IBuildableFileDesc2 {

	IComponentHandle getComponent();

	void setComponent(IComponentHandle value);

	IVersionableHandle getFileItem();

	void setFileItem(IVersionableHandle value);

	String getScmPath();

	void setScmPath(String value);

	boolean isAlwaysBuild();

	void setAlwaysBuild(boolean value);

	/**
	 * The live list of the references of the criteria that added this file.
	 */
	List<String> getCriteriaReferences();
}
