package com.ibm.team.repository.common.internal.queryast;

/**
 * A test of whether the extension entry with the given key has no value.
 */
public class IsNullStateExtension extends IsNull {

	public IsNullStateExtension() {
		super();
	}

	public QueryDataElement getKey() {
		return (QueryDataElement) get("key"); //$NON-NLS-1$
	}

	public void setKey(QueryDataElement value) {
		set("key", adopt(value)); //$NON-NLS-1$
	}
}
