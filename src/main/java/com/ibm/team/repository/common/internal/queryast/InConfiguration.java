package com.ibm.team.repository.common.internal.queryast;

/**
 * A test of whether an item is in the given configuration.
 */
public class InConfiguration extends SimplePredicate {

	public InConfiguration() {
		super();
	}

	public FeaturePath getFeature() {
		return (FeaturePath) get("feature"); //$NON-NLS-1$
	}

	public void setFeature(FeaturePath value) {
		set("feature", adopt(value)); //$NON-NLS-1$
	}

	public FilterElement getConfiguration() {
		return (FilterElement) get("configuration"); //$NON-NLS-1$
	}

	public void setConfiguration(FilterElement value) {
		set("configuration", adopt(value)); //$NON-NLS-1$
	}
}
