/*
 * Holds one build artifact as a build-map input; the artifact is set at construction, can be
 * replaced through the setter, and may be null, as conversion can pass.
 */
package com.ibm.team.enterprise.internal.buildmap.common.impl;

import com.ibm.team.enterprise.internal.buildmap.common.IBuildArtifact;
import com.ibm.team.enterprise.internal.buildmap.common.IInput;

public class Input implements IInput {

	private IBuildArtifact fArtifact;
	
	public Input(final IBuildArtifact artifact) {
		fArtifact = artifact;
	}
	
	@Override
	public final IBuildArtifact getArtifact() {
		return fArtifact;
	}

	@Override
	public final void setArtifact(final IBuildArtifact TheArtifact) {
		fArtifact = TheArtifact;
	}

}
