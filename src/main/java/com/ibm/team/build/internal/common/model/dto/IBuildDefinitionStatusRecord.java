package com.ibm.team.build.internal.common.model.dto;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;

/**
 * The state of a build definition as the build views show it: the definition and the status of its last
 * completed build.
 */
public interface IBuildDefinitionStatusRecord {

	IBuildDefinition getBuildDefinition();

	/**
	 * The status of the last completed build of the definition.
	 */
	BuildStatus getStatus();
}
