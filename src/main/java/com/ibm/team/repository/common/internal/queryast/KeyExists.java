package com.ibm.team.repository.common.internal.queryast;

/**
 * A test of whether an extension entry with the given key exists.
 */
public class KeyExists extends SimplePredicate {

	public KeyExists() {
		super();
	}

	public FeaturePath getFeature() {
		return (FeaturePath) get("feature"); //$NON-NLS-1$
	}

	public void setFeature(FeaturePath value) {
		set("feature", adopt(value)); //$NON-NLS-1$
	}

	public QueryDataElement getKey() {
		return (QueryDataElement) get("key"); //$NON-NLS-1$
	}

	public void setKey(QueryDataElement value) {
		set("key", adopt(value)); //$NON-NLS-1$
	}
}
