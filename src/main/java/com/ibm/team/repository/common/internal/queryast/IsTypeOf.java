package com.ibm.team.repository.common.internal.queryast;

/**
 * A test of whether the item at a path is of the given item type or one of its subtypes.
 */
public class IsTypeOf extends SimplePredicate {

	public IsTypeOf() {
		super();
	}

	public FeaturePath getFeature() {
		return (FeaturePath) get("feature"); //$NON-NLS-1$
	}

	public void setFeature(FeaturePath value) {
		set("feature", adopt(value)); //$NON-NLS-1$
	}

	public FilterElement getType() {
		return (FilterElement) get("type"); //$NON-NLS-1$
	}

	public void setType(FilterElement value) {
		set("type", adopt(value)); //$NON-NLS-1$
	}
}
