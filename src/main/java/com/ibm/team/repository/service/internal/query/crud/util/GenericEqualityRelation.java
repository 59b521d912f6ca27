/*
 * Implements EqualityRelation by calling equals on the first object, so anObj1 must not be null,
 * while anObj2 may be.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

public class GenericEqualityRelation implements EqualityRelation {

	/**
	 * Constructor for GenericEqualityRelation.
	 */
	public GenericEqualityRelation() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.query.crud.util.EqualityRelation#equals(java.lang.Object, java.lang.Object)
	 */
	public boolean equals(Object anObj1, Object anObj2) {
		return anObj1.equals(anObj2);
	}

}
