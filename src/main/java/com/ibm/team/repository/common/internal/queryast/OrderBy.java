package com.ibm.team.repository.common.internal.queryast;

/**
 * An ordering of the results by a feature.
 */
public class OrderBy extends AstNode {

	public OrderBy() {
		super();
	}

	public FeaturePath getField() {
		return (FeaturePath) get("field"); //$NON-NLS-1$
	}

	public void setField(FeaturePath value) {
		set("field", adopt(value)); //$NON-NLS-1$
	}

	public boolean isAsc() {
		return getBoolean("asc"); //$NON-NLS-1$
	}

	public void setAsc(boolean value) {
		set("asc", Boolean.valueOf(value)); //$NON-NLS-1$
	}

	public boolean isUseLocale() {
		return getBoolean("useLocale"); //$NON-NLS-1$
	}

	public void setUseLocale(boolean value) {
		set("useLocale", Boolean.valueOf(value)); //$NON-NLS-1$
	}

	/**
	 * @return whether strings are ordered as in the user's locale
	 */
	public boolean isUsingLocale() {
		return isUseLocale();
	}
}
