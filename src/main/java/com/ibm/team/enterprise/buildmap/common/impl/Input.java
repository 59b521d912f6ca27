/*
 * Wraps one build artifact as an input, which setArtifact can replace later. Equality is Object
 * identity, so the Inputs HashSet keeps two wrappers of the same artifact as separate entries.
 */
package com.ibm.team.enterprise.buildmap.common.impl;

import com.ibm.team.enterprise.buildmap.common.IBuildArtifact;
import com.ibm.team.enterprise.buildmap.common.IInput;

/**
 * A build input.
 */
public class Input implements IInput {

	/**
	 * Artifact that represent the input
	 */
	private IBuildArtifact fArtifact;
	
	
	public Input(final IBuildArtifact artifact) {
		fArtifact = artifact;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IInput#getArtifact()
	 */
	public final IBuildArtifact getArtifact() {
		return fArtifact;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IInput#setArtifact(com.ibm.team.enterprise.buildmap.common.IBuildArtifact)
	 */
	public final void setArtifact(final IBuildArtifact artifact) {
		this.fArtifact = artifact;
	}
	

}
