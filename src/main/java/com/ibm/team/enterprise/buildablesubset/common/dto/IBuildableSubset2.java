package com.ibm.team.enterprise.buildablesubset.common.dto;

import java.util.List;
import java.util.Map;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

/**
 * A buildable subset as the buildable subset documents carry it: its label, owner, build
 * definition, last modification, files, criteria and properties.
 */
public interface IBuildableSubset2 {

	String getLabel();

	void setLabel(String value);

	IContributorHandle getOwner();

	void setOwner(IContributorHandle value);

	IBuildDefinitionHandle getBuildDefinition();

	void setBuildDefinition(IBuildDefinitionHandle value);

	Visibility getVisibility();

	void setVisibility(Visibility value);

	IWorkspaceHandle getWorkspace();

	void setWorkspace(IWorkspaceHandle value);

	String getDescription();

	void setDescription(String value);

	String getModifiedTimestamp();

	void setModifiedTimestamp(String value);

	/**
	 * The live list of the subset's files.
	 */
	List<IBuildableFileDesc2> getBuildableFileDescs();

	/**
	 * The live list of the subset's criteria.
	 */
	List<IBuildableSubsetCriteria2> getCriteria();

	/**
	 * The live map of the subset's properties.
	 */
	Map<String, String> getProperties();
}
