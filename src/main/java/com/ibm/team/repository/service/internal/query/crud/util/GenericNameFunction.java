/*
 * Implements NameFunction: a String is returned as itself and any other object by its toString, so
 * a null argument throws NullPointerException.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

public class GenericNameFunction implements NameFunction {

	/**
	 * Constructor for GenericNameFunction.
	 */
	public GenericNameFunction() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.query.crud.util.NameFunction#nameof(java.lang.Object)
	 */
	public String nameof(Object anObject) {
		if (anObject instanceof String) {
			return (String) anObject;
		}
		else {
			return anObject.toString();
		}
	}

}
