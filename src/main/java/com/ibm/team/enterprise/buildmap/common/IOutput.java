/*
 * Wraps one build artifact as a build map output through a settable reference.
 */
package com.ibm.team.enterprise.buildmap.common;

public interface IOutput {

	void setArtifact(IBuildArtifact artifact);
	IBuildArtifact getArtifact();
	
}
