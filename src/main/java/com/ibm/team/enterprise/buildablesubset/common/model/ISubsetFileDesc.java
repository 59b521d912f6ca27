package com.ibm.team.enterprise.buildablesubset.common.model;

import java.util.List;

import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

/**
 * One file of a buildable subset: the file and its component, whether it is always built, and
 * the references of the criteria that brought it in.
 */
public interface ISubsetFileDesc {

	IComponentHandle getComponent();

	void setComponent(IComponentHandle value);

	IVersionableHandle getFileItem();

	void setFileItem(IVersionableHandle value);

	boolean isAlwaysBuild();

	void setAlwaysBuild(boolean value);

	/**
	 * The live list of the references of the criteria that added this file.
	 */
	List getCriteriaRefs();
}
