package com.ibm.team.repository.common.internal.queryast;

/**
 * A comparison of the value of the extension entry with the given key (the left side is the path of the entries).
 */
public class BasicComparisonStateExtension extends BasicComparison {

	public BasicComparisonStateExtension() {
		super();
	}

	public QueryDataElement getKey() {
		return (QueryDataElement) get("key"); //$NON-NLS-1$
	}

	public void setKey(QueryDataElement value) {
		set("key", adopt(value)); //$NON-NLS-1$
	}
}
