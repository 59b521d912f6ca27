package com.ibm.team.enterprise.buildablesubset.common.model;

import java.util.List;
import java.util.Map;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.Visibility;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;

/**
 * A buildable subset: a named set of files of a build definition to build, kept as an item with
 * its owner, visibility, file descriptions, criteria and properties.
 */
public interface ISubset extends IAuditable, ISubsetHandle {

	String getLabel();

	void setLabel(String value);

	String getDescription();

	void setDescription(String value);

	IBuildDefinitionHandle getBuildDefinition();

	void setBuildDefinition(IBuildDefinitionHandle value);

	IContributorHandle getOwner();

	void setOwner(IContributorHandle value);

	Visibility getVisibility();

	void setVisibility(Visibility value);

	boolean isTransientSubset();

	void setTransientSubset(boolean value);

	ICriteria getCriteria();

	void setCriteria(ICriteria value);

	/**
	 * The live list of the subset's file descriptions.
	 */
	List<ISubsetFileDesc> getFileDescs();

	/**
	 * The live map of the subset's properties.
	 */
	Map<String, String> getProperties();
}
