package com.ibm.team.repository.common.internal.queryast;

/**
 * A value that the repository keeps for an item beside its features.
 */
public abstract class PseudoVariable extends FilterElement {

	protected PseudoVariable() {
		super();
	}

	public FeaturePath getFeature() {
		return (FeaturePath) get("feature"); //$NON-NLS-1$
	}

	public void setFeature(FeaturePath value) {
		set("feature", adopt(value)); //$NON-NLS-1$
	}
}
