package com.ibm.team.repository.common.internal.queryast;

/**
 * An ordering of the results by the value of the extension entry with the given key.
 */
public class OrderByStateExtensions extends OrderBy {

	public OrderByStateExtensions() {
		super();
	}

	public QueryDataElement getKey() {
		return (QueryDataElement) get("key"); //$NON-NLS-1$
	}

	public void setKey(QueryDataElement value) {
		set("key", adopt(value)); //$NON-NLS-1$
	}
}
