package com.ibm.team.build.internal.common.model.dto;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;

/**
 * What a query for build results searches: definitions, engines, contributors, process and project areas,
 * tags and build states, and whether personal builds are included.
 */
public interface IBuildResultSearchCriteria {

	IBuildDefinitionHandle[] getBuildDefinitionHandles();

	IBuildEngineHandle[] getBuildEngineHandles();

	boolean isBuildEnginesSet();

	IContributorHandle[] getContributors();

	IProcessAreaHandle[] getProcessAreaHandles();

	IProjectAreaHandle[] getProjectAreaHandles();

	String[] getTags();

	String[] getBuildStates();

	boolean isBuildStatesSet();

	boolean includePersonalBuilds();

	void includePersonalBuilds(boolean include);

	void includeMyPersonalBuilds(boolean include);
}
