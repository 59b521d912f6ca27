package com.ibm.team.repository.common.internal.queryast;

/**
 * A test of whether the item a reference names no longer exists.
 */
public class IsMissing extends SimplePredicate {

	public IsMissing() {
		super();
	}

	public FeaturePath getFeature() {
		return (FeaturePath) get("feature"); //$NON-NLS-1$
	}

	public void setFeature(FeaturePath value) {
		set("feature", adopt(value)); //$NON-NLS-1$
	}
}
