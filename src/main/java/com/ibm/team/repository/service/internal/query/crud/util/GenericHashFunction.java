/*
 * Implements HashFunction with the object's own hashCode; a null argument throws
 * NullPointerException.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

public class GenericHashFunction implements HashFunction {

	/**
	 * Constructor for GenericHashFunction.
	 */
	public GenericHashFunction() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.query.crud.util.HashFunction#hashValue(java.lang.Object)
	 */
	public int hashValue(Object anObject) {
		return anObject.hashCode();
	}

}
