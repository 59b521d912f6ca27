/*
 * Describes a buildable file by its component, its versionable item and its SCM path, with a
 * getter and setter for each.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

public interface IBuildableFileDesc2{

	IComponentHandle getComponent();

	void setComponent(IComponentHandle componentHandle);

	IVersionableHandle getFileItem();

	void setFileItem(IVersionableHandle fileItem);

	String getScmPath();

	void setScmPath(String scmPath);
}
