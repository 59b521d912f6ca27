package com.ibm.team.repository.common.internal.queryast;

/**
 * An in-list test of the value of the extension entry with the given key.
 */
public class InListStateExtension extends InList {

	public InListStateExtension() {
		super();
	}

	public QueryDataElement getKey() {
		return (QueryDataElement) get("key"); //$NON-NLS-1$
	}

	public void setKey(QueryDataElement value) {
		set("key", adopt(value)); //$NON-NLS-1$
	}
}
