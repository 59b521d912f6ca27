package com.ibm.team.build.internal.common.model.dto;

import java.util.List;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;

/**
 * The criteria of a build result search as the build's data transfer model carries them.
 */
public interface BuildResultSearchCriteria extends IBuildResultSearchCriteria {
	int getBuildDefinitionCriteriaFlags();

	void setBuildDefinitionCriteriaFlags(int value);

	void unsetBuildDefinitionCriteriaFlags();

	boolean isSetBuildDefinitionCriteriaFlags();

	boolean isOptionalPersonalBuildFiltered();

	void setOptionalPersonalBuildFiltered(boolean value);

	void unsetOptionalPersonalBuildFiltered();

	boolean isSetOptionalPersonalBuildFiltered();

	List<IBuildDefinitionHandle> getOptionalBuildDefinitions();

	void unsetOptionalBuildDefinitions();

	boolean isSetOptionalBuildDefinitions();

	List<String> getOptionalTags();

	void unsetOptionalTags();

	boolean isSetOptionalTags();

	List<IBuildEngineHandle> getOptionalBuildEngines();

	void unsetOptionalBuildEngines();

	boolean isSetOptionalBuildEngines();

	List<IContributorHandle> getOptionalContributors();

	void unsetOptionalContributors();

	boolean isSetOptionalContributors();

	List<IProcessAreaHandle> getOptionalProcessAreas();

	void unsetOptionalProcessAreas();

	boolean isSetOptionalProcessAreas();

	List<String> getOptionalBuildStates();

	void unsetOptionalBuildStates();

	boolean isSetOptionalBuildStates();

	List<IProjectAreaHandle> getOptionalProjectAreas();

	void unsetOptionalProjectAreas();

	boolean isSetOptionalProjectAreas();
}
