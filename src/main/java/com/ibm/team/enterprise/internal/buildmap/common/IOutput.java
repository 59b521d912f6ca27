package com.ibm.team.enterprise.internal.buildmap.common;

/**
 * An output of a build map, wrapping a build artifact.
 *
 */

public interface IOutput {

	/**
	 * The wrapped artifact can be any IBuildArtifact, such as an IBuildFile.
	 */
	void setArtifact(IBuildArtifact artifact);

	IBuildArtifact getArtifact();

}
