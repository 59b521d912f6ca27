/*
 * Wraps one build artifact as a build map input through a settable reference.
 */
package com.ibm.team.enterprise.buildmap.common;

public interface IInput {

	void setArtifact(IBuildArtifact artifact);
	IBuildArtifact getArtifact();
	
}
