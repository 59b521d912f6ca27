package com.ibm.team.repository.common.internal.queryast;

/**
 * A test of whether a value is an element of a collection.
 */
public class IsMemberOf extends SimplePredicate {

	public IsMemberOf() {
		super();
	}

	public QueryDataElement getElementPath() {
		return (QueryDataElement) get("elementPath"); //$NON-NLS-1$
	}

	public void setElementPath(QueryDataElement value) {
		set("elementPath", adopt(value)); //$NON-NLS-1$
	}

	public FeaturePath getCollectionPath() {
		return (FeaturePath) get("collectionPath"); //$NON-NLS-1$
	}

	public void setCollectionPath(FeaturePath value) {
		set("collectionPath", adopt(value)); //$NON-NLS-1$
	}
}
