package com.ibm.team.build.internal.common.model.dto;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.repository.common.model.Helper;

/**
 * The status record of a build definition as the build's data transfer model carries it.
 */
public interface BuildDefinitionStatusRecord extends Helper, IBuildDefinitionStatusRecord {
	IBuildDefinition getInternalBuildDefinition();

	void setInternalBuildDefinition(IBuildDefinition value);

	void unsetInternalBuildDefinition();

	boolean isSetInternalBuildDefinition();

	String getLastCompletedBuildStatus();

	void setLastCompletedBuildStatus(String value);

	void unsetLastCompletedBuildStatus();

	boolean isSetLastCompletedBuildStatus();
}
