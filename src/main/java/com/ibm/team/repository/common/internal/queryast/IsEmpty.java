package com.ibm.team.repository.common.internal.queryast;

/**
 * A test of whether a collection has no elements.
 */
public class IsEmpty extends SimplePredicate {

	public IsEmpty() {
		super();
	}

	public FeaturePath getFeature() {
		return (FeaturePath) get("feature"); //$NON-NLS-1$
	}

	public void setFeature(FeaturePath value) {
		set("feature", adopt(value)); //$NON-NLS-1$
	}
}
