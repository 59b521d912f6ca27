/*
 * Wraps one build artifact as an output, which setArtifact can replace later. Equality is Object
 * identity, so the Outputs HashSet keeps two wrappers of the same artifact as separate entries.
 */
package com.ibm.team.enterprise.buildmap.common.impl;

import com.ibm.team.enterprise.buildmap.common.IBuildArtifact;
import com.ibm.team.enterprise.buildmap.common.IOutput;

/**
 * A build output.
 * 
 *
 */
public class Output implements IOutput {

	/**
	 * Artifact that represent the output
	 */
	private IBuildArtifact fArtifact;

	public Output(final IBuildArtifact artifact) {
		fArtifact = artifact;
	}
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IOutput#getArtifact()
	 */
	public final IBuildArtifact getArtifact() {
		return fArtifact;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IOutput#setArtifact(com.ibm.team.enterprise.buildmap.common.IBuildArtifact)
	 */
	public final void setArtifact(final IBuildArtifact artifact) {
		this.fArtifact = artifact;	
	}
}
