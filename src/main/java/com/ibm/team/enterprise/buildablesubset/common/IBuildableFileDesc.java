/*
 * Describes a buildable file by component, item id and SCM path, with criteria references and a
 * mutable always-build flag.
 */
package com.ibm.team.enterprise.buildablesubset.common;

import java.util.List;

/**
 * Representing a buildable file as a description
 * 
 *
 */
public interface IBuildableFileDesc {

	String getComponentId();

	String getFileItemId();

	String getScmPath();
	
	void setScmPath(String path);

	List<String> getCriteriaReferences();
	
	boolean isAlwaysBuild();
	
	void setAlwaysBuild(boolean alwaysBuild);

}
